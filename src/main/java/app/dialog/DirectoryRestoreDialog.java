/*
 * Offers to restore a single track passed in the arguments, with wording and buttons that depend
 * on music.isHidden(). For a hidden entry the delete button is removed, and restoring clears the
 * hidden flag on the track's parent folder. Otherwise restoring resets the track's status and play
 * time in the database, and delete hands off to CommonDialog mode 1. Delete and restore share one
 * clicked flag, and restore work runs on the AppUtils executor before notifying AudioController
 * that the playlist changed.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.database.PlaylistDatabase;
import app.playlistdialog.FavouriteBuilder;
import app.util.MusicSetUtil;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import music.controller.AudioController;

import app.util.AppUtils;

import java.io.File;

import media.plus.music.musicplayer.R;

import util.ColorUtil;
import util.DensityUtil;
import common.FileUtil;
import util.ViewUtil;

import base.BaseDialogFragment2;

import skin.SkinConfig;

public class DirectoryRestoreDialog extends BaseDialogFragment2 implements View.OnClickListener {
    /**
     * This is set by whichever of delete or restore fires first and blocks both afterwards. The
     * close button is not guarded by it.
     */
    private boolean clicked;
    private Music music;

    public static DirectoryRestoreDialog newInstance(Music music) {
        DirectoryRestoreDialog dialog = new DirectoryRestoreDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Music", music);
        dialog.setArguments(bundle);
        return dialog;
    }

    private void confirmDelete() {
        // The track and a directory MusicSet travel to CommonDialog through its FavouriteBuilder,
        // which CommonDialog puts into its cache rather than the bundle.
        CommonDialog.newInstance(1, new FavouriteBuilder().setMusic(this.music).setMusicSet(MusicSetUtil.createMusicDirectorySet(activity)))
                .show(activity.getSupportFragmentManager(), null);
    }

    private void restoreDirectory() {
        AppUtils.getExecutor().execute(new Runnable() {
            public void run() {
                // For a track that is not hidden, only its own row changes: status 1 and play time
                // 0, written with updateMusic(music, false).
                if (!music.isHidden()) {
                    music.setStatus(1);
                    music.setPlayTime(0L);
                    PlaylistDatabase.getInstance().updateMusic(music, false);
                } else {
                    // For a hidden track, a MusicSet with id -14 is built just to carry the parent
                    // folder's path into setFolderHidden(set, false).
                    MusicSet set = new MusicSet(-14);
                    set.setPath(FileUtil.getParentPath(music.getPath()));
                    PlaylistDatabase.getInstance().setFolderHidden(set, false);
                }
                // This notification runs after either branch, on the executor's thread.
                AudioController.getInstance().notifyPlaylistChanged();
            }
        });
    }

    public void onClick(View view) {
        if (view.getId() == R.id.dialog_directory_delete) {
            if (clicked) {
                return;
            }
            clicked = true;
            // The dialog closes before the follow-up work starts, and the follow-up still uses the
            // activity field.
            dismiss();
            confirmDelete();
        } else if (view.getId() == R.id.dialog_directory_restore) {
            if (clicked) {
                return;
            }
            clicked = true;
            dismiss();
            restoreDirectory();
        } else if (view.getId() == R.id.dialog_close) {
            dismiss();
        }
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // This assumes arguments exist, which newInstance always provides.
        music = getArguments().getParcelable("Music");
        View view = layoutInflater.inflate(R.layout.dialog_directory_restore, null);
        TextView textView = view.findViewById(R.id.dialog_title);
        // The title is only the last path segment, so "/storage/Music/a.mp3" is shown as "a.mp3".
        textView.setText(new File(music.getPath()).getName());
        TextView textView2 = view.findViewById(R.id.dialog_message);
        if (music.isHidden()) {
            textView2.setText(R.string.directory_hidden_tip);
            // For hidden entries the delete button is hidden and never gets a listener, so only
            // restore and close respond to taps.
            view.findViewById(R.id.dialog_directory_delete).setVisibility(View.GONE);
        } else {
            textView2.setText(R.string.directory_delete_tip);
            view.findViewById(R.id.dialog_directory_delete).setOnClickListener(this);
        }
        view.findViewById(R.id.dialog_directory_restore).setOnClickListener(this);
        view.findViewById(R.id.dialog_close).setOnClickListener(this);
        return view;
    }

    @Override
    public boolean apply(SkinConfig config, Object tag, View view) {
        Drawable drawable;
        if ("directoryButton".equals(tag)) {
            // A 48dp radius is converted to pixels for this device before the rounded selector is
            // built with the theme colour.
            int radius = DensityUtil.dp2px(view.getContext(), 48.0f);
            drawable = ColorUtil.createRoundSelector(config.getThemeColor(), 587202559, radius);
        } else if ("dialogClose".equals(tag)) {
            // The close icon's tint depends on whether the theme is light, and its background is a
            // selector over the background colour.
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(config.isLightTheme() ? Integer.MIN_VALUE : -2130706433));
            drawable = ColorUtil.createSelector(0, config.getBackgroundColor());
        } else {
            return super.apply(config, tag, view);
        }
        // Both tagged branches end here, setting the chosen background and reporting the tag as
        // handled.
        ViewUtil.setBackground(view, drawable);
        return true;
    }
}
