/*
 * Stand-in for JSR-184 (M3G), which no registry serves: only the members this program calls.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in renderer: `clear` fills the viewport of the bound target with black,
 * `render` draws nothing. It keeps the camera it is given.
 */
public class Graphics3D {

	private static Graphics3D instance;
	private Graphics target;
	private int x, y, width, height;
	private Camera camera;
	private Transform cameraTransform;

	public static Graphics3D getInstance() {
		if (instance == null) {
			instance = new Graphics3D();
		}
		return instance;
	}

	public void bindTarget(Object target) {
		if (this.target != null) {
			throw new IllegalStateException();
		}
		this.target = (Graphics) target;
	}

	public void releaseTarget() {
		target = null;
	}

	public void setViewport(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void setCamera(Camera camera, Transform transform) {
		this.camera = camera;
		cameraTransform = transform;
	}

	public void clear(Background background) {
		if (target == null) {
			throw new IllegalStateException();
		}
		if (background == null || background.isColorClearEnabled()) {
			target.setColor(0);
			target.fillRect(x, y, width, height);
		}
	}

	public void render(Node node, Transform transform) {
		if (target == null) {
			throw new IllegalStateException();
		}
	}
}
