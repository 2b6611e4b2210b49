/*
 * Wires the ten-band equalizer switch on the settings screen. When EffectSupport reports support
 * for 1, the switch starts from the stored equalizer type and listens for changes. Otherwise the
 * switch and its divider are hidden and no listener is attached, so onPreferenceChanged never
 * fires for it. A change stores the new type and then resets the effect manager to its defaults.
 */
package app.settings;

import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import app.audio.util.BandFormat;
import app.audio.util.EffectPreferences;
import app.audio.util.EffectSupport;
import app.audio.util.AudioEffectManager;

import media.plus.music.musicplayer.R;

public class EqualizerPreferenceController extends BasePreferenceController implements PreferenceItemView.OnPreferenceChangedListener {

    public EqualizerPreferenceController(BaseActivity activity) {
        super(activity);
        PreferenceItemView useTenBandsItem = activity.findViewById(R.id.preference_use_ten_bands);
        if (EffectSupport.isSupported(1)) {
            // The switch starts checked only when the stored type is 1, which is the ten-band type
            // according to the note in onPreferenceChanged.
            useTenBandsItem.setDefaultValue(BandFormat.getEqualizerType() == 1);
            useTenBandsItem.setOnPreferenceChangedListener(this);
        } else {
            // The divider is hidden along with the item, so the list is not left with a stray
            // separator.
            useTenBandsItem.setVisibility(View.GONE);
            activity.findViewById(R.id.preference_use_ten_bands_divider).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView preferenceItem, boolean selected) {
        if (preferenceItem.getId() == R.id.preference_use_ten_bands) {
            // The selected type (1 ten bands, 0 five) is stored and the effects are reloaded for it.
            EffectPreferences.setEqualizerType(selected ? 1 : 0);
            AudioEffectManager.getInstance().getEffectManager().resetToDefault();
        }
    }
}
