/*
 * Backs the side menu: each row opens an activity or runs an action, and the fragment keeps the
 * equalizer name, sleep-timer text, play mode, gift badge and hidden-folders row up to date.
 * onViewCreated registers with SleepTimer and GiftStateNotifier and fills each status line by
 * calling the same handlers later notifications use. onDestroyView removes both listeners. Opening
 * the drawer plays the gift animation. apply styles skin-tagged views by their tag strings and
 * passes any other tag to the base class.
 */
package app.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.prisario.appwall.AppWallSidebarAnimLayout;
import com.prisario.music.activity.ActivityDriveMode;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivitySetting;
import com.prisario.music.activity.ActivitySleep;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.ActivityWidget;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.MaskImageView;
import com.lb.library.AndroidUtil;

import skin.SkinConfig;
import skin.SkinManager;

import app.audio.util.AudioEffectManager;
import app.audio.util.EffectManager;
import app.datamodel.FlagHolder;
import app.theme.PictureTheme;
import app.util.AdHelper;
import app.util.MusicPreferences;

import equalizer.EffectGroupChangeEvent;

import rating.AppRatePrompt;
import adsdk.AdSdk;
import event.GiftStateNotifier;
import org.greenrobot.eventbus.Subscribe;

import music.controller.AudioController;
import music.controller.MusicUtils;
import music.controller.SleepTimer;

import playmode.PlayModeHelper;
import playmode.PlayQueue;


import media.plus.music.musicplayer.R;

import util.DensityUtil;
import util.ScreenUtil;
import util.ViewUtil;

import base.BaseFragment;

public class SlidingMenuFragment extends BaseFragment implements View.OnClickListener, SleepTimer.TimerListener, GiftStateNotifier.GiftStateListener, DrawerLayout.DrawerListener {

    private TextView equalizerText;
    private TextView sleepTimeText;
    private ImageView modelImage;
    private TextView modelText;
    private TextView giftCountText;
    private AppWallSidebarAnimLayout giftAnimLayout;

    // Swallows all touches so they don't pass through the menu to the views beneath it.
    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // The null check covers drawer callbacks that arrive before onViewCreated has bound the
        // view.
        if (giftAnimLayout != null) {
            giftAnimLayout.playAnimation();
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_more;
    }

