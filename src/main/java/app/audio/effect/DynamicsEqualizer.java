/*
 * Drives one Android DynamicsProcessing instance on the inherited audio session. A ten-band pre-EQ
 * acts as a graphic equalizer. When built with usePostEq, a ten-band post-EQ and the input gain
 * stand in for bass boost, virtualizer and loudness. Setters always store their values in the
 * arrays and fields first, and push changed bands to the processor only when one exists.
 * enableEffect rebuilds the whole configuration from those stored values, so settings made while
 * no processor exists apply on the next enable.
 */
package app.audio.effect;

import android.media.audiofx.DynamicsProcessing;
import android.util.Log;

import java.util.Arrays;

import common.AppLog;

public class DynamicsEqualizer extends AudioEffect2 {

	/**
	 * Cutoff frequencies in Hz shared by both EQ stages; its length fixes the band count of the
	 * config and the size of both level arrays.
	 */
	public static final int[] BAND_FREQUENCIES = { 31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000 };

	private final boolean usePostEq;
	/**
	 * Pre-EQ levels in hundredths of a dB, divided by 100 before reaching setGain; for example 600
	 * becomes 6 dB.
	 */
	private final int[] preBandLevels = new int[BAND_FREQUENCIES.length];
	/**
	 * Only indices 4 and 8 are ever written, by setBassBoostValue and setVirtualizerValue; the
	 * other post-EQ bands stay at 0 dB.
	 */
	private final int[] postBandLevels = new int[BAND_FREQUENCIES.length];

	private boolean equalizerEnabled;
	private boolean bassBoostEnabled;
	private boolean virtualizerEnabled;
	private boolean loudnessEnabled;

	/**
	 * Input gain in dB, already scaled by setInputGain; it reaches the processor only while
	 * loudness is enabled.
	 */
	private float inputGain;

	private DynamicsProcessing processor;
	private DynamicsProcessing.Eq preEq, postEq;

	{
		// Every instance starts with the inherited enabled flag set, so the feature flags below
		// decide shouldRun.
		enabled = true;
	}

	public DynamicsEqualizer(boolean usePostEq) {
		this.usePostEq = usePostEq;
	}

	@Override
	protected void disableEffect() {
		try {
			processor.setEnabled(false);
		} catch (Exception e) {
			AppLog.logError("AudioEffect", e);
		}

		try {
			processor.release();
		} catch (Exception e) {
			AppLog.logError("AudioEffect", e);
		}
		processor = null;
	}

	@Override
	protected boolean shouldRun() {
		if (!super.shouldRun())
			return false;

		// Without a post EQ the other three flags can never become true, because their setters
		// return early, so only the equalizer flag counts.
		if (!usePostEq)
			return equalizerEnabled;

		// band 4 of the post EQ carries the bass boost, band 8 the virtualizer
		return equalizerEnabled //
				|| bassBoostEnabled && postBandLevels[4] > 0 //
				|| virtualizerEnabled && postBandLevels[8] > 0 //
				|| loudnessEnabled && inputGain > 0;
	}

	@Override
	protected boolean isEngaged() {
		// A processor exists only between a successful enableEffect and the next disableEffect,
		// which sets it to null.
		return processor != null;
	}

