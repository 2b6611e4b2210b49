/*
 * Forwards two framework callbacks to optional listeners. onConfigurationChanged and onSizeChanged
 * each run the superclass first and then call their listener, if one is set.
 */
package com.lb.library.configuration;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.configuration.OnConfigurationChangeListener;
import app.view.OnViewSizeChangeListener;

/**
 * LinearLayout that tells a listener about configuration changes and another about its size
 * changes.
 */
public class ConfigurationLinearLayout extends LinearLayout {

    /**
     * Holds one listener of each kind; a later setter call replaces the earlier listener, and null
     * stops the calls.
     */
    private OnConfigurationChangeListener configurationChangeListener;
    private OnViewSizeChangeListener viewSizeChangeListener;

    public ConfigurationLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfigurationLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnConfigurationChangeListener(OnConfigurationChangeListener listener) {
        this.configurationChangeListener = listener;
    }

    public void setOnViewSizeChangeListener(OnViewSizeChangeListener listener) {
        this.viewSizeChangeListener = listener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (configurationChangeListener != null) {
            configurationChangeListener.onConfigurationChange(newConfig);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (viewSizeChangeListener != null) {
            // Only this view and the new width and height are passed on; the old size is dropped.
            viewSizeChangeListener.onViewSizeChanged(this, w, h);
        }
    }
}
