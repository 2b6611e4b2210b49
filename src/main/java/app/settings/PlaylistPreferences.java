/*
 * Manages two playlist rows: where added tracks go (top or end) and the track limit. The add
 * position is read from MusicPreferences into the row's tip. It is changed through a two-item
 * choice dialog, and the chosen index is stored directly. The limit row's tip is refreshed from
 * QueryLimits whenever a LimitEvent reaches onEvent. The constructor fires one such event itself.
 */
package app.settings;

import android.view.View;
import android.widget.AdapterView;

import utils.AvailabilityChecker;
import app.database.QueryLimits;
import app.dialog.PlaylistLimitDialog;
import dialog.TrackedDialog;
import dialog.NotificationHelper;
import app.util.ConfigFactory;
import app.util.MusicPreferences;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

public class PlaylistPreferences extends BasePreferenceController implements View.OnClickListener {
    private PreferenceItemView trackLimitItem;
    private PreferenceItemView addPositionItem;

    public PlaylistPreferences(BaseActivity act) {
        super(act);

        addPositionItem = activity.findViewById(R.id.preference_playlist_add_position);
        addPositionItem.setOnClickListener(this);
        // The field must already be assigned here, because refreshAddPosition writes into
        // addPositionItem.
        refreshAddPosition();

        trackLimitItem = activity.findViewById(R.id.preference_playlist_track_limit);
        trackLimitItem.setOnClickListener(this);
        // A synthetic event fills in the limit tip at start, so trackLimitItem has to be assigned
        // before this call.
        onEvent(new QueryLimits.LimitEvent());
    }

    private void refreshAddPosition() {
        int pos = MusicPreferences.getInstance().getPlaylistAddPosition();

        // A stored 0 maps to top and 1 maps to end. Any other value leaves the current tip
        // untouched.
        switch (pos) {
            case 0: {
                addPositionItem.setTips(R.string.add_music_position_top);
                break;
            }

            case 1: {
                addPositionItem.setTips(R.string.add_music_position_end);
                break;
            }

            default: {
                break;
            }
        }
    }

    private void showAddPositionDialog() {
        List<String> items = new ArrayList<>(2);
        items.add(activity.getString(R.string.add_music_position_top));
        items.add(activity.getString(R.string.add_music_position_end));

        NotificationHelper.NotificationConfig config = ConfigFactory.createPlayerConfig(activity);
        config.items = items;
        // Dialog indices use the same numbering as the stored value (0 top, 1 end), so the clicked
        // position is saved unchanged.
        config.selectedIndex = MusicPreferences.getInstance().getPlaylistAddPosition();
        config.itemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tracked dialogs are cleared first, then the choice is saved and the tip redrawn
                // from storage.
                TrackedDialog.clear();
                MusicPreferences.getInstance().setPlaylistAddPosition(position);
                refreshAddPosition();
            }
        };
        NotificationHelper.show(activity, config);
    }

    @Override
    public void onEvent(Object object) {
        super.onEvent(object);
        // The superclass handles every event first. Only a LimitEvent updates the limit tip.
        if (object instanceof QueryLimits.LimitEvent) {
            trackLimitItem.setTips(QueryLimits.getLimitTip(activity));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.preference_playlist_track_limit) {
            PlaylistLimitDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        } else if (view.getId() == R.id.preference_playlist_add_position) {
            // The position dialog opens only when AvailabilityChecker allows it; otherwise the tap
            // is ignored.
            if (!AvailabilityChecker.isAvailable()) {
                return;
            }
            showAddPositionDialog();
        }
    }
}
