/*
 * Stand-in for JSR-184 (M3G), which no registry serves: only the members this program calls.
 */
package javax.microedition.m3g;

/** Stand-in: a texture image that is never drawn. */
public class Image2D {

	public static final int RGB = 99;

	public Image2D(int format, Object image) {
	}
}
