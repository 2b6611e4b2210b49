/*
 * Offers two actions in the lock activity's menu: the lock dialog from LockScreenClock, or an ad
 * through AdHelper with a callback that then opens the app rating prompt. The popup is dismissed
 * before either action runs.
 */
package app.popupmenu;

import com.prisario.music.activity.LockActivity;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

import app.util.AdHelper;
import lockscreen.LockScreenClock;
import popup.ListPopup;
import popup.PopupItem;
import rating.AppRatePrompt;

public class LockPopup extends ListPopup<LockActivity> {
    public LockPopup(LockActivity activity) {
        super(activity, true);
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        dismiss();
        switch (item.getTitleRes()) {
            case R.string.adv_quit: {
                // The rating prompt is created inside the callback, so it appears only when
                // AdHelper runs that callback.
                AdHelper.showAd(activity, new Runnable() {
                    @Override
                    public void run() {
                        AppRatePrompt appRatePrompt = new AppRatePrompt();
                        appRatePrompt.show();
                    }
                });
                break;
            }
            case R.string.lock_dialog_title: {
                LockScreenClock.showLockDialog(activity);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected List<PopupItem> createItems() {
        List<PopupItem> list = new ArrayList<>(2);
        list.add(PopupItem.withTitle(R.string.lock_dialog_title));
        list.add(PopupItem.withTitle(R.string.adv_quit));
        return list;
    }
}
