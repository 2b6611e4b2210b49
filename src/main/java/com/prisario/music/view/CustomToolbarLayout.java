/*
 * A toolbar that shows a screen's title and a back arrow that closes that screen.
 */
package com.prisario.music.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import media.plus.music.musicplayer.R;

/**
 * Title bar of a screen: the title and a back arrow that closes the screen.
 */
public class CustomToolbarLayout extends Toolbar {

    public CustomToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the title from a resource and the back arrow. Tapping the arrow runs the activity's own
     * back handling, so any back logic it overrides also applies.
     */
    public void setTitle(final Activity activity, int titleRes) {
        setTitle(titleRes);
        setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }
}
