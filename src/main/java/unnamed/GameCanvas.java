package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.rms.RecordStore;

/**
 * The full-screen canvas that runs a `Screen`: its own thread ticks the screen and repaints it,
 * then draws its overlays (the moving frame, the fade and the link menu). Key presses reach the
 * screen as key bits (bit d for digit d, '*' 1 << 10, '#' 1 << 11, fire 1 << 12, up 1 << 13, down
 * 1 << 14, left 1 << 15, right 1 << 16) and soft key flags. It also holds the menus, texts, game
 * data, the player's progress and settings (saved in RMS) and the hand-over to the race.
 */
final class GameCanvas extends Canvas implements Runnable {

	// Resource id and flags per entry; flag 2 marks those loaded at start
	static final long[] resourceTable = { 1, 2, 2, 2, 18, 0, 24, 0, 49, 0 };
	final int resourceCount = resourceTable.length >> 1;

	private static final int KEY_FIRE = 1 << 12;
	private static final int KEY_UP = 1 << 13;
	private static final int KEY_DOWN = 1 << 14;
	private static final int KEY_LEFT = 1 << 15;
	private static final int KEY_RIGHT = 1 << 16;
	// Soft key label flags and their texts
	private static final short[] SOFTKEY_FLAGS = { 4, 8, 16, 64, 128, 256 };
	private static final short[] SOFTKEY_TEXTS = { 2, 3, 4, 5, 6, 7 };
	private static final int SOFTKEY_HEIGHT = 14;
	private static final byte[] LINE_HEIGHTS = { 16, 15, 15, 16 };
	private static final int TEXT_COLOR = 0xFFFFFF;
	private static final int HIGHLIGHT_COLOR = 0xF09020;
	private static final int FADE_TIME = 300;
	private static final int MUSIC = 0;
	/**
	 * Keypad codes that turn on cheat 0 (every stage and ship open) and cheat 1 (1,000,000 money,
	 * once).
	 */
	private static final String[] CHEAT_CODES = { "#1379", "#9731" };

	// Menus: count, selected index, scroll, visible rows, then an id and flags per item
	private static final int MENU_ITEMS = 4;
	private static final int ITEM_CHECKABLE = 1;
	private static final int ITEM_CHECKED = 2;

	// Ships: name, price, speed per level, handling, armour, texture, hull, wing and engine mesh,
	// quick race region, price factor
	private static final short[] SHIP_NAMES = { 40, 41, 42, 43, 44, 45, 46, 47 };
	private static final int[] SHIP_PRICES = { 0, 8000, 15000, 25000, 40000, 60000, 85000, 120000 };
	private static final short[][] SHIP_SPEEDS = { { 300, 340, 380 }, { 320, 360, 400 }, { 330, 375, 420 },
			{ 340, 390, 440 }, { 350, 400, 460 }, { 360, 415, 480 }, { 370, 430, 500 }, { 380, 445, 520 } };
	private static final short[] SHIP_HANDLING = { 60, 70, 65, 75, 80, 72, 85, 90 };
	private static final short[] SHIP_ARMOR = { 50, 45, 70, 60, 55, 85, 70, 80 };
	private static final short[] SHIP_TEXTURES = { 60, 61, 62, 63, 64, 65, 66, 67 };
	private static final short[][] SHIP_MESHES = { { 100, 101, 102 }, { 103, 104, 105 }, { 106, 107, 108 },
			{ 109, 110, 111 }, { 112, 113, 114 }, { 115, 116, 117 }, { 118, 119, 120 }, { 121, 122, 123 } };
	private static final byte[] SHIP_REGIONS = { 0, 0, 1, 1, 2, 2, 3, 3 };
	private static final int[] PRICE_FACTORS = { 65536, 72090, 78643, 85197, 91750, 98304, 104858, 111411 };
	// Part positions of an assembled ship: stand, base, wing, engine and cannon
	private static final float[][] PART_POSITIONS = { { 0, -0.3F, 0 }, { 0, 0, 0 }, { 0.6F, 0, 0 }, { 0.4F, 0, -0.5F },
			{ 0, 0.15F, 0.5F } };

	// Upgrades: category names, level names, 16.16 factor per level from 0, cost per level
	private static final short[] UPGRADE_NAMES = { 65, 66, 67, 68, 69 };
	private static final short[][] UPGRADE_LEVEL_NAMES = { { 150, 151, 152 }, { 150, 151, 152 }, { 150, 151, 152 },
			{ 150, 151, 152, 153 }, { 150, 151 } };
	private static final int[][] UPGRADE_VALUES = { { 65536, 72090, 78643, 85197 }, { 65536, 72090, 78643, 85197 },
			{ 65536, 75366, 85197, 95027 }, { 65536, 68813, 72090, 75366, 78643 }, { 65536, 98304, 131072 } };
	private static final int[][] UPGRADE_COSTS = { { 2000, 4000, 8000 }, { 1500, 3000, 6000 }, { 1500, 3000, 6000 },
			{ 1000, 2000, 4000, 8000 }, { 5000, 10000 } };

	// Regions: four map regions and the training region. Per stage: type, track, laps and value
	// (seconds for type 3, score for type 4, count for type 5). Each map region ends in a final.
	private static final byte MAP_REGIONS = 4;
	private static final short[] REGION_NAMES = { 50, 51, 52, 53, 54 };
	private static final byte[][] STAGE_TYPES = { { 0, 3, 1, 7 }, { 2, 4, 0, 5, 7 }, { 0, 5, 3, 6, 7 },
			{ 1, 4, 2, 3, 0, 7 }, { 0 } };
	private static final byte[][] STAGE_TRACKS = { { 0, 1, 2, 3 }, { 4, 0, 5, 1, 6 }, { 2, 7, 3, 5, 6 },
			{ 1, 4, 7, 0, 2, 3 }, { 0 } };
	private static final byte[][] STAGE_LAPS = { { 3, 0, 0, 3 }, { 3, 0, 2, 0, 3 }, { 2, 0, 0, 0, 3 },
			{ 0, 0, 3, 0, 2, 4 }, { 2 } };
	private static final short[][] STAGE_VALUES = { { 0, 90, 0, 0 }, { 0, 5000, 0, 25, 0 }, { 0, 30, 75, 0, 0 },
			{ 0, 8000, 0, 120, 0, 0 }, { 0 } };
	private static final short[] STAGE_TYPE_NAMES = { 160, 161, 162, 163, 164, 165, 166, 167 };
	// Track lengths in world units; 296/65536 km each
	private static final short[] TRACK_LENGTHS = { 1100, 1350, 1600, 980, 1800, 1250, 2000, 1450 };
	private static final short[] TITLE_ICONS = { 94, 100 };
	private static final int START_MONEY = 10000;

