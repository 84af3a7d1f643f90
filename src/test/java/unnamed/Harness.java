package unnamed;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs the program in a headless MicroEmulator as the emulator starts it, then ticks and paints it
 * by hand, so that game time passes at once.
 */
final class Harness {

	static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	static String requested;
	static boolean destroyed;
	/**
	 * The attributes that `MIDlet.getAppProperty` answers from, read from `Program.jad`.
	 */
	static final java.util.Properties descriptor = new java.util.Properties();
	private static boolean ready;

	Program midlet;
	GameCanvas canvas;
	private final Graphics graphics = Image.createImage(240, 320).getGraphics();

	private static void init() throws Exception {
		if (ready) {
			return;
		}
		ready = true;
		descriptor.load(new java.io.FileInputStream("Program.jad"));
		EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent display = new NoUiDisplayComponent();
			private final InputMethod input = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return display;
			}

			public InputMethod getDeviceInputMethod() {
				return input;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fonts;
			}

			public java.io.InputStream getResourceAsStream(String name) {
				return Harness.class.getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				return false;
			}
		};
		Common common = new Common(context) {
			public boolean platformRequest(String url) {
				requested = url;
				return false;
			}

			public void notifyDestroyed(MIDletContext midletContext) {
				destroyed = true;
			}

			public String getAppProperty(String key) {
				return descriptor.getProperty(key);
			}
		};
		common.initParams(new java.util.ArrayList(Arrays.asList(new String[] { "--rms", "memory", "--appclassloader", "system", "--quiet" })),
				new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
		DeviceDisplayImpl display = (DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay();
		display.setDisplayRectangle(new Rectangle(0, 0, 240, 320));
		display.setDisplayPaintable(new Rectangle(0, 0, 240, 320));
	}

	/**
	 * Starts the program with nothing stored, or with `language` and whether the intro was seen
	 * stored when it is not -1, and pauses its own thread so that the test ticks it.
	 */
	static Harness start(int language, boolean introSeen) throws Exception {
		init();
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++) {
			RecordStore.deleteRecordStore(stores[i]);
		}
		if (language != -1) {
			RecordStore store = RecordStore.openRecordStore("settings", true);
			byte[] settings = { (byte) language, 1, 1, 1, (byte) (introSeen ? 1 : 0) };
			store.addRecord(settings, 0, settings.length);
			store.closeRecordStore();
		}
		return restart();
	}

	/**
	 * Starts the program again on what is stored now.
	 */
	static Harness restart() throws Exception {
		init();
		requested = null;
		destroyed = false;
		Harness harness = new Harness();
		MIDletBridge.setThreadMIDletContext(new MIDletContext());
		harness.midlet = new Program();
		MIDletAccess access = MIDletBridge.getMIDletAccess(harness.midlet);
		access.startApp();
		access.pauseApp();
		harness.canvas = (GameCanvas) get(harness.midlet, "canvas");
		harness.canvas.thread.join();
		return harness;
	}

	static Object get(Object object, String name) throws Exception {
		Class type = object instanceof Class ? (Class) object : object.getClass();
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object instanceof Class ? null : object);
	}

	static int number(Object object, String name) throws Exception {
		return ((Number) get(object, name)).intValue();
	}

	Screen screen() throws Exception {
		return (Screen) get(canvas, "screen");
	}

	int board(String name) throws Exception {
		return number(name.startsWith("map") ? (Object) BoardScreen.class : screen(), name);
	}

	/**
	 * Ticks and paints `millis` of game time.
	 */
	void run(int millis) {
		for (int time = 0; time < millis; time += 50) {
			canvas.tick(50);
			canvas.paint(graphics);
		}
	}

	/**
	 * Runs until the menu screen is idle in `state` with no dialog, at most 20 s of game time.
	 */
	void await(int state) throws Exception {
		for (int time = 0; time < 20000; time += 50) {
			if (screen() instanceof BoardScreen && board("state") == state && board("phase") == 1
					&& board("dialogPhase") == -1) {
				return;
			}
			run(50);
		}
		throw new AssertionError("state " + state + " not reached, in " + board("state") + " phase " + board("phase"));
	}

	/**
	 * Runs until a dialog of `type` is open and takes keys.
	 */
	void awaitDialog(int type) throws Exception {
		for (int time = 0; time < 20000 && (board("dialogPhase") != 1 || board("dialogType") != type); time += 50) {
			run(50);
		}
		if (board("dialogType") != type) {
			throw new AssertionError("no dialog " + type);
		}
	}

	/**
	 * Presses each key, letting 300 ms pass after it.
	 */
	void press(int... keys) {
		for (int i = 0; i < keys.length; i++) {
			canvas.keyPressed(keys[i]);
			run(300);
		}
	}

	/**
	 * Runs from a start with a stored language through the opening (sound off) to the main menu.
	 */
	void toMainMenu() throws Exception {
		awaitDialog(0);
		press(RIGHT_SOFT);
		await(6);
	}

	/**
	 * Starts a new game from the main menu and pages through the welcome hint to the garage.
	 */
	void toGarage() throws Exception {
		choose(menu("mainMenuItems"), 21);
		await(7);
		closeHint();
	}

	/**
	 * Pages through the hint that is open until it has closed.
	 */
	void closeHint() throws Exception {
		while (board("hintType") != -1) {
			press(FIRE);
			run(1000);
		}
	}

	/**
	 * Starts a new game and opens the stage map with the stages of the first region in the bits of
	 * `completed` won.
	 */
	static Harness map(int completed) throws Exception {
		Harness h = start(0, true);
		h.toMainMenu();
		h.toGarage();
		((int[]) get(GameCanvas.class, "completedStages"))[0] = completed;
		h.choose(h.menu("garageMenuItems"), 29);
		h.await(21);
		return h;
	}

	short[] menu(String name) throws Exception {
		return (short[]) get(screen(), name);
	}

	/**
	 * Types a keypad code.
	 */
	void type(String code) {
		for (int i = 0; i < code.length(); i++) {
			canvas.keyPressed(code.charAt(i));
		}
		run(100);
	}

	/**
	 * Selects the item with text `id` of a menu and confirms it.
	 */
	void choose(short[] menu, int id) throws Exception {
		for (int i = 0; GameCanvas.getSelectedId(menu) != id; i++) {
			if (i == menu.length) {
				throw new AssertionError("no item " + id);
			}
			press(DOWN);
		}
		press(FIRE);
	}
}
