/*
 * Drives a full-screen menu flow for a canvas-based game: a loading phase, splash and intro
 * screens, a main menu, language and options popups, a ship garage with a 3D preview, an upgrade
 * shop, a stage map, and a links menu. Everything runs through a byte `state` with a `phase` (0
 * entering, 1 idle, 2 leaving). `changeState` records `nextState`, `update` waits for fades or
 * frame moves before calling `enterNextState`, and `enterNextState` builds that state's menus,
 * text and camera. A separate yes/no dialog layer (`dialogPhase`, `dialogType`) sits on top and
 * takes all input while open. `paint` and `onKeyPressed` branch on the same state numbers, and
 * layout values are static fields computed once in the constructor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

final class BoardScreen extends Screen {

	private short[] mainMenuItems = null;
	private short[] optionsMenuItems = null;
	private short[] garageMenuItems = null;
	private short[] shipItems = null;
	private short[] shopItems = null;

	// Selected map region and stage, plus the nearest stage in each direction
	private static byte mapRegion, mapStage, upRegion, rightRegion, downRegion, leftRegion;
	private static byte upStage, rightStage, downStage, leftStage;
	private static boolean blinkFinalStages, blinkFirstStages;

	private Animation stageMarker;

	// State
	private byte phase = -1;
	/**
	 * Current state number. It is -1 before any state is entered and 99 while `update` runs the
	 * staged loader started by `enterState`.
	 */
	private byte state = -1;
	/**
	 * Target of a pending change. `changeState` sets it and `enterNextState` copies it into
	 * `state` once the leaving phase ends.
	 */
	private byte nextState = -1;
	/**
	 * State we came from. `enterNextState` and `drawHeader` read it to pick entry animations,
	 * camera jumps and the menu item to reselect.
	 */
	private byte previousState = -1;
	private int stateTicks;
	private int highlightTicks;

	/**
	 * Which yes/no prompt is showing. `onKeyPressed` switches on it to run the matching action
	 * when the prompt is answered.
	 */
	private byte dialogType = -1;
	/**
	 * Dialog overlay phase: -1 closed, 0 frame opening, 1 shown and taking input, 2 frame closing.
	 * `update` steps 0 to 1 and 2 to -1 when `GameCanvas.isFrameReady()` reports the frame move
	 * done.
	 */
	private byte dialogPhase = -1;
	private int dialogTicks;
	private int dialogTextWidth;
	private int dialogX;
	private int dialogY;
	private int dialogWidth;
	private int dialogHeight;
	/**
	 * Cursor into `GameCanvas.resourceTable` during loading. It only advances once an entry is
	 * loaded or skipped, so a failed load is retried on the next tick.
	 */
	private int loadIndex;
	private int loadedCount;
	/**
	 * Loading percentage shown by `drawLoading`. Its bands select the loader stage: 0 counts,
	 * 10–29 resources, 30–96 ship models, 97–99 sounds, and 100 finishes.
	 */
	private int loadProgress;
	private int loadTotal;
	private int modelSteps;
	private int modelStep;
	private int loadDelay = 0;
	/**
	 * State to enter once loading completes; -1 means run the opening sequence starting at state
	 * 1.
	 */
	private int requestedState;

	// Layout
	private static int panelLeft, panelRight, textLeft, textRight, headerSplit;
	private static int headerSplitEnd, headerTop, headerBottom, contentTop, panelBottom;
	private static int menuTop, shopBottom, infoLineY, infoRowsY, infoTop;
	private static int shopTop, shopIconsY, shopPriceY, listTop, listTextY;
	private static int listBottom, listEnd, hintTop, hintIconWidth, mapLeft;
	private static int mapTop, mapRight, mapBottom, menuAnchorX, menuAnchorY;
	private static int mapScrollX, mapScrollY, mapScrollFromX, mapScrollFromY, mapScrollToX;
	private static int mapScrollToY, mapScrollTime, mapScrollTicks, menuX, menuY;
	private static int menuFromX, menuFromY, menuToX, menuToY, menuMoveTime, menuMoveTicks;

	private TextBuffer stageNumberText = null;
	private TextBuffer stageDetailText = null;
	private TextBuffer recordText = null;
	private TextBuffer lengthText = null;
	private TextBuffer shipPriceText = null;
	private TextBuffer moneyText = null;
	/**
	 * Length of the fixed prefix in `shipPriceText`. `updateShipPriceText` truncates back to it
	 * before appending a new price, so prices never accumulate.
	 */
	private int pricePrefixLength;
	private Animation messageBox;
	/**
	 * Paging of the hint message: `messagePage` is the visible page and `messageLinesPerPage`
	 * lines are shown per page, starting at line `messagePage * messageLinesPerPage`.
	 */
	private int messagePage, messagePageCount, messageLinesPerPage;
	/**
	 * Set when the shop list comes out empty. It then blocks list movement and the confirm key in
	 * state 17, and only `startPlay` clears it.
	 */
	private boolean allShipsOwned = false;
	private short[] languageItems;
	private TextBuffer[] languageNames;
	/**
	 * `canConfirm` is recomputed by `updateSoftkeys` and gates the confirm key in the map, shop
	 * and upgrade states. `sceneReady` turns true after the delayed first refresh in
	 * `updateCamera`.
	 */
	private boolean canConfirm, sceneReady = false;

	// 3D
	private Camera camera;
	private Transform cameraTransform;
	private Background background;
	private Node[] sceneNodes;
	private Node selectorNode;
	private int cameraAngle;
	/**
	 * Six-int camera poses read as eye x, y, z then target x, y, z, as passed to
	 * `GameCanvas.lookAt`. `cameraPose` is the live pose, and `cameraFrom` and `cameraTo` are the
	 * endpoints of a move.
	 */
	private int[] cameraPose, cameraFrom, cameraTo;
	private boolean cameraMoving;
	/**
	 * Preset last requested through `setCameraPreset`. A non-immediate request for the same preset
	 * is ignored, so repeated calls do not restart the move.
	 */
	private int cameraPreset;
	private static int viewWidth, viewHeight, aspectRatio;
	/**
	 * Background tile grid for the map view. Each value is a frame of sprite 82 drawn on a
	 * 16-pixel grid, row by row, from the scrolled map origin.
	 */
	private static final byte[][] MAP_TILES = { { 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5 },
			{ 5, 5, 5, 5, 5, 5, 0, 1, 1, 2, 5, 5, 5, 5 }, { 5, 5, 5, 5, 5, 5, 7, 4, 16, 7, 2, 5, 5, 5 },
			{ 5, 5, 1, 1, 11, 1, 3, 3, 10, 7, 7, 2, 5, 5 }, { 5, 0, 9, 7, 17, 8, 9, 10, 4, 3, 0, 7, 2, 5 },
			{ 0, 7, 11, 7, 7, 2, 7, 9, 14, 3, 4, 17, 8, 5 }, { 6, 10, 4, 3, 3, 7, 2, 1, 0, 11, 9, 17, 4, 8 },
			{ 12, 15, 16, 17, 17, 13, 16, 17, 3, 17, 3, 11, 4, 8 }, { 5, 6, 7, 17, 0, 3, 1, 1, 4, 7, 13, 4, 7, 5 },
			{ 5, 12, 13, 1, 9, 10, 11, 17, 2, 1, 1, 9, 8, 5 }, { 5, 5, 5, 6, 15, 16, 3, 7, 13, 11, 17, 9, 8, 5 },
			{ 5, 5, 5, 12, 13, 14, 6, 9, 1, 17, 3, 7, 14, 5 }, { 5, 5, 5, 5, 5, 5, 12, 13, 13, 3, 13, 14, 5, 5 },
			{ 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5 } };
	private boolean showIntro;
	/**
	 * Highest ship index allowed per rank, indexed by `getRank()`. For example, at rank 1 the
	 * limit is 4, so ship 5 counts as unavailable unless cheat 0 is active.
	 */
	private static byte[] rankShipLimits = { 2, 4, 5, 6, 7 };
	/**
	 * Value ranges for speed, handling and armour, computed once in the constructor.
	 * `updateStatBars` normalizes stats into these ranges so every ship's bars share one scale.
	 */
	private static int speedMin, speedMax, handlingMin, handlingMax, armorMin, armorMax;
	/**
	 * Divisor for the fourth stat bar, as a 16.16 value equal to 4.0. Upgrade level 2 therefore
	 * gives a bar of 2/4, half full.
	 */
	private static int upgradeScale = 4 << 16;
	/**
	 * Active hint: -1 means none. 0–3 select the message set up on entry, and 4 marks the last
	 * page as already confirmed while the closing animation plays.
	 */
	private byte hintType = -1;
	/**
	 * Bar data per stat row: [0] the base value, [1] the value with current upgrades, [2] the
	 * preview of the next upgrade. Each is a 16.16 fraction of the full bar.
	 */
	private int[][] statBars = new int[4][3];
	/**
	 * Camera poses in the eye/target layout of `cameraPose`. Index 5 is the default garage view
	 * and the orbit base, index 6 is used on the map states, and the first five are chosen per
	 * upgrade category by `focusCamera`.
	 */
	private static final int[][] CAMERA_PRESETS = { { -10092, 16384, 50462, 0, 0, 0 },
			{ -62259, 6553, 0, 0, 4587, 0 }, { -30015, 7864, 22937, 16384, -3932, 6553 },
			{ -23592, 7864, -32768, -6553, 4587, -24248 }, { -32768, 7864, -39321, 6553, 0, 0 },
			{ -29491, 9830, 45875, 0, 6553, 0 }, { 32768, 16384, 0, 65536, 16384, 0 } };
	private Node shipBaseNode;
	/**
	 * Per-model node arrays built during loading by `game.assembleShip`. Entries stay null for
	 * models without `hasShipModel`. Index 0 is the rendered root, 1 is the group that holds
	 * `selectorNode`, and 6 is toggled by upgrade level 4.
	 */
	private Node[][] shipNodes;
	/**
	 * Remembers which models currently wear the grey texture, so `showShip` restores the real
	 * texture only once, when a ship becomes available again.
	 */
	private boolean[] shipGreyed;

	/**
	 * Set on the first `updateCamera` call after creation. The call after that runs `showShip(-1)`
	 * once and sets `sceneReady`, so the scene is refreshed one tick after the camera first runs.
	 */
	private boolean pendingRefresh = false;

	private int cameraMoveTicks;
	/**
	 * Shared two-element scratch for frame points and rotations. It is static and overwritten by
	 * every call that uses it, so read its values before the next such call.
	 */
	private static final int[] tmpPoint = new int[2];

	/**
	 * Builds the screen: obtains six text buffers that `onDispose` releases again, measures the
	 * stat ranges over all ships, and computes the static layout from the screen size and sprite
	 * frame sizes.
	 */
	public BoardScreen(GameCanvas owner) {
		super(owner);
		dialogTextWidth = owner.getWidth() - 20;
		GameCanvas game = this.canvas;
		int width = game.getWidth();
		menuX = width >> 2;
		for (int i = 0; i < game.getShipCount(); i++) {
			GameCanvas.getTextWidth(game.getShipNameId(i), 1);
		}
		shipPriceText = GameCanvas.obtainBuffer();
		moneyText = GameCanvas.obtainBuffer();
		stageNumberText = GameCanvas.obtainBuffer();
		stageDetailText = GameCanvas.obtainBuffer();
		recordText = GameCanvas.obtainBuffer();
		lengthText = GameCanvas.obtainBuffer();
		// Ranges of the ship stats, used to scale the stat bars
		int shipCount = game.getShipCount();
		// Only the first three upgrade categories feed a stat range. Any further categories fall
		// through to the `default` branch and are ignored.
		short[][] levelNames = GameCanvas.getUpgradeLevelNames();
		int categories = levelNames.length;
		int maxSpeed = 0;
		int maxHandling = 0;
		int maxArmor = 0;
		int minSpeed = Integer.MAX_VALUE;
		int minHandling = Integer.MAX_VALUE;
		int minArmor = Integer.MAX_VALUE;
		for (int ship = 0; ship < shipCount; ship++) {
			for (int category = 0; category < categories; category++) {
				switch (category) {
				case 0: {
					int speed = game.getSpeed(ship, (byte) (game.getSpeedLevelCount(ship) - 1));
					if (minSpeed > speed) {
						minSpeed = speed;
					}
					if (maxSpeed < speed) {
						maxSpeed = speed;
					}
					break;
				}
				case 1: {
					int handling = game.getHandling(ship);
					if (minHandling > handling) {
						minHandling = handling;
					}
					if (maxHandling < handling) {
						maxHandling = handling;
					}
					break;
				}
				case 2: {
					int armor = game.getArmor(ship);
					if (minArmor > armor) {
						minArmor = armor;
					}
					if (maxArmor < armor) {
						maxArmor = armor;
					}
					break;
				}
				default:
					break;
				}
			}
		}
		// Each stat's upper bound is the best base value multiplied by the factor of that
		// category's top upgrade level, so a fully upgraded best ship fills its bar.
		int speedFactor = GameCanvas.getUpgradeValue(0, levelNames[0].length);
		// The lower bound is 75% of the weakest base value. For example, a minimum speed of 400
		// gives `speedMin` 300, so even the weakest ship shows a non-empty bar.
		speedMin = minSpeed - (minSpeed >> 2);
		speedMax = Projection.mul(maxSpeed, speedFactor);
		int handlingFactor = GameCanvas.getUpgradeValue(1, levelNames[1].length);
		handlingMin = minHandling - (minHandling >> 2);
		handlingMax = Projection.mul(maxHandling, handlingFactor);
		int armorFactor = GameCanvas.getUpgradeValue(2, levelNames[2].length);
		armorMin = minArmor - (minArmor >> 2);
		armorMax = Projection.mul(maxArmor, armorFactor);
		initShipPriceText();
		// Layout
		{
			int screenWidth = game.getWidth();
			int height = game.getHeight();
			panelLeft = 8;
			panelRight = screenWidth - 8;
			headerTop = 8;
			// The header band sits 8 pixels from the top and is two title-font lines tall plus 4
			// pixels; content starts 8 pixels below it.
			contentTop = (headerBottom = 8 + (GameCanvas.getLineHeight(3) << 1) + 4) + 8;
			// `headerSplit` is half the width minus the margin, so a 240-pixel screen gives (240 -
			// 8) >> 1 = 116 and `headerSplitEnd` = 124. The title area is capped at this width.
			headerSplitEnd = (headerSplit = screenWidth - 8 >> 1) + 8;
			textLeft = panelLeft + 6;
			textRight = panelRight - 6;
			// Bottom-up chain of assignments. For a 320-pixel screen: `panelBottom` = 320 - 18 =
			// 302, `shopBottom` = 300 and `menuTop` = 240.
			menuTop = (shopBottom = (panelBottom = height - 14 - 4) - 2) - 60;
			// Shop layout stacks upward from `shopBottom`: 30 pixels of price rows, then the
			// upgrade icon strip (sprite 36's height plus spacing), then one title line for
			// `shopTop`.
			shopTop = (shopIconsY = (shopPriceY = shopBottom - 30) - Resources.getFrameHeight(36, 0) - 2 - 8)
					- GameCanvas.getLineHeight(3) - 4;
			// Info panel for the map stacks upward from the panel bottom: 45 pixels of detail
			// rows, a divider line, then the sprite 76 icon row at `infoTop`. The map area ends 8
			// pixels above it.
			infoTop = (infoLineY = (infoRowsY = panelBottom - 2 - 45) - 2) - Resources.getFrameHeight(76, 0) - 2 - 2;
			mapLeft = textLeft;
			mapRight = textRight;
			mapTop = contentTop + 8;
			mapBottom = infoTop - 8;
			listBottom = panelBottom;
			// The list panel keeps 60 pixels of text above `listEnd`. With `panelBottom` 302 that
			// gives `listEnd` 300, `listTextY` 240 and `listTop` 238.
			listTop = (listTextY = (listEnd = panelBottom - 2) - 60) - 2;
			hintTop = panelBottom - 4 - Resources.getFrameHeight(41, 0);
			hintIconWidth = 6 + Resources.getFrameWidth(41, 0) + 6;
			int[] point = tmpPoint;
			// The main menu anchor comes from a reference point stored in sprite 15's first frame.
			Resources.getFramePoint(point, 15, 0, 0);
			menuAnchorX = point[0];
			menuAnchorY = point[1];
		}
		GameCanvas.setHudEnabled(false);
		GameCanvas.setFrameTransition(-1, -1, owner.getWidth() + 1, owner.getHeight() + 1, -1, -1,
				owner.getWidth() + 1, owner.getHeight() + 1, 200);
		stageMarker = new Animation();
	}

	/**
	 * Entry point from outside. It turns request 25 into state 7 with the first hint, marks the
	 * intro for a first-time player, and starts the loader by switching to state 99. The requested
	 * state is only entered when loading reaches 100.
	 */
	public final void enterState(int next) {
		if (next == 25) {
			next = 7;
			hintType = 0;
		}
		// The intro is shown only when the opening sequence is requested and neither the intro
		// flag nor a saved game exists. State 4 then branches to state 5 once instead of going
		// straight to state 6.
		if (next == -1 && !GameCanvas.hasSeenIntro() && !GameCanvas.hasSavedGame()) {
			showIntro = true;
		}
		loadProgress = 0;
		this.requestedState = next;
		messageBox = Resources.createAnimation();
		state = 99;
	}

	public final void onShow() {
	}

	public final void onHide() {
	}

	/**
	 * Undoes the loader's work: stops and unloads the three sounds loaded at 97%, and returns the
	 * six buffers obtained in the constructor to the shared pool.
	 */
	public final void onDispose() {
		GameCanvas game = this.canvas;
		SoundManager sound = game.getSoundManager();
		sound.stopAll();
		sound.unload(0);
		sound.unload(6);
		sound.unload(7);
		game.setActive(false);
		GameCanvas.releaseBuffer(shipPriceText);
		GameCanvas.releaseBuffer(moneyText);
		GameCanvas.releaseBuffer(stageNumberText);
		GameCanvas.releaseBuffer(stageDetailText);
		GameCanvas.releaseBuffer(recordText);
		GameCanvas.releaseBuffer(lengthText);
		GameCanvas.clearCaches();
		try {
			Thread.sleep(100L);
		} catch (Exception ex) {
		}
	}

	/**
	 * Per-tick logic. Cheats are applied first, then either the dialog overlay or the current
	 * state's phase machine advances. Finally transitions and the three tick counters move on, so
	 * `stateTicks` counts milliseconds since the last state or phase change.
	 */
	public final void update(int delta) {
		GameCanvas game = this.canvas;
		// Cheat 1 adds money once and is cleared. If the shop list is showing and the ship is now
		// affordable, it is redrawn so an unaffordable look is lifted.
		if (game.isCheatActive(1) || game.isCheatActive(0)) {
			if (game.isCheatActive(1)) {
				GameCanvas.addMoney(1000000);
				updateMoneyText();
				if (state == 17 && canAffordShip(shipItems)) {
					byte ship = game.getShipIndex(GameCanvas.getSelectedId(shipItems));
					showShip(ship);
				}
				game.clearCheat(1);
			}
			updateSoftkeys();
		}
		// While a dialog exists, state logic is frozen. The overlay only waits for its frame to
		// finish opening (0 to 1) or closing (2 to -1); closing also restores the state's
		// softkeys.
		if (isOverlayOpen()) {
			if (dialogPhase == 0) {
				if (GameCanvas.isFrameReady()) {
					dialogPhase = 1;
				}
			} else if (dialogPhase == 2 && GameCanvas.isFrameReady()) {
				dialogPhase = -1;
				updateSoftkeys();
			}
		} else {
			switch (state) {
			// Popup states use the usual pattern: phase 0 waits for the frame move and then goes
			// idle, and phase 2 switches on the next tick.
			case 0:
			case 9:
				if (phase == 0) {
					if (GameCanvas.isFrameReady()) {
						startIdle();
					}
				} else if (phase == 2) {
					enterNextState();
				}
				break;
			// First opening state: once the backdrop is ready it shows dialog 0. Answering that
			// dialog is what moves `phase` to 1, which collapses the frame to the centre and
			// leaves for state 2.
			case 1:
				if (phase == 0) {
					if (GameCanvas.isBackdropReady()) {
						startIdle();
						showDialog((byte) 0);
					}
				} else if (phase == 1) {
					GameCanvas.moveFrame(game.getCenterX(), game.getCenterY(), game.getCenterX(), game.getCenterY(), 200);
					changeState((byte) 2);
				} else if (phase == 2) {
					if (GameCanvas.isFrameReady()) {
						enterNextState();
					}
				}
				break;
			// States 2, 3 and 4 are timed splash screens: fade in, hold for 3000 ms, fade out.
			// Each unloads the resource loaded on its entry before moving on.
			case 2:
				if (phase == 0) {
					if (GameCanvas.isFadeDone()) {
						startIdle();
					}
				} else if (phase == 1) {
					if (stateTicks >= 3000) {
						changeState((byte) 3);
						GameCanvas.fadeOut();
					}
				} else if (phase == 2) {
					if (GameCanvas.isFadeDone()) {
						Resources.unload(49);
						enterNextState();
					}
				}
				break;
			case 3:
				if (phase == 0) {
					if (GameCanvas.isFadeDone()) {
						startIdle();
					}
				} else if (phase == 1) {
					if (stateTicks >= 3000) {
						changeState((byte) 4);
						GameCanvas.fadeOut();
					}
				} else if (phase == 2) {
					if (GameCanvas.isFadeDone()) {
						Resources.unload(18);
						enterNextState();
					}
				}
				break;
			case 4:
				if (phase == 0) {
					if (GameCanvas.isFadeDone()) {
						startIdle();
					}
				} else if (phase == 1) {
					// Load request for resource 24, repeated every idle tick of the last splash,
					// so it is in place before the menus that use it.
					Resources.load(game.getModelLoader(), 24);
					if (stateTicks >= 3000) {
						if (showIntro) {
							showIntro = false;
							changeState((byte) 5);
						} else {
							changeState((byte) 6);
						}
						GameCanvas.fadeOut();
					}
				} else if (phase == 2) {
					if (GameCanvas.isFadeDone()) {
						enterNextState();
					}
				}
				break;
			case 5:
				if (phase == 0) {
					if (GameCanvas.isFadeDone()) {
						showDialog((byte) 6);
						startIdle();
					}
				} else if (phase == 1) {
					GameCanvas.moveFrame(game.getCenterX(), game.getCenterY(), game.getCenterX(), game.getCenterY(), 200);
					changeState((byte) 6);
				} else if (phase == 2) {
					if (GameCanvas.isFrameReady()) {
						enterNextState();
					}
				}
				break;
			case 6:
				if (phase == 0) {
					if (menuMoveTicks > menuMoveTime) {
						focusMenu(mainMenuItems);
						startIdle();
					} else {
						updateMenuMove();
					}
				} else if (phase == 2) {
					// Leaving the main menu for states 14 or 7 waits for the fade-out, since those
					// states start with a 3D scene. Other targets switch on the next tick.
					if (nextState != 14 && nextState != 7 || GameCanvas.isFadeDone()) {
						enterNextState();
					}
				}
				break;
			// Phase 0 slides the menu in for 800 ms. At the end the frame either opens the hint
			// panel, when a hint is pending, or highlights the selected item.
			case 7:
				if (phase == 0) {
					if (stateTicks > 800) {
						if (hintType != -1) {
							GameCanvas.moveFrame(panelLeft - 1, hintTop - 1, panelRight + 1, panelBottom + 1, 400);
						} else {
							focusMenu(garageMenuItems);
						}
						startIdle();
					} else {
						updateMenuMove();
					}
				} else if (phase == 1) {
					// Message box animation sequence: 45 plays once and is replaced by looping 41.
					// When 44, started by confirming the last hint page, finishes, the hint is
					// dropped and menu focus returns.
					messageBox.update(delta);
					if (messageBox.current == 45 && !messageBox.playing) {
						messageBox.setAnimation(41, true);
					} else if (messageBox.current == 44 && !messageBox.playing && hintType != -1) {
						hintType = -1;
						focusMenu(garageMenuItems);
						updateSoftkeys();
					}
				} else if (phase == 2) {
					// Going back to the main menu waits until both the fade and the backdrop are
					// ready. Any other target leaves after 400 ms while the menu keeps sliding
					// out.
					if (GameCanvas.isFadeDone() && nextState == 6 && GameCanvas.isBackdropReady()
							|| stateTicks > 400 && nextState != 6) {
						enterNextState();
					} else {
						updateMenuMove();
					}
				}
				if (sceneNodes != null) {
					updateCamera(delta);
				}
				break;
			case 8:
			case 10:
			case 11:
				if (phase == 0) {
					if (GameCanvas.isFrameReady()) {
						startIdle();
					}
				} else if (phase == 2) {
					enterNextState();
				}
				break;
			case 12: {
				LinkMenu links = game.getLinkMenu();
				// The links menu runs its own key handling while active. Once it is deactivated
				// (key 2 in its first screen), the menu is hidden and the screen returns to state
				// 6.
				if (links.active) {
					switch (links.state) {
					case 0:
						// Key bit 0x20 steps backward with wraparound (index 0 goes to the last
						// item); 0x40 steps forward modulo the item count.
						if ((links.keys & 0x20) != 0 && links.items.length > 0) {
							links.index--;
							if (links.index < 0) {
								links.index = links.items.length - 1;
							}
							links.current = links.items[links.index];
							links.select(links.index);
							break;
						}
						if ((links.keys & 0x40) != 0 && links.items.length > 0) {
							links.index++;
							links.index %= links.items.length;
							links.current = links.items[links.index];
							links.select(links.index);
							break;
						}
						// Bits 8 or 0x10 flip `mode` between 0 and 1, but only with items present
						// and both `canToggle` and `hasAlternative` set. Otherwise the later
						// checks handle back (2) and confirm (1 or 4).
						if ((links.keys & 8) == 0 && (links.keys & 0x10) == 0 || links.items.length <= 0
								|| !links.canToggle || !links.hasAlternative) {
							if ((links.keys & 2) != 0) {
								links.active = false;
								break;
							}
							if ((links.keys & 1) == 0 && (links.keys & 4) == 0) {
								break;
							}
							// Confirm in mode 0 opens the confirmation screen (state 1) for this
							// item's primary URL. In mode 1 it uses `altUrls` unless `linkType` is
							// 1, or is 3 with an empty or null alternative; those cases go to
							// state 2 with only a back label.
							if (links.mode == 0) {
								links.url = links.urls[links.index];
								links.leftLabel = links.labels[7];
								links.rightLabel = links.labels[8];
								links.state = 1;
								break;
							}
							if (links.mode == 1) {
								if (links.linkType != 1 && (links.linkType != 3 || links.altUrls[links.index] != null
										&& links.altUrls[links.index].compareTo("") != 0)) {
									links.leftLabel = links.labels[7];
									links.rightLabel = links.labels[8];
									links.url = links.altUrls[links.index];
									links.state = 1;
									break;
								}
								links.leftLabel = null;
								links.rightLabel = links.labels[6];
								links.state = 2;
							}
							break;
						}
						if (links.mode == 1) {
							links.mode = 0;
							break;
						}
						links.mode = 1;
						break;
					// Confirmation screen: back (2) restores the list labels, and confirm (1)
					// hands the URL to `MIDlet.platformRequest` and then ends the application with
					// `notifyDestroyed`. The short sleeps and yields run around the request.
					case 1:
						if ((links.keys & 2) != 0) {
							links.leftLabel = links.labels[5];
							links.rightLabel = links.labels[6];
							links.state = 0;
							break;
						}
						if ((links.keys & 1) != 0) {
							String url = links.url;
							try {
								try {
									Thread.sleep(20L);
									Thread.yield();
								} catch (Exception ex) {
								}
								links.midlet.platformRequest(url);
								try {
									Thread.sleep(500L);
									Thread.yield();
								} catch (Exception ex) {
								}
								links.midlet.notifyDestroyed();
							} catch (Exception ex) {
							}
						}
						break;
					case 2:
						if ((links.keys & 2) != 0) {
							links.leftLabel = links.labels[5];
							links.rightLabel = links.labels[6];
							links.state = 0;
						}
						break;
					default:
						break;
					}
					// Keys are consumed once per tick, so holding a key does not repeat the action
					// on later ticks.
					links.keys = 0;
					break;
				}
				game.setLinkMenuVisible(false);
				changeState((byte) 6);
				break;
			}
			case 13:
				// State 13 quits as soon as the exit transition has finished running.
				if (!GameCanvas.isTransitionRunning()) {
					game.quit();
				}
				break;
			case 14:
			case 19:
				if (phase == 0) {
					if (stateTicks > 800) {
						GameCanvas.moveFrame(panelLeft - 1, listTop - 1, panelRight + 1, listBottom + 1, 200);
						startIdle();
					}
				} else if (phase == 2) {
					if (GameCanvas.isFadeDone() && nextState == 6 || stateTicks > 400 && nextState != 6) {
						enterNextState();
					}
				}
				if (sceneNodes != null) {
					updateCamera(delta);
				}
				break;
			case 15:
			case 21: {
				if (phase == 0) {
					if (stateTicks > 800) {
						GameCanvas.moveFrame(panelLeft - 1, contentTop - 1, panelRight + 1, panelBottom + 1, 200);
						startIdle();
					}
				} else if (phase == 1) {
					stageMarker.update(delta);
					messageBox.update(delta);
					if (messageBox.current == 45 && !messageBox.playing) {
						messageBox.setAnimation(41, true);
					} else if (messageBox.current == 44 && !messageBox.playing && hintType != -1) {
						hintType = -1;
						updateSoftkeys();
					}
				} else if (phase == 2) {
					// The map states leave only after both 400 ms and the fade have finished,
					// whatever the next state is.
					if (stateTicks > 400 && GameCanvas.isFadeDone()) {
						enterNextState();
					}
				}
				if (sceneNodes != null) {
					updateCamera(delta);
				}
				// Scrolls the map over `mapScrollTime` ms from the old centre to the selected
				// stage. For example, at half time a scroll from x 0 to 40 sits at 20. The counter
				// is capped so it stops growing once the scroll has ended.
				mapScrollTicks += delta;
				int progress = Projection.ratio(0, mapScrollTime, mapScrollTicks);
				mapScrollX = mapScrollFromX + Projection.mul(progress, mapScrollToX - mapScrollFromX);
				mapScrollY = mapScrollFromY + Projection.mul(progress, mapScrollToY - mapScrollFromY);
				if (mapScrollTicks > mapScrollTime) {
					mapScrollTicks = mapScrollTime;
				}
				break;
			}
			case 17:
				if (phase == 0) {
					if (stateTicks > 800) {
						GameCanvas.moveFrame(panelLeft - 1, listTop - 1, panelRight + 1, listBottom + 1, 200);
						startIdle();
					}
				} else if (phase == 2) {
					if (stateTicks > 400) {
						enterNextState();
					}
				}
				if (sceneNodes != null) {
					updateCamera(delta);
				}
				break;
			case 20:
				// The model node 6 tracks upgrade level 4 of the active ship every tick, so buying
				// that upgrade shows the part at once.
				if (GameCanvas.getUpgradeLevel(game.getActiveShip(), 4) != 0) {
					sceneNodes[6].setRenderingEnable(true);
				} else {
					sceneNodes[6].setRenderingEnable(false);
				}
				if (phase == 0) {
					if (stateTicks > 800) {
						GameCanvas.moveFrame(panelLeft - 1, shopTop - 1, panelRight + 1, panelBottom + 1, 200);
						startIdle();
					}
				} else if (phase == 2) {
					if (stateTicks > 400) {
						enterNextState();
					}
				}
				if (sceneNodes != null) {
					updateCamera(delta);
				}
				break;
			case 26:
				if (!GameCanvas.isTransitionRunning()) {
					Resources.unload(24);
					GameCanvas.startGame();
				}
				break;
			// Staged loader that spreads work over ticks so `paint` can show progress. Each band
			// of `loadProgress` does one slice of work per tick.
			case 99: {
				ModelLoader loader = game.getModelLoader();
				// First tick: counts the resource table entries flagged with bit 2, which are the
				// ones to load, and sizes the model arrays. The model stage has five fixed steps
				// plus one per model.
				if (loadProgress <= 0) {
					loadedCount = 0;
					loadTotal = 0;
					loadIndex = 0;
					for (int i = 0; i < game.resourceCount; i++) {
						long flags = GameCanvas.resourceTable[(i << 1) + 1];
						if ((flags & 2L) != 0L) {
							loadTotal++;
						}
					}
					int modelCount = game.getModelCount();
					shipNodes = new Node[modelCount][];
					shipGreyed = new boolean[modelCount];
					modelSteps = modelCount + 5;
					loadProgress = 10;
				} else if (loadProgress < 30) {
					if (loadDelay > 0) {
						loadDelay -= delta;
					} else {
						int loaded = 0;
						while (loaded < 1 && loadIndex < game.resourceCount) {
							int entry = loadIndex << 1;
							int resourceId = (int) GameCanvas.resourceTable[entry];
							long flags = GameCanvas.resourceTable[entry + 1];
							boolean retry = false;
							if ((flags & 2L) != 0L) {
								if (Resources.load(loader, resourceId)) {
									loaded++;
									loadedCount++;
								} else {
									retry = true;
								}
							}
							// A failed load leaves `loadIndex` in place, so the same entry is
							// retried next tick instead of being skipped.
							if (!retry) {
								loadIndex++;
								loadDelay = 0;
							} else {
								break;
							}
						}
						// Maps loaded resources onto 10–30%. For example, 3 of 12 loaded gives 10
						// + 60 / 12 = 15.
						loadProgress = 10 + 20 * loadedCount / loadTotal;
					}
				} else if (loadProgress < 97) {
					switch (modelStep) {
					case 0:
						loader.getTexture(39);
						break;
					case 1:
						loader.getTexture(44);
						break;
					case 2:
						loader.getModel(3);
						break;
					case 3: {
						Image2D texture = loader.getTexture(39);
						shipBaseNode = loader.getMesh(1548);
						GameCanvas.setTexture(shipBaseNode, texture);
						break;
					}
					case 4: {
						Image2D texture = loader.getTexture(40);
						selectorNode = loader.getModel(54);
						GameCanvas.setTexture(selectorNode, texture);
						selectorNode.setScale(0.1F, 0.1F, 0.1F);
						break;
					}
					default: {
						int ship = modelStep - 5;
						Node[] nodes = null;
						if (game.hasShipModel(ship)) {
							Image2D texture = loader.getTexture(game.getShipTextureId(ship));
							Node hull = loader.getMesh(game.getHullMeshId(ship));
							Node wings = loader.getMesh(game.getWingMeshId(ship));
							Node engines = loader.getMesh(game.getEngineMeshId(ship));
							GameCanvas.setTexture(hull, texture);
							GameCanvas.setTexture(wings, texture);
							GameCanvas.setTexture(engines, texture);
							nodes = game.assembleShip(ship, hull, wings, engines, null, null, null, null, shipBaseNode,
									false);
						}
						shipNodes[ship] = nodes;
						shipGreyed[ship] = false;
						break;
					}
					}
					modelStep++;
					// Integer division makes the per-step increment coarse. With 13 steps, 67 / 13
					// = 5, so the last step reaches only 30 + 65 = 95, which is why the final step
					// forces 97.
					loadProgress = 30 + 67 / modelSteps * modelStep;
					if (modelStep == modelSteps) {
						loadProgress = 97;
					}
				} else if (loadProgress < 100) {
					SoundManager sound = game.getSoundManager();
					sound.load(0);
					sound.load(6);
					sound.load(7);
					loadProgress = 100;
				}
				// Finishing: builds the camera with the screen's aspect ratio as a 16.16 quotient,
				// resets the pose to preset 5, and enters the requested state.
				if (loadProgress >= 100) {
					int height = game.getHeight();
					viewWidth = game.getWidth();
					viewHeight = height;
					aspectRatio = Projection.div(viewWidth << 16, viewHeight << 16);
					camera = new Camera();
					GameCanvas.setPerspective(camera, 50 << 16, aspectRatio, 75 << 16);
					cameraAngle = 0;
					cameraTransform = new Transform();
					cameraPose = new int[6];
					resetCamera();
					cameraFrom = new int[6];
					cameraTo = new int[6];
					cameraMoveTicks = 0;
					// `state` is set to -1 before `changeState` so that the change is applied at
					// once through `enterNextState`, with no leaving phase.
					if (requestedState == -1) {
						state = (byte) requestedState;
						changeState((byte) 1);
					} else {
						state = -1;
						Resources.load(game.getModelLoader(), 24);
						changeState((byte) requestedState);
					}
					GameCanvas.setHudEnabled(true);
					GameCanvas.setClearColor(0x060606);
					GameCanvas.fadeIn();
					game.setRepaintMode(0);
				}
				break;
			}
			default:
				break;
			}
		}
		// These counters advance even while a dialog is open, so a state's timers keep running
		// behind the overlay.
		GameCanvas.updateTransitions(delta);
		stateTicks += delta;
		highlightTicks += delta;
		dialogTicks += delta;
	}

	private void drawBackground(Graphics g) {
		GameCanvas game = this.canvas;
		Resources.setColor(g, 0);
		g.fillRect(0, 0, game.getWidth(), game.getHeight());
	}

	private void initShipPriceText() {
		shipPriceText.setLength(0);
		GameCanvas.appendText(shipPriceText, 99);
		GameCanvas.appendText(shipPriceText, 80);
		GameCanvas.appendString(shipPriceText, " ");
		pricePrefixLength = shipPriceText.length;
	}

	/**
	 * Draws the menu backdrop: sprite 17, an extra layer in menu and popup states, and sprite 78
	 * scrolling horizontally. Black fills cover everything right of and below sprite 17's frame
	 * size.
	 */
	private void drawGrid(Graphics g) {
		GameCanvas game = this.canvas;
		int dx = Resources.getFrameWidth(17, 0);
		int dy = Resources.getFrameHeight(17, 0);
		int width = game.getWidth();
		int height = game.getHeight();
		Resources.drawSprite(g, 17, 0, 0, 0);
		if (state == 6 || state == 8 || state == 10 || state == 11) {
			Resources.drawSprite(g, 13, 0, 0, 0);
		}
		// The strip moves one pixel per 10 ms and cycles through four screen widths, starting one
		// width off screen. For width 240 at 5000 ms, 500 % 960 - 240 = 260.
		Resources.drawSprite(g, 78, 0, stateTicks / 10 % (width << 2) - width, 0);
		Resources.setColor(g, 0);
		g.fillRect(dx, 0, width - dx, height);
		g.fillRect(0, dy, width, height - dy);
	}

	/**
	 * Draws the current state. Panels inside 3D states are drawn only when the frame has finished
	 * moving and the state is idle, or while a dialog exists. Any dialog and the softkeys are
	 * drawn on top at the end.
	 */
	public final void paint(Graphics g) {
		GameCanvas game = this.canvas;
		// While loading, nothing but the black background and progress display is drawn. The 3D
		// objects used by other states do not exist yet.
		if (state == 99) {
			drawBackground(g);
			game.drawLoading(g, loadProgress);
			return;
		}
		switch (state) {
		case 0:
			drawLanguageMenu(g);
			break;
		case 1:
			drawBackground(g);
			break;
		case 2:
			drawBackground(g);
			Resources.drawSprite(g, 0, 0, game.getCenterX(), game.getCenterY());
			break;
		case 3:
			drawBackground(g);
			Resources.drawSprite(g, 31, 0, 0, 0);
			break;
		case 4: {
			int width = game.getWidth() - 20;
			drawBackground(g);
			game.setMessage(142, width);
			int textHeight = GameCanvas.getMessageLineCount() * GameCanvas.getLineHeight(1);
			int top = game.getHeight() - textHeight >> 1;
			GameCanvas.drawMessage(game.getCenterX(), top);
			break;
		}
		case 5:
			drawBackground(g);
			break;
		case 6:
			drawGrid(g);
			game.drawMenu(g, menuX, menuY, mainMenuItems, GameCanvas.isFrameReady() && phase == 1 && !isOverlayOpen());
			break;
		case 7:
			render3D(g);
			drawHeader(g, false, false, true);
			game.drawMenu(g, menuX, menuY, garageMenuItems, GameCanvas.isFrameReady() && phase == 1);
			drawHintPanel(g);
			break;
		case 8:
			drawGrid(g);
			game.drawMenu(g, menuX, menuY, mainMenuItems, false);
			game.drawFrame(g, true);
			if (phase == 1) {
				// The popup box is sized from the widest options item plus 16 pixels, and from one
				// title line per item plus fixed padding. It is centred horizontally, with the
				// same sizing `showOptionsPopup` uses for its frame.
				int w = GameCanvas.getMenuWidth(3, optionsMenuItems) + 16;
				int h = GameCanvas.getItemCount(optionsMenuItems) * GameCanvas.getLineHeight(3) + 32
						+ GameCanvas.getFramePadding();
				int left = game.getWidth() - w >> 1;
				game.drawPanel(g, 22, left, menuY - GameCanvas.getFramePadding() - 8, w, h);
				game.drawMenu(g, left + 8, menuY, optionsMenuItems, true);
			}
			break;
		case 9:
			drawGrid(g);
			drawLanguageMenu(g);
			break;
		case 10:
		case 11:
			// Text pages
			drawGrid(g);
			game.drawMenu(g, menuX, menuY, mainMenuItems, false);
			game.drawFrame(g, true);
			if (phase == 1) {
				game.drawTextPage(g);
			}
			break;
		case 14:
		case 19:
			render3D(g);
			drawShipList(g);
			break;
		case 15:
		case 21: {
			render3D(g);
			byte region = mapRegion;
			byte stage = mapStage;
			int mapWidth = mapRight - mapLeft;
			drawHeader(g, false, false, state != 15);
			if (GameCanvas.isFrameReady() && phase == 1) {
				Resources.setColor(g, 115);
				g.fillRect(panelLeft, contentTop, panelRight - panelLeft, panelBottom - contentTop);
				Resources.setColor(g, 114);
				g.fillRect(panelLeft, contentTop, panelRight - panelLeft, 1);
				g.fillRect(panelLeft, panelBottom - 1, panelRight - panelLeft, 1);
				g.setColor(0xFF071822);
				g.fillRect(mapLeft, mapTop, mapWidth, mapBottom - mapTop);
				// The caller's clip is saved and restored around the map so tiles and markers can
				// be drawn freely and are cut off at the map rectangle.
				int clipX = g.getClipX();
				int clipY = g.getClipY();
				int clipWidth = g.getClipWidth();
				int clipHeight = g.getClipHeight();
				g.setClip(mapLeft, mapTop, mapWidth, mapBottom - mapTop);
				int[] point = tmpPoint;
				// The origin is chosen so that the scroll point `mapScrollX`, `mapScrollY` lands
				// at the centre of the map rectangle.
				int originX = mapLeft - mapScrollX + (mapWidth >> 1);
				int originY = mapTop - mapScrollY + (mapBottom - mapTop >> 1);
				for (int row = 0; row < MAP_TILES.length; row++) {
					for (int col = 0; col < MAP_TILES[0].length; col++) {
						Resources.drawSprite(g, 82, MAP_TILES[row][col], originX + (col << 4), originY + (row << 4));
					}
				}
				// Regions are drawn in layers: locked ones first (frames offset by the region
				// count), then unlocked ones, then the selected region last so it sits on top.
				for (byte r = 0; r < game.getRegionCount(); r++) {
					if (isRegionLocked(r) && r != mapRegion) {
						Resources.drawSprite(g, 79, r + game.getRegionCount(), originX, originY);
					}
				}
				for (byte r = 0; r < game.getRegionCount(); r++) {
					if (!isRegionLocked(r) && r != mapRegion) {
						Resources.drawSprite(g, 79, r, originX, originY);
					}
				}
				// The selected region is thickened by four copies offset one pixel each way. While
				// a hint is active, this outline blinks on for 200 ms of every 400.
				byte frameOffset = isRegionLocked(mapRegion) ? game.getRegionCount() : (byte) 0;
				Resources.drawSprite(g, 79, mapRegion + frameOffset, originX, originY);
				if (hintType == -1 || stateTicks % 400 > 200) {
					Resources.drawSprite(g, 79, mapRegion + frameOffset, originX + 1, originY);
					Resources.drawSprite(g, 79, mapRegion + frameOffset, originX - 1, originY);
					Resources.drawSprite(g, 79, mapRegion + frameOffset, originX, originY + 1);
					Resources.drawSprite(g, 79, mapRegion + frameOffset, originX, originY - 1);
				}
				for (byte r = 0; r < game.getRegionCount(); r++) {
					for (int st = 0; st < game.getStageCount(r); st++) {
						// Stage icon choice: 1 for a normal stage, 3 for the region's last stage,
						// plus one when completed, and 0 when locked. For example, a completed
						// final stage shows 4.
						int icon = 1;
						Resources.getFramePoint(point, 79, r, st);
						if (st == game.getStageCount(r) - 1) {
							icon = 3;
						}
						if (GameCanvas.isStageCompleted(r, st)) {
							icon++;
						}
						if (isStageLocked(r, (byte) st)) {
							icon = 0;
						}
						// Icons blink only in the selected region: every unlocked icon while a
						// hint is active, or just the first-stage or final-stage icons when
						// `blinkFirstStages` or `blinkFinalStages` is set. Locked icons never
						// blink.
						if (hintType == -1 && !blinkFinalStages || icon == 0 || r != mapRegion
								|| blinkFinalStages && icon != 3 || blinkFirstStages && icon != 1
								|| stateTicks % 400 > 200) {
							Resources.drawSprite(g, 81, icon, originX + point[0], originY + point[1]);
						}
					}
				}
				Resources.getFramePoint(point, 79, region, stage);
				if (hintType == -1) {
					stageMarker.paint(g, originX + point[0], originY + point[1]);
				}
				g.setClip(clipX, clipY, clipWidth, clipHeight);
				Resources.setColor(g, 112);
				g.fillRect(mapLeft, mapTop - 1, mapWidth, 1);
				g.fillRect(mapLeft, mapTop + mapBottom - mapTop, mapWidth, 1);
				g.fillRect(mapLeft - 1, mapTop, 1, mapBottom - mapTop);
				g.fillRect(mapLeft + mapWidth, mapTop, 1, mapBottom - mapTop);
				// Detail rows below the map depend on the stage type. Each row written moves
				// `rowY` down 15 pixels, and the record line's label depends on whether the type
				// is 5, 4 or neither.
				int rowY = infoRowsY + 2;
				Resources.setColor(g, 114);
				g.fillRect(panelLeft, infoLineY, panelRight - panelLeft, 1);
				GameCanvas.drawRows(g, panelLeft, infoRowsY, panelRight - panelLeft, 15, 3, 117, 115);
				byte type = game.getStageType(region, stage);
				short typeName = GameCanvas.getStageTypeNameId(type);
				int left = textLeft;
				int right = textRight;
				int unitWidth = GameCanvas.getTextWidth(18, 1);
				int iconX = left;
				int iconWidth = Resources.getFrameWidth(76, 1);
				Resources.drawSprite(g, 76, 1, iconX, infoTop);
				Resources.drawSprite(g, 76, type + 2, iconX, infoTop);
				game.drawString(game.getRegionNameId(region), 3, iconX + iconWidth + 2, infoTop, 20);
				game.drawString(typeName, 1, iconX + iconWidth + 2, infoTop + GameCanvas.getLineHeight(3), 20);
				if (isStageLocked(mapRegion, mapStage)) {
					Resources.drawSprite(g, 83, 0, right - Resources.getFrameWidth(83, 0), infoTop + 15);
				}
				if (type == 0 || type == 2 || type == 1 || type == 7) {
					game.drawString(17, 1, left, rowY, 20);
					GameCanvas.drawBuffer(lengthText, 1, right - unitWidth, rowY, 24);
					game.drawString(18, 1, right, rowY, 24);
					rowY += 15;
				}
				if (type == 4) {
					game.drawString(241, 1, left, rowY, 20);
					GameCanvas.drawBuffer(stageDetailText, 1, right, rowY, 24);
					rowY += 15;
				}
				if (type == 5) {
					game.drawString(242, 1, left, rowY, 20);
					GameCanvas.drawBuffer(stageDetailText, 1, right, rowY, 24);
					rowY += 15;
				}
				if (type == 3) {
					game.drawString(243, 1, left, rowY, 20);
					GameCanvas.drawBuffer(stageDetailText, 1, right, rowY, 24);
					rowY += 15;
				}
				if (type == 0 || type == 2) {
					game.drawString(33, 1, left, rowY, 20);
					GameCanvas.drawBuffer(stageDetailText, 1, right, rowY, 24);
					rowY += 15;
				}
				if (type == 5) {
					game.drawString(75, 1, left, rowY, 20);
					GameCanvas.drawBuffer(recordText, 1, right, rowY, 24);
				} else if (type == 4) {
					game.drawString(76, 1, left, rowY, 20);
					GameCanvas.drawBuffer(recordText, 1, right, rowY, 24);
				} else {
					game.drawString(77, 1, left, rowY, 20);
					GameCanvas.drawBuffer(recordText, 1, right, rowY, 24);
				}
				GameCanvas.drawBuffer(stageNumberText, 1, right, infoTop, 24);
			}
			drawHintPanel(g);
			break;
		}
		case 17:
			render3D(g);
			drawShipList(g);
			break;
		case 20: {
			render3D(g);
			short selected = GameCanvas.getSelectedIndex(shopItems);
			int iconWidth = Resources.getFrameWidth(32, 0);
			int iconHeight = Resources.getFrameHeight(32, 0);
			byte ship = GameCanvas.getSelectedShip();
			drawHeader(g, true, false, true);
			// The shop panel also stays visible while a dialog is up, so the purchase prompt
			// appears over the current upgrade details.
			if (GameCanvas.isFrameReady() && phase == 1 || dialogPhase != -1) {
				Resources.setColor(g, 115);
				g.fillRect(panelLeft, shopTop, panelRight - panelLeft, shopIconsY - shopTop);
				g.fillRect(panelLeft, shopBottom, panelRight - panelLeft, panelBottom - shopBottom);
				Resources.setColor(g, 114);
				g.fillRect(panelLeft, shopTop, panelRight - panelLeft, 1);
				g.fillRect(panelLeft, panelBottom - 1, panelRight - panelLeft, 1);
				Resources.setColor(g, 110);
				g.fillRect(panelLeft, shopIconsY, panelRight - panelLeft, shopPriceY - shopIconsY);
				GameCanvas.drawRows(g, panelLeft, shopPriceY, panelRight - panelLeft, 15, 2, 117, 115);
				game.drawString(GameCanvas.getSelectedId(shopItems), 3, textLeft, shopTop + 2, 20);
				Resources.drawSprite(g, 86, 0, panelLeft, shopIconsY + (iconHeight >> 1));
				Resources.drawSprite(g, 87, 0, textLeft + 1 + (iconWidth + 1) * 5, shopIconsY + (iconHeight >> 1));
				// Draws five upgrade icons side by side, with the selected one in frame 1. Under
				// each is a row of 3×3 level dots, one per level name, filled in colour 100 for
				// levels already bought.
				for (int category = 0; category < 5; category++) {
					int x = textLeft + category * (iconWidth + 1);
					Resources.drawSprite(g, 32, category == selected ? 1 : 0, x, shopIconsY + 2);
					Resources.drawSprite(g, 32, category + 2, x, shopIconsY + 2);
					int levelCount = GameCanvas.getUpgradeLevelNames()[category].length;
					byte level = GameCanvas.getUpgradeLevel(GameCanvas.getSelectedShip(), category);
					for (int i = 0; i < levelCount; i++) {
						if (i <= level - 1) {
							Resources.setColor(g, 100);
						} else {
							Resources.setColor(g, 112);
						}
						g.fillRect(x + 2 + i * 5, shopIconsY + 2 + iconHeight + 1, 3, 3);
					}
				}
				// The price of the next level is the base cost scaled by the ship's price factor.
				// When no levels remain, a different line is shown instead.
				if (getRemainingUpgrades() > 0) {
					int[][] costs = GameCanvas.getUpgradeCosts();
					byte level = GameCanvas.getUpgradeLevel(ship, selected);
					int factor = game.getPriceFactor(ship);
					int price = Projection.mul(costs[selected][level], factor);
					game.drawString(244, 1, textLeft, shopPriceY + 1, 20);
					game.drawString(GameCanvas.getUpgradeLevelNames()[selected][level], 1, textLeft,
							shopPriceY + 15 + 1, 20);
					TextBuffer priceText = GameCanvas.obtainBuffer();
					game.writeNumber(price, priceText);
					GameCanvas.drawBuffer(priceText, 1, textRight, shopPriceY + 15 + 1, 12);
					GameCanvas.releaseBuffer(priceText);
				} else {
					game.drawString(245, 1, textLeft, shopPriceY + 1, 20);
				}
			}
			break;
		}
		default:
			break;
		}
		// The dialog box is drawn over the state as a two-pixel border inside the moving frame,
		// with the prepared text centred near its top.
		if (isOverlayOpen() && dialogPhase == 1) {
			int width = game.getWidth();
			int spacing = GameCanvas.getFontSpacing(0);
			int lineHeight = GameCanvas.getLineHeight(0);
			int dialogH = GameCanvas.getTextLineCount(1) * lineHeight - spacing + 12;
			int top = game.getHeight() - dialogH >> 1;
			game.drawFrame(g, true);
			int frameX = GameCanvas.getFrameX() + 1;
			int frameY = GameCanvas.getFrameY() + 1;
			int frameWidth = GameCanvas.getFrameWidth() - 2;
			int frameHeight = GameCanvas.getFrameHeight() - 2;
			Resources.setColor(g, 112);
			g.fillRect(frameX, frameY, frameWidth, frameHeight);
			Resources.setColor(g, 110);
			g.fillRect(frameX + 1, frameY + 1, frameWidth - 2, frameHeight - 2);
			if (dialogPhase == 1) {
				GameCanvas.drawText(1, 0, width >> 1, top + 6, 17);
			}
		}
		// Softkeys are hidden during state transitions and while a dialog frame is opening or
		// closing.
		if (!isTransitioning() && dialogPhase != 0 && dialogPhase != 2) {
			game.drawSoftkeys(g);
		}
	}

	/**
	 * Draws the paged hint text beside the message box animation, only while a hint is active, the
	 * state is idle and the frame has arrived.
	 */
	private void drawHintPanel(Graphics g) {
		int left = panelLeft;
		int top = state == 7 ? hintTop : infoTop;
		int w = panelRight - panelLeft;
		int h = panelBottom - hintTop;
		int textOffset = 2 + Resources.getFrameWidth(41, 0) + 2;
		if (hintType != -1 && phase == 1 && GameCanvas.isFrameReady()) {
			canvas.drawPanel(g, -1, left, top, w, h);
			Resources.drawAnimation(g, messageBox, left + 2, top + 2);
			GameCanvas.drawMessageLines(1, left + textOffset, top + 2, 20, messagePage * messageLinesPerPage,
					messageLinesPerPage);
		}
	}

	/**
	 * Checks whether the ship selected in `menu` is within the rank's ship limit. A null menu or
	 * an id that maps to no ship (-1) counts as available.
	 */
	private boolean isShipAvailable(short[] menu) {
		GameCanvas game = this.canvas;
		if (menu != null) {
			byte ship = game.getShipIndex(GameCanvas.getSelectedId(menu));
			int rank = game.getRank();
			if (ship != -1 && ship > rankShipLimits[rank] && !game.isCheatActive(0)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks whether the player's money covers the selected ship's price. A null menu or unknown
	 * ship counts as affordable.
	 */
	private boolean canAffordShip(short[] menu) {
		GameCanvas game = this.canvas;
		if (menu != null) {
			int money = GameCanvas.getMoney();
			byte ship;
			if ((ship = game.getShipIndex(GameCanvas.getSelectedId(menu))) != -1 && money < game.getShipPrice(ship)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Ship list panel used by states 14, 17 and 19. In state 17, a 15-pixel price row is reserved
	 * above the list. An unavailable selection is overlaid with sprite 8 except in state 14.
	 */
	private void drawShipList(Graphics g) {
		GameCanvas game = this.canvas;
		int width = game.getWidth();
		if (state == 14) {
			drawHeader(g, true, false, false);
		} else {
			drawHeader(g, true, false, true);
		}
		if (GameCanvas.isFrameReady() && phase == 1 || dialogPhase != -1) {
			int offset = state == 17 ? 15 : 0;
			int arrowWidth = Resources.getFrameWidth(88, 0);
			Resources.setColor(g, 115);
			g.fillRect(panelLeft, listTop, panelRight - panelLeft, listBottom - listTop);
			GameCanvas.drawRows(g, panelLeft, listTextY, panelRight - panelLeft, 15, 4, 115, 117);
			Resources.setColor(g, 114);
			g.fillRect(panelLeft, listTop, panelRight - panelLeft, 1);
			g.fillRect(panelLeft, listBottom - 1, panelRight - panelLeft, 1);
			// Scroll arrows appear only when the list holds more entries than fit. The list width
			// leaves room for them either way.
			if (GameCanvas.getItemCount(shipItems) > GameCanvas.getVisibleCount(shipItems)) {
				int arrowX = width - 8 - arrowWidth;
				Resources.drawSprite(g, 88, 0, arrowX, listTextY + offset);
				Resources.drawSprite(g, 85, 0, arrowX, listEnd);
			}
			game.drawList(g, textLeft, listTextY + offset, listBottom - listTop - offset, shipItems,
					width - textLeft - 8 - arrowWidth);
			if (state == 17) {
				GameCanvas.drawBuffer(shipPriceText, 1, textRight, listTextY, 24);
				Resources.setColor(g, 114);
				g.fillRect(panelLeft, listTop + offset, panelRight - panelLeft, 1);
			}
		}
		if (!isShipAvailable(shipItems) && state != 14) {
			Resources.drawSprite(g, 8, 0, game.getCenterX(), game.getCenterY());
		}
	}

	// Finds the closest stage on the map in each of the four directions
	private void findNeighbours() {
		// Tests every stage's map point against the selected one. A candidate belongs to a
		// direction when it lies within 45 degrees of that axis, and the nearest by squared
		// distance wins. With no candidate, the direction keeps the current stage.
		GameCanvas game = this.canvas;
		byte regionCount = game.getRegionCount();
		int[] point = tmpPoint;
		Resources.getFramePoint(point, 79, mapRegion, mapStage);
		int originX = point[0];
		int originY = point[1];
		upRegion = mapRegion;
		rightRegion = mapRegion;
		downRegion = mapRegion;
		leftRegion = mapRegion;
		upStage = mapStage;
		rightStage = mapStage;
		downStage = mapStage;
		leftStage = mapStage;
		int bestDown = Integer.MAX_VALUE;
		int bestRight = Integer.MAX_VALUE;
		int bestLeft = Integer.MAX_VALUE;
		int bestUp = Integer.MAX_VALUE;
		for (byte region = 0; region < regionCount; region++) {
			byte stageCount = game.getStageCount(region);
			for (byte stage = 0; stage < stageCount; stage++) {
				Resources.getFramePoint(point, 79, region, stage);
				int dx = point[0] - originX;
				int dy = point[1] - originY;
				int distance = dx * dx + dy * dy;
				int downA = dx + dy;
				int downB = -dx + dy;
				int rightA = dx - dy;
				int rightB = dx + dy;
				int leftA = -dx - dy;
				int leftB = -dx + dy;
				int upA = dx - dy;
				int upB = -dx - dy;
				// `distance > 0` excludes the current stage and any stage drawn at the same point,
				// so moving never selects itself through a second marker.
				if (downA > 0 && downB > 0 && distance < bestDown && distance > 0) {
					bestDown = distance;
					downRegion = region;
					downStage = stage;
				}
				if (rightA > 0 && rightB > 0 && distance < bestRight && distance > 0) {
					bestRight = distance;
					rightRegion = region;
					rightStage = stage;
				}
				if (leftA > 0 && leftB > 0 && distance < bestLeft && distance > 0) {
					bestLeft = distance;
					leftRegion = region;
					leftStage = stage;
				}
				if (upA > 0 && upB > 0 && distance < bestUp && distance > 0) {
					bestUp = distance;
					upRegion = region;
					upStage = stage;
				}
			}
		}
	}

	/**
	 * Region 0 is never locked. Any later region stays locked until the last stage of the region
	 * before it is completed, so region 2 needs region 1's final stage.
	 */
	private boolean isRegionLocked(byte region) {
		GameCanvas game = this.canvas;
		int previous;
		if ((previous = region - 1) < 0) {
			return false;
		}
		if (!GameCanvas.isStageCompleted(previous, game.getStageCount(previous) - 1)) {
			return true;
		}
		return false;
	}

	/**
	 * In state 15, every stage except the very first is locked until completed. Elsewhere, a stage
	 * is locked when its region is closed, or when it has type 7 and the region's final is not
	 * open. Cheat 0 unlocks everything.
	 */
	private boolean isStageLocked(byte region, byte stage) {
		GameCanvas game = this.canvas;
		boolean locked = false;
		if (state == 15) {
			if (region == 0 && stage == 0) {
				locked = false;
			} else {
				locked = !GameCanvas.isStageCompleted(region, stage);
			}
		} else if (game.isRegionClosed(region) || game.getStageType(region, stage) == 7 && !game.isFinalOpen(region)) {
			locked = true;
		}
		if (game.isCheatActive(0)) {
			locked = false;
		}
		return locked;
	}

	private void updateMoneyText() {
		canvas.writeNumber(GameCanvas.getMoney(), moneyText);
	}

	/**
	 * Draws the header band with the title, optional money and optional stat bars. Progress slides
	 * them in between 400 and 800 ms of phase 0 and out over the first 400 ms of phase 2. `unused`
	 * is never read.
	 */
	private void drawHeader(Graphics g, boolean showStats, boolean unused, boolean showMoney) {
		GameCanvas game = this.canvas;
		int width = game.getWidth();
		int headerHeight = headerBottom - headerTop;
		int centerY = headerTop + (headerHeight >> 1);
		int progress = Projection.ONE;
		int barHeight = headerHeight;
		int splitX = headerSplit;
		int moneyX = panelRight;
		if (phase == 0) {
			progress = Projection.ratio(400, 800, stateTicks);
		} else if (phase == 2) {
			progress = Projection.ONE - Projection.ratio(0, 400, stateTicks);
		}
		// The band itself collapses only when leaving for or arriving from state 6. Otherwise it
		// stays full height while only the title and stats slide.
		if (nextState == 6 && phase == 2 || phase == 0 && previousState == 6) {
			barHeight = Projection.mul(headerHeight, progress);
			splitX = Projection.mul(headerSplit, progress);
			moneyX = panelRight + (headerSplitEnd - Projection.mul(headerSplitEnd, progress));
		}
		int statsRight = panelRight + (headerSplitEnd - Projection.mul(headerSplitEnd, progress));
		// The title moves from `-headerSplit` to `panelLeft`. At progress 0.5 with `headerSplit`
		// 116 and `panelLeft` 8, it sits at -116 + 62 = -54.
		int titleX = -headerSplit + Projection.mul(panelLeft + headerSplit, progress);
		if (barHeight > 0) {
			int half = barHeight >> 1;
			Resources.setColor(g, 110);
			g.fillRect(0, centerY - half, width, barHeight);
			Resources.setColor(g, 100);
			g.fillRect(splitX, centerY - half, 2, barHeight);
			Resources.setColor(g, 112);
			g.fillRect(0, centerY - half, width, 1);
			g.fillRect(0, centerY + half, width, 1);
		}
		GameCanvas.drawText(0, 3, titleX, headerTop + 2, 20);
		if (showMoney) {
			TextBuffer buf = GameCanvas.obtainBuffer();
			GameCanvas.appendText(buf, 93);
			GameCanvas.appendText(buf, 80);
			GameCanvas.appendString(buf, " ");
			GameCanvas.appendBuffer(buf, moneyText);
			GameCanvas.drawBuffer(buf, 1, moneyX, headerTop + 2 + 1, 24);
			GameCanvas.releaseBuffer(buf);
		}
		if (showStats) {
			int labelX = statsRight - 60;
			// One row per upgrade name minus one, and one fewer again in state 17. With five names
			// that gives four rows, or three in the ship shop. Rows beyond four would overrun
			// `statBars`.
			int rows = GameCanvas.getUpgradeNames().length - 1;
			rows--;
			if (state != 17) {
				rows++;
			}
			for (byte row = 0; row < rows; row++) {
				int rowY = contentTop + GameCanvas.getLineHeight(1) * row;
				int textId = 0;
				switch (row) {
				case 0:
					textId = 222;
					break;
				case 1:
					textId = 223;
					break;
				case 2:
					textId = 225;
					break;
				case 3:
					textId = 224;
					break;
				default:
					break;
				}
				int current = statBars[row][0];
				int upgraded = statBars[row][1];
				int preview = statBars[row][2];
				int barX = labelX + GameCanvas.getTextWidth(223, 1) + 4;
				int barScale = 35 << 16;
				game.drawString(textId, 1, labelX, rowY, 20);
				rowY++;
				Resources.setColor(g, 110);
				g.fillRect(barX, rowY, 35, 4);
				Resources.setColor(g, 102);
				// Bars are 35 pixels wide, so a 16.16 value of 0.5 gives 17 pixels. The preview
				// bar is forced one pixel past the upgraded bar when it is larger, so even a tiny
				// gain stays visible.
				int upgradedWidth = Projection.mul(upgraded, barScale) >> 16;
				int previewWidth = Projection.mul(preview, barScale) >> 16;
				if (preview > upgraded && previewWidth - upgradedWidth < 1) {
					previewWidth = upgradedWidth + 1;
				}
				g.fillRect(barX, rowY, previewWidth, 4);
				Resources.setColor(g, 84);
				g.fillRect(barX, rowY, upgradedWidth, 4);
				Resources.setColor(g, 89);
				g.fillRect(barX, rowY, Projection.mul(current, barScale) >> 16, 4);
				Resources.setColor(g, 0);
				g.drawRect(barX - 1, rowY - 1, 36, 5);
				Resources.setColor(g, 112);
				g.fillRect(barX - 1, rowY - 2, 37, 1);
				g.fillRect(barX - 2, rowY - 1, 1, 6);
				g.fillRect(barX + 35 + 1, rowY - 1, 1, 6);
				g.fillRect(barX - 1, rowY + 4 + 1, 37, 1);
			}
		}
	}

	/**
	 * Renders the current ship scene over the whole viewport. The target is released in `finally`,
	 * because `Graphics3D` stays bound to the 2D graphics until `releaseTarget` is called, even if
	 * rendering throws.
	 */
	private void render3D(Graphics g) {
		int width = viewWidth;
		int height = viewHeight;
		GameCanvas game = this.canvas;
		Graphics3D g3d = game.getGraphics3D();
		try {
			g3d.bindTarget(g);
			g3d.setViewport(0, 0, width, height);
			GameCanvas.setPerspective(camera, 50 << 16, aspectRatio, 75 << 16);
			g3d.setCamera(camera, cameraTransform);
			background.setColorClearEnable(true);
			background.setDepthClearEnable(true);
			g3d.clear(background);
			g3d.render(sceneNodes[0], null);
		} finally {
			g3d.releaseTarget();
		}
	}

	/**
	 * Hints take input only in the garage menu (7) and on the map (21), and only while a hint type
	 * is set.
	 */
	private boolean isHintActive() {
		if (hintType != -1 && state == 7 || hintType != -1 && state == 21) {
			return true;
		}
		return false;
	}

	/**
	 * Input handler. An open dialog takes all input and answers its prompt; transitions ignore
	 * input; an active hint only pages. Otherwise the current state moves its selection or calls
	 * `confirm` and `goBack`.
	 */
	public final void onKeyPressed(int keys, int softKeys) {
		GameCanvas game = this.canvas;
		if (isOverlayOpen()) {
			boolean apply = false;
			boolean select = false;
			if (dialogPhase == 1) {
				// The first key mask answers yes and the second answers no. Either one applies the
				// action for `dialogType` and then starts closing the dialog.
				if (Screen.isKeyHit(keys, softKeys, 4128, 128)) {
					select = true;
					apply = true;
				} else if (Screen.isKeyHit(keys, softKeys, 0, 260)) {
					select = false;
					apply = true;
				}
				if (apply) {
					switch (dialogType) {
					case 0:
						game.getSoundManager().setEnabled(select);
						break;
					case 1:
						if (select) {
							startPlay();
						}
						break;
					case 2:
						if (select) {
							game.resetProgress();
							game.save();
						}
						showOptionsPopup();
						break;
					case 3:
						if (select) {
							if (game.isRaceSaved()) {
								startRace(3, true);
								break;
							}
							startRace(2, true);
							break;
						}
						// Declining the resume prompt returns to state 7 when a race is saved,
						// otherwise to the main menu.
						if (game.isRaceSaved()) {
							changeState((byte) 7);
							break;
						}
						changeState((byte) 6);
						break;
					case 4:
						if (select) {
							byte ship = GameCanvas.getSelectedShip();
							short category = GameCanvas.getSelectedIndex(shopItems);
							// Buying an upgrade raises the category level by one and saves. The
							// bars and money line are then refreshed.
							game.setUpgradeLevel(ship, category, (byte) (GameCanvas.getUpgradeLevel(ship, category) + 1));
							game.save();
							updateStatBars(GameCanvas.getSelectedShip());
							updateMoneyText();
						}
						GameCanvas.moveFrame(panelLeft - 1, shopTop - 1, panelRight + 1, panelBottom + 1, 200);
						break;
					case 5:
						if (select) {
							GameCanvas.moveFrame(-1, -1, game.getWidth() + 1, game.getHeight() + 1, 200);
							startRace(0, false);
							break;
						}
						showOptionsPopup();
						break;
					case 6:
						if (select) {
							GameCanvas.moveFrame(-1, -1, game.getWidth() + 1, game.getHeight() + 1, 200);
							startRace(0, false);
						}
						break;
					case 7:
						switch (state) {
						case 17:
							GameCanvas.moveFrame(panelLeft - 1, listTop - 1, panelRight + 1, listBottom + 1, 200);
							break;
						case 20:
							GameCanvas.moveFrame(panelLeft - 1, shopTop - 1, panelRight + 1, panelBottom + 1, 200);
							break;
						default:
							break;
						}
						break;
					case 8:
						if (select) {
							focusMenu(mainMenuItems);
							GameCanvas.fadeOut();
							changeState((byte) 13);
							GameCanvas.moveFrame(0, 0, game.getWidth(), game.getHeight(), 200);
						}
						break;
					case 9:
						if (select) {
							// Buying a ship unlocks it, makes it selected and active, saves, and
							// rebuilds the unowned list. The old index is kept or clamped to the
							// new last entry, since the bought ship has dropped out.
							byte ship = game.getShipIndex(GameCanvas.getSelectedId(shipItems));
							game.unlockShip(ship);
							GameCanvas.selectShip(ship);
							game.setActiveShip(ship);
							game.save();
							short index = GameCanvas.getSelectedIndex(shipItems);
							updateMoneyText();
							buildShopShipList();
							if (GameCanvas.getItemCount(shipItems) - 1 >= index) {
								GameCanvas.setSelectedIndex(shipItems, index);
							} else {
								GameCanvas.setSelectedIndex(shipItems, GameCanvas.getItemCount(shipItems) - 1);
							}
							fitList(shipItems);
							byte shown = game.getShipIndex(GameCanvas.getSelectedId(shipItems));
							showShip(shown);
						}
						if (GameCanvas.getOwnedShipCount() >= game.getShipCount()) {
							changeState((byte) 7);
						} else {
							GameCanvas.moveFrame(panelLeft - 1, shopTop - 1, panelRight + 1, panelBottom + 1, 200);
						}
						GameCanvas.moveFrame(panelLeft - 1, listTop - 1, panelRight + 1, listBottom + 1, 200);
						break;
					default:
						break;
					}
					dialogTicks = 0;
					dialogPhase = 2;
					// Declining most prompts returns the highlight to the main menu. The reset,
					// new-game, upgrade and ship prompts manage their own frame instead.
					if (!select && dialogType != 2 && dialogType != 5 && dialogType != 4 && dialogType != 9) {
						focusMenu(mainMenuItems);
					}
				}
			}
			return;
		}
		if (isTransitioning()) {
			return;
		}
		if (isHintActive()) {
			// Each confirm shows the next page of the hint. Past the last page it stays on the
			// last page and starts animation 44; `update` clears the hint once that animation
			// ends.
			if (Screen.isKeyHit(keys, softKeys, 4128, 8)) {
				messagePage++;
				if (messagePage >= messagePageCount && hintType != 4) {
					messagePage = messagePageCount - 1;
					messageBox.setAnimation(44, false);
					hintType = 4;
				}
			}
			return;
		}
		switch (state) {
		case 0:
		case 9: {
			// Read before any movement, so the confirm branch stores the index that was
			// highlighted when the key arrived.
			short index = GameCanvas.getSelectedIndex(languageItems);
			// Moving the highlight previews the language at once. Back restores the stored
			// language, or quits when no language has ever been stored.
			if (Screen.isKeyHit(keys, softKeys, 8196, 0)) {
				GameCanvas.moveSelectionUp(languageItems);
				previewLanguage();
				return;
			}
			if (Screen.isKeyHit(keys, softKeys, 16640, 0)) {
				GameCanvas.moveSelectionDown(languageItems);
				previewLanguage();
				return;
			}
			if (Screen.isKeyHit(keys, softKeys, 4128, 16)) {
				GameCanvas.storeLanguage(index);
				game.saveSettings();
				initShipPriceText();
				if (state == 0) {
					changeState((byte) 1);
					return;
				}
				changeState((byte) 8);
				return;
			}
			if (Screen.isKeyHit(keys, softKeys, 0, 4)) {
				short language = (short) GameCanvas.getLanguage();
				if (language == -1) {
					changeState((byte) 13);
					return;
				}
				Text.setLanguage(GameCanvas.getLanguage());
				changeState((byte) 8);
			}
			return;
		}
		case 6:
		case 7:
		case 8: {
			short[] menu = mainMenuItems;
			if (state == 6) {
				menu = mainMenuItems;
			} else if (state == 7) {
				menu = garageMenuItems;
			} else if (state == 8) {
				menu = optionsMenuItems;
			}
			// The options popup (state 8) moves its selection without moving the frame, since the
			// frame already surrounds the whole popup.
			if (Screen.isKeyHit(keys, softKeys, 8196, 0)) {
				GameCanvas.moveSelectionUp(menu);
				if (state != 8) {
					focusMenu(menu);
				}
				return;
			}
			if (Screen.isKeyHit(keys, softKeys, 16640, 0)) {
				GameCanvas.moveSelectionDown(menu);
				if (state != 8) {
					focusMenu(menu);
				}
				return;
			}
			if (Screen.isKeyHit(keys, softKeys, 4128, 16)) {
				confirm();
				return;
			}
			if (Screen.isKeyHit(keys, softKeys, 0, 68)) {
				goBack();
				if (state == 7) {
					focusMenuAt(menu, panelLeft, menuTop);
				}
			}
			break;
		}
		case 10:
		case 11:
			game.scrollTextPage(keys);
			if (Screen.isKeyHit(keys, softKeys, 0, 4)) {
				changeState((byte) 6);
			}
			break;
		case 14:
		case 19: {
			boolean updatePreview = false;
			if (Screen.isKeyHit(keys, softKeys, 8196, 0)) {
				GameCanvas.moveSelectionUp(shipItems);
				updatePreview = true;
			} else if (Screen.isKeyHit(keys, softKeys, 16640, 0)) {
				GameCanvas.moveSelectionDown(shipItems);
				updatePreview = true;
			} else if (Screen.isKeyHit(keys, softKeys, 4128, 16)) {
				confirm();
				GameCanvas.moveFrame(game.getCenterX(), listBottom + listTop >> 1, game.getCenterX(),
						listBottom + listTop >> 1, 200);
			} else if (Screen.isKeyHit(keys, softKeys, 0, 68)) {
				goBack();
				GameCanvas.moveFrame(game.getCenterX(), listBottom + listTop >> 1, game.getCenterX(),
						listBottom + listTop >> 1, 200);
			}
			if (updatePreview) {
				updateSoftkeys();
				byte ship = game.getShipIndex(GameCanvas.getSelectedId(shipItems));
				updateStatBars(ship);
				showShip(ship);
			}
			return;
		}
		case 15:
		case 21: {
			boolean updatePreview = false;
			// Map moves use the neighbours found by `findNeighbours`. Every move refreshes the
			// stage details, recomputes the neighbours from the new stage and starts a 400 ms
			// scroll.
			if (Screen.isKeyHit(keys, softKeys, 8196, 0)) {
				mapRegion = upRegion;
				mapStage = upStage;
				updatePreview = true;
			} else if (Screen.isKeyHit(keys, softKeys, 16640, 0)) {
				mapRegion = downRegion;
				mapStage = downStage;
				updatePreview = true;
			} else if (Screen.isKeyHit(keys, softKeys, 32784, 0)) {
				mapRegion = leftRegion;
				mapStage = leftStage;
				updatePreview = true;
			} else if (Screen.isKeyHit(keys, softKeys, 65600, 0)) {
				mapRegion = rightRegion;
				mapStage = rightStage;
				updatePreview = true;
			} else if (Screen.isKeyHit(keys, softKeys, 4128, 16) && canConfirm) {
				confirm();
				GameCanvas.moveFrame(game.getCenterX(), panelBottom + contentTop >> 1, game.getCenterX(),
						panelBottom + contentTop >> 1, 200);
			} else if (Screen.isKeyHit(keys, softKeys, 0, 68)) {
				goBack();
				GameCanvas.moveFrame(game.getCenterX(), panelBottom + contentTop >> 1, game.getCenterX(),
						panelBottom + contentTop >> 1, 200);
			}
			if (updatePreview) {
				updateStageInfo(mapRegion, mapStage);
				findNeighbours();
				startMapScroll();
				updateSoftkeys();
			}
			return;
		}
		case 17: {
			boolean updatePreview = false;
			if (Screen.isKeyHit(keys, softKeys, 8196, 0)) {
				if (!allShipsOwned) {
					GameCanvas.moveSelectionUp(shipItems);
					updatePreview = true;
				}
			} else if (Screen.isKeyHit(keys, softKeys, 16640, 0)) {
				if (!allShipsOwned) {
					GameCanvas.moveSelectionDown(shipItems);
					updatePreview = true;
				}
			} else if (Screen.isKeyHit(keys, softKeys, 4128, 16) && canConfirm) {
				confirm();
			} else if (Screen.isKeyHit(keys, softKeys, 0, 68)) {
				goBack();
				GameCanvas.moveFrame(game.getCenterX(), listBottom + listTop >> 1, game.getCenterX(),
						listBottom + listTop >> 1, 200);
			}
			if (updatePreview) {
				byte ship = game.getShipIndex(GameCanvas.getSelectedId(shipItems));
				updateSoftkeys();
				updateShipPriceText(ship);
				updateStatBars(ship);
				showShip(ship);
			}
			return;
		}
		case 20: {
			boolean updatePreview = false;
			// In the upgrade shop, left and right change the category, but only while the camera
			// is not moving. The camera then flies to that category's preset.
			if (Screen.isKeyHit(keys, softKeys, 32784, 0)) {
				if (!cameraMoving) {
					updatePreview = true;
					GameCanvas.moveSelectionUp(shopItems);
				}
			} else if (Screen.isKeyHit(keys, softKeys, 65600, 0)) {
				if (!cameraMoving) {
					updatePreview = true;
					GameCanvas.moveSelectionDown(shopItems);
				}
			} else if (Screen.isKeyHit(keys, softKeys, 4128, 16) && canConfirm) {
				confirm();
			} else if (Screen.isKeyHit(keys, softKeys, 0, 68)) {
				goBack();
				GameCanvas.moveFrame(game.getCenterX(), shopTop + panelBottom >> 1, game.getCenterX(),
						shopTop + panelBottom >> 1, 200);
			}
			if (updatePreview) {
				updateStatBars(GameCanvas.getSelectedShip());
				updateSoftkeys();
				focusCamera();
			}
			return;
		}
		default:
			break;
		}
	}

	/**
	 * Performs the confirm action for the current state. In menus it branches on the selected
	 * item's text id; in ship, map and shop states it starts a race, opens a purchase prompt or
	 * changes state.
	 */
	private void confirm() {
		GameCanvas game = this.canvas;
		switch (state) {
		case 6: {
			short id = GameCanvas.getSelectedId(mainMenuItems);
			switch (id) {
			case 14:
				showDialog((byte) 8);
				break;
			case 19:
				resetCamera();
				game.fadeMusic(200);
				GameCanvas.fadeOut();
				changeState((byte) 14);
				return;
			case 20:
				resetCamera();
				game.fadeMusic(200);
				GameCanvas.fadeOut();
				game.setActiveShip(GameCanvas.getSelectedShip());
				changeState((byte) 7);
				return;
			case 21:
				resetCamera();
				// A saved game means a new start would overwrite it, so the player is asked first
				// and `startPlay` runs only on yes.
				if (GameCanvas.hasSavedGame()) {
					showDialog((byte) 1);
					return;
				}
				startPlay();
				return;
			case 22:
				changeState((byte) 8);
				return;
			case 24:
				changeState((byte) 11);
				return;
			case 25:
				changeState((byte) 10);
				return;
			case 26:
				changeState((byte) 12);
				return;
			default:
				break;
			}
			return;
		}
		case 7: {
			short id = GameCanvas.getSelectedId(garageMenuItems);
			switch (id) {
			case 27:
				changeState((byte) 19);
				break;
			case 28:
				changeState((byte) 20);
				break;
			case 29:
				changeState((byte) 21);
				break;
			case 101:
				changeState((byte) 17);
				break;
			default:
				break;
			}
			// The garage menu slides off to the left while the frame collapses onto the chosen
			// item.
			moveMenuTo(textLeft - game.getWidth(), menuTop);
			focusMenuAt(garageMenuItems, textLeft, menuTop);
			return;
		}
		case 8: {
			short id = GameCanvas.getSelectedId(optionsMenuItems);
			short index = GameCanvas.getSelectedIndex(optionsMenuItems);
			switch (id) {
			case 1:
				changeState((byte) 9);
				break;
			case 60: {
				SoundManager sound = game.getSoundManager();
				sound.setEnabled(!GameCanvas.isChecked(optionsMenuItems, index));
				GameCanvas.setChecked(optionsMenuItems, index, sound.isEnabled());
				if (sound.isEnabled()) {
					return;
				}
				break;
			}
			case 61:
				GameCanvas.setMusicEnabled(!GameCanvas.isChecked(optionsMenuItems, index));
				game.restartMusic(400);
				GameCanvas.setChecked(optionsMenuItems, index, GameCanvas.isMusicEnabled());
				game.saveSettings();
				return;
			case 62:
				GameCanvas.setVibrationEnabled(!GameCanvas.isChecked(optionsMenuItems, index));
				GameCanvas.setChecked(optionsMenuItems, index, GameCanvas.isVibrationEnabled());
				game.saveSettings();
				return;
			case 63:
				showDialog((byte) 5);
				return;
			case 143:
				showDialog((byte) 2);
				return;
			default:
				break;
			}
			return;
		}
		case 14:
			game.setActiveShip(game.getShipIndex(GameCanvas.getSelectedId(shipItems)));
			startRace(2, false);
			return;
		case 15:
			startRace(2, false);
			return;
		case 17:
			if (canAffordShip(shipItems)) {
				showDialog((byte) 9);
				return;
			}
			showDialog((byte) 7);
			return;
		case 19: {
			byte ship = game.getShipIndex(GameCanvas.getSelectedId(shipItems));
			game.setActiveShip(ship);
			GameCanvas.selectShip(ship);
			game.save();
			changeState((byte) 7);
			return;
		}
		case 20: {
			short category = GameCanvas.getSelectedIndex(shopItems);
			byte ship = GameCanvas.getSelectedShip();
			// The upgrade is offered only when money covers the scaled price; otherwise the
			// insufficient-money prompt (7) appears.
			byte level = GameCanvas.getUpgradeLevel(ship, category);
			int price = Projection.mul(GameCanvas.getUpgradeCosts()[category][level], game.getPriceFactor(ship));
			if (GameCanvas.getMoney() < price) {
				showDialog((byte) 7);
				return;
			}
			showDialog((byte) 4);
			return;
		}
		case 21:
			startRace(3, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Back action. It plays sound 7 and steps up one level: submenus of 7 return to 7, while 7 and
	 * 14 fade back to the main menu.
	 */
	private void goBack() {
		GameCanvas game = this.canvas;
		game.getSoundManager().play(7);
		switch (state) {
		case 6:
			showDialog((byte) 8);
			return;
		case 7:
		case 14:
			GameCanvas.fadeOut();
			moveMenuTo(textLeft - game.getWidth(), menuTop);
			changeState((byte) 6);
			return;
		case 8:
			changeState((byte) 6);
			return;
		case 15:
			changeState((byte) 14);
			return;
		case 17:
		case 19:
		case 20:
		case 21:
			changeState((byte) 7);
			break;
		default:
			break;
		}
	}

	/**
	 * Fills `statBars` for `ship`. The upgraded column is skipped in state 14, and a preview
	 * column is filled only for the shop's selected category. The preview level is clamped to the
	 * last defined level before one is added.
	 */
	private void updateStatBars(int ship) {
		GameCanvas game = this.canvas;
		int length = statBars.length;
		boolean showUpgraded = state != 14;
		boolean highlight = false;
		int level = 0;
		if (shopItems != null) {
			short category = GameCanvas.getSelectedIndex(shopItems);
			// For a category at its maximum level, `level` is cut back to the last index so `level
			// + 1` still names the top level.
			if ((level = GameCanvas.getUpgradeLevel(ship, category)) > GameCanvas.getUpgradeLevelNames()[category].length - 1) {
				level = GameCanvas.getUpgradeLevelNames()[category].length - 1;
			}
		}
		for (int stat = 0; stat < length; stat++) {
			int current = 0;
			int upgraded = 0;
			int preview = 0;
			int factor = game.getUpgradeFactor(stat, ship);
			int previewFactor = 0;
			if (state == 20 && GameCanvas.getSelectedIndex(shopItems) == stat) {
				highlight = true;
				previewFactor = GameCanvas.getUpgradeValue(stat, level + 1);
			}
			switch (stat) {
			case 0: {
				int speed = game.getSpeed(ship, (byte) (game.getSpeedLevelCount(ship) - 1));
				current = Projection.normalize(speedMin, speedMax, speed);
				if (showUpgraded) {
					upgraded = Projection.normalize(speedMin, speedMax, Projection.mul(speed, factor));
				}
				if (highlight) {
					preview = Projection.normalize(speedMin, speedMax, Projection.mul(speed, previewFactor));
				}
				break;
			}
			case 1: {
				int handling = game.getHandling(ship);
				current = Projection.normalize(handlingMin, handlingMax, handling);
				if (showUpgraded) {
					upgraded = Projection.normalize(handlingMin, handlingMax, Projection.mul(handling, factor));
				}
				if (highlight) {
					preview = Projection.normalize(handlingMin, handlingMax, Projection.mul(handling, previewFactor));
				}
				break;
			}
			case 2: {
				int armor = game.getArmor(ship);
				current = Projection.normalize(armorMin, armorMax, armor);
				if (showUpgraded) {
					upgraded = Projection.normalize(armorMin, armorMax, Projection.mul(armor, factor));
				}
				if (highlight) {
					preview = Projection.normalize(armorMin, armorMax, Projection.mul(armor, previewFactor));
				}
				break;
			}
			case 3:
				current = 0;
				// The fourth bar has no base value. In state 14 it is full (1.0 / 4.0 = 0.25 of
				// the scale); otherwise it is the ship's level 3 upgrade count divided by
				// `upgradeScale`.
				upgraded = Projection.div(state == 14 ? Projection.ONE : GameCanvas.getUpgradeLevel(ship, 3) << 16, upgradeScale);
				if (highlight) {
					preview = Projection.div(level + 1 << 16, upgradeScale);
				}
				break;
			default:
				break;
			}
			if (highlight) {
				highlight = false;
			}
			statBars[stat][0] = current;
			statBars[stat][1] = upgraded;
			statBars[stat][2] = preview;
		}
	}

	private void focusCamera() {
		setCameraPreset(GameCanvas.getSelectedIndex(shopItems), false);
	}

	private void resetCamera() {
		cameraMoving = false;
		System.arraycopy(CAMERA_PRESETS[5], 0, cameraPose, 0, cameraPose.length);
	}

	/**
	 * With `immediate`, the pose jumps to the preset. Otherwise a 400 ms blend from the current
	 * pose starts, unless this preset is already the target. Both paths reset the orbit angle.
	 */
	private void setCameraPreset(int preset, boolean immediate) {
		if (immediate) {
			cameraMoving = false;
			System.arraycopy(CAMERA_PRESETS[preset], 0, cameraPose, 0, cameraPose.length);
			cameraAngle = 0;
		} else if (this.cameraPreset != preset) {
			cameraMoving = true;
			cameraMoveTicks = 0;
			System.arraycopy(CAMERA_PRESETS[preset], 0, cameraTo, 0, cameraTo.length);
			System.arraycopy(cameraPose, 0, cameraFrom, 0, cameraFrom.length);
			cameraAngle = 0;
		}
		this.cameraPreset = preset;
	}

	/**
	 * Prepares header text slot 0 in the title font, capped at the left header area's width and
	 * one pixel narrower when the text has a title icon.
	 */
	private void setTitle(int textId) {
		GameCanvas game = this.canvas;
		int width;
		if ((width = GameCanvas.getTextWidth(textId, 3)) > headerSplit - panelLeft) {
			width = headerSplit - panelLeft;
		}
		if (game.hasTitleIcon(textId)) {
			width--;
		}
		GameCanvas.prepareText(0, textId, 3, width);
	}

	/**
	 * Builds the list of owned ships with the active ship selected. When nothing is owned, it
	 * lists ship 0 alone so the garage always has a model to show.
	 */
	private void buildOwnedShipList() {
		GameCanvas game = this.canvas;
		short selected = 0;
		byte ownedCount;
		short[] items;
		if ((ownedCount = GameCanvas.getOwnedShipCount()) > 0) {
			items = GameCanvas.createMenu(ownedCount);
			for (byte i = 0; i != ownedCount; i++) {
				byte ship = GameCanvas.getOwnedShip(i);
				GameCanvas.addItem(items, game.getShipNameId(ship));
				if (ship == game.getActiveShip()) {
					selected = i;
				}
			}
		} else {
			items = GameCanvas.createMenu(1);
			GameCanvas.addItem(items, game.getShipNameId(0));
		}
		GameCanvas.setSelectedIndex(items, selected);
		fitList(items);
		byte ship = game.getShipIndex(GameCanvas.getSelectedId(items));
		shipItems = items;
		updateStatBars(ship);
		showShip(ship);
	}

	/**
	 * Moves the highlight frame around the selected item of a menu drawn at `menuX`, `menuY`;
	 * items are 16 pixels apart. With a null menu, the frame collapses to the screen centre.
	 */
	private void focusMenu(short[] menu) {
		GameCanvas game = this.canvas;
		highlightTicks = 0;
		if (menu != null) {
			int width = GameCanvas.getMenuWidth(3, menu);
			int itemY = menuY + (GameCanvas.getSelectedIndex(menu) << 4);
			GameCanvas.moveFrame(menuX - 6 + 1, itemY - 2, menuX + width + 6, itemY + 10, 200);
			return;
		}
		GameCanvas.moveFrame(game.getCenterX(), game.getCenterY(), game.getCenterX(), game.getCenterY(), 200);
	}

	/**
	 * Collapses the highlight frame to the centre point of the selected item over 400 ms. It is
	 * used when a menu is about to slide or leave.
	 */
	private void focusMenuAt(short[] menu, int x, int y) {
		GameCanvas game = this.canvas;
		highlightTicks = 0;
		if (menu != null) {
			int width = GameCanvas.getMenuWidth(3, menu);
			int itemY = y + (GameCanvas.getSelectedIndex(menu) << 4);
			GameCanvas.moveFrame(x + (width >> 1), itemY + 5, x + (width >> 1), itemY + 5, 400);
			return;
		}
		GameCanvas.moveFrame(game.getCenterX(), game.getCenterY(), game.getCenterX(), game.getCenterY(), 400);
	}

	private static void startMapScroll() {
		int[] point = tmpPoint;
		Resources.getFramePoint(point, 79, mapRegion, mapStage);
		mapScrollFromX = mapScrollX;
		mapScrollFromY = mapScrollY;
		mapScrollToX = point[0];
		mapScrollToY = point[1];
		mapScrollTime = 400;
		mapScrollTicks = 0;
	}

	/**
	 * Starts a menu slide that snaps the menu to the start point. `moveMenuTo` instead starts from
	 * wherever the menu currently is.
	 */
	private static void startMenuMove(int fromX, int fromY, int toX, int toY, int time) {
		menuFromX = fromX;
		menuFromY = fromY;
		menuX = menuFromX;
		menuY = menuFromY;
		menuToX = toX;
		menuToY = toY;
		menuMoveTime = time;
		menuMoveTicks = 0;
	}

	private static void moveMenuTo(int x, int y) {
		menuFromX = menuX;
		menuFromY = menuY;
		menuToX = x;
		menuToY = y;
		menuMoveTime = 400;
		menuMoveTicks = 0;
	}

	/**
	 * Interpolates by `stateTicks`, so a slide is timed from the start of the current state or
	 * phase. `menuMoveTicks` only mirrors the elapsed time so state 6 can tell when the slide is
	 * over.
	 */
	private void updateMenuMove() {
		int progress = Projection.ratio(0, menuMoveTime, stateTicks);
		menuX = menuFromX + Projection.mul(progress, menuToX - menuFromX);
		menuY = menuFromY + Projection.mul(progress, menuToY - menuFromY);
		menuMoveTicks = stateTicks;
	}

	/**
	 * Lists only ships not yet owned. An empty result sets `allShipsOwned` and skips the preview,
	 * since there is no ship id to show.
	 */
	private void buildShopShipList() {
		GameCanvas game = this.canvas;
		int count = game.getShipCount();
		short[] items = GameCanvas.createMenu(count);
		for (byte i = 0; i != count; i++) {
			if (!GameCanvas.isShipOwned(i)) {
				GameCanvas.addItem(items, game.getShipNameId(i));
			}
		}
		shipItems = items;
		fitList(shipItems);
		if (GameCanvas.getItemCount(items) == 0) {
			allShipsOwned = true;
		} else {
			byte ship = game.getShipIndex(GameCanvas.getSelectedId(items));
			updateShipPriceText(ship);
			showShip(ship);
			updateStatBars(ship);
		}
		updateSoftkeys();
	}

	/**
	 * Rebuilds `shipPriceText` as its fixed prefix plus the ship's price. The temporary buffer goes
	 * back to the pool right after copying.
	 */
	private void updateShipPriceText(byte ship) {
		TextBuffer price = GameCanvas.obtainBuffer();
		canvas.writeNumber(canvas.getShipPrice(ship), price);
		shipPriceText.setLength(pricePrefixLength);
		shipPriceText.append(price);
		GameCanvas.releaseBuffer(price);
	}

	/**
	 * Fills the text buffers for the map info rows. Length text goes to `lengthText` for race-like
	 * types; types 3, 4 and 5 and lap counts use `stageDetailText`; the record format depends on
	 * the type, or a fixed text when the record is zero or less.
	 */
	private void updateStageInfo(byte region, byte stage) {
		GameCanvas game = this.canvas;
		byte track = game.getTrackId(region, stage);
		game.writeNumber(game.getStageNumber(region, stage), stageNumberText);
		byte type;
		if ((type = game.getStageType(region, stage)) == 0 || type == 2 || type == 1 || type == 7) {
			int length = game.getTrackLength(track);
			int distance = Projection.mul(length, 296);
			byte laps;
			// A stage with laps shows the total distance, the track length times the lap count;
			// zero laps shows a single length.
			if ((laps = game.getLapCount(region, stage)) > 0) {
				distance *= laps;
			}
			game.writeCount(distance >> 16, false, lengthText);
			GameCanvas.appendText(lengthText, 81);
			// One decimal digit of the 16.16 fraction
			game.appendDecimal(lengthText, (distance & 0xFFFF) / 6554);
			GameCanvas.appendString(lengthText, " ");
		}
		if (type == 4) {
			game.writeNumber(game.getStageValue(region, stage), stageDetailText);
		}
		if (type == 5) {
			game.writeCount(game.getStageValue(region, stage), false, stageDetailText);
		}
		if (type == 3) {
			game.writeTime(game.getStageValue(region, stage) * 1000, 1, stageDetailText);
		}
		if (type == 0 || type == 2) {
			byte laps;
			if ((laps = game.getLapCount(region, stage)) > 0) {
				game.writeCount(laps, false, stageDetailText);
			} else {
				stageDetailText.setLength(0);
				GameCanvas.appendText(stageDetailText, 78);
			}
		}
		int record;
		if ((record = GameCanvas.getTrackRecord(track)) <= 0) {
			GameCanvas.setText(recordText, 78);
			return;
		}
		if (type == 5) {
			game.writeCount(record, false, recordText);
			return;
		}
		if (type == 4) {
			game.writeNumber(record, recordText);
			return;
		}
		game.writeTime(record, 1, recordText);
	}

	/**
	 * Sets how many rows fit between `listTextY` and `listEnd`, minus the price row in state 17,
	 * and scrolls so the selection is visible. With 60 pixels and 15-pixel lines, 4 rows fit; a
	 * selection at index 6 scrolls to 3.
	 */
	private void fitList(short[] list) {
		int lineHeight = GameCanvas.getLineHeight(1);
		GameCanvas.setVisibleCount(list, (listEnd - listTextY - (state == 17 ? 15 : 0)) / lineHeight);
		if (GameCanvas.getSelectedIndex(list) >= GameCanvas.getVisibleCount(list)) {
			GameCanvas.setScroll(list,
					(short) (GameCanvas.getSelectedIndex(list) - (GameCanvas.getVisibleCount(list) - 1)));
		}
	}

	private void previewLanguage() {
		Text.setLanguage(GameCanvas.getSelectedIndex(languageItems));
	}

	/**
	 * Requests a state change. Repeating the current state is ignored. From -1 or 12 the change is
	 * applied at once; otherwise `phase` 2 lets `update` play the leaving animation first.
	 */
	private void changeState(byte status) {
		if (state == status) {
			return;
		}
		stateTicks = 0;
		this.nextState = status;
		if (state != -1 && state != 12) {
			phase = 2;
			return;
		}
		enterNextState();
	}

	private boolean isTransitioning() {
		if (phase != 0 && phase != 2) {
			return false;
		}
		return true;
	}

	/**
	 * Builds the options popup the first time only, taking each checkbox from the current setting,
	 * and moves the frame to the popup's centred box. Later toggles update the boxes through
	 * `setChecked`.
	 */
	private void showOptionsPopup() {
		GameCanvas game = this.canvas;
		if (optionsMenuItems == null) {
			short[] items = GameCanvas.createMenu(6);
			GameCanvas.addCheckItem(items, 60, true, game.getSoundManager().isEnabled());
			GameCanvas.addCheckItem(items, 61, true, GameCanvas.isMusicEnabled());
			GameCanvas.addCheckItem(items, 62, true, GameCanvas.isVibrationEnabled());
			GameCanvas.addItem(items, 63);
			GameCanvas.addItem(items, 1);
			GameCanvas.addItem(items, 143);
			optionsMenuItems = items;
		}
		int w = GameCanvas.getMenuWidth(3, optionsMenuItems) + 16;
		int h = GameCanvas.getItemCount(optionsMenuItems) * GameCanvas.getLineHeight(3) + 32 + GameCanvas.getFramePadding();
		int x = game.getWidth() - w >> 1;
		int y = menuY - GameCanvas.getFramePadding() - 8;
		GameCanvas.moveFrame(x - 1, y - 1, x + w + 1, y + h + 1, 200);
	}

	/**
	 * Makes `nextState` current, resets the timers to phase 0, and builds whatever the new state
	 * draws: menus, lists, camera pose, titles and frame targets. Softkeys are refreshed last.
	 */
	private void enterNextState() {
		GameCanvas game = this.canvas;
		previousState = state;
		state = nextState;
		phase = 0;
		stateTicks = 0;
		highlightTicks = 0;
		switch (state) {
		case 0:
		case 9: {
			// The language list and its names are built once and reused. The highlight starts on
			// the stored language, or the first one if none is stored.
			if (languageItems == null) {
				int count = GameCanvas.getLanguageCount();
				short[] items = GameCanvas.createMenu(count);
				TextBuffer[] names = new TextBuffer[count];
				for (int i = 0; i < count; i++) {
					GameCanvas.addItem(items, i);
					names[i] = Text.getLanguageName(i, 0, null);
				}
				languageItems = items;
				languageNames = names;
			}
			short language;
			if ((language = (short) GameCanvas.getLanguage()) == -1) {
				language = 0;
			}
			GameCanvas.setSelectedIndex(languageItems, language);
			int h = GameCanvas.getItemCount(languageItems) * GameCanvas.getLineHeight(3) + 12
					+ GameCanvas.getFramePadding();
			int x = game.getWidth() - 80 >> 1;
			int y = game.getHeight() - h >> 1;
			GameCanvas.moveFrame(x - 1, y - 1, x + 80 + 1, y + h + 1, 400);
			break;
		}
		case 1:
			GameCanvas.setFrameTransition(0, 0, game.getWidth(), game.getHeight(), game.getCenterX(),
					game.getCenterY(), game.getCenterX(), game.getCenterY(), 400);
			break;
		case 2:
			GameCanvas.fadeIn();
			Resources.load(game.getModelLoader(), 49);
			GameCanvas.moveFrame(0, 0, game.getWidth(), game.getHeight(), 400);
			break;
		case 3:
			Resources.load(game.getModelLoader(), 18);
			GameCanvas.fadeIn();
			break;
		case 4:
		case 5:
			GameCanvas.fadeIn();
			break;
		case 6: {
			int anchorX = menuAnchorX;
			int anchorY = menuAnchorY;
			short[] items = GameCanvas.createMenu(8);
			GameCanvas.addItem(items, 19);
			// The main menu is rebuilt on every entry. The continue item needs both a saved game
			// and an owned ship, and the links item appears only when `linkType` is not 0.
			if (GameCanvas.hasSavedGame() && GameCanvas.getOwnedShipCount() > 0) {
				GameCanvas.addItem(items, 20);
			}
			GameCanvas.addItem(items, 21);
			GameCanvas.addItem(items, 22);
			GameCanvas.addItem(items, 25);
			GameCanvas.addItem(items, 24);
			LinkMenu links = game.getLinkMenu();
			if (links.items == null) {
				links.load();
			}
			if (links.linkType != 0) {
				GameCanvas.addItem(items, 26);
			}
			GameCanvas.addItem(items, 14);
			mainMenuItems = items;
			short selected = 0;
			if (state != 14 && state != 17 && state != 19 && state != 18) {
				// Reselects the item that led to the state we are returning from, so going back
				// keeps the player's place.
				switch (previousState) {
				case 7:
					if (GameCanvas.getOwnedShipCount() < 1) {
						selected = 19;
						break;
					}
					if (GameCanvas.getOwnedShipCount() > 0) {
						selected = 20;
					}
					break;
				case 8:
					selected = 22;
					break;
				case 9:
					selected = 1;
					break;
				case 10:
					selected = 25;
					break;
				case 11:
					selected = 24;
					break;
				case 12:
					selected = 26;
					break;
				case 14:
					selected = 19;
					break;
				case 17:
					selected = 101;
					break;
				case 19:
					selected = 27;
					break;
				case 20:
					selected = 28;
					break;
				case 21:
					selected = 29;
					break;
				default:
					break;
				}
				if (nextState == 15 || nextState == 21) {
					selected = game.getRegionNameId(GameCanvas.getSelectedIndex(mainMenuItems));
				}
				GameCanvas.selectById(mainMenuItems, selected);
			}
			// Coming from a splash screen or one of the 3D states, the menu fades in and rises
			// from the screen bottom over 1000 ms. From a popup it appears in place.
			if (previousState != 4 && previousState != 2 && previousState != 3 && previousState != 14
					&& previousState != 7) {
				menuFromX = anchorX;
				menuFromY = anchorY;
				menuToX = anchorX;
				menuToY = anchorY;
				menuX = anchorX;
				menuY = anchorY;
			} else {
				GameCanvas.fadeIn();
				startMenuMove(anchorX, game.getHeight(), anchorX, anchorY, 1000);
			}
			// The music, faded out on the way to the garage or the quick race list, starts again
			if (previousState == 7 || previousState == 14) {
				game.restartMusic(400);
			}
			focusMenuAt(mainMenuItems, anchorX, anchorY);
			Resources.load(game.getModelLoader(), 24);
			break;
		}
		case 7: {
			game.setActiveShip(GameCanvas.getSelectedShip());
			short[] items;
			// The garage menu array is reused and cleared. The ship-shop item is only added while
			// some ship is still unowned.
			if (garageMenuItems == null) {
				items = GameCanvas.createMenu(4);
			} else {
				items = garageMenuItems;
				GameCanvas.clearMenu(items);
			}
			GameCanvas.addItem(items, 29);
			GameCanvas.addItem(items, 27);
			if (GameCanvas.getOwnedShipCount() != game.getShipCount()) {
				GameCanvas.addItem(items, 101);
			}
			GameCanvas.addItem(items, 28);
			garageMenuItems = items;
			byte ship = (byte) game.getActiveShip();
			updateMoneyText();
			showShip(ship);
			// From the shop or map, the camera flies back to the default view. From the main menu
			// it jumps there, and from other states it is left as it was.
			if (previousState != 20 && previousState != 21) {
				if (previousState == 6) {
					setCameraPreset(5, true);
				}
			} else {
				setCameraPreset(5, false);
			}
			messageBox.setAnimation(45, false);
			startMenuMove(textLeft - game.getWidth(), menuTop, textLeft, menuTop, 400);
			if (previousState == 6) {
				GameCanvas.fadeIn();
			}
			focusMenuAt(garageMenuItems, textLeft, menuTop);
			setTitle(95);
			int messageWidth = textRight - hintIconWidth;
			if (hintType == 0) {
				game.setMessage(228, messageWidth);
			}
			messagePage = 0;
			// Page count rounds up. For example, 7 lines at 3 per page gives (7 - 1) / 3 + 1 = 3
			// pages.
			messageLinesPerPage = (panelBottom - hintTop - 2) / GameCanvas.getLineHeight(1);
			messagePageCount = (GameCanvas.getMessageLineCount() - 1) / messageLinesPerPage + 1;
			break;
		}
		case 8:
			showOptionsPopup();
			break;
		case 10:
			game.setTextPage(25, 31, game.getWidth() - 10, game.getHeight() - 14 - 10);
			GameCanvas.moveFrame(4, 4, game.getWidth() - 5 + 1, game.getHeight() - 14 - 5 + 1, 400);
			break;
		case 11:
			game.setTextPage(24, 30, game.getWidth() - 10, game.getHeight() - 14 - 10);
			GameCanvas.moveFrame(4, 4, game.getWidth() - 5 + 1, game.getHeight() - 14 - 5 + 1, 400);
			break;
		case 12: {
			game.prepareLinks();
			LinkMenu links = game.getLinkMenu();
			if (links.items == null) {
				links.load();
			}
			for (int i = 0; i < links.labels.length; i++) {
				links.labels[i] = Text.get(links.labelIds[i], null);
			}
			links.index = 0;
			links.active = true;
			links.state = 0;
			links.select(0);
			Text.prepare(links.fonts[0]);
			links.titleLines = Text.wrap(links.labels[0], null, links.width - 10, (short) '|');
			links.bodyLines = Text.wrap(links.labels[4], null, links.width - 10, (short) '|');
			game.setLinkMenuVisible(true);
			startIdle();
			break;
		}
		case 14:
		case 19:
			if (state == 14) {
				int count = game.getShipCount();
				short[] items = GameCanvas.createMenu(count);
				for (byte i = 0; i != count; i++) {
					GameCanvas.addItem(items, game.getShipNameId(i));
				}
				shipItems = items;
				fitList(shipItems);
				byte ship = game.getShipIndex(GameCanvas.getSelectedId(items));
				updateShipPriceText(ship);
				showShip(ship);
				updateStatBars(ship);
			} else {
				buildOwnedShipList();
			}
			if (previousState == 6) {
				setCameraPreset(5, true);
				GameCanvas.fadeIn();
			} else {
				setCameraPreset(5, false);
			}
			GameCanvas.moveFrame(game.getCenterX(), listTop + listBottom >> 1, game.getCenterX(),
					listTop + listBottom >> 1, 400);
			setTitle(98);
			break;
		case 15:
		case 21:
		case 22:
		case 23: {
			// States 22 and 23 are entry variants of the map. They are rewritten to 21 below,
			// after the shared setup and with their blink flags set.
			setCameraPreset(6, previousState == -1);
			buildOwnedShipList();
			byte ship = (byte) game.getActiveShip();
			updateStatBars(ship);
			updateMoneyText();
			showShip(ship);
			GameCanvas.moveFrame(game.getCenterX(), contentTop + panelBottom >> 1, game.getCenterX(),
					contentTop + panelBottom >> 1, 400);
			byte regionCount = game.getRegionCount();
			// Selects the first stage that is open and not yet completed within the last region
			// that has one. The `break` leaves only the stage loop, so later regions can still
			// override it.
			for (byte region = 0; region < regionCount; region++) {
				byte stageCount = game.getStageCount(region);
				for (byte stage = 0; stage < stageCount; stage++) {
					if (!isStageLocked(region, stage) && !GameCanvas.isStageCompleted(region, stage)) {
						mapRegion = region;
						mapStage = stage;
						break;
					}
				}
			}
			if (state == 15) {
				mapRegion = 0;
				mapStage = 0;
			}
			updateStageInfo(mapRegion, mapStage);
			findNeighbours();
			startMapScroll();
			setTitle(96);
			stageMarker.setAnimation(80, true);
			blinkFinalStages = false;
			blinkFirstStages = false;
			if (state == 23) {
				state = 21;
				blinkFinalStages = true;
			}
			// State 22 opens a region-specific hint on the map. Region 3 chooses between two
			// messages depending on whether it has been visited.
			if (state == 22) {
				blinkFirstStages = true;
				messageBox.setAnimation(45, false);
				state = 21;
				int messageWidth = textRight - hintIconWidth;
				switch (mapRegion) {
				case 1:
					hintType = 1;
					game.setMessage(219, messageWidth);
					break;
				case 2:
					hintType = 2;
					game.setMessage(220, messageWidth);
					break;
				case 3:
					if (game.isRegionVisited(3)) {
						hintType = 1;
						game.setMessage(218, messageWidth);
						break;
					}
					hintType = 3;
					game.setMessage(221, messageWidth);
					break;
				default:
					break;
				}
				messagePage = 0;
				messageLinesPerPage = (panelBottom - hintTop - 2) / GameCanvas.getLineHeight(1);
				messagePageCount = (GameCanvas.getMessageLineCount() - 1) / messageLinesPerPage + 1;
			}
			break;
		}
		case 17:
			buildShopShipList();
			GameCanvas.moveFrame(game.getCenterX(), listTop + listBottom >> 1, game.getCenterX(),
					listTop + listBottom >> 1, 400);
			setTitle(100);
			break;
		case 20: {
			// The upgrade menu lists one item per upgrade name and is built only once. Its index
			// is the category used by prices, bars and camera presets.
			if (shopItems == null) {
				short[] names = GameCanvas.getUpgradeNames();
				int length = names.length;
				short[] items = GameCanvas.createMenu(length);
				for (int i = 0; i != length; i++) {
					GameCanvas.addItem(items, names[i]);
				}
				shopItems = items;
			}
			updateStatBars(game.getActiveShip());
			updateSoftkeys();
			focusCamera();
			setTitle(94);
			GameCanvas.moveFrame(game.getCenterX(), shopTop + panelBottom >> 1, game.getCenterX(),
					shopTop + panelBottom >> 1, 200);
			break;
		}
		default:
			break;
		}
		updateSoftkeys();
	}

	/**
	 * Marks the state as idle and restarts the timers that idle animations count from.
	 */
	private void startIdle() {
		this.phase = 1;
		this.stateTicks = 0;
		highlightTicks = 0;
	}

	private boolean isOverlayOpen() {
		if (dialogPhase != -1) {
			return true;
		}
		return false;
	}

	/**
	 * Opens a prompt: the text is wrapped to the dialog width and the frame moves to a box sized
	 * to the line count. `dialogPhase` 0 then waits in `update` for the frame to arrive.
	 */
	private void showDialog(byte type) {
		GameCanvas game = this.canvas;
		int textWidth = this.dialogTextWidth;
		int textId = 0;
		switch (type) {
		case 0:
			textId = 35;
			break;
		case 1:
			textId = 37;
			break;
		case 2:
			textId = 144;
			break;
		case 3:
			textId = 85;
			break;
		case 4:
			textId = 178;
			break;
		case 5:
			textId = 64;
			break;
		case 6:
			textId = 248;
			break;
		case 7:
			textId = 249;
			break;
		case 8:
			textId = 36;
			break;
		case 9:
			textId = 178;
			break;
		default:
			break;
		}
		GameCanvas.prepareText(1, textId, 0, textWidth);
		this.dialogType = type;
		int width = game.getWidth();
		int spacing = GameCanvas.getFontSpacing(0);
		int lineHeight = GameCanvas.getLineHeight(0);
		dialogWidth = this.dialogTextWidth + 12;
		dialogX = width - dialogWidth >> 1;
		dialogHeight = GameCanvas.getTextLineCount(1) * lineHeight - spacing + 12;
		dialogY = game.getHeight() - dialogHeight >> 1;
		GameCanvas.moveFrame(dialogX, dialogY, dialogX + dialogWidth, dialogY + dialogHeight, 200);
		dialogTicks = 0;
		dialogPhase = 0;
		updateSoftkeys();
	}

	/**
	 * Chooses the back and confirm softkeys and `canConfirm` from the dialog, hint or current
	 * state. An unaffordable-item prompt (7) has no back key, and locked stages, unavailable ships
	 * and maxed upgrades get no confirm key.
	 */
	private void updateSoftkeys() {
		int confirmKey = 0;
		int backKey = 0;
		canConfirm = false;
		if (isOverlayOpen()) {
			confirmKey = 128;
			backKey = 256;
			if (dialogType == 7) {
				backKey = 0;
			}
		} else if (isHintActive()) {
			confirmKey = 8;
		} else {
			switch (state) {
			case 0:
				confirmKey = 16;
				backKey = 4;
				break;
			case 6:
				confirmKey = 16;
				backKey = 64;
				break;
			case 7:
			case 8:
			case 9:
			case 12:
			case 14:
			case 19:
				confirmKey = 16;
				backKey = 4;
				canConfirm = true;
				break;
			case 10:
			case 11:
				backKey = 4;
				break;
			case 15:
			case 21:
				confirmKey = 16;
				backKey = 4;
				canConfirm = true;
				if (isStageLocked(mapRegion, mapStage)) {
					confirmKey = 0;
					canConfirm = false;
				}
				break;
			case 17:
				backKey = 4;
				if (isShipAvailable(shipItems) && !allShipsOwned) {
					confirmKey = 16;
					canConfirm = true;
				}
				break;
			case 20:
				if (getRemainingUpgrades() > 0) {
					confirmKey = 16;
					backKey = 4;
					canConfirm = true;
					break;
				}
				backKey = 4;
				canConfirm = false;
				break;
			default:
				break;
			}
		}
		GameCanvas.setSoftkeys(backKey, confirmKey);
	}

	/**
	 * Makes a ship model the rendered scene. -1 searches for the model whose name id matches the
	 * selected list entry, falling back to 0. The selector moves from the old model to the new
	 * one, and unavailable ships are greyed out.
	 */
	private void showShip(int ship) {
		GameCanvas game = this.canvas;
		ModelLoader loader = game.getModelLoader();
		int index = 0;
		if (ship == -1) {
			for (int i = 0; i < game.getModelCount(); i++) {
				if (game.getShipNameId(i) == GameCanvas.getSelectedId(shipItems)) {
					index = i;
					break;
				}
			}
		} else {
			index = ship;
		}
		if (sceneNodes != null) {
			((Group) sceneNodes[1]).removeChild(selectorNode);
		}
		Node[] nodes = shipNodes[index];
		// Five parts are retextured with texture 41 when the ship is unavailable outside states
		// 14, 19 and 7. The flag ensures the original texture is put back only once the ship is
		// shown as available again.
		if (!isShipAvailable(shipItems) && state != 14 && state != 19 && state != 7) {
			Image2D texture = loader.getTexture(41);
			GameCanvas.setTexture(nodes[5], texture);
			GameCanvas.setTexture(nodes[11], texture);
			GameCanvas.setTexture(nodes[8], texture);
			GameCanvas.setTexture(nodes[10], texture);
			GameCanvas.setTexture(nodes[9], texture);
			shipGreyed[index] = true;
		} else if (shipGreyed[index]) {
			Image2D texture = loader.getTexture(game.getShipTextureId(index));
			GameCanvas.setTexture(nodes[5], texture);
			GameCanvas.setTexture(nodes[11], texture);
			GameCanvas.setTexture(nodes[8], texture);
			GameCanvas.setTexture(nodes[10], texture);
			GameCanvas.setTexture(nodes[9], texture);
			shipGreyed[index] = false;
		}
		((Group) nodes[1]).addChild(selectorNode);
		sceneNodes = nodes;
		nodes[1].setScale(1.0F, 1.0F, 1.0F);
		background = new Background();
		// Node 6 is hidden when the model's upgrade level 4 is zero, or in states 14 and 15
		// regardless of upgrades.
		if (GameCanvas.getUpgradeLevel(index, 4) == 0 || state == 14 || state == 15) {
			sceneNodes[6].setRenderingEnable(false);
		}
	}

	/**
	 * Advances the camera: a 400 ms linear blend during preset moves, otherwise a slow orbit
	 * outside the shop and map states. It then applies the pose and runs the one-time delayed
	 * scene refresh.
	 */
	private void updateCamera(int delta) {
		if (cameraMoving) {
			cameraMoveTicks += delta;
			int progress = Projection.ratio(0, 400, cameraMoveTicks);
			int remaining = Projection.ONE - progress;
			int length = cameraPose.length;
			for (int i = 0; i < length; i++) {
				cameraPose[i] = Projection.mul(cameraTo[i], progress) + Projection.mul(cameraFrom[i], remaining);
			}
			if (cameraMoveTicks >= 400) {
				cameraMoving = false;
			}
		} else if (state != 20 && state != 21 && state != 15) {
			// Slowly orbit around the ship
			cameraAngle = Projection.wrapAngle(cameraAngle + Projection.mul(19660, delta << 6));
			// The orbit rotates preset 5's eye and target in the horizontal x–z plane by
			// `cameraAngle`, keeping both heights, so the view circles the model.
			int[] basePose = CAMERA_PRESETS[5];
			int[] point = tmpPoint;
			Projection.rotate(basePose[0], basePose[2], point, cameraAngle);
			cameraPose[0] = point[0];
			cameraPose[1] = basePose[1];
			cameraPose[2] = point[1];
			Projection.rotate(basePose[3], basePose[5], point, cameraAngle);
			cameraPose[3] = point[0];
			cameraPose[4] = basePose[4];
			cameraPose[5] = point[1];
		}
		// Pose values are scaled up by 8 (shift of 3) before building the look-at transform.
		GameCanvas.lookAt(cameraTransform, cameraPose[0] << 3, cameraPose[1] << 3, cameraPose[2] << 3,
				cameraPose[3] << 3, cameraPose[4] << 3, cameraPose[5] << 3);
		if (pendingRefresh) {
			if (state != 7) {
				showShip(-1);
			}
			sceneReady = true;
			pendingRefresh = false;
			return;
		}
		if (!sceneReady) {
			pendingRefresh = true;
		}
	}

	/**
	 * Sets up a race. Saved-stage mode uses the stored region and stage; mode 0 uses the first
	 * stage of the region before `getLastRegion()` with ship 0; mode 2 uses the active ship's
	 * region; mode 3 uses the map selection. It then switches to state 26, which starts the game
	 * after the transition.
	 */
	private void startRace(int mode, boolean useSavedStage) {
		GameCanvas game = this.canvas;
		int region = 0;
		int stage = 0;
		byte track = -1;
		if (useSavedStage) {
			region = game.getSavedRegion();
			stage = game.getSavedStage();
			track = game.getTrackId(region, stage);
		} else {
			switch (mode) {
			case 0:
				region = game.getLastRegion() - 1;
				stage = 0;
				track = game.getTrackId(region, 0);
				game.setActiveShip(0);
				break;
			case 2:
				region = game.getShipRegion(game.getActiveShip());
				stage = game.getRegionStage(region);
				track = game.getTrackId(region, stage);
				break;
			case 3:
				region = mapRegion;
				stage = mapStage;
				track = game.getTrackId(region, stage);
				break;
			default:
				break;
			}
		}
		byte laps = game.getLapCount(region, stage);
		game.beginRace(mode, region, stage);
		game.setLaps(laps);
		game.setTrack(track);
		// From -1, state 26 is entered immediately; otherwise the game fade starts and phase 2
		// waits. State 26 itself unloads resource 24 and calls `startGame` once the transition
		// stops.
		if (state != 26) {
			nextState = 26;
			if (state != -1) {
				GameCanvas.fadeToGame();
				phase = 2;
				return;
			}
			enterNextState();
		}
	}

	/**
	 * Starts a fresh game with ship 0 owned, selected and active, then heads for the garage.
	 * `hintType` is set after `changeState`, which works because the change is deferred to phase 2
	 * and `enterNextState` reads the hint later.
	 */
	private void startPlay() {
		GameCanvas game = this.canvas;
		game.resetProgress();
		GameCanvas.resetStats();
		game.unlockShip((byte) 0);
		GameCanvas.selectShip((byte) 0);
		game.setActiveShip(0);
		game.save();
		allShipsOwned = false;
		game.fadeMusic(200);
		GameCanvas.fadeOut();
		changeState((byte) 7);
		hintType = 0;
	}

	/**
	 * Levels left to buy in the selected category, as level names minus the current level. Zero
	 * means the category is maxed, which removes the confirm key and the price line.
	 */
	private int getRemainingUpgrades() {
		byte ship = GameCanvas.getSelectedShip();
		short category = GameCanvas.getSelectedIndex(shopItems);
		byte level = GameCanvas.getUpgradeLevel(ship, category);
		return GameCanvas.getUpgradeLevelNames()[category].length - level;
	}

	/**
	 * Draws the 80-pixel-wide language panel, centred, with one title-font line per language, but
	 * only once the state is idle.
	 */
	private void drawLanguageMenu(Graphics g) {
		GameCanvas game = this.canvas;
		game.drawFrame(g, true);
		if (phase == 1) {
			int h = languageNames.length * GameCanvas.getLineHeight(3) + 12 + GameCanvas.getFramePadding();
			int x = game.getWidth() - 80 >> 1;
			int y = game.getHeight() - h >> 1;
			game.drawPanel(g, 1, x, y, 80, h);
			game.drawTextMenu(g, x + 6, y + GameCanvas.getFramePadding() + 6, languageItems, languageNames);
		}
	}
}
