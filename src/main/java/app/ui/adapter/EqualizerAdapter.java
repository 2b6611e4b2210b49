/*
 * Shows one labeled seek bar per equalizer band; setItemCount sets the count, which defaults to 5.
 * Each bar's level comes from the current effect's band levels in AudioEffectManager. Drags update
 * the value label and are forwarded to an optional outside listener, which can tell the band from
 * the bar's seek_bar_index tag. Two payloads allow partial refreshes: "updateState" only
 * re-applies the shared enabled flag, while "updateAnimation" rebinds the row so it animates to
 * its level once.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.util.AudioEffectManager;
import app.audio.util.BandFormat;
import common.InterpolationUtil;
import util.ViewUtil;

import com.prisario.music.view.SeekBar;

import java.util.Arrays;
import java.util.List;

import media.plus.music.musicplayer.R;

public class EqualizerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds one flag per band position, all set to true at start and by resetAnimations. bind
     * clears a position's flag after its first animated move. Positions above 9 have no slot.
     */
    private final boolean[] pendingAnimations = new boolean[10];
    private LayoutInflater inflater;
    private int count = 5;
    /**
     * Shared by all rows; updateEnabledState applies it to each bar, label and value text.
     */
    private boolean enabled;
    private SeekBar.OnSeekBarChangeListener seekListener;

    public EqualizerAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
        Arrays.fill(pendingAnimations, true);
    }

    public void setItemCount(int count) {
        this.count = count;
        // Needs a full refresh because the number of rows changes.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return count;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    public void setSeekListener(SeekBar.OnSeekBarChangeListener seekListener) {
        this.seekListener = seekListener;
    }

    /**
     * Re-arms every band's animation and rebinds the rows so each one animates to its current
     * level again.
     */
    public void resetAnimations() {
        Arrays.fill(pendingAnimations, true);
        notifyItemRangeChanged(0, getItemCount(), "updateAnimation");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((EqualizerViewHolder) holder).bind();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Only the first payload decides the path. Unknown or missing payloads fall through to a
        // full bind.
        if (!payloads.isEmpty()) {
            Object object = payloads.get(0);
            if ("updateAnimation".equals(object)) {
                onBindViewHolder(holder, position);
                return;
            } else if ("updateState".equals(object)) {
                ((EqualizerViewHolder) holder).updateEnabledState();
                return;
            }
        }
        onBindViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EqualizerViewHolder(inflater.inflate(R.layout.item_equalizer_seekbar, parent, false));
    }

    private class EqualizerViewHolder extends RecyclerView.ViewHolder implements SeekBar.OnSeekBarChangeListener {
        private SeekBar seekBar;
        private TextView labelView, valueView;

        public EqualizerViewHolder(View view) {
            super(view);
            seekBar = view.findViewById(R.id.equalizer_item_seek);
            labelView = view.findViewById(R.id.equalizer_item_text);
            valueView = view.findViewById(R.id.equalizer_item_seek_text);
            seekBar.setOnSeekBarChangeListener(this);
        }

        private String formatValue(SeekBar seekBar) {
            // The bar's progress fraction is passed to lerp with bounds -15 and 15, which gives
            // the whole number that is shown.
            int value = InterpolationUtil.lerp(-15, 15, seekBar.getProgress() / (float
                    ) seekBar.getMax());
            if (value == 0) {
                return "0";
            } else if (ViewUtil.isRtl(seekBar)) {
                int abs = Math.abs(value);
                return value > 0 ? abs + "+" : abs + "-";
            } else {
                return value > 0 ? "+" + value : String.valueOf(value);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The label is updated on every change, including changes made by bind, before the
            // outside listener is called.
            valueView.setText(formatValue(seekBar));
            if (seekListener != null) {
                seekListener.onProgressChanged(seekBar, progress, fromUser);
            }
        }

        public void updateEnabledState() {
            seekBar.setEnabled(enabled);
            labelView.setEnabled(enabled);
            valueView.setEnabled(enabled);
        }

        public void bind() {
            // Uses getAdapterPosition rather than the bound position. The same index selects the
            // band level, the animation flag, the tag and the frequency label.
            int position = getAdapterPosition();
            // BandFormat turns the band level into a fraction, which is then scaled by the bar's
            // max to give the progress.
            int progress = (int) (BandFormat.toFraction(AudioEffectManager.getInstance()
                    .getEffectManager().getCurrentEffect().getBandLevels()[position]) * seekBar.getMax());
            // Only the first bind after a reset animates. Later rebinds jump straight to the
            // level.
            if (pendingAnimations[position]) {
                seekBar.setProgress(progress, true);
                pendingAnimations[position] = false;
            } else {
                seekBar.setProgress(progress);
            }
            // Lets the shared seekListener tell which band a callback belongs to.
            seekBar.setTag(R.id.seek_bar_index, position);
            labelView.setText(BandFormat.formatFrequency(position));
            updateEnabledState();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (seekListener != null) {
                seekListener.onStartTrackingTouch(seekBar);
            }

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekListener != null) {
                seekListener.onStopTrackingTouch(seekBar);
            }
        }
    }
}
