/*
 * Edits the name of a genre MusicSet with one text input; the layout, cover handling and
 * copy-versus-original state come from MusicSetTagEditor. The input value reaches edited only when
 * isModified calls applyFields, so save depends on that call having happened. An empty name shows
 * an error toast and stops the save. Otherwise the update runs via BackgroundTasks, and the
 * refreshed song list is pushed to AudioController on the UI thread before the activity finishes.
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

public class GenreTagEditor extends MusicSetTagEditor {
    private EditText genreEdit;

    public GenreTagEditor(ActivityEditTags activity, MusicSet musicSet) {
        super(activity, musicSet);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_tag_edit_genre;
    }

    private void applyFields() {
        edited.setName(EditTextUtils.getText(genreEdit, true));
    }

    private void onSaveDone(ArrayList<Music> newMusics) {
        AudioController.getInstance().updateMusicList(newMusics);
        AudioController.getInstance().notifyPlaylistChanged();
        ToastUtil.show(activity, R.string.audio_editor_succeed);
        activity.finish();
    }

    private void saveAndRefresh() {
        PlaylistDatabase.getInstance().updateSet(original, edited);
        // Songs are queried by the edited set after updateSet has stored the new name, so the list
        // reflects the saved values.
        ArrayList<Music> newMusics = PlaylistDatabase.getInstance().getMusics(edited);
        activity.runOnUiThread(() -> onSaveDone(newMusics));
    }

    @Override
    public boolean isModified() {
        applyFields();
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
        genreEdit = container.findViewById(R.id.music_edit_genre);
        EditTextUtils.setMaxLength(genreEdit, 120);

        genreEdit.setText(edited.getName());

        // Attached after the initial text is set, so only user edits set changed.
        genreEdit.addTextChangedListener(this);
    }
}