	private static GameCanvas instance;
	private static Graphics graphics;
	private final Program midlet;
	private Screen screen;
	volatile Thread thread;
	private volatile boolean running;
	private boolean active = true;
	private int repaintMode = 1;
	private final SoundManager sound;
	private final ModelLoader modelLoader = new ModelLoader();
	private final LinkMenu linkMenu;
	private boolean linkMenuVisible;
	private int cheats;
	private final StringBuffer typed = new StringBuffer();
	private int raceMode, raceRegion, raceStage, raceLaps, raceTrack;

	// Texts
	private static final TextBuffer[][] textSlots = new TextBuffer[2][];
	private static TextBuffer[] message = new TextBuffer[0];
	private TextBuffer pageTitle;
	private TextBuffer[] pageLines;
	private int pageHeight, pageScroll;
	private static final Vector bufferPool = new Vector();

	// Frame, fade, music and soft keys
	private static final int[] frameFrom = new int[4];
	private static final int[] frameTo = new int[4];
	private static int frameTime, frameTicks;
	private static int fadeLevel = Projection.ONE, fadeTarget = Projection.ONE;
	private static int[] fadePixels;
	private static int fadePixelsLevel = -1;
	private static boolean hudEnabled;
	private static int clearColor;
	private static int musicLevel, musicTarget, musicTime;
	private static int backSoftkey, confirmSoftkey;

	// Settings and progress
	private static int language;
	private static boolean musicEnabled, vibrationEnabled, introSeen;
	private static int money;
	private static byte selectedShip;
	private static int activeShip;
	private static int ownedShips;
	private static byte[][] upgradeLevels = new byte[SHIP_NAMES.length][UPGRADE_NAMES.length];
	private static int[] completedStages = new int[REGION_NAMES.length];
	private static int visitedRegions;
	private static int savedRegion = -1, savedStage;
	private static boolean savedGame;
	private static int[] records = new int[TRACK_LENGTHS.length];

	GameCanvas(Program midlet) {
		instance = this;
		this.midlet = midlet;
		setFullScreenMode(true);
		sound = new SoundManager(this);
		linkMenu = new LinkMenu(midlet);
		loadSettings();
		loadProgress();
		Text.setLanguage(language == -1 ? 0 : language);
	}

	// Running

	void setScreen(Screen next) {
		if (screen != null) {
			screen.onHide();
		}
		screen = next;
		active = true;
		next.onShow();
	}

	void setActive(boolean active) {
		this.active = active;
	}

	void start() {
		if (!running) {
			running = true;
			thread = new Thread(this);
			thread.start();
		}
	}

	void stop() {
		running = false;
	}

	public void run() {
		long last = System.currentTimeMillis();
		int sincePaint = 0;
		// A loop that a pause and a quick resume replaced ends here
		while (running && thread == Thread.currentThread()) {
			long now = System.currentTimeMillis();
			int delta = (int) (now - last);
			last = now;
			tick(delta > 100 ? 100 : delta);
			sincePaint += delta;
			// The loader repaints at most ten times a second, so its slices of work come faster
			if (repaintMode == 0 || sincePaint >= 100) {
				sincePaint = 0;
				repaint();
				serviceRepaints();
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException ex) {
			}
		}
	}

	synchronized void tick(int delta) {
		if (active) {
			screen.update(delta);
		}
	}

	void setRepaintMode(int mode) {
		repaintMode = mode;
	}

	void quit() {
		running = false;
		midlet.destroyApp(true);
		midlet.notifyDestroyed();
	}

	protected synchronized void paint(Graphics g) {
		graphics = g;
		int width = getWidth();
		int height = getHeight();
		g.setColor(clearColor);
		g.fillRect(0, 0, width, height);
		screen.paint(g);
		if (hudEnabled) {
			if (getFrameWidth() > 0) {
				Resources.setColor(g, 100);
				g.drawRect(getFrameX(), getFrameY(), getFrameWidth() - 1, getFrameHeight() - 1);
			}
			if (fadeLevel >= Projection.ONE) {
				g.setColor(0);
				g.fillRect(0, 0, width, height);
			} else if (fadeLevel > 0) {
				int alpha = fadeLevel * 255 >> 16;
				if (fadePixels == null || fadePixels.length != width * height) {
					fadePixels = new int[width * height];
					fadePixelsLevel = -1;
				}
				if (alpha != fadePixelsLevel) {
					for (int i = 0; i < fadePixels.length; i++) {
						fadePixels[i] = alpha << 24;
					}
					fadePixelsLevel = alpha;
				}
				g.drawRGB(fadePixels, 0, width, 0, 0, width, height, true);
			}
		}
		if (linkMenuVisible) {
			drawLinkMenu(g);
		}
	}

	protected void keyPressed(int keyCode) {
		int keys = 0;
		int softKeys = 0;
		int linkKeys = 0;
		if (keyCode == -6) {
			softKeys = confirmSoftkey;
			linkKeys = 1;
		} else if (keyCode == -7) {
			softKeys = backSoftkey;
			linkKeys = 2;
		} else if (keyCode >= '0' && keyCode <= '9') {
			keys = 1 << keyCode - '0';
		} else if (keyCode == '*') {
			keys = 1 << 10;
		} else if (keyCode == '#') {
			keys = 1 << 11;
		} else {
			switch (getGameAction(keyCode)) {
			case FIRE:
				keys = KEY_FIRE;
				break;
			case UP:
				keys = KEY_UP;
				break;
			case DOWN:
				keys = KEY_DOWN;
				break;
			case LEFT:
				keys = KEY_LEFT;
				break;
			case RIGHT:
				keys = KEY_RIGHT;
				break;
			default:
				break;
			}
		}
		if ((keys & 0xFFF) != 0) {
			typeCheat((char) keyCode);
		}
		synchronized (this) {
			if (linkMenuVisible) {
				if (Screen.isKeyHit(keys, 0, 4128, 0)) {
					linkKeys = 4;
				} else if (Screen.isKeyHit(keys, 0, 32784, 0)) {
					linkKeys = 8;
				} else if (Screen.isKeyHit(keys, 0, 65600, 0)) {
					linkKeys = 0x10;
				} else if (Screen.isKeyHit(keys, 0, 8196, 0)) {
					linkKeys = 0x20;
				} else if (Screen.isKeyHit(keys, 0, 16640, 0)) {
					linkKeys = 0x40;
				}
				// Without a confirm label only back reaches the link menu
				linkMenu.keys |= linkMenu.leftLabel == null ? linkKeys & 2 : linkKeys;
			} else if (active) {
				screen.onKeyPressed(keys, softKeys);
			}
		}
	}

