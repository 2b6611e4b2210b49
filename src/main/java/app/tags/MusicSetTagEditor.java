/*
 * Base class for the set editors. It keeps the passed MusicSet as original and works on a copy,
 * inflates the subclass layout, wires a clickable cover and then lets the subclass fill its
 * inputs. Tapping the cover opens an artwork dialog for the original set. A choice returned
 * through onArtworkSelected is written to the copy's album net path, and the cover is reloaded
 * from the copy.
 */
package app.tags;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.common.StringUtil;
import app.dialog.ArtworkManageDialog;
import app.datamodel.ArtworkPair;
import app.music.image.MusicImageLoader;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.model.image.artwork.MusicSetArtworkRequest;

import media.plus.music.musicplayer.R;

public abstract class MusicSetTagEditor extends TagEditor implements View.OnClickListener {
    private ImageView coverView;
    protected final MusicSet original;
    protected final MusicSet edited;

    public MusicSetTagEditor(ActivityEditTags activity, MusicSet musicSet) {
        super(activity);
        this.original = musicSet;
        this.edited = musicSet.copy();
    }

    /**
     * Picks the subclass by set id and returns null for any other id, so callers get no editor for
     * those sets.
     */
    public static MusicSetTagEditor create(ActivityEditTags activity, MusicSet musicSet) {
        MusicSetTagEditor editor = null;
        // -5: album, -4: artist, -8: genre
        if (musicSet.getId() == -5) {
            editor = new AlbumTagEditor(activity, musicSet);
        } else if (musicSet.getId() == -4) {
            editor = new ArtistTagEditor(activity, musicSet);
        } else if (musicSet.getId() == -8) {
            editor = new GenreTagEditor(activity, musicSet);
        }
        return editor;
    }

    private void refreshCover() {
        MusicImageLoader.loadSetCoverFallback(coverView, edited, 5);
    }

    protected abstract int getLayoutId();

    @Override
    public void createView(LinearLayout container) {
        // Inflates with attachToRoot set to true, so the views are looked up in container itself.
        // initInputs runs last, after the cover is wired.
        activity.getLayoutInflater().inflate(getLayoutId(), container, true);

        coverView = container.findViewById(R.id.music_edit_cover);
        coverView.setOnClickListener(this);
        refreshCover();

        initInputs(container);
    }

    protected abstract void initInputs(LinearLayout container);

    @Override
    public void onArtworkSelected(Object selected) {
        if (selected instanceof ArtworkPair) {
            ArtworkPair artworkPair = (ArtworkPair) selected;
            ArtworkRequest request = artworkPair.getRequest();
            String artworkKey = artworkPair.getKey();
            if (!request.isMusicSetRequest()) {
                return;
            }
            // Results for other sets are ignored, so only artwork chosen for this editor's
            // original set changes the copy.
            if (StringUtil.isEqual(((MusicSetArtworkRequest) request).getMusicSet(), original)) {
                edited.setAlbumNetPath(artworkKey);
                refreshCover();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.music_edit_cover) {
            MusicSetArtworkRequest request = (MusicSetArtworkRequest) ArtworkRequest.forSet(original);
            // Fallback and download are both turned off for the request shown in the dialog.
            request.setAllowFallback(false);
            request.setAllowDownload(false);
            ArtworkManageDialog.newInstance(request).show(activity.getSupportFragmentManager(), null);
        }
    }
}
