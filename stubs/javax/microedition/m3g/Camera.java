/*
 * Stand-in for JSR-184 (M3G), which no registry serves: only the members this program calls.
 */
package javax.microedition.m3g;

/** Stand-in: keeps the perspective values it is given. */
public class Camera extends Node {

	private final float[] perspective = new float[4];

	public void setPerspective(float fovy, float aspectRatio, float near, float far) {
		perspective[0] = fovy;
		perspective[1] = aspectRatio;
		perspective[2] = near;
		perspective[3] = far;
	}
}
