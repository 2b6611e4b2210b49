package app.datamodel;

/**
 * Event sent when the "show hidden folders" setting changes, carrying the new value.
 */
public class FlagHolder {
    private final boolean show;

    public FlagHolder(boolean flag) {
        this.show = flag;
    }

    /**
     * Whether the hidden folders entry is now shown.
     */
    public boolean isShow() {
        return show;
    }
}
