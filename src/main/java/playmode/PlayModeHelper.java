/*
 * Translates between PlayQueue settings and the stored mode index, and picks a title and an icon
 * for a queue. nextQueue, nextMode and toggleType read the controller's current queue and build a
 * new queue from it. They return that queue without applying it.
 */
package playmode;

import app.util.MusicPreferences;

import com.prisario.music.entity.Music;

import music.controller.AudioController;

import media.plus.music.musicplayer.R;

public class PlayModeHelper {
    /**
     * Each index gives (type, repeatMode): 0 gives (1,0), 1 and any unknown value give (1,2), 2
     * gives (1,1) and 3 gives (0,1).
     */
    private static PlayQueue createQueue(int mode) {
        switch (mode) {
            case 0:
                return PlayQueue.create(1, 0);
            case 1:
            default:
                return PlayQueue.create(1, 2);
            case 2:
                return PlayQueue.create(1, 1);
            case 3:
                return PlayQueue.create(0, 1);
        }
    }

    // Mode index: 0 single, 1 list order, 2 list cycle, 3 random
    private static int modeIndex(PlayQueue queue) {
        // Type is checked first, so a random queue maps to 3 whatever its repeat mode is, and an
        // ordered queue with repeatMode 2 or 3 maps to 1.
        if (queue.isRandom()) {
            return 3;
        }
        if (queue.getRepeatMode() == 1) {
            return 2;
        }
        if (queue.getRepeatMode() == 0) {
            return 0;
        }
        return 1;
    }

    public static int getModeTitle(PlayQueue lastQueue, PlayQueue queue) {
        switch (modeIndex(queue)) {
            case 0:
                return R.string.play_mode_one_cycle;
            case 2:
                return R.string.play_mode_list_cycle;
            case 1:
            default:
                return R.string.play_mode_list;
            case 3:
                return R.string.play_mode_list_rand;
        }
    }

    public static int getModeIcon(PlayQueue queue) {
        switch (modeIndex(queue)) {
            case 0:
                return R.drawable.vector_mode_single;
            case 2:
                return R.drawable.vector_mode_circle;
            case 1:
            default:
                return R.drawable.vector_mode_order;
            case 3:
                return R.drawable.vector_mode_random;
        }
    }

    public static PlayQueue nextQueue() {
        PlayQueue<Music> playMode = AudioController.getInstance().getPlayMode();
        // Cycles repeat mode 0 to 1 to 2 and back to 0 while keeping the type; a repeatMode of 3
        // becomes 1.
        int loopTime = (playMode.getRepeatMode() + 1) % 3;
        return PlayQueue.create(playMode.getType(), loopTime);
    }

    public static PlayQueue nextMode() {
        int modeIndex = modeIndex(AudioController.getInstance().getPlayMode());
        // Steps through indices 0, 1, 2 and 3, then back to 0.
        modeIndex = (modeIndex + 1) % 4;
        return createQueue(modeIndex);
    }

    public static PlayQueue toggleType() {
        PlayQueue<Music> playMode = AudioController.getInstance().getPlayMode();
        // Flips the type between 0 and 1 and keeps the repeat mode.
        int type = (playMode.getType() + 1) % 2;
        return PlayQueue.create(type, playMode.getRepeatMode());
    }

    public static PlayQueue currentMode() {
        // An unrecognised stored value falls through to createQueue's default, which is list
        // order.
        int modeIndex = MusicPreferences.getInstance().getPlayMode();
        return createQueue(modeIndex);
    }

    public static void saveMode(PlayQueue queue) {
        // Only the index is saved, so a random queue is restored with repeatMode 1, and an ordered
        // queue with repeatMode 3 comes back with repeatMode 2.
        MusicPreferences.getInstance().setPlayMode(modeIndex(queue));
    }
}
