/*
 * Holds two MusicSet references, first and second, set together in the constructor and exposed
 * only through getters; nothing in the class changes them afterwards.
 */
package app.datamodel;

import com.prisario.music.entity.MusicSet;

public class MusicSetPair {
    private MusicSet first;
    private MusicSet second;

    public MusicSetPair(MusicSet first, MusicSet second) {
        this.first = first;
        this.second = second;
    }

    public MusicSet getSecond() {
        return second;
    }

    public MusicSet getFirst() {
        return first;
    }
}
