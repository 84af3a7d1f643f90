/*
 * Follows a first start from loading through the opening to the main menu. It also checks that a
 * pause followed by a quick resume leaves just one game loop thread running.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class OpeningTest {

	@Test
	public void firstStartLoadsAndRunsTheOpeningToTheMainMenu() throws Exception {
		Harness h = Harness.start(-1, false);
		// With nothing stored, the program starts in state 99 and reaches state 0 once loading
		// hits 100.
		assertEquals(99, h.board("state"));
		h.await(0);
		assertEquals(100, h.board("loadProgress"));
		assertNotNull(((Object[]) Harness.get(h.screen(), "shipNodes"))[7]);
		h.press(Harness.FIRE);
		h.awaitDialog(0);
		h.press(Harness.RIGHT_SOFT);
		assertFalse(h.canvas.getSoundManager().isEnabled());
		// The opening passes through states 2, 3 and 4 before it reaches the main menu in state 6.
		h.await(2);
		h.await(3);
		h.await(4);
		h.await(6);
		short[] menu = (short[]) Harness.get(h.screen(), "mainMenuItems");
		assertEquals(19, GameCanvas.getSelectedId(menu));
		assertTrue(GameCanvas.getItemCount(menu) >= 6);
	}

	@Test
	public void aPauseAndAQuickResumeLeaveOneLoopRunning() throws Exception {
		Harness h = Harness.start(0, true);
		MIDletAccess access = MIDletBridge.getMIDletAccess(h.midlet);
		access.startApp();
		Thread first = h.canvas.thread;
		access.pauseApp();
		access.startApp();
		// The first loop must end within 1 s of the pause, even though a new loop has started.
		first.join(1000);
		assertFalse(first.isAlive());
		assertTrue(h.canvas.thread.isAlive());
		// The final pause and join stop the loop before the next test runs.
		access.pauseApp();
		h.canvas.thread.join();
	}
}
