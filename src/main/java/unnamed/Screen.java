package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that `GameCanvas` runs: it is ticked with `update`, painted with `paint` and handed
 * the key bits of each press through `onKeyPressed`.
 */
abstract class Screen {

	protected GameCanvas canvas;

	public Screen(GameCanvas owner) {
		canvas = owner;
	}

	public abstract void enterState(int next);

	public abstract void onShow();

	public abstract void onHide();

	public abstract void onDispose();

	public abstract void update(int delta);

	public abstract void paint(Graphics g);

	public abstract void onKeyPressed(int keys, int softKeys);

	public static boolean isKeyHit(int keys, int softKeys, int keyMask, int softMask) {
		return (keys & keyMask) != 0 || (softKeys & softMask) != 0;
	}
}
