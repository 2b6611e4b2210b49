/*
 * Wraps the platform five-band Equalizer for the inherited session. Band levels are kept in
 * bandLevels so they outlast a disable, and enableEffect reapplies them through setBandLevels.
 * Setters write the array first and forward to the equalizer only while one exists. Levels go to
 * Equalizer.setBandLevel, which takes millibels.
 */
package app.audio.effect;

import android.media.audiofx.Equalizer;
import android.util.Log;

import java.util.Arrays;

import common.AppLog;

public class GraphicEqualizer extends AudioEffect2 {

	public static final int[] BAND_FREQUENCIES = { 60, 230, 910, 3600, 14000 };

	/**
	 * Levels in millibels, indexed like BAND_FREQUENCIES; they default to 0, which is flat.
	 */
	private final int[] bandLevels = new int[BAND_FREQUENCIES.length];

	private Equalizer equalizer;

	@Override
	protected void disableEffect() {
		if (equalizer != null) {
			try {
				equalizer.setEnabled(false);
			} catch (Exception e) {
				AppLog.logError("AudioEffect", e);
			}
			try {
				equalizer.release();
			} catch (Exception e) {
				AppLog.logError("AudioEffect", e);
			}
			equalizer = null;
		}
	}

	@Override
	protected boolean isEngaged() {
		return equalizer != null;
	}

	@Override
	protected void enableEffect() {
		try {
			equalizer = new Equalizer(/* priority */1000, sessionId);
			equalizer.setEnabled(true);
			// Passing the field itself skips the copy and only pushes the stored levels to the new
			// equalizer.
			setBandLevels(bandLevels);
		} catch (Exception e) {
			AppLog.logError("AudioEffect", e);

			disableEffect();
		}
	}

	public int getBandFrequency(int index) {
		return BAND_FREQUENCIES[index % BAND_FREQUENCIES.length];
	}

	public int getBandCount() {
		return BAND_FREQUENCIES.length;
	}

	public int getBandLevel(int index) {
		// The index wraps modulo the band count, so index 5 reads band 0.
		return bandLevels[index % bandLevels.length];
	}

	public void setBandLevel(int index, int value) {
		if (index < 0 || index >= bandLevels.length)
			return;

		bandLevels[index] = value;

		if (equalizer != null) {
			try {
				// Both index and level are narrowed to short for the platform call.
				equalizer.setBandLevel((short) index, (short) value);
			} catch (Exception e) {
				AppLog.logError("AudioEffect", e);
			}
		}
	}

	public void setBandLevels(int[] values) {
		if (AppLog.debug)
			Log.e("AudioEffect", GraphicEqualizer.class.getSimpleName() + " setBandValues :" + Arrays.toString(values));

		if (values != bandLevels) {
			// Any array other than bandLevels must hold at least five entries.
			System.arraycopy(values, 0, bandLevels, 0, bandLevels.length);
		}

		if (equalizer != null) {
			try {
				for (short i = 0; i < 5; i++) {
					equalizer.setBandLevel(i, (short) getBandLevel(i));
				}
			} catch (Exception e) {
				AppLog.logError("AudioEffect", e);
			}
		}
	}
}
