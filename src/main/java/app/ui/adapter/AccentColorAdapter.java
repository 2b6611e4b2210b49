/*
 * Shows the preset accent colors followed by one extra custom item. Both holder types share a
 * single selected position. A preset holder shows its check when its position matches, and the
 * custom holder shows its check when the position is -1. Clicking a preset stores its position,
 * rebinds everything and reports its color. Clicking the custom item only calls onCustomColorClick
 * and leaves the selection alone.
 */
package app.ui.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import media.plus.music.musicplayer.R;

import common.ArrayHelper;
import util.ViewUtil;

public class AccentColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  public interface ColorSelectionListener {
    void onCustomColorClick();

    void onColorSelected(int col);
  }

  private final LayoutInflater inflater;
  private final int[] colors;
  /**
   * -1 means no preset is chosen, which marks the custom item as selected.
   */
  private int selectedPosition = -1;
  private ColorSelectionListener listener;

  public AccentColorAdapter(LayoutInflater inflater, int[] colors) {
    this.inflater = inflater;
    this.colors = colors;
  }

  public void setOnColorSelectedListener(ColorSelectionListener listener) {
    this.listener = listener;
  }

  /**
   * When the lookup gives -1, the custom item shows as selected; the full rebind moves the check
   * mark.
   */
  public void setSelectedColor(int col) {
    this.selectedPosition = ArrayHelper.indexOf(colors, col);
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    // One slot past the presets holds the custom item, so 8 colors give 9 items with the custom
    // one at position 8.
    return colors.length + 1;
  }

  @Override
  public int getItemViewType(int position) {
    // Type 2 marks the last slot; every preset position keeps the default type, so
    // onBindViewHolder can index colors directly by position.
    if (position == getItemCount() - 1) return 2;
    return super.getItemViewType(position);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    int itemViewType = holder.getItemViewType();
    if (itemViewType == 2) {
      CustomColorHolder customHolder = (CustomColorHolder) holder;
      customHolder.setSelectedState(selectedPosition == -1);
    } else {
      ColorHolder colHolder = (ColorHolder) holder;
      colHolder.bind(colors[position], selectedPosition == position);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder;
    // Both kinds inflate the same item layout and differ only in how they fill and handle it.
    if (viewType == 2) {
      holder =
              new CustomColorHolder(
                      inflater.inflate(R.layout.dialog_accent_color_picker_item, parent, false));
    } else {
      holder =
              new ColorHolder(
                      inflater.inflate(R.layout.dialog_accent_color_picker_item, parent, false));
    }
    return holder;
  }

  private final class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final ImageView colorImage;
    private final ImageView selectImage;
    /**
     * Kept from the last bind so onClick can report the color without looking it up.
     */
    private int color;

    public ColorHolder(View itemView) {
      super(itemView);
      colorImage = (ImageView) itemView.findViewById(R.id.accent_color_image);
      selectImage = (ImageView) itemView.findViewById(R.id.accent_color_select);
      colorImage.setOnClickListener(this);
      GradientDrawable selectDrawable = new GradientDrawable();
      selectDrawable.setShape(GradientDrawable.OVAL);
      selectDrawable.setColor(0x0D_000000);
      ViewUtil.setBackground(selectImage, selectDrawable);
    }

    public void bind(int col, boolean selected) {
      color = col;
      GradientDrawable gradientDrawable = new GradientDrawable();
      gradientDrawable.setShape(GradientDrawable.OVAL);
      gradientDrawable.setColor(col);
      colorImage.setImageDrawable(gradientDrawable);
      // The check overlay is hidden unless this position is the selected one.
      ViewUtil.setHidden(selectImage, !selected);
    }

    @Override
    public void onClick(View view) {
      // Rebinding the whole list is what hides the check on the previously chosen item.
      selectedPosition = getAdapterPosition();
      notifyDataSetChanged();
      if (listener != null) {
        listener.onColorSelected(color);
      }
    }
  }

  private final class CustomColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final ImageView colorImage;
    private final ImageView selectImage;

    public CustomColorHolder(View itemView) {
      super(itemView);
      colorImage = (ImageView) itemView.findViewById(R.id.accent_color_image);
      selectImage = (ImageView) itemView.findViewById(R.id.accent_color_select);
      colorImage.setOnClickListener(this);

      GradientDrawable nameDrawable = new GradientDrawable();
      nameDrawable.setGradientType(GradientDrawable.SWEEP_GRADIENT);
      nameDrawable.setShape(GradientDrawable.OVAL);

      // The first and last stops are the same value, so the sweep closes with no edge at the join.
      nameDrawable.setColors(
              new int[]{
                      0xFFFB0CEF,
                      0xFFFED61A,
                      0xFF28FE14,
                      0xFF06FBF1,
                      0xFF5891FE,
                      0xFFFC11E8,
                      0xFFFB0CEF
              });
      colorImage.setImageDrawable(nameDrawable);

      colorImage.setOnClickListener(this);

      GradientDrawable selectDrawable = new GradientDrawable();
      selectDrawable.setShape(GradientDrawable.OVAL);
      selectDrawable.setColor(0x0D_000000);
      ViewUtil.setBackground(selectImage, selectDrawable);
    }

    public void setSelectedState(boolean selected) {
      ViewUtil.setHidden(selectImage, !selected);
    }

    @Override
    public void onClick(View view) {
      // Only the listener reacts; selectedPosition is not changed here, so the checks stay as they
      // are until the caller updates the selection.
      if (listener != null) {
        listener.onCustomColorClick();
      }
    }
  }
}
