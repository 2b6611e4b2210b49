package app.recycler;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider decoration set up by chained setters: a drawable line of dividerHeight pixels after
 * each row but the last, indented by startMargin on the start side. Orientation 1 draws lines
 * under rows of a vertical list, 0 lines right of the items of a horizontal one (left of them in
 * right-to-left layouts).
 */
public class DividerDecorationBuilder extends RecyclerView.ItemDecoration {

    private int dividerHeight = 1;
    private int orientation = RecyclerView.VERTICAL;
    private int startMargin;
    private Drawable drawable;

    public DividerDecorationBuilder setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
        return this;
    }

    public DividerDecorationBuilder setOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    /**
     * Indent of the line from the start edge in pixels, mirrored in right-to-left layouts.
     */
    public DividerDecorationBuilder setStartMargin(int startMargin) {
        this.startMargin = startMargin;
        return this;
    }

    public DividerDecorationBuilder setDrawable(Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    private boolean hasDivider(View child, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(child);
        return position >= 0 && position < state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (drawable == null || !hasDivider(view, parent, state)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, dividerHeight);
        } else if (parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            outRect.set(dividerHeight, 0, 0, 0);
        } else {
            outRect.set(0, 0, dividerHeight, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (drawable == null) {
            return;
        }
        boolean rtl = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent, state)) {
                continue;
            }
            if (orientation == RecyclerView.VERTICAL) {
                int left = parent.getPaddingLeft() + (rtl ? 0 : startMargin);
                int right = parent.getWidth() - parent.getPaddingRight() - (rtl ? startMargin : 0);
                int top = child.getBottom() + Math.round(child.getTranslationY());
                drawable.setBounds(left, top, right, top + dividerHeight);
            } else {
                int top = parent.getPaddingTop() + startMargin;
                int bottom = parent.getHeight() - parent.getPaddingBottom();
                int left = rtl
                        ? child.getLeft() + Math.round(child.getTranslationX()) - dividerHeight
                        : child.getRight() + Math.round(child.getTranslationX());
                drawable.setBounds(left, top, left + dividerHeight, bottom);
            }
            drawable.draw(canvas);
        }
    }
}
