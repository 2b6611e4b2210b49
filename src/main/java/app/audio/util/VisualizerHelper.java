/*
 * Drives an Android Visualizer that captures FFT data from one audio session and passes it to
 * registered listeners, all through static state. Capture runs only while active, ready and with a
 * session id other than -1; setActive, setReady and setSessionId each recompute that through
 * refreshState, which queues an open or release and tells listeners the new state. Opening and
 * releasing run on the AppUtils executor and hold lock, so they never overlap.
 */
package app.audio.util;

import android.media.audiofx.Visualizer;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import common.AppLog;
import app.util.AppUtils;

public class VisualizerHelper {
	private static boolean active;
	private static boolean ready;
	private static boolean captureAllowed;
	private static int sessionId = -1;
	private static Visualizer visualizer;
	private static final FftData dataBuffer = new FftData();
	private static final Object lock = new Object();
	private static final List<VisualizerHelper.VisualizerListener> listeners = new ArrayList<>();
	/**
	 * Registered for FFT only, so the waveform callback stays empty; frames arriving while
	 * inactive or not ready are dropped.
	 */
	private static final Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {
		@Override
		public void onFftDataCapture(Visualizer visualizer, byte[] data, int micFs) {
			if (active && ready) {
				if (!captureAllowed) {
					// When capture is not allowed the bytes are zeroed in place, so listeners
					// still get one frame per capture, built from zeros.
					Arrays.fill(data, (byte) 0);
				}
				dataBuffer.update(data);
				dispatchFft(dataBuffer);
			}
		}

		@Override
		public void onWaveFormDataCapture(Visualizer visualizer, byte[] data, int micFs) {
		}
	};

	public static void addListener(VisualizerHelper.VisualizerListener l) {
		// Duplicates are ignored, so a listener is called once per event.
		if (!listeners.contains(l)) listeners.add(l);
	}

	public static void refreshState() {
		boolean v = isRunning();
		if (v) openVisualizer();
		else releaseVisualizer();
		notifyStateChanged(v);
	}

	private static void dispatchFft(final FftData data) {
		for (VisualizerHelper.VisualizerListener l : listeners)
			if (l != null) l.onFftData(data.getFft(), null);
	}

	private static void notifyStateChanged(boolean v) {
		for (VisualizerHelper.VisualizerListener l : listeners)
			if (l != null) l.onStateChanged(v);
	}

	public static void openVisualizer() {
		if (AppLog.DEBUG) Log.e("BVisualizer", "open");
		AppUtils.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					try {
						// A repeat open keeps the existing visualizer, so moving to another
						// session needs a release first, as setSessionId does.
						if (visualizer == null) {
							if (AppLog.DEBUG) Log.e("BVisualizer", "open 111 : " + sessionId);
							visualizer = new Visualizer(sessionId);
							// Uses the largest capture size the device allows and three quarters
							// of the maximum capture rate.
							visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
							visualizer.setDataCaptureListener(captureListener, Visualizer.getMaxCaptureRate() * 3 / 4, false,
									true);
							visualizer.setScalingMode(Visualizer.SCALING_MODE_NORMALIZED);
							visualizer.setEnabled(true);
						}
					} catch (Exception e) {
						// A failed setup is disabled and released, and the field is nulled so the
						// next open starts over.
						if (AppLog.DEBUG) AppLog.error("BVisualizer", e.getMessage());
						try {
							if (visualizer != null) visualizer.setEnabled(false);
						} catch (Exception e1) {
							AppLog.logException("BVisualizer", e1);
						}
						try {
							if (visualizer != null) visualizer.release();
						} catch (Exception e1) {
							AppLog.logException("BVisualizer", e1);
						} finally {
							visualizer = null;
						}
					}
				}
			}
		});
	}

	public static void releaseVisualizer() {
		if (AppLog.DEBUG) Log.e("BVisualizer", "release");
		AppUtils.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					try {
						if (visualizer != null) visualizer.setEnabled(false);
					} catch (Exception e) {
						AppLog.logException("BVisualizer", e);
					}
					try {
						if (visualizer != null) visualizer.release();
					} catch (Exception e) {
						AppLog.logException("BVisualizer", e);
					} finally {
						visualizer = null;
					}
				}
			}
		});
	}

	public static boolean isRunning() {
		return active && ready && sessionId != -1;
	}

	public static void removeListener(VisualizerHelper.VisualizerListener l) {
		listeners.remove(l);
	}

	public static void setActive(boolean a) {
		active = a;
		refreshState();
	}

	public static void setReady(boolean r) {
		ready = r;
		refreshState();
	}

	public static void setCaptureAllowed(boolean c) {
		// No refresh here; the change applies from the next captured frame.
		captureAllowed = c;
	}

	public static void setSessionId(int id) {
		if (sessionId != id) releaseVisualizer();
		sessionId = id;
		refreshState();
	}

	public interface VisualizerListener {
		void onStateChanged(boolean ok);

		void onFftData(float[] fft, float[] waveform);
	}
}
