/*
 * Shows a fixed array of lyric colors as small swatches and outlines the one equal to
 * selectedColor. A click only reports the color to the optional listener. The outline moves only
 * when the caller passes the new value to setSelectedColor, which refreshes every swatch with an
 * "updateState" payload instead of rebinding it.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.OnItemClickListener;
import util.ColorUtil;
import util.DensityUtil;

import java.util.List;

import media.plus.music.musicplayer.R;

public class LyricColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final int[] colors;
    private OnItemClickListener<Integer> colorListener;
    /**
     * Matched by color value, not by position, so a color repeated in the array is marked in every
     * place it appears.
     */
    private int selectedColor;

    public LyricColorAdapter(Context context, int[] colors) {
        this.context = context;
        this.colors = colors;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        // Every swatch is refreshed, because the one selected before must lose its outline.
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public void setColorListener(OnItemClickListener<Integer> colorListener) {
        this.colorListener = colorListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int color = this.colors[position];
        LyricColorViewHolder colorViewHolder = ((LyricColorViewHolder) holder);
        colorViewHolder.bind(color);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Any call carrying "updateState" only redraws the outline. All others go through the base
        // class to the full bind.
        if (payloads.contains("updateState")) {
            ((LyricColorViewHolder) holder).updateSelection();

        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LyricColorViewHolder(LayoutInflater.from(context).inflate(R.layout.activity_sbar_lyric_color_item, parent, false));
    }

    private class LyricColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private int color;
        private final ImageView imageView;

        public LyricColorViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.item_image);
            view.setOnClickListener(this);
        }

        void bind(int color) {
            this.color = color;
            // The swatch is a circle filled with the color, sized with a 4dp value from
            // DensityUtil.
            Drawable drawable = ColorUtil.createCircle(DensityUtil.dp2px(context, 4), color);
            imageView.setImageDrawable(drawable);
            updateSelection();
        }

        void updateSelection() {
            if (selectedColor == color) {
                // The selected swatch gets a round rect with a 4dp radius and a 2dp stroke in its
                // own color. Unselected swatches get a transparent background, so a recycled
                // holder never keeps an old outline.
                Drawable drawable = ColorUtil.createRoundRect(DensityUtil.dp2px(context, 4), DensityUtil.dp2px(context, 2), color, 0x33ffffff);
                imageView.setBackground(drawable);
            } else {
                imageView.setBackground(new ColorDrawable(Color.TRANSPARENT));
            }
        }

        @Override
        public void onClick(View v) {
            // With no listener the click is ignored. Otherwise the color value itself is passed as
            // the item.
            if (LyricColorAdapter.this.colorListener != null)
                LyricColorAdapter.this.colorListener.onItemClick(color, v, getAdapterPosition());
        }
    }
}