	private void typeCheat(char key) {
		typed.append(key);
		for (int i = 0; i < CHEAT_CODES.length; i++) {
			if (typed.toString().endsWith(CHEAT_CODES[i])) {
				cheats |= 1 << i;
				typed.setLength(0);
			}
		}
		if (typed.length() > 8) {
			typed.deleteCharAt(0);
		}
	}

	boolean isCheatActive(int cheat) {
		return (cheats & 1 << cheat) != 0;
	}

	void clearCheat(int cheat) {
		cheats &= ~(1 << cheat);
	}

	int getCenterX() {
		return getWidth() >> 1;
	}

	int getCenterY() {
		return getHeight() >> 1;
	}

	SoundManager getSoundManager() {
		return sound;
	}

	ModelLoader getModelLoader() {
		return modelLoader;
	}

	static void clearCaches() {
		instance.modelLoader.clear();
		for (int i = 0; i < resourceTable.length; i += 2) {
			Resources.unload((int) resourceTable[i]);
		}
	}

	void drawLoading(Graphics g, int percent) {
		int width = getWidth() - 40;
		int y = getCenterY();
		TextBuffer text = obtainBuffer();
		appendDecimal(text, percent);
		text.append('%');
		drawBuffer(text, 1, getCenterX(), y - 4, Graphics.BOTTOM | Graphics.HCENTER);
		releaseBuffer(text);
		Resources.setColor(g, 112);
		g.drawRect(20, y, width, 6);
		Resources.setColor(g, 100);
		g.fillRect(22, y + 2, (width - 3) * percent / 100, 3);
	}

	// Text

	static TextBuffer obtainBuffer() {
		TextBuffer buffer;
		if (bufferPool.isEmpty()) {
			buffer = new TextBuffer();
		} else {
			buffer = (TextBuffer) bufferPool.lastElement();
			bufferPool.removeElementAt(bufferPool.size() - 1);
		}
		buffer.setLength(0);
		return buffer;
	}

	static void releaseBuffer(TextBuffer buffer) {
		bufferPool.addElement(buffer);
	}

	static int getTextWidth(int id, int font) {
		TextBuffer text = Text.get(id, obtainBuffer());
		int width = Text.getFont(font).charsWidth(text.chars, 0, text.length);
		releaseBuffer(text);
		return width;
	}

	static int getLineHeight(int font) {
		return LINE_HEIGHTS[font];
	}

	/**
	 * Pixels of a line below the font's own height.
	 */
	static int getFontSpacing(int font) {
		return getLineHeight(font) - Text.getFont(font).getHeight();
	}

	boolean hasTitleIcon(int id) {
		for (int i = 0; i < TITLE_ICONS.length; i++) {
			if (TITLE_ICONS[i] == id) {
				return true;
			}
		}
		return false;
	}

	static void appendText(TextBuffer buffer, int id) {
		Text.get(id, buffer);
	}

	static void appendString(TextBuffer buffer, String text) {
		buffer.append(text);
	}

	static void appendBuffer(TextBuffer buffer, TextBuffer text) {
		buffer.append(text);
	}

	static void setText(TextBuffer buffer, int id) {
		buffer.setLength(0);
		appendText(buffer, id);
	}

	/**
	 * Writes `value` with its thousands set apart, as money and scores are shown.
	 */
	void writeNumber(int value, TextBuffer buffer) {
		buffer.setLength(0);
		if (value < 0) {
			buffer.append('-');
			value = -value;
		}
		String digits = String.valueOf(value);
		for (int i = 0; i < digits.length(); i++) {
			if (i > 0 && (digits.length() - i) % 3 == 0) {
				buffer.append(' ');
			}
			buffer.append(digits.charAt(i));
		}
	}

	void writeCount(int value, boolean append, TextBuffer buffer) {
		if (!append) {
			buffer.setLength(0);
		}
		appendDecimal(buffer, value);
	}

	void appendDecimal(TextBuffer buffer, int value) {
		buffer.append(String.valueOf(value));
	}

	/**
	 * Writes `millis` as minutes, seconds and `decimals` digits of the second.
	 */
	void writeTime(int millis, int decimals, TextBuffer buffer) {
		buffer.setLength(0);
		int seconds = millis / 1000;
		appendDecimal(buffer, seconds / 60);
		buffer.append(':');
		buffer.append((char) ('0' + seconds % 60 / 10));
		buffer.append((char) ('0' + seconds % 10));
		if (decimals > 0) {
			appendText(buffer, 81);
			int fraction = millis % 1000;
			for (int i = 0; i < decimals; i++) {
				buffer.append((char) ('0' + fraction / 100));
				fraction = fraction % 100 * 10;
			}
		}
	}

	private static void drawChars(TextBuffer text, int font, int x, int y, int anchor, int color) {
		Graphics g = graphics;
		Font face = Text.getFont(font);
		if ((anchor & Graphics.RIGHT) != 0) {
			x -= face.charsWidth(text.chars, 0, text.length);
		} else if ((anchor & Graphics.HCENTER) != 0) {
			x -= face.charsWidth(text.chars, 0, text.length) >> 1;
		}
		if ((anchor & Graphics.BOTTOM) != 0) {
			y -= face.getHeight();
		}
		g.setFont(face);
		g.setColor(color);
		g.drawChars(text.chars, 0, text.length, x, y, Graphics.TOP | Graphics.LEFT);
	}

	static void drawBuffer(TextBuffer text, int font, int x, int y, int anchor) {
		drawChars(text, font, x, y, anchor, TEXT_COLOR);
	}

	void drawString(int id, int font, int x, int y, int anchor) {
		TextBuffer text = Text.get(id, obtainBuffer());
		drawBuffer(text, font, x, y, anchor);
		releaseBuffer(text);
	}

	private static void drawLines(TextBuffer[] lines, int font, int x, int y, int anchor, int first, int count) {
		for (int i = first; i < first + count && i < lines.length; i++) {
			drawBuffer(lines[i], font, x, y, anchor);
			y += getLineHeight(font);
		}
	}

	private static TextBuffer[] wrap(int id, int font, int width) {
		TextBuffer text = Text.get(id, obtainBuffer());
		TextBuffer[] lines = Text.wrap(text, Text.getFont(font), width, (short) '|');
		releaseBuffer(text);
		return lines;
	}

	/**
	 * Wraps text `id` into slot `slot` (0 the title, 1 the dialog text).
	 */
	static void prepareText(int slot, int id, int font, int width) {
		textSlots[slot] = wrap(id, font, width);
	}

	static int getTextLineCount(int slot) {
		return textSlots[slot].length;
	}

