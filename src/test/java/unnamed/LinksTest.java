/*
 * Exercises the link menu that main-menu item 26 opens. The arrows wrap through the link names and
 * switch the mode, while the softkeys and FIRE step its state. The last confirm hands a URL to
 * platformRequest, which the Harness records before the program is destroyed. Link names and URLs
 * come from the descriptor that Harness loads from Program.jad.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LinksTest {

	@Test
	public void theLinkMenuWrapsSwitchesModesAsksAndHandsOnTheUrl() throws Exception {
		Harness h = Harness.start(0, true);
		h.toMainMenu();
		h.choose(h.menu("mainMenuItems"), 26);
		LinkMenu links = h.canvas.getLinkMenu();
		assertTrue(links.active);
		// From the first link, UP wraps to the last one, "Help", and DOWN wraps back again.
		h.press(Harness.UP);
		assertEquals("Help", links.current);
		h.press(Harness.DOWN);
		assertEquals("Project page", links.current);
		h.press(Harness.RIGHT);
		assertEquals(1, links.mode);
		h.press(Harness.LEFT_SOFT);
		assertEquals(1, links.state);
		h.press(Harness.RIGHT_SOFT);
		assertEquals(0, links.state);
		h.press(Harness.DOWN);
		assertEquals("Help", links.current);
		h.press(Harness.LEFT);
		assertEquals(1, links.mode);
		// FIRE moves the menu to state 2, where no left label is shown.
		h.press(Harness.FIRE);
		assertEquals(2, links.state);
		assertNull(links.leftLabel);
		h.press(Harness.RIGHT_SOFT, Harness.UP, Harness.FIRE);
		assertEquals(1, links.state);
		h.press(Harness.LEFT_SOFT);
		h.run(1000);
		// The URL comes from the descriptor, and destroyed shows that the program ended after the
		// request.
		assertEquals("http://localhost/program/extra/", Harness.requested);
		assertTrue(Harness.destroyed);
	}

	@Test
	public void backLeavesTheLinkMenuForTheMainMenu() throws Exception {
		Harness h = Harness.start(0, true);
		h.toMainMenu();
		h.choose(h.menu("mainMenuItems"), 26);
		// Back returns to state 6 with item 26 still selected and the link menu inactive.
		h.press(Harness.RIGHT_SOFT);
		h.await(6);
		assertEquals(26, GameCanvas.getSelectedId(h.menu("mainMenuItems")));
		assertTrue(!h.canvas.getLinkMenu().active);
	}

	@Test
	public void withNoLinkInTheDescriptorTheLinkMenuOpensConfirmsNothingAndGoesBack() throws Exception {
		// The descriptor is static and shared by all tests, so the removed entry is put back in
		// the finally block.
		String name = (String) Harness.descriptor.remove("Link-1-Name");
		try {
			Harness h = Harness.start(0, true);
			h.toMainMenu();
			h.choose(h.menu("mainMenuItems"), 26);
			LinkMenu links = h.canvas.getLinkMenu();
			assertTrue(links.active);
			// Without the entry, FIRE and the left softkey leave the state at 0 and request no
			// URL.
			h.press(Harness.FIRE, Harness.LEFT_SOFT, Harness.DOWN);
			assertEquals(0, links.state);
			assertNull(Harness.requested);
			h.press(Harness.RIGHT_SOFT);
			h.await(6);
		} finally {
			Harness.descriptor.put("Link-1-Name", name);
		}
	}
}
