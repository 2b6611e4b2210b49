package app.data;

/**
 * A pair of lists loaded together: sets (such as folders) and songs.
 */
public class MusicData<S, M> {

    private S sets;
    private M musics;

    public S getSets() {
        return sets;
    }

    public void setSets(S sets) {
        this.sets = sets;
    }

    public M getMusics() {
        return musics;
    }

    public void setMusics(M musics) {
        this.musics = musics;
    }
}
