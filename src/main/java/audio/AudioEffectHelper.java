package audio;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import app.audio.util.AudioEffectManager;
import app.audio.util.EffectPreferences;
import app.util.ConfigFactory;

import dialog.TrackedDialog;
import dialog.NotificationHelper;

import media.plus.music.musicplayer.R;

/**
 * Dialogs of the equalizer screen that change how the effects run.
 */
public final class AudioEffectHelper {

    private AudioEffectHelper() {
    }

    /**
     * Lets the user pick the equalizer type: five bands (type 0) or ten bands (type 1). A new type
     * is stored, the effects and presets of that type are loaded, and onChanged runs.
     */
    public static void showTypeDialog(Activity activity, final Runnable onChanged) {
        List<String> items = new ArrayList<>(2);
        items.add(activity.getString(R.string.equalizer_type_five_bands));
        items.add(activity.getString(R.string.equalizer_type_ten_bands));
        NotificationHelper.NotificationConfig config = ConfigFactory.createPlayerConfig(activity);
        config.title = activity.getString(R.string.equalizer_type);
        config.items = items;
        config.selectedIndex = EffectPreferences.getEqualizerType() == 1 ? 1 : 0;
        config.selectedIconRes = R.drawable.vector_single_check_selector;
        config.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TrackedDialog.clear();
                int type = position == 1 ? 1 : 0;
                if (type != EffectPreferences.getEqualizerType()) {
                    EffectPreferences.setEqualizerType(type);
                    AudioEffectManager.getInstance().getEffectManager().resetToDefault();
                    onChanged.run();
                }
            }
        };
        NotificationHelper.show(activity, config);
    }
}
