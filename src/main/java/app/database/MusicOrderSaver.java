package app.database;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

import debug.DebugLog;

/**
 * Stores a playlist's order after dragging. Each call replaces the order still waiting, and the
 * last one is written 1500 ms after the drags stop, on BackgroundTasks.
 */
public class MusicOrderSaver {

    private static final long DELAY = 1500L;

    private final String tag = "MusicOrderSaver" + hashCode();

    public void saveOrder(List<Music> musics, final int setId) {
        final List<Music> order = new ArrayList<>(musics);
        DebugLog.postDelayed(tag, new Runnable() {
            @Override
            public void run() {
                BackgroundTasks.execute(new Runnable() {
                    @Override
                    public void run() {
                        PlaylistDatabase.getInstance().updateMusicOrder(order, setId);
                    }
                });
            }
        }, DELAY);
    }
}
