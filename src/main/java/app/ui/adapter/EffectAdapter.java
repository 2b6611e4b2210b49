/*
 * Lists a fixed set of sound effect presets below a header view supplied by the caller, one row
 * per preset with an icon, a name and a use button. Position 0 is always the header (view type 2),
 * and preset rows take positions 1 onward, so every lookup subtracts one. Whether a preset is in
 * use is read from AudioEffectManager each time a row binds. Clicking a use button changes that
 * manager's state and then refreshes all preset rows with an "updateState" payload, so only the
 * buttons are updated.
 */
package app.ui.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.util.AudioEffectManager;
import skin.SkinManager;
import util.ColorFilterUtil;
import util.ColorUtil;
import util.DensityUtil;
import util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

public class EffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    /**
     * This single prebuilt view is reused as-is for position 0 and is never inflated here.
     */
    private View headerView;
    private final List<EffectInfo> effects;

    public EffectAdapter(LayoutInflater inflater, View headerView) {
        this.inflater = inflater;
        this.headerView = headerView;
        this.effects = buildEffects();
    }

    /**
     * effectId is the value updateUseState compares with AudioEffectManager's current index, and
     * the value selectGroup receives. Here the ids match the list order, 0 to 5.
     */
    private static List<EffectInfo> buildEffects() {
        List<EffectInfo> effects = new ArrayList<>();
        effects.add(new EffectInfo(R.drawable.vector_sound_electronic_tube, R.string.equalizer_effect_electronic_tube,
                0));
        effects.add(new EffectInfo(R.drawable.vector_sound_3d_rotate, R.string.equalizer_effect_3d_rotate,
                1));
        effects.add(new EffectInfo(R.drawable.vector_sound_tone_low, R.string.equalizer_effect_tone_low,
                2));
        effects.add(new EffectInfo(R.drawable.vector_sound_surround_sound, R.string.equalizer_effect_surround_sound,
                3));
        effects.add(new EffectInfo(R.drawable.vector_sound_magic_sound, R.string.equalizer_effect_magic_sound,
                4));
        effects.add(new EffectInfo(R.drawable.vector_sound_live_treble, R.string.equalizer_effect_Live_treble,
                5));
        return effects;
    }

    public void refreshEffectStates() {
        // Starts at 1 and covers getItemCount() - 1 rows so the header is never rebound. With six
        // presets that is positions 1 to 6.
        notifyItemRangeChanged(1, getItemCount() - 1, "updateState");
    }

    @Override
    public int getItemCount() {
        // The extra slot holds the header at position 0.
        return effects.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets type 2. Every other position falls back to the default type, which
        // onCreateViewHolder turns into a preset row.
        return position == 0 ? 2 : super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header rows have nothing to bind. A preset row at position p shows preset p - 1.
        if (holder.getItemViewType() == 2) return;
        ((EffectViewHolder) holder).bind(effects.get(position - 1));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Only the first payload is checked. A preset row whose first payload is "updateState"
        // only refreshes its button; headers and all other cases go through the base class to the
        // full bind.
        if (holder.getItemViewType() != 2 && !payloads.isEmpty() && "updateState".equals(payloads.get(0))) {
            ((EffectViewHolder) holder).updateUseState();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 2) {
            return new EffectHeaderViewHolder(headerView);
        }
        return new EffectViewHolder(inflater.inflate(R.layout.activity_effect_group_item, parent, false));
    }

    private static class EffectInfo {
        int iconRes, nameRes, effectId;

        public EffectInfo(int iconRes, int nameRes, int effectId) {
            this.iconRes = iconRes;
            this.nameRes = nameRes;
            this.effectId = effectId;
        }
    }

    private class EffectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView iconView;
        private final TextView nameView, useButton;
        private EffectInfo effect;

        public EffectViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.group_effect_item_icon);
            nameView = view.findViewById(R.id.group_effect_item_name);
            useButton = view.findViewById(R.id.group_effect_item_use);
            useButton.setOnClickListener(this);
            // The theme color is read once, here, so a holder keeps the colors of whichever skin
            // was active when it was created.
            int color = SkinManager.getInstance().getCurrentSkin().getThemeColor();
            int radius = DensityUtil.dp2px(view.getContext(), 100);
            int strokeWidth = DensityUtil.dp2px(view.getContext(), 1.5f);
            int normalColor = 0x1affffff;
            int pressColor = -0x7f000001;
            // The normal and pressed backgrounds share a 100dp corner radius and a 1.5dp stroke
            // and differ only in stroke color.
            Drawable normal = ColorUtil.createRoundRect(radius, strokeWidth, color, normalColor);
            Drawable press = ColorUtil.createRoundRect(radius, strokeWidth, pressColor, normalColor);
            Drawable drawable = ColorFilterUtil.createSelector(normal, press, null);
            ViewUtil.setBackground(useButton, drawable);
            // The text color list uses the same theme and pressed colors as the background
            // selector.
            useButton.setTextColor(ColorFilterUtil.createSelectedColorList(color, pressColor));
        }

        public void bind(EffectInfo effect) {
            this.effect = effect;
            iconView.setImageResource(effect.iconRes);
            nameView.setText(effect.nameRes);
            updateUseState();
        }

        public void updateUseState() {
            // A preset counts as in use when its effectId equals the current audio effect's index.
            // The button's selected state then drives both its look and the branch taken on click.
            boolean inUse = AudioEffectManager.getInstance().getAudioEffect().getIndex() == effect.effectId;
            useButton.setSelected(inUse);
            useButton.setText(inUse ? R.string.in_use : R.string.use);
        }

        @Override
        public void onClick(View v) {
            // 在使用, 则取消使用
            if (!useButton.isSelected()) {
                AudioEffectManager.getInstance().selectGroup(effect.effectId, true);
            } else {
                AudioEffectManager.getInstance().setSuspended(false, true);
            }
            // Rebinds all preset rows, not just this one, because the row that was in use before
            // may have changed.
            refreshEffectStates();
        }
    }

    private class EffectHeaderViewHolder extends RecyclerView.ViewHolder {

        public EffectHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
