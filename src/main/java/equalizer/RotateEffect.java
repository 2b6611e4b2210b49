/*
 * 3D-rotate preset whose attach, besides the base settings, starts a Runnable that reposts itself
 * on the main looper. Each tick moves level by 0.1 between 0 and 1 and sends level and 1 - level
 * as the two gains, so the sound sweeps over and back. running is the shared flag that keeps the
 * loop alive, and reset clears it and restores both gains to 1.
 */
package equalizer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.audio.util.EffectManager;

import music.controller.AudioController;

import media.plus.music.musicplayer.R;

import common.ConfigUtils;

/**
 * When ConfigUtils.isSupported() is false, rotation is imitated by panning channel volume on the
 * main thread every 500 ms. When it is true, the virtualizer at strength 0.888 is used instead.
 */
class RotateEffect extends PresetEffect implements Runnable {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private float level = 0;
    private boolean rising;
    private boolean running;

    @Override
    public void attach(EffectManager effectManager) {
        super.attach(effectManager);
        if (!ConfigUtils.isSupported()) {
            running = true;
            // Removing pending callbacks first stops a repeated attach from queuing a second loop.
            handler.removeCallbacks(this);
            handler.postDelayed(this, 500);
        }
    }

    @Override
    public void reset() {
        super.reset();
        if (!ConfigUtils.isSupported()) {
            running = false;
            handler.removeCallbacks(this);
            level = 0;
            rising = false;
            // Equal gains of 1.0 undo whatever pan the loop left behind.
            AudioController.getInstance().setEqualizerGainWithFlag(1.0f, 1.0f, false);
        }
    }

    @Override
    public int getIndex() {
        return 1;
    }

    @Override
    public String getName2(Context context) {
        return context.getString(R.string.equalizer_effect_3d_rotate);
    }

    @Override
    protected float getVirtualizerStrength() {
        return ConfigUtils.isSupported() ? 0.888f : 0;
    }

    @Override
    protected boolean isVirtualizerOn() {
        return ConfigUtils.isSupported();
    }

    @Override
    public void run() {
        if (!running) {
            return;
        }
        // Reposted before the update; clearing running is what stops the loop, because the next
        // pending tick then returns without reposting.
        handler.postDelayed(this, 500);
        if (!rising) {
            // From 0, about ten ticks of 0.1 (five seconds at 500 ms) reach 1, which is clamped
            // and flips the direction; the trip back down mirrors this.
            level += 0.1f;
            if (level >= 1) {
                level = 1;
                rising = true;
            }
        } else {
            level -= 0.1f;
            if (level <= 0) {
                level = 0;
                rising = false;
            }
        }
        AudioController controller = AudioController.getInstance();
        float boost = 1 - level;
        controller.setEqualizerGainWithFlag(level, boost, false);
    }
}
