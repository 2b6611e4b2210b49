package app.playlistdialog;

import android.app.Activity;
import android.content.Context;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.database.BackgroundTasks;
import app.database.PlaylistDatabase;
import app.dialog.CommonDialog;
import app.dialog2.UriProvider;
import app.operation.OperationItemHolder;
import app.operation.OperationRunner;
import appwall.listener.TrackEventHandler;
import files.MusicFileItem;
import files.MusicFileOperator;
import music.controller.AudioController;
import util.ToastUtil;

import media.plus.music.musicplayer.R;

/**
 * Deletes songs from the library: the given songs, or every song of the given artist, album,
 * folder or genre. They are marked removed (listed with the deleted songs, where they can be
 * restored), or, with the box ticked, their files are deleted as well. Songs of the folder tree
 * (-16) are outside the library already, so for them the files are deleted.
 */
class DeleteMusicItem extends DialogItemBase {
    private final FavouriteBuilder builder;

    DeleteMusicItem(FavouriteBuilder builder) {
        super(builder);
        this.builder = builder;
    }

    private boolean filesOnly() {
        MusicSet set = builder.getMusicSet();
        return set != null && set.getId() == -16;
    }

    @Override
    public void prepareDialog(CommonDialog commonDialog) {
        List<Music> musics = builder.getMusics();
        MusicSet set = builder.getMusicSet();
        Context context = commonDialog.getHostActivity();
        String message;
        if (musics.size() == 1) {
            message = context.getString(filesOnly() ? R.string.delete_file_msg : R.string.delete_music_msg, musics.get(0).getTitle());
        } else if (!musics.isEmpty()) {
            message = context.getString(R.string.delete_musics_msg, musics.size());
        } else if (set != null && set.getId() < 0) {
            String name = set.getId() == -6 ? new File(set.getName()).getName() : set.getName();
            message = context.getString(R.string.delete_set_musics_msg, name);
        } else {
            commonDialog.dismiss();
            return;
        }
        commonDialog.setTitle(R.string.delete);
        commonDialog.setMessage(message);
        commonDialog.setOkText(R.string.delete);
        commonDialog.setExtraVisible(!filesOnly());
    }

    @Override
    public void onConfirm(CommonDialog commonDialog) {
        final boolean deleteFiles = filesOnly() || commonDialog.getDeleteSelectBox().isSelected();
        final Activity activity = commonDialog.getHostActivity();
        commonDialog.dismiss();
        if (!deleteFiles) {
            beginTask(activity);
        }
        BackgroundTasks.execute(() -> {
            List<Music> musics = builder.getMusics();
            if (musics.isEmpty() && builder.getMusicSet() != null) {
                musics = PlaylistDatabase.getInstance().getMusics(builder.getMusicSet());
            }
            if (deleteFiles) {
                deleteFiles(activity, musics);
            } else {
                removeFromLibrary(activity, musics);
            }
        });
    }

    /**
     * Marks the songs removed (status 0) and takes them out of the play queue.
     */
    private void removeFromLibrary(Activity activity, List<Music> musics) {
        long now = System.currentTimeMillis();
        for (Music music : musics) {
            music.setStatus(0);
            music.setDeleteTime(now);
        }
        PlaylistDatabase.getInstance().updateMusics(musics);
        finishTask();
        AudioController.getInstance().removeMusics(musics);
        AudioController.getInstance().notifyPlaylistChanged();
        ToastUtil.show(activity, R.string.delete_success);
        activity.runOnUiThread(() -> removeSets(activity));
    }

    /**
     * The set editor drops the selected sets whose songs were deleted from its list.
     */
    private static void removeSets(Activity activity) {
        if (activity instanceof ActivityMusicSetEdit) {
            ((ActivityMusicSetEdit) activity).removeSelectedSets();
        }
    }

    /**
     * Deletes the files, asking for storage access where needed; each song whose file went is
     * marked deleted (status 2) and taken out of the play queue.
     */
    private void deleteFiles(final Activity activity, List<Music> musics) {
        MusicFileOperator.delete(musics, new TrackEventHandler() {
            @Override
            public void onResult(Context context, OperationItemHolder<? extends UriProvider> holder, boolean success) {
                super.onResult(context, holder, success);
                if (success) {
                    Music music = ((MusicFileItem) holder.getItem()).getMusic();
                    music.setStatus(2);
                    music.setDeleteTime(System.currentTimeMillis());
                    PlaylistDatabase.getInstance().updateMusic(music, false);
                }
            }
        }, new OperationRunner.Callback() {
            @Override
            public void onFinished(List<OperationItemHolder<? extends UriProvider>> items, int count) {
                List<Music> deleted = new ArrayList<>(items.size());
                for (OperationItemHolder<? extends UriProvider> item : items) {
                    deleted.add(((MusicFileItem) item.getItem()).getMusic());
                }
                if (!deleted.isEmpty()) {
                    AudioController.getInstance().removeMusics(deleted);
                }
                AudioController.getInstance().notifyPlaylistChanged();
                ToastUtil.show(activity, count > 0 ? R.string.delete_success : R.string.failed);
                if (count > 0) {
                    removeSets(activity);
                }
            }
        });
    }
}
