/*
 * Checks the language choice in three places: at a first start with nothing stored, in the options
 * popup and on a text page. Moving previews a language, and only a confirm stores it; back
 * restores the stored language, or quits when none is stored. Texts are read through the static
 * Text.get, so a test resets Text before it restarts the program.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LanguageTest {

	private static String text(int id) {
		return Text.get(id, null).toString();
	}

	@Test
	public void movingPreviewsAndConfirmStoresTheLanguageForTheNextStart() throws Exception {
		Harness h = Harness.start(-1, false);
		h.await(0);
		String english = text(21);
		// Moving down previews language 1 at once, yet getLanguage stays -1 until the left softkey
		// stores it.
		h.press(Harness.DOWN);
		String german = text(21);
		assertTrue(!english.equals(german));
		assertEquals(-1, GameCanvas.getLanguage());
		h.press(Harness.LEFT_SOFT);
		assertEquals(1, GameCanvas.getLanguage());
		h.awaitDialog(0);
		// Resetting Text to language 0 means the restart must load language 1 from the store for
		// text 21 to match.
		Text.setLanguage(0);
		h = Harness.restart();
		assertEquals(1, GameCanvas.getLanguage());
		assertEquals(german, text(21));
		assertEquals(-1, h.board("requestedState"));
	}

	@Test
	public void backWithNoLanguageStoredQuits() throws Exception {
		Harness h = Harness.start(-1, false);
		h.await(0);
		// With nothing stored, back ends the program, which the Harness records in
		// Harness.destroyed.
		h.press(Harness.DOWN, Harness.RIGHT_SOFT);
		h.run(1000);
		assertTrue(Harness.destroyed);
	}

	@Test
	public void backInTheOptionsLanguagePopupRestoresTheStoredLanguage() throws Exception {
		Harness h = Harness.start(0, true);
		h.toMainMenu();
		h.choose(h.menu("mainMenuItems"), 22);
		h.await(8);
		h.choose(h.menu("optionsMenuItems"), 1);
		h.await(9);
		h.press(Harness.DOWN);
		assertEquals(text(0), "Deutsch");
		// Back restores English and leaves the stored language at 0.
		h.press(Harness.RIGHT_SOFT);
		h.await(8);
		assertEquals("English", text(0));
		assertEquals(0, GameCanvas.getLanguage());
	}

	@Test
	public void aTextPageScrollsAndBackReturnsToTheMainMenu() throws Exception {
		Harness h = Harness.start(0, true);
		h.toMainMenu();
		h.choose(h.menu("mainMenuItems"), 25);
		h.await(10);
		assertEquals(0, Harness.number(h.canvas, "pageScroll"));
		// pageScroll moves one step per key: two downs give 2, and one up gives 1.
		h.press(Harness.DOWN, Harness.DOWN);
		assertEquals(2, Harness.number(h.canvas, "pageScroll"));
		h.press(Harness.UP);
		assertEquals(1, Harness.number(h.canvas, "pageScroll"));
		h.press(Harness.RIGHT_SOFT);
		h.await(6);
		assertEquals(25, GameCanvas.getSelectedId(h.menu("mainMenuItems")));
	}
}
