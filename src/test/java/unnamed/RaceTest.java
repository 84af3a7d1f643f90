package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RaceTest {

	private static RaceScreen awaitRace(Harness h) throws Exception {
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
		Harness h = Harness.start(0, true);
		h.toMainMenu();
		h.toGarage();
		h.choose(h.menu("drawLevelBox"), 29);
		h.await(21);
		h.press(Harness.RIGHT, Harness.FIRE);
		awaitRace(h);
		assertRace(h, 3, 0, 1, 1, 0);
		assertTrue(h.canvas.isRegionVisited(0));
		h.press(Harness.RIGHT_SOFT);
		h.await(21);
	}

	@Test
	public void theIntroPromptStartsTheTrainingRaceWhichLeadsToTheGarage() throws Exception {
		Harness h = Harness.start(0, false);
		h.awaitDialog(0);
		h.press(Harness.RIGHT_SOFT);
		h.awaitDialog(6);
		assertEquals(5, h.board("state"));
		h.press(Harness.LEFT_SOFT);
		awaitRace(h);
		assertRace(h, 0, 4, 0, 0, 2);
		assertEquals(0, h.canvas.getActiveShip());
		assertTrue(GameCanvas.hasSeenIntro());
		h.press(Harness.RIGHT_SOFT);
		h.await(7);
		assertEquals(0, h.board("hintType"));
	}

	@Test
	public void aQuickRaceListsEveryShipAndRacesTheChosenShipsRegion() throws Exception {
		Harness h = Harness.start(0, true);
		h.toMainMenu();
		h.choose(h.menu("mainMenuItems"), 19);
		h.await(14);
		assertEquals(8, GameCanvas.getItemCount(h.menu("shipItems")));
		h.choose(h.menu("shipItems"), 44);
		awaitRace(h);
		assertRace(h, 2, 2, 0, 2, 2);
		assertEquals(4, h.canvas.getActiveShip());
		h.press(Harness.RIGHT_SOFT);
		h.await(14);
	}
}
