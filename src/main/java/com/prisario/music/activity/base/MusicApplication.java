package com.prisario.music.activity.base;

import android.app.Application;

import common.AppContext;
import music.controller.HeadsetPlugHandler;
import music.controller.ScreenOnLockManager;

/**
 * The application named by the manifest: it binds the app state (AppContext) to the process
 * before any component runs, lets HeadsetPlugHandler follow that state, and registers the
 * lock screen's screen-on receiver when that setting is on.
 */
public class MusicApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.getInstance().init(this);
        AppContext.getInstance().addStateListener(new HeadsetPlugHandler());
        ScreenOnLockManager.getInstance().register(this);
    }
}
