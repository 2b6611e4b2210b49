package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.MusicPreferences;

import media.plus.music.musicplayer.R;

/**
 * One row of a settings screen: a title, an optional tips line under it and an optional select
 * box at the end. A row with a preference key shows the select box and keeps its selected state
 * in MusicPreferences under that key. Unless the screen sets its own click listener, a tap flips
 * the state, stores it and reports it to the OnPreferenceChangedListener.
 */
public class PreferenceItemView extends LinearLayout implements View.OnClickListener {

    private final TextView tipsView;
    private final ImageView selectBox;
    private final String key;
    private boolean defaultValue;
    private OnPreferenceChangedListener listener;

    public PreferenceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_preference_item, this, true);
        TextView titleView = findViewById(R.id.preference_item_title);
        tipsView = findViewById(R.id.preference_item_tips);
        selectBox = findViewById(R.id.preference_item_select_box);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreferenceItemView);
        titleView.setText(a.getString(R.styleable.PreferenceItemView_preferenceTitle));
        key = a.getString(R.styleable.PreferenceItemView_preferenceKey);
        defaultValue = a.getBoolean(R.styleable.PreferenceItemView_preferenceDefaultValue, false);
        boolean showSelectBox = a.getBoolean(R.styleable.PreferenceItemView_preferenceSelectBox, key != null);
        setTips(a.getString(R.styleable.PreferenceItemView_preferenceTips));
        a.recycle();

        selectBox.setVisibility(showSelectBox ? VISIBLE : GONE);
        if (key != null) {
            super.setSelected(MusicPreferences.getInstance().getBoolean(key, defaultValue));
        }
        setOnClickListener(this);
    }

    /**
     * The value shown while nothing is stored under the key yet; the row is refreshed with it.
     */
    public void setDefaultValue(boolean defaultValue) {
        this.defaultValue = defaultValue;
        super.setSelected(key != null ? MusicPreferences.getInstance().getBoolean(key, defaultValue) : defaultValue);
    }

    /**
     * Also stores the state under the key; the OnPreferenceChangedListener is not called.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (key != null) {
            MusicPreferences.getInstance().putBoolean(key, selected);
        }
    }

    /**
     * An empty text hides the tips line.
     */
    public void setTips(CharSequence tips) {
        tipsView.setText(tips);
        tipsView.setVisibility(TextUtils.isEmpty(tips) ? GONE : VISIBLE);
    }

    public void setTips(int resId) {
        setTips(getContext().getText(resId));
    }

    public ImageView getSelectBox() {
        return selectBox;
    }

    public void setOnPreferenceChangedListener(OnPreferenceChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (selectBox.getVisibility() != VISIBLE) {
            return;
        }
        setSelected(!isSelected());
        if (listener != null) {
            listener.onPreferenceChanged(this, isSelected());
        }
    }

    public interface OnPreferenceChangedListener {
        void onPreferenceChanged(PreferenceItemView view, boolean selected);
    }
}
