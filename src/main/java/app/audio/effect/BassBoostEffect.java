/*
 * Ties a platform BassBoost to the AudioEffect2 open/close lifecycle and adds the rule that it
 * runs only at a positive strength.
 */
package app.audio.effect;

import android.media.audiofx.BassBoost;
import android.util.Log;

import common.AppLog;
import common.ConfigUtils;

public class BassBoostEffect extends AudioEffect2 {
    private BassBoost bassBoost;
    /**
     * Platform units, set by setStrength as the given value times 1000.
     */
    private short strength;

    @Override
    protected void disableEffect() {
        try {
            bassBoost.setEnabled(false);
        } catch (Exception e) {
            AppLog.logError("AudioEffect", e);
        }
        try {
            bassBoost.release();
        } catch (Exception e) {
            AppLog.logError("AudioEffect", e);
        }
        bassBoost = null;
    }

    @Override
    protected boolean shouldRun() {
        // A zero strength keeps the effect closed even while it is enabled and has a session.
        return super.shouldRun() && this.strength > 0;
    }

    @Override
    protected boolean isEngaged() {
        return bassBoost != null;
    }

    @Override
    protected void enableEffect() {
        try {

            // When ConfigUtils asks for the workaround, a throwaway instance is created, toggled
            // on and off and released before the real one is built.
            if (ConfigUtils.needsWorkaround()) {
                this.bassBoost = new BassBoost(1000, sessionId);
                this.bassBoost.setEnabled(true);
                this.bassBoost.setEnabled(false);
                this.bassBoost.release();
            }

            bassBoost = new BassBoost(1000, sessionId);
            bassBoost.setEnabled(true);
            bassBoost.setStrength(strength);
        } catch (Exception e) {
            AppLog.logError("AudioEffect", e);
            disableEffect();
        }
    }

    /**
     * Example: 0.5 gives 500, and 0 gives 0, which closes the effect. updateState runs first and
     * may open or close the effect. If it is left open, the new strength is applied to it.
     */
    public void setStrength(float value) {
        strength = (short) (int) (value * 1000);
        if (AppLog.debug) {
            Log.e("AudioEffect", BassBoostEffect.class.getSimpleName() + " setValue1 :" + strength);
        }
        updateState();
        if (bassBoost != null) {
            try {
                if (AppLog.debug) {
                    Log.e("AudioEffect", BassBoostEffect.class.getSimpleName() + " setValue2 :" + strength);
                }
                bassBoost.setStrength(strength);
            } catch (Exception e) {
                AppLog.logError("AudioEffect", e);
            }
        }
    }
}
