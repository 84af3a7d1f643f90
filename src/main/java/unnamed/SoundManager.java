package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Sounds by id from `/sound<id>.wav` (blank placeholders). A sound that the device cannot play is
 * left out, and playing it does nothing.
 */
final class SoundManager {

	private final GameCanvas owner;
	private final Player[] players = new Player[8];
	private boolean enabled = true;

	SoundManager(GameCanvas owner) {
		this.owner = owner;
	}

	void load(int id) {
		if (players[id] == null) {
			try {
				Player player = Manager.createPlayer(getClass().getResourceAsStream("/sound" + id + ".wav"), "audio/x-wav");
				player.prefetch();
				players[id] = player;
			} catch (Exception ex) {
			}
		}
	}

	void unload(int id) {
		if (players[id] != null) {
			players[id].close();
			players[id] = null;
		}
	}

	void play(int id) {
		loop(id, 1);
	}

	/**
	 * Plays sound `id` from its start `count` times, or endlessly for -1, when sound is on.
	 */
	void loop(int id, int count) {
		if (enabled && players[id] != null) {
			try {
				// A player that closed itself when it stopped, as the emulator's do, is made anew
				if (players[id].getState() == Player.CLOSED) {
					unload(id);
					load(id);
				}
				Player player = players[id];
				player.stop();
				player.setMediaTime(0);
				player.setLoopCount(count);
				player.start();
			} catch (Exception ex) {
			}
		}
	}

	void setVolume(int id, int level) {
		if (players[id] != null) {
			VolumeControl volume = (VolumeControl) players[id].getControl("VolumeControl");
			if (volume != null) {
				volume.setLevel(level);
			}
		}
	}

	void stop(int id) {
		if (players[id] != null) {
			try {
				players[id].stop();
			} catch (Exception ex) {
			}
		}
	}

	void stopAll() {
		for (int id = 0; id < players.length; id++) {
			stop(id);
		}
	}

	/**
	 * Turns sound on or off, and with it the music, and saves the settings.
	 */
	void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!enabled) {
			stopAll();
		}
		owner.restartMusic(400);
		owner.saveSettings();
	}

	boolean isEnabled() {
		return enabled;
	}
}
