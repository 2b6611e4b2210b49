/*
 * Drives playback volume from a Handler loop that reposts itself every 100 ms. It combines a fade
 * over the start and end of the track (fadeEnabled) with one-second ramps for starting and
 * stopping (gaplessEnabled). setTiming or startFadeIn must supply the track position and length,
 * because each tick estimates the current position from clock time elapsed since that call. The
 * lock guards the shared timing and state fields, and every FadeCallback call is made outside it.
 */
package music.controller;

import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.AccelerateInterpolator;

import app.util.MusicPreferences;

import common.InterpolationUtil;

public class FadeController {
	

	
	
	/**
	 * onVolumeChanged gets 1 when no fade applies and 0 when a fade-out ramp has finished, and
	 * onStop follows that final 0.
	 */
	public interface FadeCallback {
		void onStop();
		void onStart();
		void onVolumeChanged(float volume);
	}
	private final FadeCallback callback;

	private final Object lock = new Object();
	private static final int FADE_START = 0;
	private static final int FADE_IN = 1;
	private static final int FADE_OUT = 2;

	private  final Handler handler;
	/**
	 * FADE_START means no ramp is running; FADE_IN and FADE_OUT last 1000 ms from
	 * fadeStartElapsed, after which the loop sets the state back to FADE_START.
	 */
	private int fadeState;
	private long startPosition;
	private long duration;
	private long startElapsed;
	private long fadeStartElapsed;
	/**
	 * Last reported volume in thousandths; startFadeIn resets it to -1 so its first tick reports a
	 * value.
	 */
	private int lastVolume = (int) (-1);

	private boolean gaplessEnabled;
	private boolean fadeEnabled;
	private int fadeDuration;
	/**
	 * Only records that a negative duration was given; in that case fadeDuration is stored as 0.
	 */
	private boolean fadeDisabled;


	private final Runnable fadeRunnable = new Runnable() {

		private final AccelerateInterpolator interpolator = new AccelerateInterpolator();

		@Override
		public void run() {
			final boolean bChanged;
			float volume = 1f;
			boolean finished = false;
			synchronized (lock) {
				// With the track fade off and no ramp running, the loop ends here without
				// reposting and stays idle until another call posts it.
				if (!fadeEnabled && fadeState == FADE_START) {
					bChanged = false;
				} else {
					// Reposting before computing keeps the 100 ms cadence even on ticks that
					// change nothing.
					handler.postDelayed(this, 100);

					// Position is estimated, not queried: setTiming(5000, ...) followed by 300 ms
					// of clock time gives pos 5300.
					final long pos = startPosition + (SystemClock.elapsedRealtime() - startElapsed);
					if (fadeEnabled) {
						// The window is capped at half the track so the opening and closing fades
						// never overlap: fadeDuration 3000 on a 4000 ms track gives 2000 ms
						// windows.
						final long fadeDuration = Math.min(FadeController.this.fadeDuration, duration / 2);
						if (pos >= 0 && pos < fadeDuration) {
							// In the opening window the value comes from the position and is
							// shaped by AccelerateInterpolator; in the closing window it comes
							// from the remaining time (duration - pos) with no shaping.
							volume = InterpolationUtil.progress(0f, fadeDuration, pos);
							volume = interpolator.getInterpolation(volume);
						} else if ((duration - pos) >= 0 && (duration - pos) < fadeDuration) {
							volume = InterpolationUtil.progress(0, fadeDuration, (duration - pos));
						}
					}
					final long gaplessTime = 1000;
					// The ramp multiplies the track-fade value instead of replacing it, so both
					// can apply in the same tick.
					if (fadeState == FADE_IN) {
						long fadeTime = SystemClock.elapsedRealtime() - fadeStartElapsed;
						if (fadeTime >= 0 && fadeTime <= gaplessTime) {
							volume *= InterpolationUtil.progress(0, gaplessTime, fadeTime);
						} else {
							fadeState = FADE_START;
						}
					} else if (fadeState == FADE_OUT) {
						long fadeTime = SystemClock.elapsedRealtime() - fadeStartElapsed;
						if (fadeTime >= 0 && fadeTime <= gaplessTime) {
							volume *= (1 - InterpolationUtil.progress(0, gaplessTime, fadeTime));
						} else {
							fadeState = FADE_START;
							volume = 0f;
							finished = true;
						}
					}

					// Volume is compared at thousandth precision: 0.4996 and 0.5004 both round to
					// 500, so onVolumeChanged fires only when the rounded value moves.
					int volumeInt = Math.round(1000 * volume);
					if (lastVolume != volumeInt) {
						lastVolume = volumeInt;
						bChanged = true;
					} else {
						bChanged = false;
					}
				}
			}
			// need to update volume have to call out side sync{}
			if (bChanged) {
				callback.onVolumeChanged(volume);
			}
			if (finished) {
				callback.onStop();
			}
		}
	};

