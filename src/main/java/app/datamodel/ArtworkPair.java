/*
 * Immutable pairing of an artwork request with a string key; both are set once in the constructor
 * and only read afterwards.
 */
package app.datamodel;

import com.prisario.music.model.image.artwork.ArtworkRequest;

public class ArtworkPair {
    private final ArtworkRequest request;
    private final String key;

    public ArtworkPair(ArtworkRequest request, String key) {
        this.request = request;
        this.key = key;
    }

    public ArtworkRequest getRequest() {
        return request;
    }

    public String getKey() {
        return key;
    }
}