	@Override
	protected void enableEffect() {
		try {
			int bandCount = BAND_FREQUENCIES.length;

			// Uses the frequency-resolution variant on one channel, with the pre-EQ, multiband
			// compressor and post-EQ stages in use at bandCount bands each, and the limiter in
			// use.
			var builder = new DynamicsProcessing.Config.Builder(DynamicsProcessing.VARIANT_FAVOR_FREQUENCY_RESOLUTION, 1/* channelCount */, true, bandCount, true, bandCount, true, bandCount, true);
			if (usePostEq) {
				postEq = new DynamicsProcessing.Eq(true/* inUse */, true/* enabled */, bandCount);
				postEq.setEnabled(true);
				for (int i = 0; i < bandCount; i++) {
					var band = postEq.getBand(i);
					if (band != null) {
						band.setEnabled(true);
						band.setCutoffFrequency(getBandFrequency(i));
						// A stored boost stays silent while its feature is off: with bass boost
						// off and postBandLevels[4] at 750, band 4 gets 0 dB, and enabling it
						// later restores 7.5 dB.
						if (i == 4 && !bassBoostEnabled || i == 8 && !virtualizerEnabled) {
							band.setGain(0);
						} else {
							band.setGain((postBandLevels[i]) / 100F);

						}
					}
				}
				builder.setPostEqAllChannelsTo(postEq);
				if (loudnessEnabled) {
					builder.setInputGainAllChannelsTo(inputGain);
				} else {
					// Loudness off means 0 dB input gain, so the stored inputGain is kept but not
					// applied.
					builder.setInputGainAllChannelsTo(0);
				}
			}
			preEq = new DynamicsProcessing.Eq(true/* inUse */, true/* enabled */, bandCount);
			preEq.setEnabled(true);
			for (int i = 0; i < bandCount; i++) {
				var band = preEq.getBand(i);
				if (band != null) {
					band.setEnabled(true);
					band.setCutoffFrequency(getBandFrequency(i));
					// The pre-EQ is built even when the equalizer is off, with every band flat, so
					// a later enable only has to change gains.
					if (equalizerEnabled) {
						band.setGain((preBandLevels[i]) / 100F);
					} else {
						band.setGain(0);
					}
				}
			}
			builder.setPreEqAllChannelsTo(preEq);

			processor = new DynamicsProcessing(/* priority */1000, sessionId, builder.build());
			processor.setEnabled(true);
		} catch (Exception e) {
			AppLog.logError("AudioEffect", e);

			// Any failure while building releases what was created and clears the processor, so
			// isEngaged reports false.
			disableEffect();
		}
	}

	public int getBandFrequency(int index) {
		// The index wraps modulo the band count, so index 10 gives 31 Hz.
		return BAND_FREQUENCIES[index % BAND_FREQUENCIES.length];
	}

	public int getBandCount() {
		return BAND_FREQUENCIES.length;
	}

	public void setBandLevel(int index, int value) {
		// Out-of-range indices are ignored and nothing is stored.
		if (index < 0 || index >= preBandLevels.length)
			return;

		preBandLevels[index] = value;

		// While the equalizer is off, the level is only stored; setEqualizerEnabled(true) or the
		// next enableEffect applies it.
		if (equalizerEnabled) {
			try {
				var band = preEq.getBand(index);
				if (band != null) {
					band.setGain(value / 100F);
					processor.setPreEqBandAllChannelsTo(index, band);
				}
			} catch (Exception e) {
				AppLog.logError("AudioEffect", e);
			}
		}
	}

	public void setBandLevels(int[] values) {
		if (AppLog.debug)
			Log.e("AudioEffect", DynamicsEqualizer.class.getSimpleName() + " setBandValues 1:" + Arrays.toString(values));

		// Passing preBandLevels itself skips the copy; any other array must hold at least ten
		// entries.
		if (values != preBandLevels) {
			System.arraycopy(values, 0, preBandLevels, 0, preBandLevels.length);
		}

		try {
			if (processor != null && preEq != null && equalizerEnabled) {
				for (int i = 0; i < preBandLevels.length; i++) {
					var band = preEq.getBand(i);
					if (band != null) {
						band.setGain(preBandLevels[i] / 100F);
					}
				}
				// All gains are set on the local Eq first, then pushed in a single call.
				processor.setPreEqAllChannelsTo(preEq);
			}
		} catch (Exception e) {
			AppLog.logError("AudioEffect", e);
		}

	}

	public void setBassBoostEnabled(boolean enable) {
		if (AppLog.debug)
			Log.e("AudioEffect", DynamicsEqualizer.class.getSimpleName() + " setBassBoostEnabled 1:" + enable);

		// Returns early without a post EQ or when the state is unchanged, so repeated calls don't
		// touch the processor.
		if (usePostEq && bassBoostEnabled != enable) {
			bassBoostEnabled = enable;

			if (processor != null && postEq != null) {
				try {
					var band = postEq.getBand(4);
					if (band != null) {
						band.setGain(enable ? postBandLevels[4] / 100F : 0F);
						processor.setPostEqBandAllChannelsTo(4, band);
					}
				} catch (Exception e) {
					AppLog.logError("AudioEffect", e);
				}
			}

			updateState();
		}
	}

