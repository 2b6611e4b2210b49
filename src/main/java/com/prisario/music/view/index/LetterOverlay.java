/*
 * Keeps one TextView that is built lazily: setLetter only stores the text until that view exists,
 * and show applies the stored letter each time, so the two may be called in either order. hide
 * leaves the view attached and only makes it GONE, so later show calls reuse the same bubble.
 */
package com.prisario.music.view.index;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import util.DensityUtil;

/**
 * Large letter shown in the middle of the activity while the user drags along a letter index.
 * The bubble is added to the activity's content view the first time it is shown.
 */
public class LetterOverlay {

    private final Activity activity;
    private TextView letterView;
    private String letter;

    public LetterOverlay(Activity activity) {
        this.activity = activity;
    }

    public void setLetter(String letter) {
        this.letter = letter;
        if (letterView != null) {
            letterView.setText(letter);
        }
    }

    public void show() {
        if (letterView == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            // Without a content view nothing is created and the field stays null, so the next show
            // call tries again.
            if (content == null) {
                return;
            }
            letterView = new TextView(activity);
            letterView.setGravity(Gravity.CENTER);
            letterView.setTextColor(Color.WHITE);
            letterView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xB3000000);
            background.setCornerRadius(DensityUtil.dp2px(activity, 8));
            letterView.setBackground(background);
            int size = DensityUtil.dp2px(activity, 80);
            // An 80 dp square centred in the content view; added last, it is drawn over the views
            // already there.
            content.addView(letterView, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        }
        letterView.setText(letter);
        letterView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (letterView != null) {
            letterView.setVisibility(View.GONE);
        }
    }
}
