/*
 * Listens to two folder switches and, on a change to either one, dispatches a FlagHolder event
 * through AudioController. The hidden-folders switch sends its new value directly. No state is
 * kept here apart from the activity.
 */
package app.settings;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import music.controller.AudioController;

import app.datamodel.FlagHolder;
import app.util.MusicPreferences;

import media.plus.music.musicplayer.R;

public class HiddenFolderPreferenceController extends BasePreferenceController implements PreferenceItemView.OnPreferenceChangedListener {

    public HiddenFolderPreferenceController(BaseActivity activity) {
        super(activity);
        // initialize
        PreferenceItemView showHiddenItem = activity.findViewById(R.id.preference_show_hidden_folders);
        showHiddenItem.setOnPreferenceChangedListener(this);
        PreferenceItemView showDirItem = activity.findViewById(R.id.preference_show_directory);
        showDirItem.setOnPreferenceChangedListener(this);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView preferenceItem, boolean selected) {
        if (preferenceItem.getId() == R.id.preference_show_hidden_folders) {
            // Both switches change the folder list. The event carries the hidden-folder setting,
            // by which the drawer shows or hides its hidden folders entry.
            AudioController.getInstance().dispatchEvent(new FlagHolder(selected));
        } else if (preferenceItem.getId() == R.id.preference_show_directory) {
            // The selected value here belongs to the directory switch, so the hidden-folder flag
            // is read back from the stored "show_hidden_folders" preference instead. It is true
            // when nothing is stored.
            AudioController.getInstance().dispatchEvent(new FlagHolder(MusicPreferences.getInstance().getBoolean("show_hidden_folders", true)));
        }
    }
}
