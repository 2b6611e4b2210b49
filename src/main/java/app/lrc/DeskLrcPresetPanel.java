/*
 * Builds a horizontal picker of fifteen lyric color presets. Each preset is a pair of 0–100
 * progress values, turned into colors by sampling the normal and current gradient arrays. Tapping
 * an item saves its index in preferences, applies its colors to the lyric view and both seek bars,
 * and redraws the list so the check mark moves. restorePreset reads the saved index back, applies
 * that preset and scrolls to it. The adapter and view holders share the preset list and the
 * current index with the outer panel.
 */
package app.lrc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.MusicPreferences;

import com.prisario.music.model.lrc.desk.DeskLrcUiController;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.SeekBar;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

public class DeskLrcPresetPanel {

    private LyricView lyricView;
    private SeekBar textSeekBar;
    private SeekBar strokeSeekBar;
    /**
     * -1 means no preset is selected, so no item shows a check mark until an index is loaded or
     * tapped.
     */
    private int currentPresetIndex = -1;
    private PresetAdapter adapter;
    private List<LrcPreset> presets;
    private LinearLayoutManager layoutManager;

    public DeskLrcPresetPanel(Context context, RecyclerView recyclerView, LyricView lyricView, SeekBar strokeSeekBar, SeekBar textSeekBar) {
        // Presets are built before the adapter is set, because getItemCount and onBindViewHolder
        // read this list.
        this.presets = createPresets();
        this.lyricView = lyricView;
        this.strokeSeekBar = strokeSeekBar;
        this.textSeekBar = textSeekBar;
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new PresetAdapter(LayoutInflater.from(context));
        // Item ids are the positions (see getItemId), which stay stable because the preset list is
        // never reordered or resized.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
    }

    private List<LrcPreset> createPresets() {
        // Each pair is (textProgress, strokeProgress) on a 0–100 scale; the constructor turns both
        // into colors.
        List<LrcPreset> list = new ArrayList<LrcPreset>();
        list.add(new LrcPreset(19, 28));
        list.add(new LrcPreset(46, 100));
        list.add(new LrcPreset(52, 10));
        list.add(new LrcPreset(87, 32));

        list.add(new LrcPreset(17, 13));
        list.add(new LrcPreset(33, 4));
        list.add(new LrcPreset(16, 38));
        list.add(new LrcPreset(42, 100));

        list.add(new LrcPreset(70, 100));
        list.add(new LrcPreset(53, 28));
        list.add(new LrcPreset(96, 51));
        list.add(new LrcPreset(32, 37));

        list.add(new LrcPreset(16, 100));
        list.add(new LrcPreset(33, 92));
        list.add(new LrcPreset(84, 12));
        return list;
    }

    private void applyPreset(LrcPreset preset) {
        // The text color goes to the normal lines and the stroke color to the current line. The
        // seek bars are moved to the matching progress values so their positions agree with the
        // colors shown.
        lyricView.setNormalTextColor(preset.textColor);
        lyricView.setCurrentTextColor(preset.strokeColor);
        strokeSeekBar.setProgress(preset.strokeProgress);
        textSeekBar.setProgress(preset.textProgress);

        strokeSeekBar.setThumbOverlayColor(preset.strokeColor);
        textSeekBar.setThumbOverlayColor(preset.textColor);
    }

    public void restorePreset() {
        // loadSelectedPreset also refreshes the adapter, so check marks update even when the saved
        // index is out of range and nothing is applied.
        loadSelectedPreset();
        // A saved index outside 0 to 14 is ignored: no colors are changed and the list is not
        // scrolled.
        if (currentPresetIndex >= 0 && currentPresetIndex < presets.size()) {
            applyPreset(presets.get(currentPresetIndex));
            // An offset of 0 puts the selected item at the start of the visible row.
            layoutManager.scrollToPositionWithOffset(currentPresetIndex, 0);
        }
    }

    private class PresetAdapter extends RecyclerView.Adapter<PresetViewHolder> {
        private final LayoutInflater inflater;

        public PresetAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public void onBindViewHolder(PresetViewHolder holder, int position) {
            // The position is handed to the holder so a tap can save and mark that index.
            holder.bind(presets.get(position), position);
        }

        @Override
        public PresetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PresetViewHolder(inflater.inflate(R.layout.layout_desk_lrc_preset_color_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return presets.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    private class PresetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView image;
        private ImageView checkbox;
        private LrcPreset preset;
        private int position;

        public PresetViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.itemImage);
            checkbox = (ImageView) itemView.findViewById(com.google.android.material.R.id.checkbox);
            itemView.setOnClickListener(this);
        }

        public void bind(LrcPreset preset, int position) {
            this.preset = preset;
            this.position = position;
            // The circle's top half shows the stroke color and its bottom half the text color.
            image.setImageDrawable(new TwoColorCircleDrawable(preset.strokeColor, preset.textColor));
            // Only the item whose position equals currentPresetIndex shows its check mark.
            checkbox.setVisibility(currentPresetIndex == position ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // Uses the position captured at the last bind; this stays correct because the list
            // never changes shape.
            currentPresetIndex = position;
            MusicPreferences.getInstance().setDeskLrcPresetColor(position);
            applyPreset(preset);
            // A full refresh rebinds every item, so the check mark is removed from the old
            // selection and shown on the new one.
            adapter.notifyDataSetChanged();
        }
    }

    public void loadSelectedPreset() {
        currentPresetIndex = MusicPreferences.getInstance().getDeskLrcPresetColor();
        adapter.notifyDataSetChanged();
    }

    private class LrcPreset {
        public int textProgress;
        public int strokeProgress;
        public int textColor;
        public int strokeColor;

        public LrcPreset(int textProgress, int strokeProgress) {
            this.textProgress = textProgress;
            this.strokeProgress = strokeProgress;
            // Progress is divided by 100 to get a 0–1 fraction. For example, textProgress 46
            // samples NORMAL_COLORS at 0.46.
            textColor = GradientHelper.interpolateColor(DeskLrcUiController.NORMAL_COLORS, textProgress / 100f);
            strokeColor = GradientHelper.interpolateColor(DeskLrcUiController.CURRENT_COLORS, strokeProgress / 100f);
        }
    }
}
