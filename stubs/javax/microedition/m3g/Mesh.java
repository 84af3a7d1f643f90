/*
 * Stand-in for JSR-184 (M3G), which no registry serves: only the members this program calls.
 */
package javax.microedition.m3g;

/** Stand-in: a mesh keeps its appearance only; there is no geometry to draw. */
public class Mesh extends Node {

	private final Appearance appearance;

	public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
		this.appearance = appearance;
	}

	public Appearance getAppearance(int index) {
		return appearance;
	}

	public Mesh duplicate() {
		Mesh copy = new Mesh(null, null, new Appearance());
		copy.appearance.setTexture(0, appearance.getTexture(0));
		System.arraycopy(scale, 0, copy.scale, 0, 3);
		System.arraycopy(translation, 0, copy.translation, 0, 3);
		copy.renderingEnabled = renderingEnabled;
		return copy;
	}
}
