/*
 * Application object holding process-wide state: a static instance, one lazily created
 * PlayerEngine, a cached cover drawable and a list of AppListener objects. onCreate sets instance,
 * registers the app for activity lifecycle callbacks and initializes the image loader that
 * loadCoverDrawable relies on. refreshCover reloads the cover and asks listeners to reapply it.
 * exitApp stops the scan service, notifies and empties the listeners, and saves playback state.
 */
package com.prisario.music.activity.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import com.prisario.common.DebugFlags;
import com.prisario.music.control.PlayerController;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.PlayerEngine;
import com.prisario.music.model.skin.ImageConfig;
import com.prisario.music.model.skin.ImageConfigManager;
import com.prisario.music.service.DeskLrcService;
import com.prisario.music.service.MediaScanService;
import com.prisario.music.service.MusicPlayService;
import com.lb.library.AndroidUtil;
import com.lb.library.CrashHandler;
import com.lb.library.LogUtil;
import util.ScreenUtil;
import com.lb.library.image.ImageLoader;
import com.lb.library.image.ImageOptions;
import com.lb.library.image.LoaderConfigBuilder;

import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {

	public static boolean debugEnabled;

	public static MyApplication instance;

	/**
	 * Volatile so the double-checked creation in getPlayerEngine publishes a fully built engine;
	 * null means released.
	 */
	private volatile PlayerEngine playerEngine;
	public BitmapDrawable coverDrawable;
	/**
	 * Raw list of AppListener objects; null entries are skipped wherever it is walked.
	 */
	public final List listeners = new LinkedList();
	public boolean exiting = false;

	public final void exitApp() {
		LogUtil.log("MyApplication", "退出");
		this.exiting = true;

		Context localContext = getApplicationContext();
		String str = MediaScanService.class.getName();
		// Up to 500 running services are checked, and MediaScanService is stopped only when its
		// class name is among them.
		List localList = ((ActivityManager) localContext
				.getSystemService("activity")).getRunningServices(500);
		LogUtil.log("RestartPlayerServiceReceiver", "运行的服务数量" + localList.size());
		boolean enabled = false;
		for (int i = 0; i < localList.size(); i++) {
			if (((ActivityManager.RunningServiceInfo) localList.get(i)).service
					.getClassName().toString().equals(str))
				enabled = true;
		}
		if (enabled)
			MediaScanService.stop(getApplicationContext());

		// Each listener is removed before its onAppExit runs, so the list is empty once the loop
		// ends.
		while (!this.listeners.isEmpty()) {
			AppListener appListener = (AppListener) this.listeners.remove(0);
			if (appListener != null)
				appListener.onAppExit();
		}
		MusicPlayService.sendAction(getApplicationContext(), "opraton_action_exit");
		// Position and index are saved as 0 while the current music's id and state are kept;
		// getPlayerEngine builds an engine if none exists here.
		PlayerController.getInstance().savePosition(0L);
		PlayerController controller = PlayerController.getInstance();
		controller.saveIndex(0);
		PlayerController.getInstance().saveCurrent(getPlayerEngine().getQueue().getCurrentMusic().getId(),
				getPlayerEngine().getState());
	}

	public final void loadCoverDrawable() {
		// Does nothing while a drawable is cached; type 0 reads the path from assets and any other
		// type from a file, decoded at screen size.
		if (coverDrawable == null) {
			ImageConfig config = ImageConfigManager.load(this);
			ImageOptions options = new ImageOptions();
			options.path = config.path;
			options.config = Bitmap.Config.ARGB_8888;
			options.useCache = true;
			if (config.type == 0) {
				options.scheme = "assets";
			} else {
				options.scheme = "file";
			}
			options.width = ScreenUtil.getScreenWidth(this);
			options.height = ScreenUtil.getScreenHeight(this);

			Bitmap bitmap = ImageLoader.getInstance().loadBitmap(options);

			ImageConfig conf = ImageConfig.getDefault();

			// Fall back to the default image when the configured one can't be loaded
			if (bitmap == null && !config.equals(conf)) {
				ImageConfigManager.save(this, conf);
			
				options.path = conf.path;
				options.scheme = "assets";
				bitmap = ImageLoader.getInstance().loadBitmap(options);
			}

			coverDrawable = new BitmapDrawable(getResources(), bitmap);
		}
	}

	public final void refreshCover() {
		// Recycling and clearing the cache makes loadCoverDrawable reload instead of returning
		// early.
		if (coverDrawable != null && coverDrawable.getBitmap() != null) {
			coverDrawable.getBitmap().recycle();
		}
		coverDrawable = null;
		loadCoverDrawable();
		for (AppListener appListener : (List<AppListener>) this.listeners) {
			if (appListener != null) {
				appListener.applyBackground();
			}
		}
	}

	public final void releasePlayer() {
		if (this.playerEngine != null) {
			this.playerEngine.release();
			this.playerEngine = null;
		}
	}

	public final boolean isPlayerReleased() {
		return this.playerEngine == null;
	}

	public final PlayerEngine getPlayerEngine() {
		if (this.playerEngine == null)
			synchronized (MyApplication.class) {
				if (this.playerEngine == null) {
					this.playerEngine = new PlayerEngine(
							getApplicationContext(), getMainLooper());
				}
			}
		return this.playerEngine;
	}

	public final MusicSet getCurrentSet() {
		return getPlayerEngine().getQueue().getMusicSet();
	}

	public final Music getCurrentMusic() {
		return getPlayerEngine().getQueue().getCurrentMusic();
	}

	/**
	 * Unlike getPlayerEngine, this and getPlayerState never create an engine; the state reads 0
	 * when none exists.
	 */
	public final boolean isPlayerActive() {
		return (this.playerEngine != null) && (this.playerEngine.isPlaying());
	}

	public final int getPlayerState() {
		if (this.playerEngine == null) {
			return 0;
		}
		return playerEngine.getState();
	}

	public void onActivityCreated(Activity activity, Bundle bundle) {
		
	}

	public void onActivityDestroyed(Activity activity) {

	}

	public void onActivityPaused(Activity activity) {

	}

	public void onActivityResumed(Activity activity) {

	}

	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

	}

	/**
	 * Sends 1 to DeskLrcService on every activity start and 2 on every stop.
	 */
	public void onActivityStarted(Activity activity) {
		DeskLrcService.notifyAppState(getApplicationContext(), 1);
	}

	public void onActivityStopped(Activity activity) {
		DeskLrcService.notifyAppState(getApplicationContext(), 2);

	}

	public void onCreate() {
		super.onCreate();
		LogUtil.debug = false;
		instance = this;
		// LogUtil.debug has just been set to false, so the crash handler is always installed.
		if (!LogUtil.debug) {
			CrashHandler.getInstance().init("Music9Grid");
		}
		registerActivityLifecycleCallbacks(this);

		ImageLoader.getInstance().init(getApplicationContext(), new LoaderConfigBuilder().build());
		DebugFlags.logEnabled = false;
		DebugFlags.debugEnabled = false;

		AndroidUtil.init(this, 353864826, 828401054);

		getApplicationContext();
	}

}
