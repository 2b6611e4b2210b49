/*
 * Manages the replay-gain mode and preamp rows. The mode row's tip mirrors the "replay_gain_mode"
 * int, where 0 is none, 1 is track and 2 is album. Tapping the row opens a three-item
 * single-choice dialog; the chosen index is stored under that key and given to AudioController as
 * a callback that matches effects against the mode. The preamp row opens its own dialog fragment
 * instead.
 */
package app.settings;

import android.view.View;
import android.widget.AdapterView;

import app.dialog.ReplayGainPreampDialog;
import dialog.TrackedDialog;
import dialog.NotificationHelper;
import app.util.ConfigFactory;
import app.util.MusicPreferences;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import music.controller.AudioController;
import app.effect.PlayerVolume;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

public class ReplayGainPreferences extends BasePreferenceController implements View.OnClickListener {
    private final PreferenceItemView replayGainModeItem;

    public ReplayGainPreferences(BaseActivity activity) {
        super(activity);
        replayGainModeItem = activity.findViewById(R.id.preference_replay_gain_mode);
        replayGainModeItem.setOnClickListener(this);
        activity.findViewById(R.id.preference_replay_gain_preamp)
                .setOnClickListener(this);
        refreshSummary();
    }

    /**
     * Delegates the match entirely to PlayerVolume.matchesMode.
     */
    private static boolean isModeSelected(int mode, PlayerVolume effect) {
        return effect.matchesMode(mode);
    }

    /**
     * Steps run in order: close the tracked dialogs, save the index, hand AudioController a
     * predicate bound to that index, then redraw the tip. The position uses the same numbering as
     * the stored mode.
     */
    private void onModeSelected(AdapterView parent, View view, int position, long id) {
        TrackedDialog.clear();
        MusicPreferences.getInstance().putInt("replay_gain_mode", position);
        AudioController.getInstance()
                .setEqualizerCallback(effect -> isModeSelected(position, effect), false);

        refreshSummary();
    }

    private void refreshSummary() {
        int mode = MusicPreferences.getInstance()
                .getInt("replay_gain_mode", 0);
        // Unknown stored values fall back to the "none" text. For example, a stored 5 shows none.
        int resId = R.string.replay_gain_none;

        if (mode == 1) {
            resId = R.string.replay_gain_track;
        } else if (mode == 2) {
            resId = R.string.replay_gain_album;
        }
        replayGainModeItem.setTips(activity.getString(resId));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.preference_replay_gain_mode) {
            List<String> items = new ArrayList<>(2);
            items.add(activity.getString(R.string.replay_gain_none));
            items.add(activity.getString(R.string.replay_gain_track));
            items.add(activity.getString(R.string.replay_gain_album));

            NotificationHelper.NotificationConfig config = ConfigFactory.createPlayerConfig(activity);
            config.title = activity.getString(R.string.replay_gain_mode);
            config.items = items;
            // The dialog preselects the stored mode, or 0 (none) when nothing is stored.
            config.selectedIndex = MusicPreferences.getInstance()
                    .getInt("replay_gain_mode", 0);
            config.selectedIconRes = R.drawable.vector_single_check_selector;
            config.itemClickListener = (parent, v, position, id) ->
                    onModeSelected(parent, v, position, id);

            NotificationHelper.show(activity, config);
        } else if (view.getId() == R.id.preference_replay_gain_preamp) {
            ReplayGainPreampDialog.newInstance().show(
                    activity.getSupportFragmentManager(), null);
        }
    }
}
