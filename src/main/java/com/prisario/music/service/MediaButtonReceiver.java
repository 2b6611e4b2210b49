package com.prisario.music.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import app.util.MusicPreferences;

import music.controller.AudioController;
import widget.MediaSessionManager;

/**
 * Media buttons of headsets, Bluetooth devices and cars, delivered as ACTION_MEDIA_BUTTON or
 * through the media session. Each press acts once, on key down, and only while headset control
 * is allowed in the settings. Play commands are held back while
 * MediaSessionManager.canShowControls says a car has just connected.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            handleMediaButton(context, intent);
            if (isOrderedBroadcast()) {
                abortBroadcast();
            }
        }
    }

    public static void handleMediaButton(Context context, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
            return;
        }
        if (!MusicPreferences.getInstance().isHeadsetControlAllow()) {
            return;
        }
        AudioController controller = AudioController.getInstance();
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                togglePlay();
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (MediaSessionManager.getInstance().canShowControls()) {
                    controller.play();
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
                controller.pause();
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                controller.playNext();
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                controller.previous();
                break;
            default:
                break;
        }
    }

    /**
     * Pauses while playing; otherwise plays, unless a car has just connected.
     */
    public static void togglePlay() {
        AudioController controller = AudioController.getInstance();
        if (controller.isPlaying()) {
            controller.pause();
        } else if (MediaSessionManager.getInstance().canShowControls()) {
            controller.play();
        }
    }
}
