/*
 * Checks stored progress: a new game's starting ship and money, and the charges for ships and
 * upgrades. It also checks how won-stage bits open regions and finals and set the rank, what
 * survives a restart, and the two keypad codes. Static GameCanvas state is read directly, and
 * completedStages is written through reflection to set progress without racing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProgressTest {

	@Test
	public void aNewGameOwnsSelectsActivatesAndSavesShipZero() throws Exception {
		Harness h = Harness.start(0, true);
		h.toMainMenu();
		h.toGarage();
		assertEquals(1, GameCanvas.getOwnedShipCount());
		assertEquals(0, GameCanvas.getOwnedShip((byte) 0));
		assertEquals(0, GameCanvas.getSelectedShip());
		assertEquals(0, h.canvas.getActiveShip());
		// A new game owns only ship 0, selects and activates it, and starts with 10000.
		assertEquals(10000, GameCanvas.getMoney());
		h = Harness.restart();
		h.toMainMenu();
		assertTrue(GameCanvas.hasSavedGame());
		// Item 20 continues the saved game without a hint. Item 21 then asks through dialog 1
		// before a new game resets the ships and money.
		h.choose(h.menu("mainMenuItems"), 20);
		h.await(7);
		assertEquals(-1, h.board("hintType"));
		h.canvas.unlockShip((byte) 1);
		h.press(Harness.RIGHT_SOFT);
		h.await(6);
		h.choose(h.menu("mainMenuItems"), 21);
		h.awaitDialog(1);
		h.press(Harness.LEFT_SOFT);
		h.await(7);
		assertEquals(1, GameCanvas.getOwnedShipCount());
		assertEquals(10000, GameCanvas.getMoney());
	}

	@Test
	public void buyingChargesThePriceAndWantsTheMoney() throws Exception {
		Harness h = Harness.start(0, true);
		h.toMainMenu();
		h.toGarage();
		h.canvas.setUpgradeLevel(0, 3, (byte) 2);
		// Raising upgrade (0, 3) to level 2 charges for both levels, 1000 and then 2000, which
		// leaves 7000.
		assertEquals(10000 - 1000 - 2000, GameCanvas.getMoney());
		h.choose(h.menu("garageMenuItems"), 101);
		h.await(17);
		h.press(Harness.FIRE);
		// Ship 1 costs 8000, more than the 7000 left, so dialog 7 opens instead of dialog 9 and
		// nothing is bought.
		h.awaitDialog(7);
		h.press(Harness.LEFT_SOFT);
		h.await(17);
		assertFalse(GameCanvas.isShipOwned(1));
		assertEquals(7000, GameCanvas.getMoney());
	}

	@Test
	public void regionsOpenInTurnFinalsOpenLastAndTheRankCountsFinals() throws Exception {
		Harness h = Harness.start(0, true);
		GameCanvas game = h.canvas;
		int[] completed = (int[]) Harness.get(GameCanvas.class, "completedStages");
		assertFalse(game.isRegionClosed(0));
		assertTrue(game.isRegionClosed(1));
		assertFalse(game.isFinalOpen(0));
		// The value 7 wins stages 0 to 2 and opens the final. The value 15 adds bit 3, which opens
		// region 1 and raises the rank to 1.
		completed[0] = 7;
		assertTrue(game.isFinalOpen(0));
		assertTrue(game.isRegionClosed(1));
		assertEquals(0, game.getRank());
		completed[0] = 15;
		assertFalse(game.isRegionClosed(1));
		assertTrue(game.isRegionClosed(2));
		assertEquals(1, game.getRank());
		// Bit 4 in regions 1 and 2 and bit 5 in region 3 each add one to the rank, taking it to 4.
		completed[1] = 16;
		completed[2] = 16;
		completed[3] = 32;
		assertEquals(4, game.getRank());
	}

	@Test
	public void progressAndSettingsSurviveARestart() throws Exception {
		Harness h = Harness.start(1, true);
		h.toMainMenu();
		h.toGarage();
		h.canvas.unlockShip((byte) 1);
		h.canvas.setUpgradeLevel(0, 2, (byte) 1);
		GameCanvas.selectShip((byte) 1);
		// beginRace(3, 1, 2) must leave region 1 visited and stage 2 as the saved stage once save
		// runs.
		h.canvas.beginRace(3, 1, 2);
		h.canvas.save();
		h = Harness.restart();
		assertEquals(1, GameCanvas.getLanguage());
		// The expected 500 subtracts 8000 for ship 1 and 1500 for the first level of upgrade (0,
		// 2).
		assertEquals(10000 - 8000 - 1500, GameCanvas.getMoney());
		assertTrue(GameCanvas.isShipOwned(1));
		assertEquals(1, GameCanvas.getSelectedShip());
		assertEquals(1, GameCanvas.getUpgradeLevel(0, 2));
		assertTrue(h.canvas.isRegionVisited(1));
		assertEquals(2, h.canvas.getSavedStage());
	}

	@Test
	public void cheatOneAddsAMillionOnceAndCheatZeroOpensEveryStageAndShip() throws Exception {
		Harness h = Harness.start(0, true);
		h.toMainMenu();
		h.toGarage();
		h.type("#9731");
		h.run(500);
		// "#9731" adds 1000000 to the 10000 already held.
		assertEquals(1010000, GameCanvas.getMoney());
		h.choose(h.menu("garageMenuItems"), 29);
		h.await(21);
		assertEquals(0, h.board("mapRegion"));
		h.press(Harness.RIGHT, Harness.RIGHT);
		assertEquals(1, h.board("mapRegion"));
		assertFalse((Boolean) Harness.get(h.screen(), "canConfirm"));
		// "#1379" makes the closed region's stage confirmable, and the money shows that no second
		// million was added.
		h.type("#1379");
		assertTrue((Boolean) Harness.get(h.screen(), "canConfirm"));
		assertEquals(1010000, GameCanvas.getMoney());
	}
}