	static void drawText(int slot, int font, int x, int y, int anchor) {
		drawLines(textSlots[slot], font, x, y, anchor, 0, textSlots[slot].length);
	}

	void setMessage(int id, int width) {
		message = wrap(id, 1, width);
	}

	static int getMessageLineCount() {
		return message.length;
	}

	static void drawMessage(int x, int y) {
		drawLines(message, 1, x, y, Graphics.TOP | Graphics.HCENTER, 0, message.length);
	}

	static void drawMessageLines(int font, int x, int y, int anchor, int first, int count) {
		drawLines(message, font, x, y, anchor, first, count);
	}

	void setTextPage(int titleId, int bodyId, int width, int height) {
		pageTitle = Text.get(titleId, null);
		pageLines = wrap(bodyId, 1, width - 10);
		pageHeight = height;
		pageScroll = 0;
	}

	private int getPageRows() {
		return (pageHeight - getLineHeight(3) - 4) / getLineHeight(1);
	}

	void drawTextPage(Graphics g) {
		int x = getFrameX() + 5;
		int y = getFrameY() + 4;
		drawChars(pageTitle, 3, getCenterX(), y, Graphics.TOP | Graphics.HCENTER, HIGHLIGHT_COLOR);
		y += getLineHeight(3) + 4;
		drawLines(pageLines, 1, x, y, Graphics.TOP | Graphics.LEFT, pageScroll, getPageRows());
	}

	void scrollTextPage(int keys) {
		if (Screen.isKeyHit(keys, 0, 8196, 0) && pageScroll > 0) {
			pageScroll--;
		} else if (Screen.isKeyHit(keys, 0, 16640, 0) && pageScroll < pageLines.length - getPageRows()) {
			pageScroll++;
		}
	}

	// Languages

	static int getLanguage() {
		return language;
	}

	static int getLanguageCount() {
		int count = 0;
		while (GameCanvas.class.getResourceAsStream("/lang" + count + ".txt") != null) {
			count++;
		}
		return count;
	}

	static void storeLanguage(int index) {
		language = index;
		Text.setLanguage(index);
	}

	// Menus

	static short[] createMenu(int capacity) {
		return new short[MENU_ITEMS + (capacity << 1)];
	}

	static void addItem(short[] menu, int id) {
		addCheckItem(menu, id, false, false);
	}

	static void addCheckItem(short[] menu, int id, boolean checkable, boolean checked) {
		int item = MENU_ITEMS + (menu[0] << 1);
		menu[item] = (short) id;
		menu[item + 1] = (short) ((checkable ? ITEM_CHECKABLE : 0) | (checked ? ITEM_CHECKED : 0));
		menu[0]++;
	}

	static void clearMenu(short[] menu) {
		menu[0] = 0;
		menu[1] = 0;
		menu[2] = 0;
	}

	static int getItemCount(short[] menu) {
		return menu[0];
	}

	static short getSelectedIndex(short[] menu) {
		return menu[1];
	}

	/**
	 * Id of the selected item, or -1 for an empty menu.
	 */
	static short getSelectedId(short[] menu) {
		return menu[0] == 0 ? -1 : menu[MENU_ITEMS + (menu[1] << 1)];
	}

	static void setSelectedIndex(short[] menu, int index) {
		menu[1] = (short) index;
		keepInView(menu);
	}

	static void selectById(short[] menu, int id) {
		for (int i = 0; i < menu[0]; i++) {
			if (menu[MENU_ITEMS + (i << 1)] == id) {
				setSelectedIndex(menu, i);
			}
		}
	}

	static void moveSelectionUp(short[] menu) {
		if (menu[0] > 0) {
			setSelectedIndex(menu, (menu[1] + menu[0] - 1) % menu[0]);
		}
	}

	static void moveSelectionDown(short[] menu) {
		if (menu[0] > 0) {
			setSelectedIndex(menu, (menu[1] + 1) % menu[0]);
		}
	}

	private static void keepInView(short[] menu) {
		int visible = menu[3];
		if (visible > 0) {
			if (menu[1] < menu[2]) {
				menu[2] = menu[1];
			} else if (menu[1] >= menu[2] + visible) {
				menu[2] = (short) (menu[1] - visible + 1);
			}
		}
	}

	/**
	 * Rows a list shows at once; 0 means all of them.
	 */
	static int getVisibleCount(short[] menu) {
		return menu[3] == 0 ? menu[0] : menu[3];
	}

	static void setVisibleCount(short[] menu, int count) {
		menu[3] = (short) count;
	}

	static void setScroll(short[] menu, short scroll) {
		menu[2] = scroll;
	}

	static boolean isChecked(short[] menu, int index) {
		return (menu[MENU_ITEMS + (index << 1) + 1] & ITEM_CHECKED) != 0;
	}

	static void setChecked(short[] menu, int index, boolean checked) {
		int flags = MENU_ITEMS + (index << 1) + 1;
		menu[flags] = (short) (checked ? menu[flags] | ITEM_CHECKED : menu[flags] & ~ITEM_CHECKED);
	}

	static int getMenuWidth(int font, short[] menu) {
		int width = 0;
		for (int i = 0; i < menu[0]; i++) {
			int item = MENU_ITEMS + (i << 1);
			int itemWidth = getTextWidth(menu[item], font) + ((menu[item + 1] & ITEM_CHECKABLE) != 0 ? 14 : 0);
			if (itemWidth > width) {
				width = itemWidth;
			}
		}
		return width;
	}

	/**
	 * Draws a menu's items 16 pixels apart, the selected one lit when `highlight` is set, and
	 * check items with their box.
	 */
	void drawMenu(Graphics g, int x, int y, short[] menu, boolean highlight) {
		for (int i = 0; i < menu[0]; i++) {
			int item = MENU_ITEMS + (i << 1);
			int itemY = y + (i << 4);
			TextBuffer text = Text.get(menu[item], obtainBuffer());
			drawChars(text, 3, x, itemY, Graphics.TOP | Graphics.LEFT,
					highlight && i == menu[1] ? HIGHLIGHT_COLOR : TEXT_COLOR);
			if ((menu[item + 1] & ITEM_CHECKABLE) != 0) {
				int boxX = x + Text.getFont(3).charsWidth(text.chars, 0, text.length) + 4;
				g.setColor(TEXT_COLOR);
				g.drawRect(boxX, itemY + 3, 8, 8);
				if ((menu[item + 1] & ITEM_CHECKED) != 0) {
					g.fillRect(boxX + 2, itemY + 5, 5, 5);
				}
			}
			releaseBuffer(text);
		}
	}

