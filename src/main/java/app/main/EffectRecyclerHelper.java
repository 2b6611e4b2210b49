package app.main;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.view.SeekBar;

import equalizer.EffectGroupChangeEvent;
import music.controller.EffectManager;

import media.plus.music.musicplayer.R;

/**
 * The header of the effect-group list: the name of the group in use and the music volume bar.
 */
public class EffectRecyclerHelper implements SeekBar.OnSeekBarChangeListener {
    private final Activity activity;
    private final View header;
    private final TextView nameView;
    private final SeekBar volumeSeek;

    public EffectRecyclerHelper(Activity activity, RecyclerView recyclerView) {
        this.activity = activity;
        header = LayoutInflater.from(activity).inflate(R.layout.activity_effect_group_header, recyclerView, false);
        nameView = header.findViewById(R.id.effect_group_name);
        volumeSeek = header.findViewById(R.id.effect_group_volume);
        volumeSeek.setOnSeekBarChangeListener(this);
        refresh();
    }

    /**
     * The header view, the list's first row.
     */
    public View getEffects() {
        return header;
    }

    /**
     * Moves the volume bar to the music volume, unless the user is holding it.
     */
    public void refresh() {
        if (!volumeSeek.isPressed()) {
            volumeSeek.setProgress((int) (EffectManager.getInstance().getVolume() * volumeSeek.getMax()));
        }
    }

    /**
     * Names the group now in use.
     */
    public void onEffectChanged(EffectGroupChangeEvent event) {
        nameView.setText(event.getEffectGroup().getName2(activity));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            EffectManager.getInstance().setVolume((float) progress / seekBar.getMax());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
