/*
 * Static entry points that wire the app to ad and rating libraries. initAdSdk configures the SDK
 * and AdManager, then requests four named ad units. initAds runs a loader whose result either
 * loads those units or shows a rating prompt. The show methods request banners or interstitials by
 * unit name, styled from the current skin where a style is set. A static pendingInterstitial flag
 * records that an ad should appear later: the main and exit interstitials clear it, and
 * showPendingInterstitial consumes it once. handleIntent marks the launch as external for view,
 * send and music-player intents, and showExitInterstitial clears that mark.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.prisario.music.activity.base.BaseActivity;

import common.AppLog;

import ads.AdConfig;
import ads.AdManager;

import adloader.AdLoadCallback;
import adloader.AdLoader;
import adloader.AdLoaderBuilder;

import rating.AppRatePrompt;

import adparams.AdConfigExtended;
import adparams.AdDisplayBuilder;
import adparams.EnterAdParams;
import adparams.ExitAdParams;

import adsdk.AdSdk;
import adsdk.AdSdkConfig;

import skin.SkinManager;

public class AdHelper {

    /**
     * Written through setPendingInterstitial and cleared before showing, so one setting produces
     * at most one pending ad.
     */
    private static boolean pendingInterstitial;

    public static void handleIntent(Intent intent) {
        // Only a non-null intent with one of these three actions sets the external-launch mark;
        // other intents leave the mark as it is.
        if (intent != null && (Intent.ACTION_VIEW.equals(intent.getAction()) || Intent.ACTION_SEND.equals(intent.getAction())
                || "android.intent.action.MUSIC_PLAYER".equals(intent.getAction()))) {
            if (!AdManager.getInstance().isExternalLaunch()) {
                AdManager.getInstance().setExternalLaunch(true);
            }
        }
    }

    public static void onIntentReceived(Intent intent) {
    }

    public static void initAds(Activity activity) {
        AdLoader.load(activity, new AdLoaderBuilder()
                .setEnabled(true)
                .setCallback(new AdLoadCallback() {
                    @Override
                    public void onResult(int type) {
                        // Type 0 loads the four ad units, type 1 shows the rating prompt, and any
                        // other value does nothing.
                        if (type == 0) {
                            AdManager.getInstance().loadAds("ADMOB_NATIVE_BANNER", "ADMOB_INTERSTITIAL_FEATURES", "ADMOB_BANNER", "ADMOB_NATIVE");
                        } else if (type == 1) {
                            new AppRatePrompt().show();
                        }
                    }
                }
                ));
    }

    public static void initAdManager(Context context) {
        AdManager.getInstance().initialize(context);
    }

    public static void showAd(Activity activity, Runnable runnable) {
        AdManager.getInstance().showAd(activity, new AdDisplayBuilder()
                .setStyle(SkinManager.getInstance().getCurrentSkin().getAdStyle())
                .setCallback(runnable));
    }


    public static void initAdSdk(Context context) {
        // The SDK is initialised before AdManager is set up and asked to load units. The activity
        // filter limits ads to activities extending BaseActivity, and debug mode is enabled only
        // when AppLog.debug is set.
        AdSdk.getInstance().init(context,
                new AdSdkConfig()
                        .setDebug(false)
                        .setLogLevel(2)
                        .setTestLab(false));
        AdManager.getInstance().setup(context,
                new AdConfig()
                        .setDebug(false)
                        .configureInterstitial(6, false)
                        .configureBanner(2, false)
                        .setActivityFilter(AdHelper::isBaseActivity));
        AdManager.getInstance().loadAds("ADMOB_NATIVE_BANNER", "ADMOB_INTERSTITIAL_FEATURES", "ADMOB_BANNER", "ADMOB_NATIVE");
        if (AppLog.debug) {
            AdManager.getInstance().enableDebugMode();
        }
    }

    private static boolean isBaseActivity(Activity activity) {
        return activity instanceof BaseActivity;
    }


    public static void setPendingInterstitial(boolean pending) {
        pendingInterstitial = pending;
    }

    public static void showMainInterstitial(Activity activity, Runnable onDone) {
        setPendingInterstitial(false);
        AdManager.getInstance().showInterstitial(
                "ADMOB_INTERSTITIAL_MAIN",
                new EnterAdParams(activity)
                        .setForce(true)
                        .setCallback(onDone)
        );
    }

    public static void showExitInterstitial(Activity activity, Runnable onDone) {
        setPendingInterstitial(false);
        AdManager.getInstance().showInterstitial(
                "ADMOB_INTERSTITIAL_EXIT",
                new ExitAdParams(activity)
                        .setStyle(SkinManager.getInstance().getCurrentSkin().getAdStyle())
                        .setCallback(onDone)
        );
        // The external-launch mark is cleared after the exit ad is requested, so only a later
        // handleIntent sets it again.
        AdManager.getInstance().setExternalLaunch(false);
    }

    public static void showFeaturesInterstitial(Activity activity, boolean pending) {
        showFeaturesInterstitial(activity, pending, null);
    }

    /**
     * Requests the features unit with start and enter counts 1 and 20 and onDone as the callback;
     * the shorter overload passes a null callback.
     */
    public static void showFeaturesInterstitial(Activity activity, boolean pending, Runnable onDone) {
        AdManager.getInstance().showInterstitial(
                "ADMOB_INTERSTITIAL_FEATURES",
                new AdConfigExtended(activity, "music")
                        .setStartCount(1)
                        .setEnterCount(20)
                        .setCallback(onDone)
        );
    }


    public static void showPendingInterstitial(Activity activity) {
        if (pendingInterstitial) {
            pendingInterstitial = false;
            AdManager.getInstance().showPendingAd(activity, null);
        }
    }
}