	/**
	 * gaplessEnabled follows isVolumeFade, fadeEnabled is the inverse of the "gapless_playback"
	 * flag, and a negative "fade_duration" becomes 0 with fadeDisabled set.
	 */
	public FadeController(Handler handler, FadeCallback callback) {
		this.handler = handler;
		this.callback = callback;

		final MusicPreferences prefs = MusicPreferences.getInstance();
		gaplessEnabled = prefs.isVolumeFade();
		fadeEnabled = !prefs.getBoolean("gapless_playback", true);
		int duration = prefs.getInt("fade_duration", 3000);
		if (duration >= 0) {
			fadeDuration = duration;
			fadeDisabled = false;
		} else {
			fadeDuration = 0;
			fadeDisabled = true;
		}
	}

	/**
	 * Removing the pending tick stops the loop at once with no ramp, and onStop is reported
	 * directly.
	 */
	public void cancel() {
		handler.removeCallbacks(fadeRunnable);
		callback.onStop();
	}


	public boolean isFadeDisabled() {
		return fadeDisabled;
	}

	// current position and duration
	public void setTiming(final int pos, final int duration) {
		// Resetting startElapsed together with startPosition makes the loop's position estimate
		// start again from pos.
		synchronized (lock) {
			startPosition = pos;
			this.duration = duration;
			startElapsed = SystemClock.elapsedRealtime();
		}
	}

	/**
	 * Without gaplessEnabled there is no ramp and onStop is called at once; otherwise the loop
	 * restarts in FADE_OUT and onStop arrives about 1000 ms later.
	 */
	public void startFadeOut() {
		handler.removeCallbacks(fadeRunnable);
		if (gaplessEnabled) {
			synchronized (lock) {
				fadeState = FADE_OUT;
				fadeStartElapsed = SystemClock.elapsedRealtime();
			}
			handler.post(fadeRunnable);
		} else {
			callback.onStop();
		}
	}


	/**
	 * FADE_IN is set only when gaplessEnabled, but timing and lastVolume are always reset, and
	 * onStart is reported last on every path.
	 */
	public void startFadeIn(final int startPos, final int duration) {
		synchronized (lock) {
			if (gaplessEnabled) {
				fadeState = FADE_IN;
			}
			fadeStartElapsed = SystemClock.elapsedRealtime();
			lastVolume = -1;
			startPosition = startPos;
			this.duration = duration;
			startElapsed = SystemClock.elapsedRealtime();
		}
		if (gaplessEnabled || fadeEnabled) {
			handler.removeCallbacks(fadeRunnable);
			handler.post(fadeRunnable);
		} else {
			// A finished fade-out left the volume at 0; with no ramp to raise it, it is restored.
			callback.onVolumeChanged(1.0f);
		}
		callback.onStart();
	}


	/**
	 * A positive value turns the track fade on; 0 turns it off but leaves fadeDisabled false; a
	 * negative value turns it off and sets fadeDisabled. When the fade is off the volume is reset
	 * to 1, and when it is on the loop restarts only if mIsPlaying.
	 */
	public void setFadeDuration(final int fadeDuration, final boolean mIsPlaying) {
		synchronized (lock) {
			if (fadeDuration >= 0) {
				this.fadeDuration = fadeDuration;
				fadeDisabled = false;
			} else {
				this.fadeDuration = 0;
				fadeDisabled = true;
			}
			fadeEnabled = fadeDuration > 0;
		}
		handler.removeCallbacks(fadeRunnable);
		if (fadeEnabled) {
			if (mIsPlaying) {

				handler.post(fadeRunnable);
			}
		} else {
			callback.onVolumeChanged(1.0f );
		}
	}


	/**
	 * Gapless playback and the track fade exclude each other: enabling gapless turns fadeEnabled
	 * off and resets the volume to 1.
	 */
	public void setGaplessPlayback(final boolean enabled, final boolean mIsPlaying) {
		synchronized (lock) {
			fadeEnabled = !enabled;
		}
		handler.removeCallbacks(fadeRunnable);
		if (fadeEnabled) {
			if (mIsPlaying) {
				handler.post(fadeRunnable);
			}
		} else {
			callback.onVolumeChanged(1.0f );
		}
	}
	/**
	 * Only affects ramps started later; a ramp already running keeps its fadeState.
	 */
	public void setVolumeFade(boolean enabled) {
		this.gaplessEnabled =enabled;
	}
}
