/*
 * Drives the About section of a settings screen. The language toggle recreates the activity, the
 * share and rate rows start their actions, and two update rows read and drive the shared
 * UpdateChecker. The constructor registers this controller as the click, preference and update
 * listener, and hides the hot-app row and its divider. Gift-state callbacks still refresh the
 * count badge. Update results reach onUpdateChecked, which shows or hides the check-update row's
 * select box.
 */
package app.settings;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import adsdk.AdSdk;
import app.common.ShareUtils;
import util.ViewUtil;
import app.update.UpdateChecker;
import app.update.UpdateListener;
import app.update.UpdateResult;
import app.util.AdHelper;

import event.GiftStateNotifier;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import media.plus.music.musicplayer.R;

public class AboutPreferences extends BasePreferenceController implements PreferenceItemView.OnPreferenceChangedListener, View.OnClickListener, GiftStateNotifier.GiftStateListener, UpdateListener {

    private TextView hotAppCount;
    private PreferenceItemView checkUpdateItem;
    private PreferenceItemView hideUpdateReminderItem;

    public AboutPreferences(BaseActivity activity) {
        super(activity);
        ((PreferenceItemView) activity.findViewById(R.id.preference_use_english)).setOnPreferenceChangedListener(this);
        activity.findViewById(R.id.preference_share).setOnClickListener(this);
        activity.findViewById(R.id.preference_rate_for_us).setOnClickListener(this);

        hotAppCount = activity.findViewById(R.id.preference_hot_app_count);
        // The count badge gets a red filled oval background that is built in code.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(0xFFFE2626);
        ViewUtil.setBackground(hotAppCount, drawable);
        activity.findViewById(R.id.preference_hot_app).setVisibility(View.GONE);
        View hotAppDivider = activity.findViewById(R.id.preference_hot_app_divider);
        // findViewById returns null when the layout has no divider, so the divider is hidden only
        // when it is present.
        if (hotAppDivider != null) {
            hotAppDivider.setVisibility(View.GONE);
        }

        hideUpdateReminderItem = activity.findViewById(R.id.preference_hide_update_reminder);
        // The toggle starts from the reminder flag stored in UpdateChecker, and onClick keeps the
        // two in step.
        hideUpdateReminderItem.setSelected(UpdateChecker.getInstance().isHideReminder());
        hideUpdateReminderItem.setOnClickListener(this);

        checkUpdateItem = activity.findViewById(R.id.preference_check_update);
        checkUpdateItem.setOnClickListener(this);
        // The select box's tag is cleared and the box is shown, so it stays visible until an
        // update check reports the latest version.
        checkUpdateItem.getSelectBox().setTag(null);
        ViewUtil.setGone(checkUpdateItem.getSelectBox(), false);

        // Registers against the given activity, and the checker then calls onUpdateChecked with
        // each result.
        UpdateChecker.getInstance().addListener(activity, this);
    }

    @Override
    public void onGiftStateChanged() {
        // The badge shows the SDK's current count and is hidden when that count is zero. For
        // example, a count of 3 shows "3", while 0 hides the badge.
        int count = AdSdk.getInstance().getHotAppCount();
        hotAppCount.setText(String.valueOf(count));
        ViewUtil.setHidden(hotAppCount, count == 0);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView item, boolean isChecked) {
        if (item.getId() == R.id.preference_use_english) {
            // Recreating the activity rebuilds the screen, so the toggled language takes effect.
            activity.recreate();
        }
    }

    @Override
    public void onUpdateChecked(UpdateResult result) {
        // isLatest true hides the box, and false shows it again.
        ViewUtil.setGone(checkUpdateItem.getSelectBox(), result.isLatest());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_hot_app) {
            AdSdk.getInstance().openHotApp(activity);
        } else if (v.getId() == R.id.preference_rate_for_us) {
            AdHelper.initAdManager(activity.getApplicationContext());
        } else if (v.getId() == R.id.preference_share) {
            ShareUtils.shareApp(activity);
        } else if (v.getId() == R.id.preference_hide_update_reminder) {
            // The new value is the inverse of the row's own selected state. It is written both to
            // the row and to UpdateChecker, so the row's state is what the next tap flips.
            boolean select = !hideUpdateReminderItem.isSelected();
            hideUpdateReminderItem.setSelected(select);
            UpdateChecker.getInstance().setHideReminder(select);
        } else if (v.getId() == R.id.preference_check_update) {
            UpdateChecker.getInstance().checkUpdate(activity);
        }
    }
}
