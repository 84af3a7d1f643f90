/*
 * Drives the garage screens through Harness, which ticks the program by hand, and checks money,
 * owned ships, upgrade levels and scene nodes after each purchase or choice. Most tests enter
 * through garage(), which stores English with the intro seen, runs the opening to the main menu,
 * starts a new game and closes its hint, so they begin on the garage menu with 10000 money and
 * ship 0. Menu items are picked by text id with Harness.choose, and each test waits for a state or
 * dialog with await or awaitDialog before pressing further keys.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;

import org.junit.Test;

public class GarageTest {

	private static Harness garage() throws Exception {
		Harness h = Harness.start(0, true);
		h.toMainMenu();
		h.toGarage();
		return h;
	}

	@Test
	public void theWelcomeHintPagesAndClosesAfterItsLastPage() throws Exception {
		Harness h = Harness.start(0, true);
		h.toMainMenu();
		// Item 21 starts a new game. Unlike garage(), this test leaves the hint open so that its
		// pages can be counted.
		h.choose(h.menu("mainMenuItems"), 21);
		h.await(7);
		int pages = h.board("messagePageCount");
		assertTrue(pages > 1);
		for (int page = 1; page < pages; page++) {
			h.press(Harness.FIRE);
			assertEquals(page, h.board("messagePage"));
			assertEquals(0, h.board("hintType"));
		}
		// The FIRE on the last page closes the hint, and the extra second of game time lets the
		// close finish before hintType is read.
		h.press(Harness.FIRE);
		h.run(1000);
		assertEquals(-1, h.board("hintType"));
		assertEquals(29, GameCanvas.getSelectedId(h.menu("garageMenuItems")));
	}

	@Test
	public void buyingAShipChargesOwnsSelectsAndDropsItFromTheShop() throws Exception {
		Harness h = garage();
		h.choose(h.menu("garageMenuItems"), 101);
		h.await(17);
		assertEquals(41, GameCanvas.getSelectedId(h.menu("shipItems")));
		h.press(Harness.FIRE);
		h.awaitDialog(9);
		h.press(Harness.LEFT_SOFT);
		h.await(17);
		assertTrue(GameCanvas.isShipOwned(1));
		// Money falls from 10000 to 2000, so ship 1 costs 8000.
		assertEquals(2000, GameCanvas.getMoney());
		assertEquals(1, GameCanvas.getSelectedShip());
		assertEquals(1, h.canvas.getActiveShip());
		// The bought ship leaves the shop list, so the selection moves from item 41 to item 42.
		assertEquals(42, GameCanvas.getSelectedId(h.menu("shipItems")));
		// moneyText groups thousands with a space, so 2000 reads "2 000".
		assertEquals("2 000", Harness.get(h.screen(), "moneyText").toString());
	}

	@Test
	public void aShipBeyondTheRankIsGreyedAndCannotBeBought() throws Exception {
		Harness h = garage();
		h.choose(h.menu("garageMenuItems"), 101);
		h.await(17);
		// Two steps down reach item 43, which the starting rank does not yet allow.
		h.press(Harness.DOWN, Harness.DOWN);
		assertEquals(43, GameCanvas.getSelectedId(h.menu("shipItems")));
		assertFalse((Boolean) Harness.get(h.screen(), "canConfirm"));
		assertEquals(0, Harness.number(GameCanvas.class, "confirmSoftkey"));
		Node[] nodes = ((Node[][]) Harness.get(h.screen(), "shipNodes"))[3];
		assertSame(h.canvas.getModelLoader().getTexture(41), ((Mesh) nodes[5]).getAppearance(0).getTexture(0).getImage());
		// On a greyed ship, neither FIRE nor the left softkey opens a dialog.
		h.press(Harness.FIRE, Harness.LEFT_SOFT);
		assertEquals(-1, h.board("dialogPhase"));
		h.press(Harness.UP);
		assertTrue((Boolean) Harness.get(h.screen(), "canConfirm"));
	}

	@Test
	public void buyingAnUpgradeRaisesItsLevelChargesAndFillsItsBar() throws Exception {
		Harness h = garage();
		h.choose(h.menu("garageMenuItems"), 28);
		h.await(20);
		int[][] bars = (int[][]) Harness.get(h.screen(), "statBars");
		// Before buying, column 2 of the first bar must exceed column 1, and after the purchase
		// column 1 must grow.
		int before = bars[0][1];
		assertTrue(bars[0][2] > before);
		h.press(Harness.FIRE);
		h.awaitDialog(4);
		h.press(Harness.LEFT_SOFT);
		h.await(20);
		assertEquals(1, GameCanvas.getUpgradeLevel(0, 0));
		// 10000 less the 8000 left means the first level costs 2000.
		assertEquals(8000, GameCanvas.getMoney());
		assertTrue(((int[][]) Harness.get(h.screen(), "statBars"))[0][1] > before);
		// Each step right gets 200 ms extra so that the shop selection settles at index 4.
		for (int i = 0; i < 4; i++) {
			h.press(Harness.RIGHT);
			h.run(200);
		}
		assertEquals(4, GameCanvas.getSelectedIndex(h.menu("shopItems")));
		Node[] nodes = (Node[]) Harness.get(h.screen(), "sceneNodes");
		assertFalse(nodes[6].isRenderingEnabled());
		// With 8000 plus 20000 = 28000, the next two levels can be bought, leaving 28000 - 5000 -
		// 10000 = 13000.
		GameCanvas.addMoney(20000);
		for (int level = 1; level <= 2; level++) {
			h.press(Harness.FIRE);
			h.awaitDialog(4);
			h.press(Harness.LEFT_SOFT);
			h.await(20);
		}
		assertEquals(28000 - 5000 - 10000, GameCanvas.getMoney());
		// Scene node 6 stays hidden until these two levels are bought.
		assertTrue(nodes[6].isRenderingEnabled());
		h.press(Harness.FIRE);
		// A further FIRE opens no dialog.
		assertEquals(-1, h.board("dialogPhase"));
	}

	@Test
	public void shipSelectMakesTheChosenShipActiveAndSelected() throws Exception {
		Harness h = garage();
		// Unlocking ship 2 gives a second owned ship, so the list in state 19 has two items.
		h.canvas.unlockShip((byte) 2);
		h.choose(h.menu("garageMenuItems"), 27);
		h.await(19);
		assertEquals(2, GameCanvas.getItemCount(h.menu("shipItems")));
		h.press(Harness.DOWN, Harness.FIRE);
		h.await(7);
		assertEquals(2, h.canvas.getActiveShip());
		assertEquals(2, GameCanvas.getSelectedShip());
		// The selection is read back after a restart, which shows that it was stored.
		Harness.restart();
		assertEquals(2, GameCanvas.getSelectedShip());
	}
}
