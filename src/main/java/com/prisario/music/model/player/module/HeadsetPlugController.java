/*
 * A single shared receiver starts or pauses playback through the shared audio controller when a
 * wired headset is plugged in or unplugged, each only if its preference is on. The registered flag
 * makes repeated register or unregister calls do nothing, so the receiver is never added twice or
 * removed when absent. Both calls use the application context.
 */
package com.prisario.music.model.player.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.util.MusicPreferences;

import common.AppContext;

import music.controller.AudioController;

/**
 * Follows wired headsets: unplugging pauses playback and plugging in starts it, each as the
 * headset settings allow.
 */
public class HeadsetPlugController extends BroadcastReceiver {
    private static final HeadsetPlugController INSTANCE = new HeadsetPlugController();

    private boolean registered;

    private HeadsetPlugController() {
    }

    public static HeadsetPlugController getInstance() {
        return INSTANCE;
    }

    public void register() {
        if (!registered) {
            registered = true;
            AppContext.getInstance().getContext().registerReceiver(this, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        }
    }

    public void unregister() {
        if (registered) {
            registered = false;
            AppContext.getInstance().getContext().unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky broadcast delivered on registering reports the old state, not a change.
        if (isInitialStickyBroadcast() || !Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            return;
        }
        AudioController controller = AudioController.getInstance();
        // State 1 means plugged in; any other value, including a missing extra (default 0), is
        // treated as an unplug.
        if (intent.getIntExtra("state", 0) == 1) {
            // The isPlaying checks keep a plug-in from restarting running playback and an unplug
            // from pausing when nothing plays.
            if (MusicPreferences.getInstance().isHeadsetInPlay() && !controller.isPlaying()) {
                controller.play();
            }
        } else if (MusicPreferences.getInstance().isHeadsetOutStop() && controller.isPlaying()) {
            controller.pause();
        }
    }
}
