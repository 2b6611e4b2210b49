/*
 * Edits the name of an artist MusicSet through a single text input, keeping the untouched original
 * alongside an edited copy. isModified copies the input into the copy. save rejects an empty name;
 * otherwise it updates the database off the main thread, re-reads the set's songs, and on the UI
 * thread refreshes the player, shows a success toast and finishes the activity.
 */
package app.tags;

import android.widget.EditText;
import android.widget.LinearLayout;

import util.EditTextUtils;
import app.common.StringUtil;
import util.ToastUtil;
import app.database.BackgroundTasks;
import app.database.PlaylistDatabase;
import music.controller.AudioController;
import app.util.MusicSetUtil;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;

import media.plus.music.musicplayer.R;

public class ArtistTagEditor extends MusicSetTagEditor {
    private EditText artistEdit;

    public ArtistTagEditor(ActivityEditTags activity, MusicSet musicSet) {
        super(activity, musicSet);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_tag_edit_artist;
    }

    private void applyFields() {
        edited.setName(EditTextUtils.getText(artistEdit, true));
    }

    private void onSaveDone(ArrayList<Music> newMusics) {
        AudioController.getInstance().updateMusicList(newMusics);
        AudioController.getInstance().notifyPlaylistChanged();
        ToastUtil.show(activity, R.string.audio_editor_succeed);
        activity.finish();
    }

    private void saveAndRefresh() {
        PlaylistDatabase.getInstance().updateSet(original, edited);
        ArrayList<Music> newMusics = PlaylistDatabase.getInstance().getMusics(edited);
        activity.runOnUiThread(() -> onSaveDone(newMusics));
    }

    @Override
    public boolean isModified() {
        applyFields();
        // A cover picked through the inherited artwork dialog changes only the album net path, so
        // it counts as a modification even when the name text is untouched.
        if (MusicSetUtil.isPathChanged(original.getAlbumNetPath(), edited.getAlbumNetPath())) {
            return true;
        }
        return changed;
    }

    @Override
    public void save() {
        if (StringUtil.isEmpty(edited.getName())) {
            ToastUtil.show(activity, R.string.equalizer_edit_input_error);
            return;
        }
        BackgroundTasks.execute(() -> saveAndRefresh());
    }

    @Override
    protected void initInputs(LinearLayout container) {
        artistEdit = container.findViewById(R.id.music_edit_artist);
        EditTextUtils.setMaxLength(artistEdit, 120);

        artistEdit.setText(edited.getName());

        // Registered after setText so the pre-filled name does not mark the editor as changed.
        artistEdit.addTextChangedListener(this);
    }
}
