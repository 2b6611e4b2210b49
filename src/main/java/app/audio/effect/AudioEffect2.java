/*
 * Keeps one platform audio effect open exactly while it should run and closed otherwise. The
 * effect should run when it is enabled, has a nonzero session id and meets any extra condition a
 * subclass adds to shouldRun. Each public entry point compares that rule with isEngaged and then
 * calls enableEffect or disableEffect. Subclasses supply those three hooks, usually by creating
 * and releasing a platform object.
 */
package app.audio.effect;

import android.util.Log;

import common.AppLog;

public abstract class AudioEffect2 {
    protected boolean enabled;
    /**
     * Zero means no session is bound, and shouldRun stays false while it is zero.
     */
    protected int sessionId = 0;

    /**
     * Opens only when the effect should run but is not engaged, and closes only when it should not
     * run but is engaged. In the other two cases nothing happens, so repeated calls are harmless.
     */
    protected void updateState() {
        if (shouldRun()) {
            if (!isEngaged()) {
                if (AppLog.debug) {
                    Log.e("AudioEffect", getClass().getSimpleName() + " openEffect---->");
                }
                enableEffect();

            }
        } else if (isEngaged()) {
            if (AppLog.debug) {
                Log.e("AudioEffect", getClass().getSimpleName() + " closeEffect---->");
            }
            disableEffect();
        }

    }

    protected abstract void disableEffect();

    protected boolean shouldRun() {
        return enabled && sessionId != 0;
    }

    protected abstract boolean isEngaged();

    protected abstract void enableEffect();

    /**
     * Closes the live effect but keeps enabled and sessionId, so a later reopen or updateState can
     * bring it back.
     */
    public void release() {
        if (AppLog.debug) {
            Log.e("AudioEffect", getClass().getSimpleName() + " release---->");
        }
        if (isEngaged()) {
            disableEffect();
        }
    }

    /**
     * Closes before opening, so a running effect is rebuilt as a fresh platform object rather than
     * left as is.
     */
    public void reopen() {
        if (AppLog.debug) {
            Log.e("AudioEffect", getClass().getSimpleName() + " reopen---->");
        }
        if (isEngaged()) {
            disableEffect();
        }
        if (shouldRun()) {
            enableEffect();
        }
    }

    public final void setEnabled2(boolean enabled) {
        if (AppLog.debug) {
            Log.e("AudioEffect", getClass().getSimpleName() + " setEnable :" + enabled);
        }
        // An unchanged value returns early, so repeated calls cause no close/open churn.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            updateState();
        }
    }

    /**
     * The live effect is bound to the old session, so it is closed before the id changes. Example:
     * engaged on session 5 and set to 7: it closes, stores 7, then reopens on 7 if shouldRun
     * holds. Setting 0 leaves it closed.
     */
    public void setSessionId(int sessionId) {
        if (this.sessionId != sessionId) {
            if (isEngaged()) {
                if (AppLog.debug) {
                    Log.e("AudioEffect", getClass().getSimpleName() + " setSessionId closeEffect---->");
                }
                disableEffect();
            }
            this.sessionId = sessionId;
            if (shouldRun()) {
                if (AppLog.debug) {
                    Log.e("AudioEffect", getClass().getSimpleName() + " setSessionId openEffect---->");
                }
                enableEffect();
            }
        }
    }
}
