/*
 * Base Service that registers with the AppContext singleton in onCreate and unregisters in
 * onDestroy; binding is refused (onBind returns null), and onApplicationCreated is an empty hook.
 */
package com.lb.library.service;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import common.AppContext;

public abstract class LifecycleService extends Service implements AppContext.ApplicationListener {
    @Override
    public void onApplicationCreated(Application application) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // init runs before registerService and receives the service both as the context and as the
        // ApplicationListener.
        AppContext.getInstance().init(this, this);
        AppContext.getInstance().registerService(this);
    }

    @Override
    public void onDestroy() {
        AppContext.getInstance().unregisterService(this);
        super.onDestroy();
    }
}