    @Override
    protected void onViewCreated(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        giftAnimLayout = rootView.findViewById(R.id.slidingmenu_gift_anim);
        equalizerText = rootView.findViewById(R.id.slidingmenu_equalizer_text);
        sleepTimeText = rootView.findViewById(R.id.slidingmenu_sleep_time);
        modelImage = rootView.findViewById(R.id.slidingmenu_model_image);
        modelText = rootView.findViewById(R.id.slidingmenu_model_text);
        rootView.findViewById(R.id.slidingmenu_widget).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_equalizer).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_skin).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_scan).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_sleep).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_setting).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_model).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_drive_mode).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_hidden_folders).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_quit).setOnClickListener(this);
        // The icon spans the full width (-1), is 40dp high with 16dp side margins and centered
        // (17), and its top margin equals the status bar height so it sits below the status bar.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, DensityUtil.dp2px(activity, 40.0f));
        layoutParams.leftMargin = layoutParams.rightMargin = DensityUtil.dp2px(activity, 16.0f);
        layoutParams.gravity = 17;
        layoutParams.topMargin = ScreenUtil.getStatusBarHeight(activity);
        rootView.findViewById(R.id.slidingmenu_icon).setLayoutParams(layoutParams);
        giftCountText = rootView.findViewById(R.id.slidingmenu_gift_count);
        // Each status line is filled once here; later updates come through the listeners and
        // events.
        onSkinChanged(SkinManager.getInstance().getCurrentSkin());
        updateModeIcon();
        SleepTimer.getInstance().addListener(this);
        // The initial state and remaining time go through onTimerEvent, so startup and updates
        // format the text the same way.
        onTimerEvent(SleepTimer.getInstance().getState(), SleepTimer.getInstance().getRemaining());
        // Both the gift row and its animation start hidden.
        giftAnimLayout.setVisibility(View.GONE);
        rootView.findViewById(R.id.slidingmenu_gift).setVisibility(View.GONE);
        boolean showHiddenFolders = MusicPreferences.getInstance().getBoolean("show_hidden_folders", true);
        // The preference is routed through onEvent so a single branch decides whether the
        // hidden-folders row is visible.
        onEvent(new FlagHolder(showHiddenFolders));
        // Consumes every touch on the root so nothing reaches the views underneath.
        rootView.setOnTouchListener((v, event) -> consumeTouch(v, event));
        GiftStateNotifier.getInstance().addListener(this);
        // A synthetic change event reuses the equalizer update path to set the initial text.
        onEqualizerChanged(new EffectManager.EffectChangeEvent(true, false, false, true));
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof FlagHolder) {
            // The rootView check skips events that arrive when no view exists.
            if (rootView != null) ViewUtil.setGone(rootView.findViewById(R.id.slidingmenu_hidden_folders), !((FlagHolder) event).isShow());
        } else if (event instanceof EffectGroupChangeEvent) {
            // A group change is turned into a synthetic effect event so the same text logic runs.
            onEqualizerChanged(new EffectManager.EffectChangeEvent(true, false, false, true));
        }
    }

    @Override
    public void updateModeIcon() {
        super.updateModeIcon();
        PlayQueue<Music> mode = AudioController.getInstance().getPlayMode();
        modelImage.setImageResource(PlayModeHelper.getModeIcon(mode));
        modelText.setText(PlayModeHelper.getModeTitle(null, mode));
    }

    @Override
    public void onGiftCountChanged() {
        if (giftCountText != null) {
            int count = AdSdk.getInstance().getGiftCount();
            // A count of 0 hides the badge, but the text is still written.
            ViewUtil.setHidden(giftCountText, count == 0);
            giftCountText.setText(String.valueOf(count));
        }
    }

    @Override
    public void onDrawerStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.slidingmenu_hidden_folders:
                // The hidden-folders activity starts from the interstitial's callback, so it opens
                // only once that callback runs.
                AdHelper.showFeaturesInterstitial(activity, true, new Runnable() {
                    @Override
                    public void run() {
                        ActivityHiddenFolders.start(activity);
                    }
                });
                return;
            case R.id.slidingmenu_drive_mode:
                ActivityDriveMode.start(activity);
                return;
            case R.id.slidingmenu_gift:
                AdSdk.getInstance().openGift(activity);
                return;
            case R.id.slidingmenu_quit:
                // The rating prompt appears inside the ad callback; this branch only shows it and
                // starts nothing else.
                AdHelper.showAd(activity, new Runnable() {
                    @Override
                    public void run() {
                        AppRatePrompt appRatePrompt = new AppRatePrompt();
                        appRatePrompt.show();
                    }
                });
                return;
            case R.id.slidingmenu_setting:
                AndroidUtil.start(activity, ActivitySetting.class);
                return;
            case R.id.slidingmenu_sleep:
                AndroidUtil.start(activity, ActivitySleep.class);
                return;
            case R.id.slidingmenu_model:
                // This branch only changes the mode; it does not touch modelImage or modelText.
                AudioController.getInstance().setPlayMode(PlayModeHelper.nextMode());
                return;
            case R.id.slidingmenu_skin:
                AndroidUtil.start(activity, ActivityTheme.class);
                return;
            case R.id.slidingmenu_widget:
                AndroidUtil.start(activity, ActivityWidget.class);
                return;
            case R.id.slidingmenu_equalizer:
                AndroidUtil.start(activity, ActivityEqualizer.class);
                return;
            case R.id.slidingmenu_scan:
                AndroidUtil.start(activity, ScanMusicActivity.class);
                return;
            default:
                return;
        }
    }

    @Override
    public void onDestroyView() {
        // Both listeners are removed before super, matching the registrations in onViewCreated.
        GiftStateNotifier.getInstance().removeListener(this);
        SleepTimer.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onEqualizerChanged(EffectManager.EffectChangeEvent event) {
        // Other kinds of change are ignored. When the effect is disabled the text is cleared, and
        // when enabled it shows the current effect's display name.
        if (event.isNameChanged() || event.isEnableChanged()) {
            if (AudioEffectManager.getInstance().isEffectEnabled()) {
                EffectManager effectManager = AudioEffectManager.getInstance().getEffectManager();
                equalizerText.setText(effectManager.getCurrentEffect().getDisplayName(activity));
            } else {
                equalizerText.setText("");
            }
        }
    }


    @Override
    public void onTimerEvent(int eventKey, long remain) {
        // Key 0 shows the remaining time. Key 1 shows an end message chosen by the after-timer
        // preference (0 gives the stop text, any other value the exit text). Key 2 clears the
        // text, and other keys are ignored.
        switch (eventKey) {
            case 0:
                sleepTimeText.setText(MusicUtils.formatTime(remain, true));
                return;
            case 1:
                sleepTimeText.setText(MusicPreferences.getInstance().getAfterTimerOperation() == 0 ? R.string.sleep_end_stop : R.string.sleep_end_exit);
                return;
            case 2:
                sleepTimeText.setText("");
                return;
            default:
                return;
        }
    }

    @Override
    public boolean apply(SkinConfig skinConfig, Object objTag, View view) {
        // Returning true marks the view as styled here. Each tag picks a light-theme or dark-theme
        // value, and unknown tags fall through to the base class.
        if ("blurBackground".equals(objTag)) {
            ViewUtil.setBackground(view, ((PictureTheme) skinConfig).getBlurDrawable());
            return true;
        } else if ("bannerImage".equals(objTag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(skinConfig.isLightTheme() ? 1711276032 : -1));
            return true;
        } else if ("bannerImageBackground".equals(objTag)) {
            MaskImageView maskImageView = (MaskImageView) view;
            maskImageView.setMaskColor(skinConfig.isLightTheme() ? 855638016 : 1291845632);
            ImageViewCompat.setImageTintList(maskImageView, skinConfig.isLightTheme() ? ColorStateList.valueOf(436207616) : null);
            return true;
        } else if ("scrollContent".equals(objTag)) {
            view.setBackgroundColor(skinConfig.isLightTheme() ? 0 : 436207616);
            return true;
        } else {
            return super.apply(skinConfig, objTag, view);
        }
    }
}
