/*
 * Plays the game's 26 sounds through one MediaPlayer per raw resource, held by a lazily created
 * singleton, with soundId indexing both soundIds and players. load must run first, because play,
 * stop, isPlaying and rewindAll index the players array it creates. pauseAll records the players
 * it pauses and resumeAll restarts them; a player that throws is recreated by reloadPlayer, which
 * also drops it from that list.
 */
package net.brironix.app.pinball;

import android.media.MediaPlayer;
import android.util.Log;

import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

import net.brironix.app.pinball.free.R;

public final class SoundManager {
	private static boolean muted;
	private static int[] soundIds = new int[] { R.raw.m_title,
			R.raw.sfx_select, R.raw.sfx_back, R.raw.sfx_start, R.raw.sfx_fall,
			R.raw.sfx_pull, R.raw.sfx_launch, R.raw.sfx_pin, R.raw.sfx_hit1,
			R.raw.sfx_hit2, R.raw.sfx_hit3, R.raw.sfx_hit4, R.raw.sfx_hit5,
			R.raw.sfx_hit6, R.raw.sfx_hit7, R.raw.sfx_hit8, R.raw.sfx_hit9,
			R.raw.sfx_hit10, R.raw.sfx_hit11, R.raw.sfx_hit12, R.raw.sfx_hit13,
			R.raw.sfx_hit14, R.raw.sfx_hit15, R.raw.sfx_1, R.raw.sfx_2,
			R.raw.sfx_3 };
	private static SoundManager instance = null;
	private MediaPlayer[] players;
	private MediaEventListener errorListener;
	private final float maxVolume = 2.0F;
	private Random random = new Random(System.currentTimeMillis());
	private int lastSound = -1;
	private Vector pausedPlayers = new Vector();
	/**
	 * Set by pauseAll and cleared by play and resumeAll, so a second pauseAll does not wipe the
	 * list of players the first one paused.
	 */
	private boolean paused = false;

	private SoundManager() {
	}

	public static SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager();
		}
		return instance;
	}

	/**
	 * Both branches of the condition read the same setting, so loop only affects looping. A
	 * playing sound is rewound first so it starts from the beginning.
	 */
	public final void play(int soundId, boolean loop) {
		paused = false;
		if (!muted && ((loop) ? ScoreStore.getInstance().getSettings()
				.isSoundOn() : ScoreStore.getInstance().getSettings()
				.isSoundOn()) && players[soundId] != null) {
			try {
				if (players[soundId].isPlaying()) {
					players[soundId].pause();
					players[soundId].seekTo(0);
				}
				players[soundId].setLooping(loop);
				players[soundId].start();
			} catch (Exception e) {
				// A player in an error state can throw from these calls; it is recreated and
				// started once more, without setLooping being applied to the new player.
				reloadPlayer(soundId);
				players[soundId].start();
			}
		}
	}

	public final boolean isPlaying(int soundId) {
		return players[soundId] != null && players[soundId].isPlaying();
	}

	public final void load() {
		// The check keeps the fixed 26 used here and in pauseAll and rewindAll in step with
		// soundIds.
		if (26 != soundIds.length) {
			throw new RuntimeException("Please check sounds number");
		}
		players = new MediaPlayer[26];
		for (int i = 0; i < players.length; i++) {
			players[i] = MediaPlayer.create(PinballActivity.instance,
					soundIds[i]);
			// MediaPlayer.create returns null on failure; that sound stays silent.
			if (players[i] != null) {
				players[i].setVolume(0.5F, 0.5F);
			}
		}

		// One listener is shared by all players; it is created after them because it is given the
		// array.
		errorListener = new MediaEventListener(players);
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null) {
				players[i].setOnErrorListener(errorListener);
			}
		}

		muted = false;
	}

	public final void stop(int soundId) {
		if (!muted && players[soundId] != null) {
			if (players[soundId].isPlaying()) {
				players[soundId].pause();
				players[soundId].seekTo(0);
			}
		}
	}

	/**
	 * Works only on sound 7, rewinding it without stopping; a failed seek recreates that player.
	 */
	public final void resetHitSound() {
		try {
			players[7].seekTo(0);
		} catch (Exception e) {
			Log.w("Media", "exception when seekTo, now reload: " + 7);
			reloadPlayer(7);
		}
	}

	final void reloadPlayer(int soundId) {
		try {
			// Drops the old player from pausedPlayers first, so resumeAll never starts a released
			// player.
			for (int i = 0; i < pausedPlayers.size(); i++) {
				if (players[soundId] == pausedPlayers.get(i)) {
					pausedPlayers.remove(i);
					break;
				}
			}
			// Failures while releasing are ignored so that a new player is still created below.
			players[soundId].release();
		} catch (Exception e) {
		}
		try {
			// If create returns null, the next call throws, the error is logged and the slot stays
			// null.
			players[soundId] = MediaPlayer.create(PinballActivity.instance,
					soundIds[soundId]);
			players[soundId].setOnErrorListener(errorListener);
			players[soundId].setVolume(0.5F, 0.5F);
		} catch (Exception e) {
			Log.e("Media", "", e);
		}
	}

	public final void resumeAll() {
		paused = false;
		if (!muted) {
			for (int i = 0; i < pausedPlayers.size(); i++) {
				try {
					((MediaPlayer) pausedPlayers.get(i)).start();
				} catch (Exception e) {
					// i is a position in pausedPlayers; the failed player's sound index is looked
					// up, and reloadPlayer takes it off the list, so the next one moves to i.
					int index = Arrays.asList(players).indexOf(pausedPlayers.get(i));
					boolean loop = players[index].isLooping();
					reloadPlayer(index);
					// play restarts the new player with the old looping flag and also clears
					// paused.
					play(index, loop);
					i--;
				}
			}
			pausedPlayers.removeAllElements();
		}
	}

	public final void clearPaused() {
		pausedPlayers.clear();
	}

	public final void pauseAll() {
		if (!paused) {
			paused = true;
			pausedPlayers.removeAllElements();
			if (!muted) {
				for (int i = 0; i < 26; i++) {
					if (players != null && players[i] != null
							&& players[i].isPlaying()) {
						players[i].pause();
						pausedPlayers.add(players[i]);
					}
				}
			}
		}
	}

	/**
	 * Stops and rewinds only sounds that are playing; unlike pauseAll, nothing is recorded for
	 * resumeAll.
	 */
	public final void rewindAll() {
		if ((!muted)) {
			for (int i = 0; i < 26; i++) {
				if (players[i] != null) {
					if (players[i].isPlaying()) {
						players[i].pause();
						players[i].seekTo(0);
					}
				}
			}
		}
	}
}
