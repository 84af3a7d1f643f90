/*
 * Stand-in for JSR-184 (M3G), which no registry serves: only the members this program calls.
 */
package javax.microedition.m3g;

public class Texture2D {

	private final Image2D image;

	public Texture2D(Image2D image) {
		this.image = image;
	}

	public Image2D getImage() {
		return image;
	}
}
