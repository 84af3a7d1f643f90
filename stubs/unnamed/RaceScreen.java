/*
 * Stand-in for the race, which this program does not hold: it shows the race it was given
 * and goes back to the menu where that race was started on the right soft key, or finishes the
 * race in first place on the left one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class RaceScreen extends Screen {

	private int mode;
	private int time;

	RaceScreen(GameCanvas owner) {
		super(owner);
	}

	public void enterState(int next) {
		mode = next;
		GameCanvas.setHudEnabled(false);
		GameCanvas.setSoftkeys(4, 8);
	}

	public void onShow() {
	}

	public void onHide() {
	}

	public void onDispose() {
	}

	public void update(int delta) {
		time += delta;
	}

	public void paint(Graphics g) {
		GameCanvas game = this.canvas;
		int x = game.getCenterX();
		int y = 40;
		int lineHeight = GameCanvas.getLineHeight(3);
		TextBuffer text = GameCanvas.obtainBuffer();
		game.drawString(game.getRegionNameId(game.getRaceRegion()), 3, x, y, Graphics.TOP | Graphics.HCENTER);
		game.writeCount(game.getRaceStage() + 1, false, text);
		GameCanvas.drawBuffer(text, 3, x, y += lineHeight, Graphics.TOP | Graphics.HCENTER);
		text.setLength(0);
		text.append('#');
		game.writeCount(game.getRaceTrack(), true, text);
		GameCanvas.drawBuffer(text, 3, x, y += lineHeight, Graphics.TOP | Graphics.HCENTER);
		game.writeCount(game.getRaceLaps(), false, text);
		text.append(' ');
		GameCanvas.appendText(text, 33);
		GameCanvas.drawBuffer(text, 3, x, y += lineHeight, Graphics.TOP | Graphics.HCENTER);
		game.drawString(game.getShipNameId(game.getActiveShip()), 3, x, y += lineHeight, Graphics.TOP | Graphics.HCENTER);
		GameCanvas.releaseBuffer(text);
		game.drawSoftkeys(g);
	}

	/**
	 * Back returns to the menu: the garage after the training race, the map after a map race and
	 * the quick race list after a quick race. Finishing a map race wins its stage, with the time
	 * run (or the stage's score or count) as the result, and returns to the map through the entry
	 * that shows a final (23) or a region (22) that the win opened.
	 */
	public void onKeyPressed(int keys, int softKeys) {
		GameCanvas game = this.canvas;
		int next = mode == 0 ? 25 : mode == 3 ? 21 : 14;
		if (Screen.isKeyHit(keys, softKeys, 0, 8) && mode == 3) {
			int region = game.getRaceRegion();
			int stage = game.getRaceStage();
			boolean finalOpen = game.isFinalOpen(region);
			boolean nextClosed = region + 1 < game.getRegionCount() && game.isRegionClosed(region + 1);
			byte type = game.getStageType(region, stage);
			game.completeStage(type == 4 || type == 5 ? game.getStageValue(region, stage) : time);
			if (!finalOpen && game.isFinalOpen(region)) {
				next = 23;
			} else if (nextClosed && !game.isRegionClosed(region + 1)) {
				next = 22;
			}
		}
		if (Screen.isKeyHit(keys, softKeys, 0, 12)) {
			BoardScreen board = new BoardScreen(game);
			game.setScreen(board);
			board.enterState(next);
		}
	}
}