	/**
	 * Draws the visible rows of a list, one line of font 1 each, with the selected row lit.
	 */
	void drawList(Graphics g, int x, int y, int height, short[] menu, int width) {
		int lineHeight = getLineHeight(1);
		int rows = getVisibleCount(menu);
		for (int row = 0; row < rows && menu[2] + row < menu[0] && (row + 1) * lineHeight <= height; row++) {
			int i = menu[2] + row;
			int rowY = y + row * lineHeight;
			if (i == menu[1]) {
				Resources.setColor(g, 100);
				g.fillRect(x - 2, rowY, width, lineHeight);
			}
			TextBuffer text = Text.get(menu[MENU_ITEMS + (i << 1)], obtainBuffer());
			drawChars(text, 1, x, rowY + 1, Graphics.TOP | Graphics.LEFT, i == menu[1] ? 0 : TEXT_COLOR);
			releaseBuffer(text);
		}
	}

	/**
	 * Draws a menu whose item ids index `names`, one title-font line each.
	 */
	void drawTextMenu(Graphics g, int x, int y, short[] menu, TextBuffer[] names) {
		for (int i = 0; i < menu[0]; i++) {
			drawChars(names[menu[MENU_ITEMS + (i << 1)]], 3, x, y + i * getLineHeight(3), Graphics.TOP | Graphics.LEFT,
					i == menu[1] ? HIGHLIGHT_COLOR : TEXT_COLOR);
		}
	}

	// Frame, panels, fades and soft keys

	/**
	 * Moves the frame from where it is now to the corners x1, y1 and x2, y2 over `time` ms.
	 */
	static void moveFrame(int x1, int y1, int x2, int y2, int time) {
		setFrameTransition(getFrameX(), getFrameY(), getFrameX() + getFrameWidth(), getFrameY() + getFrameHeight(), x1, y1,
				x2, y2, time);
	}

	static void setFrameTransition(int fromX1, int fromY1, int fromX2, int fromY2, int toX1, int toY1, int toX2,
			int toY2, int time) {
		frameFrom[0] = fromX1;
		frameFrom[1] = fromY1;
		frameFrom[2] = fromX2;
		frameFrom[3] = fromY2;
		frameTo[0] = toX1;
		frameTo[1] = toY1;
		frameTo[2] = toX2;
		frameTo[3] = toY2;
		frameTime = time;
		frameTicks = 0;
	}

	private static int getFrameCorner(int i) {
		return frameFrom[i] + Projection.mul(Projection.ratio(0, frameTime, frameTicks), frameTo[i] - frameFrom[i]);
	}

	static boolean isFrameReady() {
		return frameTicks >= frameTime;
	}

	static int getFrameX() {
		return getFrameCorner(0);
	}

	static int getFrameY() {
		return getFrameCorner(1);
	}

	static int getFrameWidth() {
		return getFrameCorner(2) - getFrameCorner(0);
	}

	static int getFrameHeight() {
		return getFrameCorner(3) - getFrameCorner(1);
	}

	static int getFramePadding() {
		return 4;
	}

	void drawFrame(Graphics g, boolean filled) {
		int x = getFrameX();
		int y = getFrameY();
		int w = getFrameWidth();
		int h = getFrameHeight();
		if (filled) {
			Resources.setColor(g, 110);
			g.fillRect(x, y, w, h);
		}
		Resources.setColor(g, 112);
		g.drawRect(x, y, w - 1, h - 1);
	}

	/**
	 * Draws a panel with its title text `titleId` on its top edge; -1 for none.
	 */
	void drawPanel(Graphics g, int titleId, int x, int y, int w, int h) {
		Resources.setColor(g, 115);
		g.fillRect(x, y, w, h);
		Resources.setColor(g, 114);
		g.drawRect(x, y, w - 1, h - 1);
		if (titleId >= 0) {
			int titleWidth = getTextWidth(titleId, 1) + 8;
			Resources.setColor(g, 110);
			g.fillRect(x + (w - titleWidth >> 1), y - 6, titleWidth, 12);
			drawString(titleId, 1, x + (w >> 1), y - 7, Graphics.TOP | Graphics.HCENTER);
		}
	}

	static void drawRows(Graphics g, int x, int y, int w, int rowHeight, int count, int color, int otherColor) {
		for (int row = 0; row < count; row++) {
			Resources.setColor(g, (row & 1) == 0 ? color : otherColor);
			g.fillRect(x, y + row * rowHeight, w, rowHeight);
		}
	}

	static void fadeIn() {
		fadeTarget = 0;
	}

	static void fadeOut() {
		fadeTarget = Projection.ONE;
	}

	static void fadeToGame() {
		fadeOut();
		instance.fadeMusic(FADE_TIME);
	}

	static boolean isFadeDone() {
		return fadeLevel == fadeTarget;
	}

	/**
	 * The backdrop is ready once the frame has arrived and the fade has ended.
	 */
	static boolean isBackdropReady() {
		return isFrameReady() && isFadeDone();
	}

	static boolean isTransitionRunning() {
		return !isBackdropReady();
	}

	static void updateTransitions(int delta) {
		frameTicks += delta;
		if (frameTicks > frameTime) {
			frameTicks = frameTime;
		}
		int step = delta * Projection.ONE / FADE_TIME;
		if (fadeLevel < fadeTarget) {
			fadeLevel = Math.min(fadeTarget, fadeLevel + step);
		} else if (fadeLevel > fadeTarget) {
			fadeLevel = Math.max(fadeTarget, fadeLevel - step);
		}
		if (musicLevel != musicTarget) {
			int musicStep = delta * 100 / Math.max(1, musicTime) + 1;
			musicLevel = musicLevel < musicTarget ? Math.min(musicTarget, musicLevel + musicStep)
					: Math.max(musicTarget, musicLevel - musicStep);
			SoundManager sound = instance.sound;
			sound.setVolume(MUSIC, musicLevel);
			if (musicLevel == 0) {
				sound.stop(MUSIC);
			}
		}
	}

	static void setHudEnabled(boolean enabled) {
		hudEnabled = enabled;
	}

	static void setClearColor(int color) {
		clearColor = color;
	}

	/**
	 * Puts a label on each soft key: the left one confirms, the right one goes back; 0 for none.
	 */
	static void setSoftkeys(int backKey, int confirmKey) {
		backSoftkey = backKey;
		confirmSoftkey = confirmKey;
	}

	void drawSoftkeys(Graphics g) {
		TextBuffer left = obtainBuffer();
		TextBuffer right = obtainBuffer();
		for (int i = 0; i < SOFTKEY_FLAGS.length; i++) {
			if (confirmSoftkey == SOFTKEY_FLAGS[i]) {
				appendText(left, SOFTKEY_TEXTS[i]);
			}
			if (backSoftkey == SOFTKEY_FLAGS[i]) {
				appendText(right, SOFTKEY_TEXTS[i]);
			}
		}
		drawSoftkeyBar(g, left, right);
		releaseBuffer(left);
		releaseBuffer(right);
	}

