/*
 * Drives the library section of settings. The tab order, dark mode, accent colour and shuffle
 * button items all send their clicks to one handler. Three of them open a dialog fragment on the
 * activity's fragment manager. Dark mode instead flips the skin's night flag through SkinManager,
 * and the item's checked state changes only when onConfigChanged delivers the new skin config. The
 * tab-order item shows a summary built from the current tab names.
 */
package app.settings;

import android.view.View;

import app.dialog.AccentColorDialog;
import app.dialog.ShuffleSettingDialog;
import app.dialog.TabManagerDialog;

import app.main.MainTabHelper;

import skin.SkinConfig;
import skin.SkinManager;


import com.prisario.base.activity.BaseDialog;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import media.plus.music.musicplayer.R;

public class LibraryPreferenceController extends BasePreferenceController implements View.OnClickListener {

    /**
     * Kept as a field so that onConfigChanged can sync its checked state with the current skin.
     */
    private PreferenceItemView darkModeItem;
    private PreferenceItemView shuffleButtonItem;

    public LibraryPreferenceController(BaseActivity activity) {
        super(activity);
        // initialize
        PreferenceItemView libraryOrderItem = activity.findViewById(R.id.preference_library_order);
        // The summary is computed once, when this controller is built.
        libraryOrderItem.setTips(librarySummary());
        libraryOrderItem.setOnClickListener(this);
        darkModeItem = activity.findViewById(R.id.preference_dark_mode);
        darkModeItem.setOnClickListener(this);
        activity.findViewById(R.id.preference_accent_color).setOnClickListener(this);
        shuffleButtonItem = activity.findViewById(R.id.preference_shuffle_button);
        shuffleButtonItem.setOnClickListener(this);
    }

    private String librarySummary() {
        // The current tab names are passed as the format argument of the custom-order tip string.
        return activity.getString(R.string.library_order_custom_tip, MainTabHelper.getTabNames());
    }

    @Override
    public void onConfigChanged(SkinConfig config) {
        super.onConfigChanged(config);
        // A dark-mode click becomes visible only here, because onClick never touches the item
        // itself.
        darkModeItem.setSelected(config.isDarkMode());
    }

    @Override
    public void onClick(View v) {
        // Stays null for dark mode and for unknown ids, so only the dialog cases reach the show
        // call at the end.
        BaseDialog dialogFragment = null;
        if (v.getId() == R.id.preference_shuffle_button) {
            dialogFragment = ShuffleSettingDialog.newInstance();
        } else if (v.getId() == R.id.preference_library_order) {
            dialogFragment = TabManagerDialog.newInstance();
        } else if (v.getId() == R.id.preference_dark_mode) {
            // SkinManager switches to or from the night theme. Only the mode is
            // flipped here, and the switch follows through onConfigChanged.
            SkinManager skinManager = SkinManager.getInstance();
            skinManager.setDarkMode(!skinManager.getCurrentSkin().isDarkMode());
        } else if (v.getId() == R.id.preference_accent_color) {
            dialogFragment = new AccentColorDialog();
        }
        if (dialogFragment != null) {
            // A null tag is passed, so the fragment is added without a lookup tag.
            dialogFragment.show(activity.getSupportFragmentManager(), null);
        }
    }
}
