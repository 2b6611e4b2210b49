/*
 * Entry points for loading lyrics into a LyricView and for keeping stored lyric paths consistent.
 * The three load methods send a LyricRequest built from the track to the shared LyricLoader. They
 * differ only in the content built in createResource: a plain message, an emphasized notice, or a
 * tappable failure text. updateLyricPath and renameLyricPaths write new paths to the Music
 * objects, to PlaylistDatabase by music id, and to the copies held by AudioController.
 */
package app.lyric;

import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import content.LyricContent;
import content.TextLyricContent;

import app.database.BackgroundTasks;
import app.database.PlaylistDatabase;

import app.dialog.LyricSearchDialog;

import java.util.ArrayList;
import java.util.List;

import loader.LyricLoader;

import lrc.LyricInfo;

import media.plus.music.musicplayer.R;

import music.controller.AudioController;

import common.MainThreadExecutor;
import util.ToastUtil;

public class LyricHelper {

    /**
     * Callback for updateMusicWith that copies other's lyric path onto music.
     */
    private static void copyLyricPath(Music music, Music other) {
        music.setLyricPath(other.getLyricPath());
    }

    public static void loadLyricWithMessage(LyricView lyricView, Music music) {
        requestLyric(new LyricRequest(music), new ViewLyricListener(lyricView) {
            @Override
            public LyricContent createResource(LyricView target, LyricInfo lyricInfo) {
                // A result type of 5 selects no_lrc_3, and every other type selects no_lrc_1.
                int errorRes = lyricInfo.getType() == 5 ? R.string.no_lrc_3 : R.string.no_lrc_1;
                return new TextLyricContent(target.getContext().getString(errorRes));
            }
        });
    }

    public static void loadLyricWithNotice(LyricView lyricView, Music music) {
        requestLyric(new LyricRequest(music), new ViewLyricListener(lyricView) {
            @Override
            public LyricContent createResource(LyricView target, LyricInfo lyricInfo) {
                // Only type 5 produces visible text, marked emphasized. Other types yield an empty
                // string.
                if (lyricInfo.getType() == 5) {
                    TextLyricContent resource = new TextLyricContent(target.getContext().getString(R.string.no_lrc_3));
                    resource.setEmphasized(true);
                    return resource;
                }
                return new TextLyricContent("");
            }
        });
    }

    public static void loadLyricWithRetry(LyricView lyricView, Music music) {
        requestLyric(new LyricRequest(music), new ViewLyricListener(lyricView) {
            @Override
            public LyricContent createResource(LyricView target, LyricInfo lyricInfo) {
                // Type 5 defers to createFallbackResource from ViewLyricListener. Other types show
                // a failure text whose click opens the lyric search.
                if (lyricInfo.getType() == 5) {
                    return createFallbackResource(target, lyricInfo);
                }
                return new TextLyricContent(target.getContext().getString(R.string.lyric_load_failed), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A track with id -1 gets a list-is-empty toast instead. The dialog opens
                        // only when the view's context is a BaseActivity, because it needs that
                        // activity's fragment manager.
                        if (music.getId() == -1) {
                            ToastUtil.show(target.getContext(), R.string.list_is_empty);
                        } else if (target.getContext() instanceof BaseActivity) {
                            LyricSearchDialog dialog = LyricSearchDialog.newInstance(music);
                            dialog.show(((BaseActivity) target.getContext()).getSupportFragmentManager(), null);
                        }
                    }
                });
            }
        });
    }

    public static void requestLyric(LyricRequest request, LyricLoadListener listener) {
        // Every load goes through the LyricLoader singleton with 7 as the second argument.
        LyricLoader.getInstance().load(request, 7, listener);
    }

    public static void updateLyricPath(Music music, String lyricPath) {
        // The path is set before the request is built, so the request removed from the loader
        // carries the new lyric path.
        music.setLyricPath(lyricPath);
        PlaylistDatabase.getInstance().updateLyric(music.getId(), lyricPath);
        LyricRequest request = new LyricRequest(music);
        LyricLoader.getInstance().remove(request);
        // Pushes the new path into the controller's copies of this track through copyLyricPath.
        // The last argument is null.
        AudioController.getInstance().updateMusicWith(music, (music1, needUpdate) -> {
            LyricHelper.copyLyricPath(music1, needUpdate);
        }, null);
    }

    public static void renameLyricPaths(String oldPath, String newPath, Runnable callback) {
        // Runs the database scan and writes on a background task, then posts the controller update
        // and callback back to the main thread.
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                // Loads every music in set -1 and rewrites those whose lyric path equals oldPath.
                List<Music> musicList = PlaylistDatabase.getInstance().getMusicsInSet(-1);
                List<Music> needUpdate = new ArrayList<>();
                for (Music music : musicList) {
                    if (oldPath.equals(music.getLyricPath())) {
                        music.setLyricPath(newPath);
                        needUpdate.add(music);
                    }
                }
                if (!needUpdate.isEmpty()) {
                    for (Music music : needUpdate) {
                        PlaylistDatabase.getInstance().updateLyric(music.getId(), music.getLyricPath());
                    }
                }

                // The callback runs even when no track matched, and updateMusicList then receives
                // an empty list.
                MainThreadExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        AudioController.getInstance().updateMusicList(needUpdate);
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });
            }
        });
    }

}
