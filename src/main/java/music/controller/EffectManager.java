package music.controller;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import app.util.MusicPreferences;

import common.AppContext;

/**
 * The player's side of the system audio: the music stream volume, the volume keys, and audio
 * focus. Playback asks for focus before it starts (isFadeEnabled); losing focus pauses it. A
 * short loss, such as a call, resumes playback afterwards; a lasting one leaves a pending resume
 * that the next screen offers in a dialog. With simultaneous play on, focus is not used.
 */
public class EffectManager implements AudioManager.OnAudioFocusChangeListener {
    private static final EffectManager INSTANCE = new EffectManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EffectListener> listeners = new ArrayList<>();
    private final AudioManager audioManager;
    private final ContentObserver volumeObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            notifyVolume();
        }
    };
    private AudioFocusRequest focusRequest;
    private boolean simultaneous;
    private boolean hasFocus;
    private boolean resumeOnGain;
    private boolean resumePending;
    private boolean observing;

    private EffectManager() {
        audioManager = (AudioManager) AppContext.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
        simultaneous = MusicPreferences.getInstance().getBoolean("simultaneous_play", false);
    }

    public static EffectManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts following the system volume, so listeners see changes made anywhere.
     */
    public void start() {
        if (!observing) {
            observing = true;
            AppContext.getInstance().getContext().getContentResolver()
                    .registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
        }
    }

    public void stop() {
        if (observing) {
            observing = false;
            AppContext.getInstance().getContext().getContentResolver().unregisterContentObserver(volumeObserver);
        }
    }

    /**
     * Gives audio focus back, e.g. when playback stops for good.
     */
    public void release() {
        resumeOnGain = false;
        abandonFocus();
    }

    /**
     * Asks for audio focus before playback starts; false when it is refused, and the start is
     * then cancelled. Always true with simultaneous play on. Safe on any thread.
     */
    public synchronized boolean isFadeEnabled() {
        if (simultaneous || hasFocus) {
            return true;
        }
        int result;
        if (Build.VERSION.SDK_INT >= 26) {
            if (focusRequest == null) {
                focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build())
                        .setOnAudioFocusChangeListener(this, handler)
                        .build();
            }
            result = audioManager.requestAudioFocus(focusRequest);
        } else {
            result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        hasFocus = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        return hasFocus;
    }

    private synchronized void abandonFocus() {
        if (!hasFocus) {
            return;
        }
        hasFocus = false;
        if (Build.VERSION.SDK_INT >= 26) {
            if (focusRequest != null) {
                audioManager.abandonAudioFocusRequest(focusRequest);
            }
        } else {
            audioManager.abandonAudioFocus(this);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        AudioController controller = AudioController.getInstance();
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                synchronized (this) {
                    hasFocus = true;
                }
                if (resumeOnGain) {
                    resumeOnGain = false;
                    controller.play();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                synchronized (this) {
                    hasFocus = false;
                }
                if (controller.isPlaying()) {
                    resumeOnGain = true;
                    controller.pause();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                abandonFocus();
                resumeOnGain = false;
                if (controller.isPlaying()) {
                    controller.pause();
                    resumePending = MusicPreferences.getInstance().getBoolean("resume_play_dialog", true);
                }
                break;
            default:
                // A loss that allows ducking: the system lowers the volume itself.
                break;
        }
    }

    /**
     * Lets playback share the output with other apps instead of holding audio focus.
     */
    public void setSimultaneousEnabled(boolean enabled) {
        simultaneous = enabled;
        if (enabled) {
            resumeOnGain = false;
            abandonFocus();
        } else if (AudioController.getInstance().isPlaying()) {
            isFadeEnabled();
        }
    }

    /**
     * True after playback was paused because another app took the audio for good.
     */
    public boolean isResumePending() {
        return resumePending;
    }

    public void setResumePending(boolean resumePending) {
        this.resumePending = resumePending;
    }

    /**
     * The music stream volume, 0 to 1.
     */
    public float getVolume() {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return max <= 0 ? 0f : (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / max;
    }

    public void setVolume(float volume) {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(volume * max), 0);
        notifyVolume();
    }

    /**
     * A volume key went down: one step up or down, with the system volume bar shown.
     */
    public void setVolumeVisible(boolean up) {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * The volume key was released: listeners get the volume it ended at.
     */
    public void stopVolumeAdjust() {
        notifyVolume();
    }

    public void addListener(EffectListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(EffectListener listener) {
        listeners.remove(listener);
    }

    private void notifyVolume() {
        for (EffectListener listener : new ArrayList<>(listeners)) {
            listener.syncVolume();
            listener.refreshEffects();
        }
    }

    /**
     * Told when the music volume changed: syncVolume on the equalizer, refreshEffects on the
     * effect-group list.
     */
    public interface EffectListener {
        default void syncVolume() {
        }

        default void refreshEffects() {
        }
    }
}
