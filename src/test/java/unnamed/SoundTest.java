/*
 * Tests that the game's music starts, stops and starts again as the player moves between the sound
 * prompt, the main menu, the quick race list and the options. Each test starts the harness, waits
 * for the first dialog and then swaps in a proxy player. It then presses keys and checks how often
 * the proxy was started and whether it is playing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {

	/**
	 * Puts a player in place of the music's that counts its starts ([0]) and tells whether it plays
	 * ([1]).
	 */
	private static int[] music(Harness h) throws Exception {
		final int[] music = new int[2];
		Player player = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] { Player.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("start")) {
							music[0]++;
							music[1] = 1;
						} else if (method.getName().equals("stop")) {
							music[1] = 0;
						}
						// Methods returning long get 0 because a null result cannot be unboxed to
						// a primitive.
						return method.getName().equals("getState") ? (Object) Integer.valueOf(Player.PREFETCHED)
								: method.getReturnType() == long.class ? (Object) Long.valueOf(0) : null;
					}
				});
		((Player[]) Harness.get(h.canvas.getSoundManager(), "players"))[0] = player;
		return music;
	}

	@Test
	public void theMusicPlaysFromTheSoundPromptsYesIntoTheMainMenuAndAgainAfterTheQuickRaceList() throws Exception {
		Harness h = Harness.start(0, true);
		h.awaitDialog(0);
		int[] music = music(h);
		h.press(Harness.LEFT_SOFT);
		assertEquals(1, music[1]);
		h.await(6);
		assertEquals(1, music[0]);
		h.choose(h.menu("mainMenuItems"), 19);
		h.await(14);
		// Entering the quick race list stops the music, and going back with the right soft key
		// starts it a second time.
		assertEquals(0, music[1]);
		h.press(Harness.RIGHT_SOFT);
		h.await(6);
		assertEquals(2, music[0]);
		assertEquals(1, music[1]);
	}

	@Test
	public void withMusicOffTheYesLeavesItOffUntilTheOptionsSwitchItOn() throws Exception {
		Harness h = Harness.start(0, true);
		// Turning music off before the prompt means answering yes leaves the start count at 0.
		GameCanvas.setMusicEnabled(false);
		h.awaitDialog(0);
		int[] music = music(h);
		h.press(Harness.LEFT_SOFT);
		h.await(6);
		assertEquals(0, music[0]);
		h.choose(h.menu("mainMenuItems"), 22);
		h.await(8);
		h.choose(h.menu("optionsMenuItems"), 61);
		assertEquals(1, music[1]);
		h.press(Harness.UP, Harness.FIRE);
		assertEquals(0, music[1]);
		h.press(Harness.FIRE);
		assertEquals(1, music[1]);
		h.press(Harness.RIGHT_SOFT);
		h.await(6);
		assertEquals(2, music[0]);
	}
}