	public void setBassBoostValue(float value) {
		if (AppLog.debug)
			Log.e("AudioEffect", DynamicsEqualizer.class.getSimpleName() + " setBassBoostValue 1:" + value);

		// The value is scaled to hundredths of a dB: 0.5 gives 750, which is 7.5 dB on band 4. It
		// is stored even while bass boost is off.
		int postLevel = (int) (value * 1500);
		postBandLevels[4] = postLevel;

		if (processor != null && postEq != null && usePostEq && bassBoostEnabled) {

			if (AppLog.debug)
				Log.e("AudioEffect", DynamicsEqualizer.class.getSimpleName() + " setBassBoostValue 2:" + value);

			try {
				var band = postEq.getBand(4);
				band.setGain(postLevel / 100F);
				processor.setPostEqBandAllChannelsTo(4, band);
			} catch (Exception e) {
				AppLog.logError("AudioEffect", e);
			}
		}

		updateState();
	}

	public void setEqualizerEnabled(boolean enable) {
		if (AppLog.debug)
			Log.e("AudioEffect", DynamicsEqualizer.class.getSimpleName() + " setEqualizerEnabled 1:" + enable);

		if (equalizerEnabled != enable) {
			equalizerEnabled = enable;

			try {
				if (processor != null && preEq != null) {
					for (int i = 0; i < preBandLevels.length; i++) {
						var band = preEq.getBand(i);
						if (band != null) {
							band.setGain(enable ? preBandLevels[i] / 100F : 0F);
						}
					}
					processor.setPreEqAllChannelsTo(preEq);
				}
			} catch (Exception e) {
				AppLog.logError("AudioEffect", e);
			}

			updateState();
		}
	}

	public void setInputGain(float value) {
		if (AppLog.debug)
			Log.e("AudioEffect", DynamicsEqualizer.class.getSimpleName() + " setInputGain 1:" + value);

		// The value is scaled to dB: 1.0 gives 15 dB of input gain. It is stored even when not
		// applied.
		inputGain = value * 15;

		if (processor != null && usePostEq && loudnessEnabled) {
			try {
				if (AppLog.debug)
					Log.e("AudioEffect", "setInputGain 2:" + value);

				processor.setInputGainAllChannelsTo(inputGain);
			} catch (Exception e) {
				AppLog.logError("AudioEffect", e);
			}
		}

		updateState();
	}

	public void setLoudnessEnhancerEnabled(boolean enable) {
		if (AppLog.debug)
			Log.e("AudioEffect", DynamicsEqualizer.class.getSimpleName() + " setLoudnessEnhancerEnabled 1:" + enable);

		if (usePostEq && loudnessEnabled != enable) {
			loudnessEnabled = enable;

			if (processor != null) {
				try {
					// Turning loudness off sets the gain to 0 dB but keeps inputGain, so turning
					// it back on restores the same level.
					processor.setInputGainAllChannelsTo(enable ? inputGain : 0);
				} catch (Exception e) {
					AppLog.logError("AudioEffect", e);
				}
			}

			updateState();
		}
	}

	public void setVirtualizerEnabled(boolean enable) {
		if (AppLog.debug)
			Log.e("AudioEffect", DynamicsEqualizer.class.getSimpleName() + " setVirtualizerEnabled 1:" + enable);

		if (usePostEq && virtualizerEnabled != enable) {
			virtualizerEnabled = enable;

			if (processor != null && postEq != null) {
				try {
					var band = postEq.getBand(8);
					if (band != null) {
						band.setGain(enable ? postBandLevels[8] / 100F : 0F);
						processor.setPostEqBandAllChannelsTo(8, band);
					}
				} catch (Exception e) {
					AppLog.logError("AudioEffect", e);
				}
			}

			updateState();
		}
	}

	public void setVirtualizerValue(float value) {
		if (AppLog.debug)
			Log.e("AudioEffect", DynamicsEqualizer.class.getSimpleName() + " setVirtualizerValue 1:" + value);

		// Uses the same 1500 scale as bass boost, applied to band 8 at 8000 Hz: 0.2 gives 300,
		// which is 3 dB.
		int postLevel = (int) (value * 1500);
		postBandLevels[8] = postLevel;

		if (processor != null && postEq != null && usePostEq && virtualizerEnabled) {

			if (AppLog.debug)
				Log.e("AudioEffect", DynamicsEqualizer.class.getSimpleName() + " setVirtualizerValue 2:" + value);

			try {
				var band = postEq.getBand(8);
				band.setGain(postLevel / 100F);
				processor.setPostEqBandAllChannelsTo(8, band);
			} catch (Exception e) {
				AppLog.logError("AudioEffect", e);
			}
		}

		updateState();
	}
}
