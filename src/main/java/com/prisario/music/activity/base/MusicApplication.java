package com.prisario.music.activity.base;

import android.app.Application;

import common.AppContext;
import music.controller.HeadsetPlugHandler;

/**
 * The application named by the manifest: it binds the app state (AppContext) to the process
 * before any component runs, and lets HeadsetPlugHandler follow that state.
 */
public class MusicApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.getInstance().init(this);
        AppContext.getInstance().addStateListener(new HeadsetPlugHandler());
    }
}
