/*
 * Holds the overlay settings in fields that start at Java defaults (off, zero, colour 0) until
 * load copies them from MusicPreferences, so load has to run before the getters mean anything.
 * Every setter changes the field first and writes the preference only when persist is true, which
 * lets a value be tried out without storing it; a later load brings back the stored one. reload
 * writes the defaults of the six look values and leaves the rest.
 */
package app.renrevik;

import android.view.Gravity;

import app.util.MusicPreferences;

/**
 * The settings of the status-bar lyric overlay, kept in memory and stored in the preferences.
 * Ratios and positions run from 0 to 1. Each setter stores its value when persist is true.
 */
public class LyricSettings {
    /**
     * Preference keys; changing one leaves the value stored under the old key unread, and load
     * then falls back to its default.
     */
    private static final String KEY_ENABLED = "sbar_lyric_enabled";
    private static final String KEY_CLICKABLE = "sbar_lyric_clickable";
    private static final String KEY_CONTENT_TYPE = "sbar_lyric_content_type";
    private static final String KEY_GRAVITY = "sbar_lyric_gravity";
    private static final String KEY_ALPHA = "sbar_lyric_alpha";
    private static final String KEY_TEXT_SIZE = "sbar_lyric_text_size";
    private static final String KEY_WIDTH = "sbar_lyric_width";
    private static final String KEY_POSITION_X = "sbar_lyric_position_x";
    private static final String KEY_POSITION_Y = "sbar_lyric_position_y";
    private static final String KEY_COLOR = "sbar_lyric_color";

    /**
     * Defaults shared by load and reload, so a first start and a reset give the same look.
     */
    private static final float DEFAULT_ALPHA = 0.5f;
    private static final float DEFAULT_TEXT_SIZE = 0.5f;
    private static final float DEFAULT_WIDTH = 0.6f;
    private static final float DEFAULT_POSITION_X = 0.5f;
    /**
     * With X at 0.5 and Y at 0, the overlay starts in the middle of the horizontal range and at
     * the 0 end of the vertical one.
     */
    private static final float DEFAULT_POSITION_Y = 0f;
    /**
     * Opaque white as an ARGB int, with alpha byte 0xFF.
     */
    private static final int DEFAULT_COLOR = 0xFFFFFFFF;

    private boolean enabled;
    private boolean clickable;
    private int contentType;
    private int gravity;
    private float alphaRatio;
    private float textSizeRatio;
    private float widthRatio;
    private float positionX;
    private float positionY;
    private int color;

    /**
     * Reads every value from the preferences.
     */
    public void load() {
        // The singleton is fetched once for all ten reads.
        MusicPreferences preferences = MusicPreferences.getInstance();
        enabled = preferences.getBoolean(KEY_ENABLED, false);
        clickable = preferences.getBoolean(KEY_CLICKABLE, false);
        // Content type 0, the lyric line, is the default.
        contentType = preferences.getInt(KEY_CONTENT_TYPE, 0);
        // Alignment defaults to the start edge, vertically centred; it has no default constant,
        // and reload does not touch it.
        gravity = preferences.getInt(KEY_GRAVITY, Gravity.START | Gravity.CENTER_VERTICAL);
        alphaRatio = preferences.getFloat(KEY_ALPHA, DEFAULT_ALPHA);
        textSizeRatio = preferences.getFloat(KEY_TEXT_SIZE, DEFAULT_TEXT_SIZE);
        widthRatio = preferences.getFloat(KEY_WIDTH, DEFAULT_WIDTH);
        positionX = preferences.getFloat(KEY_POSITION_X, DEFAULT_POSITION_X);
        positionY = preferences.getFloat(KEY_POSITION_Y, DEFAULT_POSITION_Y);
        color = preferences.getInt(KEY_COLOR, DEFAULT_COLOR);
    }

    /**
     * Puts the look back to the defaults (transparency, text size, width, position and colour)
     * and stores them. Switches, content and alignment stay.
     */
    public void reload() {
        // Each call passes persist true, so all six defaults are stored as well as applied.
        setAlphaRatio(DEFAULT_ALPHA, true);
        setTextSizeRatio(DEFAULT_TEXT_SIZE, true);
        setWidthRatio(DEFAULT_WIDTH, true);
        setPositionX(DEFAULT_POSITION_X, true);
        setPositionY(DEFAULT_POSITION_Y, true);
        setColor(DEFAULT_COLOR, true);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * With persist false only the field changes; the stored value stays as it was.
     */
    public void setEnabled(boolean enabled, boolean persist) {
        this.enabled = enabled;
        if (persist) {
            MusicPreferences.getInstance().putBoolean(KEY_ENABLED, enabled);
        }
    }

    /**
     * True when the overlay takes taps (a tap plays or pauses); otherwise touches pass through.
     */
    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable, boolean persist) {
        this.clickable = clickable;
        if (persist) {
            MusicPreferences.getInstance().putBoolean(KEY_CLICKABLE, clickable);
        }
    }

    /**
     * 0 shows the current lyric line, any other value the song title.
     */
    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType, boolean persist) {
        this.contentType = contentType;
        if (persist) {
            MusicPreferences.getInstance().putInt(KEY_CONTENT_TYPE, contentType);
        }
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity, boolean persist) {
        this.gravity = gravity;
        if (persist) {
            MusicPreferences.getInstance().putInt(KEY_GRAVITY, gravity);
        }
    }

    public float getAlphaRatio() {
        return alphaRatio;
    }

    /**
     * Values are kept and stored as given; nothing here clamps them to the 0 to 1 range.
     */
    public void setAlphaRatio(float alphaRatio, boolean persist) {
        this.alphaRatio = alphaRatio;
        if (persist) {
            MusicPreferences.getInstance().putFloat(KEY_ALPHA, alphaRatio);
        }
    }

    public float getTextSizeRatio() {
        return textSizeRatio;
    }

    public void setTextSizeRatio(float textSizeRatio, boolean persist) {
        this.textSizeRatio = textSizeRatio;
        if (persist) {
            MusicPreferences.getInstance().putFloat(KEY_TEXT_SIZE, textSizeRatio);
        }
    }

    public float getWidthRatio() {
        return widthRatio;
    }

    public void setWidthRatio(float widthRatio, boolean persist) {
        this.widthRatio = widthRatio;
        if (persist) {
            MusicPreferences.getInstance().putFloat(KEY_WIDTH, widthRatio);
        }
    }

    public float getPositionX() {
        return positionX;
    }

    public void setPositionX(float positionX, boolean persist) {
        this.positionX = positionX;
        if (persist) {
            MusicPreferences.getInstance().putFloat(KEY_POSITION_X, positionX);
        }
    }

    public float getPositionY() {
        return positionY;
    }

    public void setPositionY(float positionY, boolean persist) {
        this.positionY = positionY;
        if (persist) {
            MusicPreferences.getInstance().putFloat(KEY_POSITION_Y, positionY);
        }
    }

    public int getColor() {
        return color;
    }

    /**
     * Stored with putInt, so the full ARGB value, alpha byte included, is kept.
     */
    public void setColor(int color, boolean persist) {
        this.color = color;
        if (persist) {
            MusicPreferences.getInstance().putInt(KEY_COLOR, color);
        }
    }
}
