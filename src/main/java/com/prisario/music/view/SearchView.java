/*
 * Wraps an inflated search layout into a query box. Each edit reports the new text to the
 * registered OnQueryTextListener and shows or hides the clear button. Pressing the keyboard's
 * search or done action submits the current text. Tapping the clear button empties the field,
 * which runs the same change path with an empty string. Colors come from the current skin once, at
 * construction. The listener is optional; without one, edits only toggle the clear button and
 * submits do nothing.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import skin.SkinConfig;
import skin.SkinManager;

import media.plus.music.musicplayer.R;

import util.ColorUtil;
import util.EditTextUtils;
import util.ViewUtil;

import androidx.core.graphics.ColorUtils;

public class SearchView extends LinearLayout implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {

    private EditText editText;
    private ImageView closeButton;
    private OnQueryTextListener queryListener;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot true adds the layout's children directly to this LinearLayout, so the
        // findViewById calls below resolve inside it.
        LayoutInflater.from(context).inflate(R.layout.layout_search_view_detail, this, true);
        closeButton = findViewById(R.id.search_close_btn);
        editText = findViewById(R.id.search_src_text);
        // Caps input at 120 characters.
        EditTextUtils.setMaxLength(editText, 120);
        closeButton.setOnClickListener(this);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
        // The skin is read only here; nothing in this class applies it again afterwards.
        applyTheme(SkinManager.getInstance().getCurrentSkin());
    }

    private void submitQuery() {
        if (queryListener != null) {
            queryListener.onQueryTextSubmit(editText.getText().toString());
        }
    }

    private void applyTheme(SkinConfig skin) {
        int text = skin.getTextColor();
        editText.setTextColor(text);
        // Alpha 128 of 255 leaves the hint at about half the text color's opacity; the selection
        // highlight below uses 77, about 30 percent of the theme color.
        editText.setHintTextColor(ColorUtils.setAlphaComponent(skin.getTextColor(), 128));
        editText.setHighlightColor(ColorUtils.setAlphaComponent(skin.getThemeColor(), 77));
        // Light skins drop the plate background entirely; dark skins tint it with the
        // half-transparent text color.
        if (skin.isLightTheme()) {
            findViewById(R.id.search_plate).setBackground(null);
        } else {
            ViewUtil.tintBackground(findViewById(R.id.search_plate), ColorUtils.setAlphaComponent(text, 128));
        }
        ImageViewCompat.setImageTintList(closeButton, ColorStateList.valueOf(skin.getTextColor()));
        ViewUtil.setBackground(closeButton, ColorUtil.createSelector(Color.TRANSPARENT, skin.getBackgroundColor()));
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            // Clearing goes through onTextChanged, so the listener receives an empty string and
            // the button hides.
            editText.setText("");
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Both the search and done keys submit; returning false lets the editor's default handling
        // for the action run as well.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            submitQuery();
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Guards toString and length against a null sequence; an empty string then takes the same
        // path as cleared text.
        if (s == null) {
            s = "";
        }
        if (queryListener != null) {
            // The listener's boolean result is not used.
            queryListener.onQueryTextChange(s.toString());
        }
        // INVISIBLE rather than GONE keeps the button's space in the row, so the text field does
        // not resize when the first character is typed.
        closeButton.setVisibility(s.length() > 0 ? VISIBLE : INVISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Callbacks for submitted and changed text; this view never reads their boolean results.
     */
    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    /**
     * Replaces any earlier listener; null turns the callbacks off.
     */
    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.queryListener = listener;
    }
}
