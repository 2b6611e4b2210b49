/*
 * Text view that acts as a drop-down. It shows entries[selection] with a tintable arrow on the
 * right, and a tap opens a SpinnerPopup listing every entry. The popup stores each entry's index
 * where a title resource would go, and onItemSelected reads the chosen index back from there.
 * Choosing a different entry updates selection and the text, then calls the item listener with
 * that index as both position and id. The popup is dismissed when the view leaves the window.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatTextView;

import popup.ListPopup;
import popup.PopupItem;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

public class CustomSpinner extends AppCompatTextView implements View.OnClickListener {

    private String[] entries;
    private AdapterView.OnItemClickListener itemClickListener;
    private int selection;
    private SpinnerPopup popup;
    private Drawable arrowDrawable;

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        arrowDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.vector_arrow_drop_down);
        if (arrowDrawable != null) {
            arrowDrawable = DrawableCompat.wrap(arrowDrawable);
            setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
        }
    }

    private void updateText() {
        // A missing array or an out-of-range selection, such as 3 with three entries, clears the
        // text rather than throwing.
        setText(entries != null && selection >= 0 && selection < entries.length ? entries[selection] : "");
    }

    public int getSelection() {
        return selection;
    }

    @Override
    public void onClick(View v) {
        // A new popup is built on each tap, so it lists the current entries. The cast requires the
        // view's context to be a BaseActivity.
        if (entries != null) (popup = new SpinnerPopup((BaseActivity) getContext())).show2(v);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Closes a popup that is still open when the view goes away, so it does not outlive its
        // anchor.
        if (popup != null) {
            popup.dismiss();
        }
    }

    public void setEntries(String[] entries) {
        this.entries = entries;
        updateText();
    }

    public void setEntriesResourceId(int arrayResId) {
        setEntries(getContext().getResources().getStringArray(arrayResId));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    /**
     * Does not call the item listener; only a pick in the popup does.
     */
    public void setSelection(int selection) {
        this.selection = selection;
        updateText();
    }

    public void setTextColor(int color) {
        super.setTextColor(color);
        // The arrow is tinted to match the text and set again so the new tint is drawn.
        if (this.arrowDrawable != null) {
            DrawableCompat.setTint(this.arrowDrawable, color);
            setCompoundDrawablesWithIntrinsicBounds(null, null, this.arrowDrawable, null);
        }
    }

    private class SpinnerPopup extends ListPopup<BaseActivity> {
        public SpinnerPopup(BaseActivity activity) {
            super(activity, true);
        }

        @Override
        protected void onItemSelected(PopupItem item) {
            dismiss();
            // Picking the current entry again only closes the popup.
            if (selection != item.getTitleRes()) {
                selection = item.getTitleRes();
                updateText();
                if (itemClickListener != null) {
                    // Parent and view are passed as null, so listeners can use only the position
                    // and id.
                    itemClickListener.onItemClick(null, null, item.getTitleRes(), item.getTitleRes());
                }
            }
        }

        @Override
        protected List<PopupItem> createItems() {
            List<PopupItem> items = new ArrayList<>();
            for (int i = 0; i < entries.length; i++) {
                // The index goes where a title resource id would go, and the entry string becomes
                // the visible title.
                items.add(PopupItem.withTitle(i).setTitle(entries[i]));
            }
            return items;
        }
    }
}
