/*
 * Serves the rows of a home-screen widget's queue list from a snapshot of the player's queue. Each
 * list gets a QueueFactory that holds the application context. On each data refresh the factory
 * posts a read of the queue and play index to the main thread and waits up to two seconds; a
 * finished read replaces the musics and current fields, otherwise the old rows stay. getCount and
 * getViewAt then build one row per position from those two fields.
 */
package com.prisario.music.service;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

import common.MainThreadExecutor;

import music.controller.AudioController;
import widget.ListUtils;

import media.plus.music.musicplayer.R;

/**
 * Supplies the rows of the large widget's queue list: title and artist of each queued song, the
 * current one in the highlight colour.
 */
public class WidgetMusicService extends RemoteViewsService {
    /** The theme slot of the large widget, see ListUtils. */
    private static final int THEME_SLOT = 3;

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new QueueFactory(getApplicationContext());
    }

    private static class QueueFactory implements RemoteViewsFactory {
        private final Context context;
        /**
         * Starts empty, so the list shows no rows until the first refresh succeeds.
         */
        private List<Music> musics = new ArrayList<>();
        /**
         * -1 matches no position, so no row is highlighted until a play index is read.
         */
        private int current = -1;

        QueueFactory(Context context) {
            this.context = context;
        }

        @Override
        public void onCreate() {
        }

        /**
         * Runs on a binder thread; the queue is read on the main thread, where it is changed.
         */
        @Override
        public void onDataSetChanged() {
            final List<Music> list = new ArrayList<>();
            // One-element arrays let the anonymous runnable write results back into this method's
            // frame.
            final int[] index = {-1};
            // [0]: the main thread has filled the list, [1]: the binder thread stopped waiting.
            final boolean[] state = {false, false};
            Runnable read = new Runnable() {
                @Override
                public void run() {
                    AudioController controller = AudioController.getInstance();
                    List<Music> copy = controller.getMusicListCopy(false);
                    int playIndex = controller.getPlayIndex();
                    // A read that runs after the waiting thread gave up adds nothing; notifyAll
                    // still runs and simply wakes no one.
                    synchronized (list) {
                        if (!state[1]) {
                            list.addAll(copy);
                            index[0] = playIndex;
                            state[0] = true;
                        }
                        list.notifyAll();
                    }
                }
            };
            synchronized (list) {
                // Posting while holding the lock is needed: the runnable cannot enter its
                // synchronized block until wait releases the lock, so its notifyAll cannot come
                // before the wait and be missed.
                MainThreadExecutor.getInstance().post(read);
                long end = System.currentTimeMillis() + 2000;
                try {
                    long left = 2000;
                    // Looping on the flag handles spurious wakeups; left is recomputed from the
                    // fixed deadline, so a wakeup at 500 ms waits only the remaining 1500 ms.
                    while (!state[0] && left > 0) {
                        list.wait(left);
                        left = end - System.currentTimeMillis();
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag; the code below then treats the read as not
                    // finished unless it already was.
                    Thread.currentThread().interrupt();
                }
                // Set under the lock, so a runnable that takes the lock later sees it and leaves
                // the list alone.
                state[1] = true;
                if (!state[0]) {
                    // Keeps the previous musics and current, so a slow main thread leaves the old
                    // rows shown instead of an empty list.
                    return;
                }
            }
            // The runnable no longer touches list once state[0] is true, so handing it over
            // outside the lock is fine.
            musics = list;
            current = index[0];
        }

        @Override
        public void onDestroy() {
            musics = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return musics.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_queue_item);
            // The row count can change between getCount and this call; an out-of-range position
            // gets a blank row.
            if (position < 0 || position >= musics.size()) {
                return views;
            }
            Music music = musics.get(position);
            ListUtils.ListTheme theme = ListUtils.getTheme(THEME_SLOT, ListUtils.getThemeIndex(THEME_SLOT));
            // Only the playing row gets the fixed colour; every other row uses the title colour of
            // the theme chosen for slot 3.
            int color = position == current ? 0xFFFF5A5A : theme.titleColor;
            views.setTextViewText(R.id.widget_item_title, music.getTitle());
            views.setTextViewText(R.id.widget_item_artist, music.getArtist());
            views.setTextColor(R.id.widget_item_title, color);
            views.setTextColor(R.id.widget_item_artist, color);
            // An empty fill-in lets a tap on the row fire the list's template, which opens the app.
            views.setOnClickFillInIntent(R.id.widget_item_layout, new Intent());
            return views;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Null makes the widget host use its default loading row.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions and not stable, since the same song can sit at another position
            // after the queue changes.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
}
