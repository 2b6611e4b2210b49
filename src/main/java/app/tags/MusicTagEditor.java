/*
 * Edits one song's title, album, artist and genre, plus its cover. The song given to the
 * constructor stays as original while a copy collects the edits: text inputs are copied in by
 * isModified, and a cover chosen in the artwork dialog sets the copy's album picture. save checks
 * all four values and writes the copy to the database through BackgroundTasks. Then, on the UI
 * thread, it refreshes the song in AudioController, notifies playlist listeners, shows a toast and
 * finishes the activity.
 */
package app.tags;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import util.EditTextUtils;
import app.common.StringUtil;
import util.ToastUtil;
import app.database.BackgroundTasks;
import app.database.PlaylistDatabase;
import app.dialog.ArtworkManageDialog;
import app.datamodel.ArtworkPair;
import music.controller.AudioController;
import app.music.image.MusicImageLoader;
import app.util.MusicSetUtil;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.entity.Music;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.model.image.artwork.MusicArtworkRequest;

import media.plus.music.musicplayer.R;

public class MusicTagEditor extends TagEditor implements View.OnClickListener {
    private final Music original;
    private final Music edited;
    private EditText nameEdit;
    private EditText albumEdit;
    private EditText artistEdit;
    private EditText genreEdit;
    private ImageView coverView;

    public MusicTagEditor(ActivityEditTags activity, Music music) {
        super(activity);
        this.original = music;
        this.edited = music.copy();
    }

    /**
     * This is the only place the inputs reach edited. It runs from isModified, so save sees the
     * values from the most recent isModified call.
     */
    private void applyFields() {
        edited.setAlbum(EditTextUtils.getText(albumEdit, true));
        edited.setTitle(EditTextUtils.getText(nameEdit, true));
        edited.setArtist(EditTextUtils.getText(artistEdit, true));
        edited.setGenre(EditTextUtils.getText(genreEdit, true));
    }

    private void onSaveDone() {
        AudioController.getInstance().refreshMusic(edited);
        AudioController.getInstance().notifyPlaylistChanged();
        ToastUtil.show(activity, R.string.audio_editor_succeed);
        activity.finish();
    }

    private void saveAndRefresh() {
        // Unlike the set editors, only the edited song is written and no song list is re-read;
        // onSaveDone refreshes that same object in the player.
        PlaylistDatabase.getInstance().updateMusic(edited, true);
        activity.runOnUiThread(() -> onSaveDone());
    }

    private void refreshCover() {
        MusicImageLoader.loadCoverFallback(coverView, edited, 5);
    }

    @Override
    public boolean isModified() {
        applyFields();
        // A cover change alone makes the song count as modified, since picking artwork does not
        // touch the text inputs or the changed flag.
        if (MusicSetUtil.isPathChanged(original.getAlbumPic(), edited.getAlbumPic())) {
            return true;
        }
        return changed;
    }

    @Override
    public void save() {
        // All four values must be non-empty; if any is empty, an error toast is shown and nothing
        // is saved.
        if (StringUtil.isEmpty(edited.getAlbum()) ||
                StringUtil.isEmpty(edited.getTitle()) ||
                StringUtil.isEmpty(edited.getArtist()) ||
                StringUtil.isEmpty(edited.getGenre())) {
            ToastUtil.show(activity, R.string.equalizer_edit_input_error);
            return;
        }
        BackgroundTasks.execute(() -> saveAndRefresh());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.music_edit_cover) {
            ArtworkRequest request = ArtworkRequest.forMusic(original);
            // Only fallback is disabled here; the download setting is not changed on this request.
            request.setAllowFallback(false);
            ArtworkManageDialog.newInstance(request).show(activity.getSupportFragmentManager(), null);
        }
    }

    @Override
    public void createView(LinearLayout container) {
        activity.getLayoutInflater().inflate(R.layout.layout_tag_edit_music, container, true);
        nameEdit = container.findViewById(R.id.music_edit_name);
        albumEdit = container.findViewById(R.id.music_edit_album);
        artistEdit = container.findViewById(R.id.music_edit_artist);
        genreEdit = container.findViewById(R.id.music_edit_genre);
        EditTextUtils.setMaxLength(nameEdit, 120);
        EditTextUtils.setMaxLength(albumEdit, 120);
        EditTextUtils.setMaxLength(artistEdit, 120);
        EditTextUtils.setMaxLength(genreEdit, 120);

        nameEdit.setText(edited.getTitle());
        albumEdit.setText(edited.getAlbum());
        artistEdit.setText(edited.getArtist());
        genreEdit.setText(edited.getGenre());

        // Watchers are added after the pre-fill so that setText does not mark the editor as
        // changed.
        nameEdit.addTextChangedListener(this);
        albumEdit.addTextChangedListener(this);
        artistEdit.addTextChangedListener(this);
        genreEdit.addTextChangedListener(this);

        coverView = container.findViewById(R.id.music_edit_cover);
        coverView.setOnClickListener(this);
        refreshCover();
    }

    @Override
    public void onArtworkSelected(Object selected) {
        if (selected instanceof ArtworkPair) {
            ArtworkPair artworkPair = (ArtworkPair) selected;
            ArtworkRequest request = artworkPair.getRequest();
            String artworkKey = artworkPair.getKey();
            if (!request.isMusicRequest()) {
                return;
            }
            // The pick applies only when the request was for this editor's original song; artwork
            // for other songs is ignored.
            if (StringUtil.isEqual(((MusicArtworkRequest) request).getMusic(), original)) {
                edited.setAlbumPic(artworkKey);
                refreshCover();
            }
        }
    }
}
