package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: it creates the canvas and the menu screen, which starts with the language popup
 * when no language is stored yet and with the opening otherwise.
 */
public final class Program extends MIDlet {

	private GameCanvas canvas;

	protected void startApp() {
		if (canvas == null) {
			canvas = new GameCanvas(this);
			BoardScreen screen = new BoardScreen(canvas);
			canvas.setScreen(screen);
			screen.enterState(GameCanvas.getLanguage() == -1 ? 0 : -1);
		}
		Display.getDisplay(this).setCurrent(canvas);
		canvas.start();
	}

	protected void pauseApp() {
		canvas.stop();
	}

	protected void destroyApp(boolean unconditional) {
		canvas.stop();
		canvas.getSoundManager().stopAll();
	}
}
