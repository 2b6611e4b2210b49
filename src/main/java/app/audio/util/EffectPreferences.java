package app.audio.util;

import prefs.SharedPrefs;

/**
 * Effect settings, kept in the "effect_preference" file.
 */
public final class EffectPreferences {

    private static final SharedPrefs prefs = new SharedPrefs("effect_preference");

    private static final String KEY_GROUP_INDEX = "effect_group_index";
    private static final String KEY_GROUP_ENABLED = "effect_group_enabled";
    private static final String KEY_LEFT_VOLUME = "effect_left_volume";
    private static final String KEY_RIGHT_VOLUME = "effect_right_volume";
    private static final String KEY_BALANCE_ENABLED = "effect_balance_enabled";
    private static final String KEY_VOLUME_BOOST_LEVEL = "effect_volume_boost_level";
    private static final String KEY_VOLUME_BOOST_ENABLED = "effect_volume_boost_enabled";
    private static final String KEY_REVERB_PRESET = "effect_reverb_preset";
    private static final String KEY_VIRTUALIZER_ENABLED = "effect_virtualizer_enabled";
    private static final String KEY_VIRTUALIZER_STRENGTH = "effect_virtualizer_strength";
    private static final String KEY_PENDING_VIRTUALIZER_STRENGTH = "effect_pending_virtualizer_strength";
    private static final String KEY_BASS_BOOST_ENABLED = "effect_bass_boost_enabled";
    private static final String KEY_BASS_BOOST_STRENGTH = "effect_bass_boost_strength";
    private static final String KEY_PENDING_BASS_BOOST_STRENGTH = "effect_pending_bass_boost_strength";
    private static final String KEY_EQUALIZER_ENABLED = "effect_equalizer_enabled";
    private static final String KEY_EQUALIZER_TYPE = "effect_equalizer_type";
    private static final String KEY_SELECTED_EFFECT = "effect_selected_effect_";
    private static final String KEY_DEFAULT_EFFECTS_RESTORED = "effect_default_effects_restored";

    private EffectPreferences() {
    }

    /**
     * Index of the preset effect group (EffectGroup.create), 0 by default.
     */
    public static int getGroupIndex() {
        return prefs.getInt(KEY_GROUP_INDEX, 0);
    }

    public static void setGroupIndex(int groupIndex) {
        prefs.putInt(KEY_GROUP_INDEX, groupIndex);
    }

    /**
     * True while the preset group is in use instead of the user's own settings. Off by default.
     */
    public static boolean isSuspended() {
        return prefs.getBoolean(KEY_GROUP_ENABLED, false);
    }

    public static void setSuspended(boolean groupEnabled) {
        prefs.putBoolean(KEY_GROUP_ENABLED, groupEnabled);
    }

    /**
     * Left channel volume of the balance, 0 to 1, full by default.
     */
    public static float getLeftGain() {
        return prefs.getFloat(KEY_LEFT_VOLUME, 1f);
    }

    public static void setLeftGain(float volume) {
        prefs.putFloat(KEY_LEFT_VOLUME, volume);
    }

    /**
     * Right channel volume of the balance, 0 to 1, full by default.
     */
    public static float getRightGain() {
        return prefs.getFloat(KEY_RIGHT_VOLUME, 1f);
    }

    public static void setRightGain(float volume) {
        prefs.putFloat(KEY_RIGHT_VOLUME, volume);
    }

    /**
     * Whether the channel balance applies. Off by default.
     */
    public static boolean isBalanceEnabled() {
        return prefs.getBoolean(KEY_BALANCE_ENABLED, false);
    }

    public static void setBalanceEnabled(boolean enable) {
        prefs.putBoolean(KEY_BALANCE_ENABLED, enable);
    }

    /**
     * Volume boost (loudness enhancer) level, 0 to 1, none by default.
     */
    public static float getVolumeBoostLevel() {
        return prefs.getFloat(KEY_VOLUME_BOOST_LEVEL, 0f);
    }

    public static void setVolumeBoostLevel(float level) {
        prefs.putFloat(KEY_VOLUME_BOOST_LEVEL, level);
    }

    /**
     * Whether the volume boost (loudness enhancer) is on. Off by default.
     */
    public static boolean isVolumeBoostEnabled() {
        return prefs.getBoolean(KEY_VOLUME_BOOST_ENABLED, false);
    }