	/**
	 * Draws the soft key bar at the bottom with its left and right labels; null for none.
	 */
	private void drawSoftkeyBar(Graphics g, TextBuffer left, TextBuffer right) {
		int top = getHeight() - SOFTKEY_HEIGHT;
		Resources.setColor(g, 110);
		g.fillRect(0, top, getWidth(), SOFTKEY_HEIGHT);
		if (left != null) {
			drawBuffer(left, 1, 2, top, Graphics.TOP | Graphics.LEFT);
		}
		if (right != null) {
			drawBuffer(right, 1, getWidth() - 2, top, Graphics.TOP | Graphics.RIGHT);
		}
	}

	// Sound and music

	/**
	 * Plays the music from its start, fading it in over `time` ms, or fades it out when music or
	 * sound is off.
	 */
	void restartMusic(int time) {
		musicTime = time;
		if (musicEnabled && sound.isEnabled()) {
			musicLevel = 0;
			sound.setVolume(MUSIC, 0);
			sound.loop(MUSIC, -1);
			musicTarget = 100;
		} else {
			musicTarget = 0;
		}
	}

	void fadeMusic(int time) {
		musicTime = time;
		musicTarget = 0;
	}

	static void setMusicEnabled(boolean enabled) {
		musicEnabled = enabled;
	}

	static boolean isMusicEnabled() {
		return musicEnabled;
	}

	static void setVibrationEnabled(boolean enabled) {
		vibrationEnabled = enabled;
	}

	static boolean isVibrationEnabled() {
		return vibrationEnabled;
	}

	// Links

	LinkMenu getLinkMenu() {
		return linkMenu;
	}

	void prepareLinks() {
		linkMenu.width = getWidth();
		linkMenu.keys = 0;
		linkMenu.mode = 0;
	}

	void setLinkMenuVisible(boolean visible) {
		linkMenuVisible = visible;
	}

	private void drawLinkMenu(Graphics g) {
		LinkMenu links = linkMenu;
		int width = getWidth();
		int lineHeight = getLineHeight(1);
		Resources.setColor(g, 115);
		g.fillRect(0, 0, width, getHeight());
		drawLines(links.titleLines, links.fonts[0], getCenterX(), 6, Graphics.TOP | Graphics.HCENTER, 0,
				links.titleLines.length);
		int y = 10 + links.titleLines.length * getLineHeight(links.fonts[0]);
		if (links.state == 0) {
			drawBuffer(links.labels[1 + links.mode], 1, getCenterX(), y, Graphics.TOP | Graphics.HCENTER);
			if (links.current != null) {
				TextBuffer current = obtainBuffer();
				current.append("< " + links.current + " >");
				drawChars(current, 3, getCenterX(), y + lineHeight + 4, Graphics.TOP | Graphics.HCENTER, HIGHLIGHT_COLOR);
				releaseBuffer(current);
			}
			drawLines(links.bodyLines, 1, 5, y + lineHeight * 3, Graphics.TOP | Graphics.LEFT, 0, links.bodyLines.length);
		} else {
			TextBuffer text = obtainBuffer();
			if (links.state == 1) {
				text.append(links.url);
			} else {
				text.append(links.labels[3]);
			}
			TextBuffer[] lines = Text.wrap(text, Text.getFont(1), width - 10, (short) '|');
			drawLines(lines, 1, getCenterX(), y, Graphics.TOP | Graphics.HCENTER, 0, lines.length);
			releaseBuffer(text);
		}
		drawSoftkeyBar(g, links.leftLabel, links.rightLabel);
	}

	// 3D

	Graphics3D getGraphics3D() {
		return Graphics3D.getInstance();
	}

	/**
	 * Gives `camera` a perspective of `fovy` degrees, the width to height `aspect` and the far
	 * plane `far`, all 16.16.
	 */
	static void setPerspective(Camera camera, int fovy, int aspect, int far) {
		camera.setPerspective(fovy / 65536.0F, aspect / 65536.0F, 0.1F, far / 65536.0F);
	}

	/**
	 * Makes `transform` the pose of a camera at the 16.16 eye point that looks at the target point,
	 * with y up.
	 */
	static void lookAt(Transform transform, int eyeX, int eyeY, int eyeZ, int targetX, int targetY, int targetZ) {
		float[] z = { (eyeX - targetX) / 65536.0F, (eyeY - targetY) / 65536.0F, (eyeZ - targetZ) / 65536.0F };
		normalize(z);
		float[] x = { z[2], 0, -z[0] };
		normalize(x);
		float[] y = { z[1] * x[2] - z[2] * x[1], z[2] * x[0] - z[0] * x[2], z[0] * x[1] - z[1] * x[0] };
		transform.set(new float[] { x[0], y[0], z[0], eyeX / 65536.0F, x[1], y[1], z[1], eyeY / 65536.0F, x[2], y[2], z[2],
				eyeZ / 65536.0F, 0, 0, 0, 1 });
	}

	private static void normalize(float[] v) {
		float length = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
		if (length > 0) {
			v[0] /= length;
			v[1] /= length;
			v[2] /= length;
		}
	}

	/**
	 * Puts `texture` on a mesh, or on every mesh under a group.
	 */
	static void setTexture(Node node, Image2D texture) {
		if (node instanceof Mesh) {
			((Mesh) node).getAppearance(0).setTexture(0, new Texture2D(texture));
		} else if (node instanceof Group) {
			Group group = (Group) node;
			for (int i = 0; i < group.getChildCount(); i++) {
				setTexture(group.getChild(i), texture);
			}
		}
	}

