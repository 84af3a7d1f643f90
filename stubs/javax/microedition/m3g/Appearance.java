/*
 * Stand-in for JSR-184 (M3G), which no registry serves: only the members this program calls.
 */
package javax.microedition.m3g;

public class Appearance {

	private final Texture2D[] textures = new Texture2D[1];

	public void setTexture(int index, Texture2D texture) {
		textures[index] = texture;
	}

	public Texture2D getTexture(int index) {
		return textures[index];
	}
}
