package com.lb.library.configuration;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * ConstraintLayout counterpart of ConfigurationLinearLayout, the base of the constraint layouts
 * of this library.
 */
public class ConfigurationConstraintLayout extends ConstraintLayout {

    public ConfigurationConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfigurationConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
