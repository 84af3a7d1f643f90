package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Sprites by id, grouped into the resources of `GameCanvas.resourceTable`. Frame sizes, pivots
 * and reference points are data that is always at hand; `load` readies a resource's images,
 * which are blank placeholders: transparent frames, outlined in a colour per frame where the
 * sprite asks for it.
 */
final class Resources {

	// Per sprite id: resource, frame count, frame width, frame height, pivot x, pivot y, and 1 when
	// its placeholder frames are outlined
	private static final short[][] SPRITES = new short[89][];
	/**
	 * Reference points per sprite and frame, as x, y pairs: sprite 15 holds the main menu anchor,
	 * and frame r of sprite 79 the map position of each stage of region r.
	 */
	private static final short[][][] POINTS = new short[89][][];
	// Textures that a resource readies through the model loader: resource id, texture ids
	private static final short[][] RESOURCE_TEXTURES = { { 24, 41 } };
	private static final int[] OUTLINES = { 0xFF808080, 0xFF40C0FF, 0xFF40FF80, 0xFFFFC040, 0xFFFF6060 };
	private static final short[] COLOR_IDS = { 0, 84, 89, 100, 102, 110, 112, 114, 115, 117 };
	private static final int[] COLORS = { 0x000000, 0x3CC850, 0x1E7A2E, 0xF09020, 0xE8D040, 0x14202C, 0x6A8AAA,
			0x4A6A8A, 0x22384C, 0x2A4460 };
	private static final Image[] images = new Image[89];

	static {
		SPRITES[0] = new short[] { 49, 1, 160, 80, 80, 40, 1 };
		SPRITES[8] = new short[] { 1, 1, 120, 40, 60, 20, 1 };
		SPRITES[13] = new short[] { 24, 1, 240, 320, 0, 0, 0 };
		SPRITES[15] = new short[] { 1, 1, 1, 1, 0, 0, 1 };
		SPRITES[17] = new short[] { 24, 1, 240, 320, 0, 0, 0 };
		SPRITES[31] = new short[] { 18, 1, 240, 320, 0, 0, 0 };
		SPRITES[32] = new short[] { 1, 7, 30, 24, 0, 0, 1 };
		SPRITES[36] = new short[] { 1, 1, 240, 24, 0, 0, 1 };
		SPRITES[41] = new short[] { 1, 8, 30, 46, 0, 0, 1 };
		SPRITES[76] = new short[] { 2, 10, 20, 20, 0, 0, 1 };
		SPRITES[78] = new short[] { 24, 1, 960, 30, 0, 0, 0 };
		SPRITES[79] = new short[] { 2, 8, 224, 224, 0, 0, 1 };
		SPRITES[80] = new short[] { 2, 4, 12, 16, 6, 16, 1 };
		SPRITES[81] = new short[] { 2, 5, 12, 12, 6, 6, 1 };
		SPRITES[82] = new short[] { 2, 18, 16, 16, 0, 0, 0 };
		SPRITES[83] = new short[] { 2, 1, 12, 14, 0, 0, 1 };
		SPRITES[85] = new short[] { 1, 1, 8, 6, 0, 6, 1 };
		SPRITES[86] = new short[] { 1, 1, 8, 12, 0, 6, 1 };
		SPRITES[87] = new short[] { 1, 1, 8, 12, 0, 6, 1 };
		SPRITES[88] = new short[] { 1, 1, 8, 6, 0, 0, 1 };
		POINTS[15] = new short[][] { { 48, 150 } };
		POINTS[79] = new short[][] { { 40, 184, 72, 170, 52, 140, 96, 196 },
				{ 128, 186, 158, 172, 186, 150, 150, 204, 198, 186 },
				{ 150, 116, 182, 96, 158, 70, 196, 56, 128, 52 },
				{ 96, 110, 62, 92, 104, 72, 72, 50, 40, 64, 100, 34 } };
	}

	/**
	 * Readies the images of every sprite in `resource`, and its textures through `loader`. It
	 * returns false when an image could not be made, so the caller can try again.
	 */
	static boolean load(ModelLoader loader, int resource) {
		try {
			for (int id = 0; id < SPRITES.length; id++) {
				short[] sprite = SPRITES[id];
				if (sprite != null && sprite[0] == resource && images[id] == null) {
					images[id] = createPlaceholder(sprite[1], sprite[2], sprite[3], sprite[6] != 0);
				}
			}
			for (int i = 0; i < RESOURCE_TEXTURES.length; i++) {
				if (RESOURCE_TEXTURES[i][0] == resource) {
					for (int j = 1; j < RESOURCE_TEXTURES[i].length; j++) {
						loader.getTexture(RESOURCE_TEXTURES[i][j]);
					}
				}
			}
		} catch (OutOfMemoryError ex) {
			return false;
		}
		return true;
	}

	static void unload(int resource) {
		for (int id = 0; id < SPRITES.length; id++) {
			if (SPRITES[id] != null && SPRITES[id][0] == resource) {
				images[id] = null;
			}
		}
	}

	private static Image createPlaceholder(int frames, int width, int height, boolean outlined) {
		int stride = width * frames;
		int[] pixels = new int[stride * height];
		for (int frame = 0; outlined && frame < frames; frame++) {
			int color = OUTLINES[frame % OUTLINES.length];
			int left = frame * width;
			for (int x = 0; x < width; x++) {
				pixels[left + x] = color;
				pixels[(height - 1) * stride + left + x] = color;
			}
			for (int y = 0; y < height; y++) {
				pixels[y * stride + left] = color;
				pixels[y * stride + left + width - 1] = color;
			}
		}
		return Image.createRGBImage(pixels, stride, height, true);
	}

	/**
	 * Draws a frame of a loaded sprite with its pivot at x, y; a sprite not loaded is skipped.
	 */
	static void drawSprite(Graphics g, int id, int frame, int x, int y) {
		Image image = images[id];
		if (image != null) {
			short[] sprite = SPRITES[id];
			g.drawRegion(image, frame * sprite[2], 0, sprite[2], sprite[3], Sprite.TRANS_NONE, x - sprite[4], y - sprite[5],
					Graphics.TOP | Graphics.LEFT);
		}
	}

	static int getFrameWidth(int id, int frame) {
		return SPRITES[id][2];
	}

	static int getFrameHeight(int id, int frame) {
		return SPRITES[id][3];
	}

	static void getFramePoint(int[] out, int id, int frame, int index) {
		short[] points = POINTS[id][frame];
		out[0] = points[index << 1];
		out[1] = points[(index << 1) + 1];
	}

	static void setColor(Graphics g, int index) {
		for (int i = 0; i < COLOR_IDS.length; i++) {
			if (COLOR_IDS[i] == index) {
				g.setColor(COLORS[i]);
				return;
			}
		}
	}

	static Animation createAnimation() {
		return new Animation();
	}

	static void drawAnimation(Graphics g, Animation animation, int x, int y) {
		if (animation.current != -1) {
			drawSprite(g, animation.getSprite(), animation.getFrame(), x, y);
		}
	}
}
