/*
 * Checks the stage map that Harness.map opens, with the first region's won stages given as bits.
 * It covers arrow moves, the stage texts, closed regions and finals, and the hint shown on
 * entering a new region. The selected position is read from the static mapRegion and mapStage
 * fields of BoardScreen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapTest {

	private static void assertStage(Harness h, int region, int stage) throws Exception {
		assertEquals(region, h.board("mapRegion"));
		assertEquals(stage, h.board("mapStage"));
	}

	private static String text(Harness h, String name) throws Exception {
		return Harness.get(h.screen(), name).toString();
	}

	@Test
	public void theArrowsMoveToTheNearestStageInTheirDirection() throws Exception {
		Harness h = Harness.map(0);
		assertStage(h, 0, 0);
		// Down from stage 0 finds no stage below, so the selection stays; right, left, up and down
		// then visit stages 1, 0, 2 and 1.
		h.press(Harness.DOWN);
		assertStage(h, 0, 0);
		h.press(Harness.RIGHT);
		assertStage(h, 0, 1);
		h.press(Harness.LEFT);
		assertStage(h, 0, 0);
		h.press(Harness.UP);
		assertStage(h, 0, 2);
		h.press(Harness.DOWN);
		assertStage(h, 0, 1);
		// stageNumberText counts from one, so stage 1 shows "2".
		assertEquals("2", text(h, "stageNumberText"));
	}

	@Test
	public void aRaceStageShowsItsLengthTimesItsLaps() throws Exception {
		Harness h = Harness.map(0);
		assertEquals("1", text(h, "stageNumberText"));
		assertEquals("14.9 ", text(h, "lengthText"));
		assertEquals("3", text(h, "stageDetailText"));
		assertEquals("-", text(h, "recordText"));
		h.press(Harness.RIGHT);
		// Stage 1 shows a time in its detail text, where stage 0 shows 3.
		assertEquals("1:30.0", text(h, "stageDetailText"));
	}

	@Test
	public void theHintEntryOpensOnTheNewRegionWithItsHint() throws Exception {
		Harness h = Harness.map(0);
		((int[]) Harness.get(GameCanvas.class, "completedStages"))[0] = 15;
		// The value 15 marks stages 0 to 3 of region 0 as won. A fresh BoardScreen entering state
		// 22 must then open the map on region 1 with hint 1.
		h.screen().onDispose();
		BoardScreen board = new BoardScreen(h.canvas);
		h.canvas.setScreen(board);
		board.enterState(22);
		h.await(21);
		assertStage(h, 1, 0);
		assertEquals(1, h.board("hintType"));
		// message[0] holds only the first wrapped line of the message, so it is checked as a
		// prefix of text 219.
		String line = ((TextBuffer[]) Harness.get(GameCanvas.class, "message"))[0].toString();
		assertTrue(Text.get(219, null).toString().startsWith(line));
	}

	@Test
	public void aStageOfAClosedRegionAndAClosedFinalHaveNoConfirm() throws Exception {
		Harness h = Harness.map(0);
		// Two steps right pass stage 1 and cross into region 1, which is still closed.
		h.press(Harness.RIGHT, Harness.RIGHT);
		assertStage(h, 1, 0);
		assertFalse((Boolean) Harness.get(h.screen(), "canConfirm"));
		assertEquals(0, Harness.number(GameCanvas.class, "confirmSoftkey"));
		h.press(Harness.FIRE);
		// FIRE there leaves the map in state 21, even after 2 s.
		h.run(2000);
		assertEquals(21, h.board("state"));
		// Left goes back to region 0 at stage 3, the final, which stays closed while no stage is
		// won.
		h.press(Harness.LEFT);
		assertStage(h, 0, 3);
		assertFalse((Boolean) Harness.get(h.screen(), "canConfirm"));
		h.press(Harness.LEFT);
		assertStage(h, 0, 0);
		assertTrue((Boolean) Harness.get(h.screen(), "canConfirm"));
	}
}
