/*
 * Shows a name dialog that either renames an existing set or creates a new playlist, as chosen by
 * the "target" argument: 1 renames the set passed under "set", 2 creates a playlist and adds a
 * track list, 0 creates one and opens or selects it. Track lists go through CacheStore under
 * "DialogNewPlayList" instead of the Bundle; onCreateView reads them back and onSaveInstanceState
 * stores them again so a recreated dialog can still find them. OK rejects an empty or already used
 * name and keeps the dialog open; on success it updates the database and notifies AudioController.
 * For certain set ids, a rename also rewrites matching tags on the player's tracks through the
 * nested renamer filters.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import base.BaseDialogFragment2;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.database.PlaylistDatabase;

import app.datamodel.MusicSetPair;

import com.prisario.music.activity.ActivityAlbumMusic;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

import music.controller.AudioController;
import music.controller.PlayerQueue;

import skin.SkinConfig;

import utils.CacheStore;
import util.EditTextUtils;
import util.KeyboardHelper;
import util.ToastUtil;

public class NewPlaylistDialog extends BaseDialogFragment2 implements View.OnClickListener {
    /**
     * Read from the "target" argument, 0 when it is absent; a value other than 0, 1 or 2 creates
     * the playlist and takes no further step.
     */
    private int mode;
    private EditText nameInput;
    private List<Music> musics;
    /**
     * Only supplied for rename mode, through the "set" argument.
     */
    private MusicSet musicSet;

    public static NewPlaylistDialog newInstance(int i) {
        NewPlaylistDialog newPlaylistDialog = new NewPlaylistDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("target", i);
        newPlaylistDialog.setArguments(bundle);
        return newPlaylistDialog;
    }

    /**
     * Only target 1 keeps the set itself; for any other target, the set's tracks are loaded and
     * passed on, so newInstanceForSet(set, 2) copies the set's tracks into the new playlist.
     */
    public static NewPlaylistDialog newInstanceForSet(MusicSet musicSet, int i) {
        if (i != 1) {
            return newInstanceForMusics(PlaylistDatabase.getInstance().getMusics(musicSet), i);
        }
        NewPlaylistDialog newPlaylistDialog = new NewPlaylistDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("target", i);
        bundle.putParcelable("set", musicSet);
        newPlaylistDialog.setArguments(bundle);
        return newPlaylistDialog;
    }

    public static NewPlaylistDialog newInstanceForMusics(List<Music> list, int i) {
        NewPlaylistDialog newPlaylistDialog = new NewPlaylistDialog();
        Bundle bundle = new Bundle();
        // The list goes to CacheStore under the fixed key that onCreateView reads, not into the
        // Bundle.
        CacheStore.put("DialogNewPlayList", list);
        bundle.putInt("target", i);
        newPlaylistDialog.setArguments(bundle);
        return newPlaylistDialog;
    }

    @Override
    protected int getSoftInputMode() {
        return 37;
    }

    public void onClick(View view) {
        int id = view.getId();
        // Cancel skips to dismiss; OK returns early on bad input and leaves the dialog open; any
        // other id returns without dismissing.
        if (id != R.id.dialog_button_cancel) {
            if (id == R.id.dialog_button_ok) {
                String a = EditTextUtils.getText(nameInput, false);
                // An empty name shows an error toast and keeps the dialog open.
                if (TextUtils.isEmpty(a)) {
                    ToastUtil.show(activity, R.string.equalizer_edit_input_error);
                    return;
                } else if (PlaylistDatabase.getInstance().playlistNameExists(a)) {
                    ToastUtil.show(activity, R.string.name_exist);
                    return;
                } else {
                    MusicSet musicSet;
                    if (1 == mode) {
                        // keep a copy of the old set so the rename can be propagated
                        musicSet = new MusicSet();
                        musicSet.copyFrom(this.musicSet);
                        // The database rename happens before the in-memory name changes, so the
                        // copy above still holds the old name for the renamers and the event.
                        PlaylistDatabase.getInstance().renameSet(this.musicSet, a);
                        this.musicSet.setName(a);
                        ToastUtil.show(activity, R.string.rename_success);
                        // For these set ids, tracks in the player whose artist, album or genre
                        // equals the old name are rewritten to the new one.
                        if (musicSet.getId() == -4) {
                            AudioController.getInstance().updateMusicWithSelector(new ArtistRenamer(musicSet.getName(), a), null);
                        } else if (musicSet.getId() == -5) {
                            AudioController.getInstance().updateMusicWithSelector(new AlbumRenamer(musicSet.getName(), a), null);
                        } else if (musicSet.getId() == -8) {
                            AudioController.getInstance().updateMusicWithSelector(new GenreRenamer(musicSet.getName(), a), null);
                        }
                        // The event pairs the old-name copy with the renamed set.
                        AudioController.getInstance().dispatchEvent(new MusicSetPair(musicSet, this.musicSet));
                    } else {
                        // Every mode except rename creates the playlist first, then acts on it by
                        // mode.
                        musicSet = PlaylistDatabase.getInstance().createPlaylist(a);

                        int i = this.mode;
                        if (2 == i) {
                            // The toast reports whether addMusicsToSet returned true (succeed) or
                            // false (list_contains_music).
                            ToastUtil.show(activity, PlaylistDatabase.getInstance().addMusicsToSet(musics, musicSet) ? R.string.succeed : R.string.list_contains_music);
                        } else if (i == 0) {
                            KeyboardHelper.hideSoftInput(nameInput, activity);
                            // When hosted by the playlist picker screen, the new set is handed
                            // back to it; otherwise the album screen is opened after a 100ms
                            // delay.
                            if (activity instanceof ActivityPlaylistSelect) {
                                ((ActivityPlaylistSelect) activity).selectSet(musicSet);
                            } else {
                                final MusicSet musicSet2 = musicSet;

                                view.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ActivityAlbumMusic.start(activity, musicSet2);
                                    }
                                }, 100);
                            }
                        }
                    }
                    // Runs after both rename and creation, just before dismiss.
                    AudioController.getInstance().notifyPlaylistChanged();
                }
            } else {
                return;
            }
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        String defaultName;
        // Without arguments, mode stays 0 and musicSet stays null.
        if (getArguments() != null) {
            mode = getArguments().getInt("target", 0);
            musicSet = getArguments().getParcelable("set");
        }
        View inflate = layoutInflater.inflate(R.layout.dialog_new_playlist, null);
        View findViewById = inflate.findViewById(R.id.dialog_button_ok);
        View findViewById2 = inflate.findViewById(R.id.dialog_button_cancel);
        findViewById.setOnClickListener(this);
        findViewById2.setOnClickListener(this);
        // Read in every mode, though only mode 2 uses the list.
        musics = (List) CacheStore.get("DialogNewPlayList", true);
        nameInput = (EditText) inflate.findViewById(R.id.new_playlist_edittext);
        // Names are capped at 120 characters.
        EditTextUtils.setMaxLength(nameInput, 120);
        KeyboardHelper.showSoftInput(nameInput, activity);
        if (1 == mode) {
            ((TextView) inflate.findViewById(R.id.new_playlist_title)).setText(R.string.list_rename);
            // Rename mode needs a non-null set from the arguments to prefill its current name.
            nameInput.setText(musicSet.getName());
        } else {
            List<MusicSet> playlists = PlaylistDatabase.getInstance().getPlaylists(true);
            List<String> arrayList = new ArrayList(playlists.size());
            for (MusicSet l : playlists) {
                arrayList.add(l.getName());
            }

            // first default name that no playlist uses yet
            defaultName = this.activity.getString(R.string.new_list) + " ";
            int number = 1;

            // Counts up from 1 until the name is free; with prefix P, if "P 1" and "P 2" exist it
            // picks "P 3", and if only "P 2" exists it picks "P 1".
            while (arrayList.contains(defaultName + number)) {
                number++;
            }
            defaultName = defaultName + number;
            nameInput.setText(defaultName);
        }
        // Clears focus in the activity's content view on a later main-thread pass.
        final ViewGroup content = this.activity.findViewById(android.R.id.content);
        content.post(new Runnable() {
            @Override
            public void run() {
                content.clearFocus();
            }
        });
        return inflate;
    }

    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Hides the keyboard on every dismissal path, not just after creating a playlist.
        KeyboardHelper.hideSoftInput(nameInput, activity);
    }

    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Stores the list again so the CacheStore read in a recreated dialog's onCreateView can
        // find it.
        CacheStore.put("DialogNewPlayList", musics);
    }

    @Override
    public boolean apply(SkinConfig skinSettings, Object tag, View view) {
        if ("dialogEditText".equals(tag)) {
            // Edit text colors come from the skin's secondary text color and its theme color.
            EditTextUtils.setColors((EditText) view, skinSettings.getSecondaryTextColor(), skinSettings.getThemeColor());
            return true;
        } else {
            return super.apply(skinSettings, tag, view);
        }
    }

    /**
     * A player-queue filter that, for each track whose artist equals oldName, sets the artist to
     * newName and returns true; other tracks are left alone and return false. The index is
     * ignored.
     */
    private static class ArtistRenamer implements PlayerQueue.IndexedFilter<Music> {
        private final String newName;
        private final String oldName;

        private ArtistRenamer(String oldName, String newName) {
            this.oldName = oldName;
            this.newName = newName;
        }

        @Override
        public boolean accept(Music music, int index) {
            // equals on the stored old name returns false for a track with a null artist, so such
            // tracks are skipped.
            if (!this.oldName.equals(music.getArtist())) {
                return false;
            }
            music.setArtist(this.newName);
            return true;
        }
    }

    /**
     * Same pattern as ArtistRenamer, applied to the album field.
     */
    private static class AlbumRenamer implements PlayerQueue.IndexedFilter<Music> {
        private final String newName;
        private final String oldName;

        private AlbumRenamer(String oldName, String newName) {
            this.oldName = oldName;
            this.newName = newName;
        }

        @Override
        public boolean accept(Music music, int index) {
            if (!this.oldName.equals(music.getAlbum())) {
                return false;
            }
            music.setAlbum(this.newName);
            return true;
        }
    }

    /**
     * Same pattern as ArtistRenamer, applied to the genre field.
     */
    private static class GenreRenamer implements PlayerQueue.IndexedFilter<Music> {
        private final String newName;
        private final String oldName;

        private GenreRenamer(String oldName, String newName) {
            this.oldName = oldName;
            this.newName = newName;
        }

        @Override
        public boolean accept(Music music, int index) {
            if (!this.oldName.equals(music.getGenre())) {
                return false;
            }
            music.setGenre(this.newName);
            return true;
        }
    }
}
