/*
 * Edits an album-level MusicSet: four text inputs are filled from a copy of the set, copied back
 * into that copy when isModified runs, and persisted by save off the main thread. After the
 * database update, the set's songs are re-read and handed to AudioController on the UI thread, and
 * then the activity closes. The text inputs report edits through the inherited TextWatcher. A
 * cover change counts as a modification through the album net path comparison.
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

public class AlbumTagEditor extends MusicSetTagEditor {
    private EditText albumEdit;
    private EditText artistEdit;
    private EditText genreEdit;
    private EditText yearEdit;

    public AlbumTagEditor(ActivityEditTags activity, MusicSet musicSet) {
        super(activity, musicSet);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.layout_tag_edit_album;
    }

    /**
     * Copies all four inputs into edited. The year goes through StringUtil.parseInt with 0 as the
     * default argument, and initInputs shows a year of 0 back as a blank field.
     */
    private void applyFields() {
        edited.setName(EditTextUtils.getText(albumEdit, true));
        edited.setArtist(EditTextUtils.getText(artistEdit, true));
        edited.setGenre(EditTextUtils.getText(genreEdit, true));
        String year = EditTextUtils.getText(yearEdit, true);
        edited.setYear(StringUtil.parseInt(year, 0));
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
        // The refreshed song list is captured here and passed to onSaveDone, which updates the
        // player and finishes the activity on the UI thread.
        activity.runOnUiThread(() -> onSaveDone(newMusics));
    }

    @Override
    public boolean isModified() {
        // This has a side effect: edited now mirrors the inputs, and save validates these copied
        // values rather than reading the fields itself.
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
        albumEdit = container.findViewById(R.id.music_edit_album);
        artistEdit = container.findViewById(R.id.music_edit_artist);
        genreEdit = container.findViewById(R.id.music_edit_genre);
        yearEdit = container.findViewById(R.id.music_edit_year);
        EditTextUtils.setMaxLength(albumEdit, 120);
        EditTextUtils.setMaxLength(artistEdit, 120);
        EditTextUtils.setMaxLength(genreEdit, 120);
        EditTextUtils.setMaxLength(yearEdit, 4);

        albumEdit.setText(edited.getName());
        artistEdit.setText(edited.getArtist());
        genreEdit.setText(edited.getGenre());
        yearEdit.setText(edited.getYear() > 0 ? String.valueOf(edited.getYear()) : "");

        // Listeners are added only after the fields are pre-filled, so the setText calls above do
        // not set the inherited changed flag.
        albumEdit.addTextChangedListener(this);
        artistEdit.addTextChangedListener(this);
        genreEdit.addTextChangedListener(this);
        yearEdit.addTextChangedListener(this);
    }
}
