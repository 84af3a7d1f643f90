/*
 * Runs races started from the stage map, from the intro prompt and from the quick race. It checks
 * the race settings that GameCanvas reports and what a win stores. awaitRace waits for a
 * RaceScreen, while win confirms, races and finishes the selected stage, then waits for the map in
 * state 21.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RaceTest {

	private static RaceScreen awaitRace(Harness h) throws Exception {
		// Waits at most 5 s for the race screen, then 100 ms more so that it has ticked and
		// painted.
		for (int time = 0; time < 5000 && !(h.screen() instanceof RaceScreen); time += 50) {
			h.run(50);
		}
		h.run(100);
		return (RaceScreen) h.screen();
	}

	private static void assertRace(Harness h, int mode, int region, int stage, int track, int laps) {
		GameCanvas game = h.canvas;
		assertEquals(mode, game.getRaceMode());
		assertEquals(region, game.getRaceRegion());
		assertEquals(stage, game.getRaceStage());
		assertEquals(track, game.getRaceTrack());
		assertEquals(laps, game.getRaceLaps());
	}

	@Test
	public void confirmOnAnOpenStageRacesItAndBackReturnsToTheMap() throws Exception {
		Harness h = Harness.map(0);
		h.press(Harness.RIGHT, Harness.FIRE);
		awaitRace(h);
		// Stage 1, which shows a time on the map, races in mode 3 on track 1 and reports 0 laps.
		assertRace(h, 3, 0, 1, 1, 0);
		assertTrue(h.canvas.isRegionVisited(0));
		// Leaving with the right softkey returns to the map without completing the stage.
		h.press(Harness.RIGHT_SOFT);
		h.await(21);
		assertFalse(GameCanvas.isStageCompleted(0, 1));
	}

	/**
	 * Races the selected stage for `millis` and finishes it.
	 */
	private static void win(Harness h, int millis) throws Exception {
		h.press(Harness.FIRE);
		awaitRace(h);
		h.run(millis);
		h.press(Harness.LEFT_SOFT);
		h.await(21);
	}

	@Test
	public void aWonStageIsCompletedAndKeepsItsBestTimeOnTheMap() throws Exception {
		Harness h = Harness.map(0);
		win(h, 0);
		assertTrue(GameCanvas.isStageCompleted(0, 0));
		int best = GameCanvas.getTrackRecord(0);
		// Finished at once, the best time is above 0 and below 1000.
		assertTrue(best > 0 && best < 1000);
		h.press(Harness.LEFT);
		// A win that is 3000 ms slower keeps the earlier best.
		win(h, 3000);
		assertEquals(best, GameCanvas.getTrackRecord(0));
		h.press(Harness.LEFT);
		assertEquals(0, h.board("mapStage"));
		// recordText puts the best divided by 100 after "0:00.", so a best of 450 reads "0:00.4".
		assertEquals("0:00." + best / 100, Harness.get(h.screen(), "recordText").toString());
		assertEquals(best, ((int[]) Harness.get(GameCanvas.class, "records"))[0]);
		Harness.restart();
		assertTrue(GameCanvas.isStageCompleted(0, 0));
	}

	@Test
	public void winningTheLastStageBeforeAFinalOpensItAndWinningTheFinalOpensTheNextRegion() throws Exception {
		// With stages 0 and 1 won, the map opens on stage 2.
		Harness h = Harness.map(3);
		assertEquals(2, h.board("mapStage"));
		win(h, 0);
		// Winning stage 2 requests state 23, opens the final, makes the final stages blink and
		// moves the selection to stage 3. The rank stays 0.
		assertEquals(23, h.board("requestedState"));
		assertTrue(h.canvas.isFinalOpen(0));
		assertTrue((Boolean) Harness.get(BoardScreen.class, "blinkFinalStages"));
		assertEquals(3, h.board("mapStage"));
		assertEquals(0, h.canvas.getRank());
		win(h, 0);
		// Winning the final requests state 22, opens region 1 with its hint and raises the rank to
		// 1.
		assertEquals(22, h.board("requestedState"));
		assertFalse(h.canvas.isRegionClosed(1));
		assertEquals(1, h.board("mapRegion"));
		assertEquals(1, h.board("hintType"));
		assertEquals(1, h.canvas.getRank());
		h.closeHint();
		h.press(Harness.RIGHT_SOFT);
		h.await(7);
		h.choose(h.menu("garageMenuItems"), 101);
		h.await(17);
		// Item 43, which is greyed at rank 0 in GarageTest, can now be bought.
		h.press(Harness.DOWN, Harness.DOWN);
		assertEquals(43, GameCanvas.getSelectedId(h.menu("shipItems")));
		assertTrue((Boolean) Harness.get(h.screen(), "canConfirm"));
	}

	@Test
	public void theIntroPromptStartsTheTrainingRaceWhichLeadsToTheGarage() throws Exception {
		Harness h = Harness.start(0, false);
		h.awaitDialog(0);
		h.press(Harness.RIGHT_SOFT);
		h.awaitDialog(6);
		// When the intro has not been seen, dialog 6 opens in state 5 after the sound prompt.
		assertEquals(5, h.board("state"));
		h.press(Harness.LEFT_SOFT);
		awaitRace(h);
		// The left softkey starts a race in mode 0, region 4, stage 0, on track 0 with 2 laps, and
		// marks the intro as seen.
		assertRace(h, 0, 4, 0, 0, 2);
		assertEquals(0, h.canvas.getActiveShip());
		assertTrue(GameCanvas.hasSeenIntro());
		h.press(Harness.RIGHT_SOFT);
		h.await(7);
		// Leaving the race goes to the garage with hint 0 open.
		assertEquals(0, h.board("hintType"));
	}

	@Test
	public void aQuickRaceListsEveryShipAndRacesTheChosenShipsRegion() throws Exception {
		Harness h = Harness.start(0, true);
		h.toMainMenu();
		h.choose(h.menu("mainMenuItems"), 19);
		h.await(14);
		// The quick race lists 8 ships.
		assertEquals(8, GameCanvas.getItemCount(h.menu("shipItems")));
		h.choose(h.menu("shipItems"), 44);
		awaitRace(h);
		// Item 44 makes ship 4 active and races in mode 2, region 2, on track 2 with 2 laps; back
		// then returns to state 14.
		assertRace(h, 2, 2, 0, 2, 2);
		assertEquals(4, h.canvas.getActiveShip());
		h.press(Harness.RIGHT_SOFT);
		h.await(14);
	}
}
