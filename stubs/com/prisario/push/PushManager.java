// Stand-in for the push SDK's PushManager, whose daemon keeps the push connection alive and is
// woken by DaemonJobService. There is no push service here, so the wake-up does nothing.
package com.prisario.push;

import android.content.Context;

/**
 * The push SDK's entry point.
 */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * The daemon job ran. Nothing to keep alive.
     */
    public void onDaemonStart(Context context) {
    }
}