	/**
	 * Builds the garage scene of a ship. The nodes: 0 the root, 1 the stand (a copy of `base`, 2,
	 * and the selector that `BoardScreen` adds), 3 the ship, 4 its shield, 5 the hull, 6 the
	 * cannon, 7 the booster, 8 and 9 the wings, 10 and 11 the engines, 12 the trail. The wings and
	 * engines are mirrored copies of one mesh each; a part that is not given is an empty group.
	 * `withoutStand` leaves the stand out of the root.
	 */
	Node[] assembleShip(int ship, Node hull, Node wing, Node engine, Node shield, Node cannon, Node booster, Node trail,
			Node base, boolean withoutStand) {
		Node[] nodes = new Node[13];
		Group root = new Group();
		Group stand = new Group();
		Group body = new Group();
		nodes[0] = root;
		nodes[1] = stand;
		nodes[2] = ((Mesh) base).duplicate();
		nodes[3] = body;
		nodes[4] = shield;
		nodes[5] = hull;
		nodes[6] = cannon;
		nodes[7] = booster;
		nodes[8] = wing;
		nodes[9] = ((Mesh) wing).duplicate();
		nodes[10] = engine;
		nodes[11] = ((Mesh) engine).duplicate();
		nodes[12] = trail;
		for (int i = 4; i < nodes.length; i++) {
			if (nodes[i] == null) {
				nodes[i] = new Group();
			}
			body.addChild(nodes[i]);
		}
		nodes[9].setScale(-1, 1, 1);
		nodes[11].setScale(-1, 1, 1);
		setPosition(stand, 0, 1);
		setPosition(nodes[2], 1, 1);
		setPosition(nodes[8], 2, 1);
		setPosition(nodes[9], 2, -1);
		setPosition(nodes[10], 3, 1);
		setPosition(nodes[11], 3, -1);
		setPosition(nodes[6], 4, 1);
		stand.addChild(nodes[2]);
		if (!withoutStand) {
			root.addChild(stand);
		}
		root.addChild(body);
		return nodes;
	}

	private static void setPosition(Node node, int part, int side) {
		float[] position = PART_POSITIONS[part];
		node.setTranslation(position[0] * side, position[1], position[2]);
	}

	// Game data

	int getShipCount() {
		return SHIP_NAMES.length;
	}

	short getShipNameId(int ship) {
		return SHIP_NAMES[ship];
	}

	/**
	 * Ship whose name is text `nameId`, or -1 when there is none.
	 */
	byte getShipIndex(int nameId) {
		for (byte ship = 0; ship < SHIP_NAMES.length; ship++) {
			if (SHIP_NAMES[ship] == nameId) {
				return ship;
			}
		}
		return -1;
	}

	int getShipPrice(int ship) {
		return SHIP_PRICES[ship];
	}

	int getSpeed(int ship, byte level) {
		return SHIP_SPEEDS[ship][level];
	}

	int getSpeedLevelCount(int ship) {
		return SHIP_SPEEDS[ship].length;
	}

	int getHandling(int ship) {
		return SHIP_HANDLING[ship];
	}

	int getArmor(int ship) {
		return SHIP_ARMOR[ship];
	}

	int getShipTextureId(int ship) {
		return SHIP_TEXTURES[ship];
	}

	int getHullMeshId(int ship) {
		return SHIP_MESHES[ship][0];
	}

	int getWingMeshId(int ship) {
		return SHIP_MESHES[ship][1];
	}

	int getEngineMeshId(int ship) {
		return SHIP_MESHES[ship][2];
	}

	boolean hasShipModel(int ship) {
		return SHIP_MESHES[ship] != null;
	}

	int getModelCount() {
		return SHIP_MESHES.length;
	}

	int getShipRegion(int ship) {
		return SHIP_REGIONS[ship];
	}

	int getPriceFactor(int ship) {
		return PRICE_FACTORS[ship];
	}

	static short[] getUpgradeNames() {
		return UPGRADE_NAMES;
	}

	static short[][] getUpgradeLevelNames() {
		return UPGRADE_LEVEL_NAMES;
	}

	/**
	 * 16.16 factor of upgrade `category` at `level`; level 0 is 1.0.
	 */
	static int getUpgradeValue(int category, int level) {
		return UPGRADE_VALUES[category][level];
	}

	static int[][] getUpgradeCosts() {
		return UPGRADE_COSTS;
	}

	/**
	 * 16.16 factor that the ship's current upgrade in `category` gives.
	 */
	int getUpgradeFactor(int category, int ship) {
		return getUpgradeValue(category, getUpgradeLevel(ship, category));
	}

	byte getRegionCount() {
		return MAP_REGIONS;
	}

	/**
	 * Regions in all: the map regions and, last, the training region.
	 */
	int getLastRegion() {
		return REGION_NAMES.length;
	}

	short getRegionNameId(int region) {
		return REGION_NAMES[region];
	}

	byte getStageCount(int region) {
		return (byte) STAGE_TYPES[region].length;
	}

	byte getStageType(int region, int stage) {
		return STAGE_TYPES[region][stage];
	}

	static short getStageTypeNameId(int type) {
		return STAGE_TYPE_NAMES[type];
	}

	byte getTrackId(int region, int stage) {
		return STAGE_TRACKS[region][stage];
	}

	byte getLapCount(int region, int stage) {
		return STAGE_LAPS[region][stage];
	}

	int getStageValue(int region, int stage) {
		return STAGE_VALUES[region][stage];
	}

	/**
	 * Number of the stage counted over all regions from 1.
	 */
	int getStageNumber(int region, int stage) {
		int number = stage + 1;
		for (int r = 0; r < region; r++) {
			number += STAGE_TYPES[r].length;
		}
		return number;
	}

	/**
	 * 16.16 length of the track in world units.
	 */
	int getTrackLength(int track) {
		return TRACK_LENGTHS[track] << 16;
	}

	/**
	 * Best result stored for the track (a count, a score or milliseconds), 0 for none.
	 */
	static int getTrackRecord(int track) {
		return records[track];
	}

	/**
	 * Stage of `region` that a quick race runs: its first race stage.
	 */
	int getRegionStage(int region) {
		for (int stage = 0; stage < STAGE_TYPES[region].length; stage++) {
			if (STAGE_TYPES[region][stage] == 0) {
				return stage;
			}
		}
		return 0;
	}

	// Progress

	static int getMoney() {
		return money;
	}

	static void addMoney(int amount) {
		money += amount;
	}

