/*
 * Keeps sound and vibration switches in memory, both on at construction, and writes both to the
 * score store's SharedPreferences under soundOn and vibrationOn on every set; nothing here reads
 * them back, so construction does not restore saved values.
 */
package net.brironix.app.pinball;

import android.content.SharedPreferences;

public final class SettingsStore {
	boolean soundOn;
	boolean vibrationOn;
	private ScoreStore store;

	SettingsStore(ScoreStore store) {
		this.store = store;
		soundOn = true;
		vibrationOn = true;
	}

	public final void save() {
		SharedPreferences.Editor editor = store.prefs.edit();
		editor.putBoolean("soundOn", soundOn);
		editor.putBoolean("vibrationOn", vibrationOn);
		editor.commit();
	}

	public final void setSoundOn(boolean on) {
		soundOn = on;
		save();
	}

	public final void setVibrationOn(boolean on) {
		vibrationOn = on;
		save();
	}

	public final boolean isSoundOn() {
		return this.soundOn;
	}

	public final boolean isVibrationOn() {
		return this.vibrationOn;
	}
}
