package app.audio.util;

import prefs.SharedPrefs;

/**
 * Effect settings, kept in the "effect_preference" file. The method names follow their callers in
 * AudioEffectManager, which do not match the effect they drive; each javadoc says what the value
 * really is.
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
    public static int getSessionId() {
        return prefs.getInt(KEY_GROUP_INDEX, 0);
    }

    public static void setSessionId(int groupIndex) {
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
    public static float getBassBoostLevel() {
        return prefs.getFloat(KEY_LEFT_VOLUME, 1f);
    }

    public static void setBassBoostLevel(float volume) {
        prefs.putFloat(KEY_LEFT_VOLUME, volume);
    }

    /**
     * Right channel volume of the balance, 0 to 1, full by default.
     */
    public static float getLoudnessLevel() {
        return prefs.getFloat(KEY_RIGHT_VOLUME, 1f);
    }

    public static void setLoudnessLevel(float volume) {
        prefs.putFloat(KEY_RIGHT_VOLUME, volume);
    }

    /**
     * Whether the channel balance applies. Off by default.
     */
    public static boolean isLoudnessEnabled() {
        return prefs.getBoolean(KEY_BALANCE_ENABLED, false);
    }

    public static void setLoudnessEnabled(boolean enable) {
        prefs.putBoolean(KEY_BALANCE_ENABLED, enable);
    }

    /**
     * Volume boost (loudness enhancer) level, 0 to 1, none by default.
     */
    public static float getVirtualizerLevel() {
        return prefs.getFloat(KEY_VOLUME_BOOST_LEVEL, 0f);
    }

    public static void setVirtualizerLevel(float level) {
        prefs.putFloat(KEY_VOLUME_BOOST_LEVEL, level);
    }

    /**
     * Whether the volume boost (loudness enhancer) is on. Off by default.
     */
    public static boolean isReverbActive() {
        return prefs.getBoolean(KEY_VOLUME_BOOST_ENABLED, false);
    }

    public static void setReverbActive(boolean enable) {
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
    public static boolean isSpatialEnabled() {
        return prefs.getBoolean(KEY_VIRTUALIZER_ENABLED, false);
    }

    public static void setSpatialEnabled(boolean enable) {
        prefs.putBoolean(KEY_VIRTUALIZER_ENABLED, enable);
    }

    /**
     * Virtualizer strength, 0 to 1, half by default.
     */
    public static float getSpatialLevel() {
        return prefs.getFloat(KEY_VIRTUALIZER_STRENGTH, 0.5f);
    }

    public static void setSpatialLevel(float strength) {
        prefs.putFloat(KEY_VIRTUALIZER_STRENGTH, strength);
    }

    /**
     * Virtualizer strength in thousandths still to be taken over into getSpatialLevel, or -1 when
     * there is none.
     */
    public static int getPendingSpatialLevel() {
        return prefs.getInt(KEY_PENDING_VIRTUALIZER_STRENGTH, -1);
    }

    public static void setPendingSpatialLevel(int strength) {
        prefs.putInt(KEY_PENDING_VIRTUALIZER_STRENGTH, strength);
    }

    /**
     * Whether the bass boost is on. Off by default.
     */
    public static boolean isSoundEffectEnabled() {
        return prefs.getBoolean(KEY_BASS_BOOST_ENABLED, false);
    }

    public static void setSoundEffectEnabled(boolean enable) {
        prefs.putBoolean(KEY_BASS_BOOST_ENABLED, enable);
    }

    /**
     * Bass boost strength, 0 to 1, half by default.
     */
    public static float getBalance() {
        return prefs.getFloat(KEY_BASS_BOOST_STRENGTH, 0.5f);
    }

    public static void setBalance(float strength) {
        prefs.putFloat(KEY_BASS_BOOST_STRENGTH, strength);
    }

    /**
     * Bass boost strength in thousandths still to be taken over into getBalance, or -1 when there
     * is none.
     */
    public static int getPendingBalance() {
        return prefs.getInt(KEY_PENDING_BASS_BOOST_STRENGTH, -1);
    }

    public static void setPendingBalance(int strength) {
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
