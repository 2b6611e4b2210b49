package com.prisario.music.entity;

import android.content.Context;

import java.util.Arrays;

import media.plus.music.musicplayer.R;

/**
 * An equalizer preset: a row of the effect table. Each equalizer type (0 five bands, 1 ten bands)
 * has its own list; id 1 of each type is the user's Custom effect. Two effects are equal when type
 * and id are.
 */
public class Effect {

    private int id;
    private int type;
    private String name;
    private boolean custom;
    private boolean builtIn;
    private int[] bandLevels = new int[10];

    public Effect() {
    }

    public Effect(int id, int type, String name, int[] bandLevels) {
        this.id = id;
        this.type = type;
        this.name = name;
        setBandLevels(bandLevels);
    }

    public Effect copy() {
        Effect effect = new Effect();
        effect.copyFrom(this);
        return effect;
    }

    public void copyFrom(Effect other) {
        id = other.id;
        type = other.type;
        name = other.name;
        custom = other.custom;
        builtIn = other.builtIn;
        bandLevels = other.bandLevels.clone();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The equalizer type the effect belongs to.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The Custom effect takes the localized "user defined" label; others show their name.
     */
    public String getDisplayName(Context context) {
        return custom ? context.getString(R.string.equalizer_effect_user_defined) : name;
    }

    /**
     * True for the Custom effect, whose bands follow the user's edits.
     */
    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    /**
     * True for the presets written by restoreDefaultEffects.
     */
    public boolean isBuiltIn() {
        return builtIn;
    }

    public void setBuiltIn(boolean builtIn) {
        this.builtIn = builtIn;
    }

    /**
     * Band levels in millibels, -1500 to 1500.
     */
    public int[] getBandLevels() {
        return bandLevels;
    }

    public void setBandLevels(int[] levels) {
        bandLevels = levels == null ? new int[10] : levels.clone();
    }

    /**
     * Grows the level array when the band lies past its end.
     */
    public void setBandLevel(int band, int level) {
        if (band >= bandLevels.length) {
            bandLevels = Arrays.copyOf(bandLevels, band + 1);
        }
        bandLevels[band] = level;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Effect && ((Effect) o).id == id && ((Effect) o).type == type);
    }

    @Override
    public int hashCode() {
        return 31 * type + id;
    }

    @Override
    public String toString() {
        return "Effect{id=" + id + ", type=" + type + ", name=" + name + ", bands=" + Arrays.toString(bandLevels) + "}";
    }
}