	static byte getOwnedShipCount() {
		byte count = 0;
		for (int ship = 0; ship < SHIP_NAMES.length; ship++) {
			if (isShipOwned(ship)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The `index`-th owned ship.
	 */
	static byte getOwnedShip(byte index) {
		for (byte ship = 0; ship < SHIP_NAMES.length; ship++) {
			if (isShipOwned(ship) && index-- == 0) {
				return ship;
			}
		}
		return -1;
	}

	static boolean isShipOwned(int ship) {
		return (ownedShips & 1 << ship) != 0;
	}

	/**
	 * Buys the ship: it is owned from now on and its price is charged.
	 */
	void unlockShip(byte ship) {
		if (!isShipOwned(ship)) {
			money -= getShipPrice(ship);
			ownedShips |= 1 << ship;
		}
	}

	static void selectShip(byte ship) {
		selectedShip = ship;
	}

	static byte getSelectedShip() {
		return selectedShip;
	}

	int getActiveShip() {
		return activeShip;
	}

	void setActiveShip(int ship) {
		activeShip = ship;
	}

	static byte getUpgradeLevel(int ship, int category) {
		return upgradeLevels[ship][category];
	}

	/**
	 * Raises the ship's upgrade in `category` to `level`, charging the price of each level bought.
	 */
	void setUpgradeLevel(int ship, int category, byte level) {
		for (int bought = upgradeLevels[ship][category]; bought < level; bought++) {
			money -= Projection.mul(UPGRADE_COSTS[category][bought], getPriceFactor(ship));
		}
		upgradeLevels[ship][category] = level;
	}

	static boolean isStageCompleted(int region, int stage) {
		return (completedStages[region] & 1 << stage) != 0;
	}

	/**
	 * A map region after the first is closed until the final of the region before it is won.
	 */
	boolean isRegionClosed(int region) {
		return region > 0 && !isStageCompleted(region - 1, getStageCount(region - 1) - 1);
	}

	/**
	 * A region's final opens once its other stages are completed.
	 */
	boolean isFinalOpen(int region) {
		for (int stage = 0; stage < getStageCount(region) - 1; stage++) {
			if (!isStageCompleted(region, stage)) {
				return false;
			}
		}
		return true;
	}

	boolean isRegionVisited(int region) {
		return (visitedRegions & 1 << region) != 0;
	}

	/**
	 * 0 to 4: the map regions whose final is won.
	 */
	int getRank() {
		int rank = 0;
		for (int region = 0; region < MAP_REGIONS; region++) {
			if (isStageCompleted(region, getStageCount(region) - 1)) {
				rank++;
			}
		}
		return rank;
	}

	void resetProgress() {
		money = START_MONEY;
		ownedShips = 0;
		selectedShip = 0;
		activeShip = 0;
		upgradeLevels = new byte[SHIP_NAMES.length][UPGRADE_NAMES.length];
		completedStages = new int[REGION_NAMES.length];
		visitedRegions = 0;
		savedRegion = -1;
		savedGame = false;
	}

	static void resetStats() {
		records = new int[TRACK_LENGTHS.length];
	}

	/**
	 * Completes the stage of the race just won and keeps `result` as its track's best where it
	 * beats the stored one: a shorter time, or a higher score or count (stage types 4 and 5). The
	 * progress is then saved.
	 */
	void completeStage(int result) {
		byte type = getStageType(raceRegion, raceStage);
		int best = records[raceTrack];
		if (best == 0 || (type == 4 || type == 5 ? result > best : result < best)) {
			records[raceTrack] = result;
		}
		completedStages[raceRegion] |= 1 << raceStage;
		save();
	}

	static boolean hasSavedGame() {
		return savedGame;
	}

	static boolean hasSeenIntro() {
		return introSeen;
	}

	boolean isRaceSaved() {
		return savedRegion >= 0;
	}

	int getSavedRegion() {
		return savedRegion;
	}

	int getSavedStage() {
		return savedStage;
	}

	// Saving

	private static DataInputStream readRecord(String name) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, false);
			byte[] data = store.getRecord(1);
			store.closeRecordStore();
			return new DataInputStream(new ByteArrayInputStream(data));
		} catch (Exception ex) {
			return null;
		}
	}

	private static void writeRecord(String name, ByteArrayOutputStream bytes) {
		try {
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(name, true);
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	void saveSettings() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeByte(language);
			out.writeBoolean(sound.isEnabled());
			out.writeBoolean(musicEnabled);
			out.writeBoolean(vibrationEnabled);
			out.writeBoolean(introSeen);
		} catch (Exception ex) {
		}
		writeRecord("settings", bytes);
	}

	private void loadSettings() {
		language = -1;
		musicEnabled = true;
		vibrationEnabled = true;
		introSeen = false;
		DataInputStream in = readRecord("settings");
		if (in != null) {
			try {
				language = in.readByte();
				boolean soundEnabled = in.readBoolean();
				musicEnabled = in.readBoolean();
				vibrationEnabled = in.readBoolean();
				introSeen = in.readBoolean();
				sound.setEnabled(soundEnabled);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Saves the progress; a game with an owned ship counts as saved from then on.
	 */
	void save() {
		savedGame = ownedShips != 0;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeBoolean(savedGame);
			out.writeInt(money);
			out.writeByte(selectedShip);
			out.writeByte(activeShip);
			out.writeInt(ownedShips);
			for (int ship = 0; ship < upgradeLevels.length; ship++) {
				out.write(upgradeLevels[ship]);
			}
			for (int region = 0; region < completedStages.length; region++) {
				out.writeInt(completedStages[region]);
			}
			out.writeInt(visitedRegions);
			out.writeByte(savedRegion);
			out.writeByte(savedStage);
			for (int track = 0; track < records.length; track++) {
				out.writeInt(records[track]);
			}
		} catch (Exception ex) {
		}
		writeRecord("progress", bytes);
	}

	private void loadProgress() {
		resetProgress();
		DataInputStream in = readRecord("progress");
		if (in != null) {
			try {
				savedGame = in.readBoolean();
				money = in.readInt();
				selectedShip = in.readByte();
				activeShip = in.readByte();
				ownedShips = in.readInt();
				for (int ship = 0; ship < upgradeLevels.length; ship++) {
					in.readFully(upgradeLevels[ship]);
				}
				for (int region = 0; region < completedStages.length; region++) {
					completedStages[region] = in.readInt();
				}
				visitedRegions = in.readInt();
				savedRegion = in.readByte();
				savedStage = in.readByte();
				for (int track = 0; track < records.length; track++) {
					records[track] = in.readInt();
				}
			} catch (Exception ex) {
			}
		}
	}

	// Races

	/**
	 * Sets up a race of `mode` (0 training, 2 quick race, 3 map race) on a stage; the region counts
	 * as visited, and the training race counts the intro as seen.
	 */
	void beginRace(int mode, int region, int stage) {
		raceMode = mode;
		raceRegion = region;
		raceStage = stage;
		savedRegion = region;
		savedStage = stage;
		visitedRegions |= 1 << region;
		if (mode == 0) {
			introSeen = true;
			saveSettings();
		}
	}

	void setLaps(int laps) {
		raceLaps = laps;
	}

	void setTrack(int track) {
		raceTrack = track;
	}

	int getRaceMode() {
		return raceMode;
	}

	int getRaceRegion() {
		return raceRegion;
	}

	int getRaceStage() {
		return raceStage;
	}

	int getRaceLaps() {
		return raceLaps;
	}

	int getRaceTrack() {
		return raceTrack;
	}

	/**
	 * Hands over from the menu to the race: the menu screen is disposed and the race screen runs.
	 */
	static void startGame() {
		GameCanvas game = instance;
		game.screen.onDispose();
		RaceScreen race = new RaceScreen(game);
		game.setScreen(race);
		race.enterState(game.raceMode);
	}
}