    public static void setVolumeBoostEnabled(boolean enable) {
        prefs.putBoolean(KEY_VOLUME_BOOST_ENABLED, enable);
    }

    /**
     * PresetReverb preset, PRESET_NONE (0) by default.
     */
    public static int getReverbPreset() {
        return prefs.getInt(KEY_REVERB_PRESET, 0);
    }

    public static void setReverbPreset(int preset) {
        prefs.putInt(KEY_REVERB_PRESET, preset);
    }

    /**
     * Whether the virtualizer is on. Off by default.
     */
    public static boolean isVirtualizerEnabled() {
        return prefs.getBoolean(KEY_VIRTUALIZER_ENABLED, false);
    }

    public static void setVirtualizerEnabled(boolean enable) {
        prefs.putBoolean(KEY_VIRTUALIZER_ENABLED, enable);
    }

    /**
     * Virtualizer strength, 0 to 1, half by default.
     */
    public static float getVirtualizerStrength() {
        return prefs.getFloat(KEY_VIRTUALIZER_STRENGTH, 0.5f);
    }

    public static void setVirtualizerStrength(float strength) {
        prefs.putFloat(KEY_VIRTUALIZER_STRENGTH, strength);
    }

    /**
     * Virtualizer strength in thousandths still to be taken over into getVirtualizerStrength, or -1 when
     * there is none.
     */
    public static int getPendingVirtualizerStrength() {
        return prefs.getInt(KEY_PENDING_VIRTUALIZER_STRENGTH, -1);
    }

    public static void setPendingVirtualizerStrength(int strength) {
        prefs.putInt(KEY_PENDING_VIRTUALIZER_STRENGTH, strength);
    }

    /**
     * Whether the bass boost is on. Off by default.
     */
    public static boolean isBassBoostEnabled() {
        return prefs.getBoolean(KEY_BASS_BOOST_ENABLED, false);
    }

    public static void setBassBoostEnabled(boolean enable) {
        prefs.putBoolean(KEY_BASS_BOOST_ENABLED, enable);
    }

    /**
     * Bass boost strength, 0 to 1, half by default.
     */
    public static float getBassBoostStrength() {
        return prefs.getFloat(KEY_BASS_BOOST_STRENGTH, 0.5f);
    }

    public static void setBassBoostStrength(float strength) {
        prefs.putFloat(KEY_BASS_BOOST_STRENGTH, strength);
    }

    /**
     * Bass boost strength in thousandths still to be taken over into getBassBoostStrength, or -1 when there
     * is none.
     */
    public static int getPendingBassBoostStrength() {
        return prefs.getInt(KEY_PENDING_BASS_BOOST_STRENGTH, -1);
    }

    public static void setPendingBassBoostStrength(int strength) {
        prefs.putInt(KEY_PENDING_BASS_BOOST_STRENGTH, strength);
    }

    /**
     * Whether the equalizer bands apply. Off by default.
     */
    public static boolean isAudioEffectEnabled() {
        return prefs.getBoolean(KEY_EQUALIZER_ENABLED, false);
    }

    public static void setAudioEffectEnabled(boolean enable) {
        prefs.putBoolean(KEY_EQUALIZER_ENABLED, enable);
    }

    /**
     * Equalizer type (see EffectFactory); the device default until one is stored.
     */
    public static int getEqualizerType() {
        return prefs.getInt(KEY_EQUALIZER_TYPE, AudioUtils.defaultEqualizerType());
    }

    public static void setEqualizerType(int type) {
        prefs.putInt(KEY_EQUALIZER_TYPE, type);
    }

    /**
     * Id of the effect last chosen for an equalizer type; 1, the Custom effect, when none was.
     */
    public static int getSelectedEffectId(int type) {
        return prefs.getInt(KEY_SELECTED_EFFECT + type, 1);
    }

    public static void saveSelectedEffect(int effectId, int type) {
        prefs.putInt(KEY_SELECTED_EFFECT + type, effectId);
    }

    /**
     * Whether the built-in effects were written to the database once.
     */
    public static boolean isDefaultEffectsRestored() {
        return prefs.getBoolean(KEY_DEFAULT_EFFECTS_RESTORED, false);
    }

    public static void setDefaultEffectsRestored(boolean restored) {
        prefs.putBoolean(KEY_DEFAULT_EFFECTS_RESTORED, restored);
    }
}
