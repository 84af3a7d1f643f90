/*
 * Stand-in for JSR-184 (M3G), which no registry serves: only the members this program calls.
 */
package javax.microedition.m3g;

/** Stand-in: a 4x4 row-major matrix. */
public class Transform {

	private final float[] matrix = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };

	public void set(float[] m) {
		System.arraycopy(m, 0, matrix, 0, 16);
	}

	public void get(float[] m) {
		System.arraycopy(matrix, 0, m, 0, 16);
	}
}
