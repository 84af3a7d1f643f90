/*
 * Stand-in for the race, which the first commit does not hold: it shows the race it was given
 * and, on a soft key, goes back to the menu where that race was started.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class RaceScreen extends Screen {

	private int mode;

	RaceScreen(GameCanvas owner) {
		super(owner);
	}

	public void enterState(int next) {
		mode = next;
		GameCanvas.setHudEnabled(false);
		GameCanvas.setSoftkeys(4, 0);
	}

	public void onShow() {
	}

	public void onHide() {
	}

	public void onDispose() {
	}

	public void update(int delta) {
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
	 * the quick race list after a quick race.
	 */
	public void onPointerEvent(int keys, int softKeys) {
		if (Screen.isKeyHit(keys, softKeys, 0, 4)) {
			GameCanvas game = this.canvas;
			BoardScreen board = new BoardScreen(game);
			game.setScreen(board);
			board.enterState(mode == 0 ? 25 : mode == 3 ? 21 : 14);
		}
	}
}
