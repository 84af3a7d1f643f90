/*
 * Checks that the option checks toggle and are stored across a restart, and that exit asks through
 * dialog 8 before ending the program.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {

	@Test
	public void optionChecksToggleAndStillStandAfterARestart() throws Exception {
		Harness h = Harness.start(0, true);
		h.toMainMenu();
		h.choose(h.menu("mainMenuItems"), 22);
		h.await(8);
		short[] options = h.menu("optionsMenuItems");
		// Items 61 and 62 start checked, so one confirm each clears the checks at indexes 1 and 2.
		h.choose(options, 61);
		h.choose(options, 62);
		assertFalse(GameCanvas.isChecked(options, 1));
		assertFalse(GameCanvas.isChecked(options, 2));
		assertFalse(GameCanvas.isMusicEnabled());
		// The sound-off answer in toMainMenu cleared index 0, so this confirm turns sound back on.
		h.press(Harness.UP, Harness.UP, Harness.FIRE);
		assertTrue(GameCanvas.isChecked(options, 0));
		assertTrue(h.canvas.getSoundManager().isEnabled());
		h = Harness.restart();
		assertFalse(GameCanvas.isMusicEnabled());
		assertFalse(GameCanvas.isVibrationEnabled());
		assertTrue(h.canvas.getSoundManager().isEnabled());
	}

	@Test
	public void exitAsksFirstAndItsYesEndsTheProgram() throws Exception {
		Harness h = Harness.start(0, true);
		h.toMainMenu();
		h.press(Harness.RIGHT_SOFT);
		h.awaitDialog(8);
		// The right softkey declines and returns to state 6; the left softkey later accepts.
		h.press(Harness.RIGHT_SOFT);
		h.await(6);
		h.choose(h.menu("mainMenuItems"), 14);
		h.awaitDialog(8);
		h.press(Harness.LEFT_SOFT);
		h.run(1000);
		assertEquals(13, h.board("state"));
		assertTrue(Harness.destroyed);
	}
}
