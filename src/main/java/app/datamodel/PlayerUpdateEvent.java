package app.datamodel;

/**
 * Tells lyric screens which lyric display settings changed: text size, text colour, auto-scroll,
 * alignment and typeface. The new values are read from MusicPreferences.
 */
public class PlayerUpdateEvent {

    private final boolean textSizeChanged;
    private final boolean textColorChanged;
    private final boolean settingChanged;
    private final boolean textAlignChanged;
    private final boolean typefaceChanged;

    public PlayerUpdateEvent(boolean textSizeChanged, boolean textColorChanged, boolean settingChanged,
                             boolean textAlignChanged, boolean typefaceChanged) {
        this.textSizeChanged = textSizeChanged;
        this.textColorChanged = textColorChanged;
        this.settingChanged = settingChanged;
        this.textAlignChanged = textAlignChanged;
        this.typefaceChanged = typefaceChanged;
    }

    public boolean isTextSizeChanged() {
        return textSizeChanged;
    }

    public boolean isTextColorChanged() {
        return textColorChanged;
    }

    /**
     * The auto-scroll setting changed.
     */
    public boolean isSettingChanged() {
        return settingChanged;
    }

    public boolean isTextAlignChanged() {
        return textAlignChanged;
    }

    public boolean isTypefaceChanged() {
        return typefaceChanged;
    }
}
