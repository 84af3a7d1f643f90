/*
 * Stand-in for JSR-184 (M3G), which no registry serves: only the members this program calls.
 */
package javax.microedition.m3g;

/** Stand-in: a clear colour and the two clear flags. */
public class Background {

	private int color;
	private boolean colorClear = true;
	private boolean depthClear = true;

	public void setColor(int argb) {
		color = argb;
	}

	public int getColor() {
		return color;
	}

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
