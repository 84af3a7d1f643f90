package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plays one of the sprite animations that `Resources` draws: `current` is the animation id (-1
 * before any is set), and `playing` turns false when an animation that does not loop has ended.
 */
final class Animation {

	// Per animation id: sprite, first frame, frame count, milliseconds per frame
	private static final short[][] ANIMATIONS = new short[81][];
	static {
		ANIMATIONS[41] = new short[] { 41, 0, 2, 300 };
		ANIMATIONS[44] = new short[] { 41, 2, 3, 100 };
		ANIMATIONS[45] = new short[] { 41, 5, 3, 100 };
		ANIMATIONS[80] = new short[] { 80, 0, 4, 120 };
	}

	int current = -1;
	boolean playing;
	private boolean loop;
	private int time;

	void setAnimation(int id, boolean loop) {
		current = id;
		this.loop = loop;
		time = 0;
		playing = true;
	}

	void update(int delta) {
		if (current == -1 || !playing) {
			return;
		}
		time += delta;
		short[] animation = ANIMATIONS[current];
		int length = animation[2] * animation[3];
		if (time >= length) {
			if (loop) {
				time %= length;
			} else {
				time = length - 1;
				playing = false;
			}
		}
	}

	int getSprite() {
		return ANIMATIONS[current][0];
	}

	int getFrame() {
		short[] animation = ANIMATIONS[current];
		return animation[1] + time / animation[3];
	}

	void paint(Graphics g, int x, int y) {
		Resources.drawAnimation(g, this, x, y);
	}
}
