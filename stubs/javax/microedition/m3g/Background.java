/*
 * Stand-in for JSR-184 (M3G), which no registry serves: only the members this program calls.
 */
package javax.microedition.m3g;

/** Stand-in: the two clear flags; the clear colour is black. */
public class Background {

	private boolean colorClear = true;
	private boolean depthClear = true;

	public void setColorClearEnable(boolean enable) {
		colorClear = enable;
	}

	public boolean isColorClearEnabled() {
		return colorClear;
	}

	public void setDepthClearEnable(boolean enable) {
		depthClear = enable;
	}
}
