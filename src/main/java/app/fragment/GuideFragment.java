/*
 * Shows a full-screen guide overlay. Its layout depends on the orientation argument: the vertical
 * layout for 2, which is also the default, and the horizontal layout for any other value. The root
 * consumes all touches and the guide button closes the overlay. Two sample items run a looping
 * slide animation from onStart until onStop, which clears it.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.MusicSetUtil;

import media.plus.music.musicplayer.R;

import util.DensityUtil;
import util.ScreenUtil;

import base.BaseFragment;

public class GuideFragment extends BaseFragment implements View.OnClickListener {

    // 2 shows the vertical guide, 1 the horizontal one.
    private int orientation;
    private View firstItem;
    private View secondItem;

    public static GuideFragment newInstance(int orientation) {
        GuideFragment guideFragment = new GuideFragment();
        Bundle args = new Bundle();
        args.putInt("orientation", orientation);
        guideFragment.setArguments(args);

        return guideFragment;
    }

    @Override
    protected int getLayoutId() {
        // The orientation is read here because this method runs before onViewCreated, which
        // depends on the field already being set.
        if (getArguments() != null) {
            orientation = getArguments().getInt("orientation", 2);
        } else {
            orientation = 2;
        }
        return orientation == 2 ? R.layout.fragment_gide_vertical : R.layout.fragment_gide_horizontal;
    }

    @Override
    public void onViewCreated(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // The vertical sample rows show the text for a track count of zero.
        if (orientation == 2) {
            ((TextView) rootView.findViewById(R.id.music_item_artist1)).setText(MusicSetUtil.describeTrackCount(0));
            ((TextView) rootView.findViewById(R.id.music_item_artist2)).setText(MusicSetUtil.describeTrackCount(0));
        }

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //防穿透
                return true;
            }
        });

        firstItem = rootView.findViewById(R.id.gide_item_1);
        secondItem = rootView.findViewById(R.id.gide_item_2);

        if (orientation == 1) {
            // Square item width for 3 columns (6 in landscape) with 8dp gaps: for a 1080px screen
            // where 8dp is 24px, (1080 - 24 * 4) / 3 = 328px.
            int widthCount = ScreenUtil.isLandscape(activity) ? 6 : 3;
            int width = (ScreenUtil.getScreenWidth(activity) - DensityUtil.dp2px(activity, 8) * (widthCount + 1)) / widthCount;
            // A 4dp margin on every side gives 8dp between neighbouring items, which matches the
            // gap the width formula reserves.
            int margin = DensityUtil.dp2px(activity, 4);

            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(width, width);
            lp1.bottomMargin = margin;
            lp1.leftMargin = margin;
            lp1.topMargin = margin;
            lp1.rightMargin = margin;
            firstItem.setLayoutParams(lp1);

            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(width, width);
            lp2.bottomMargin = margin;
            lp2.leftMargin = margin;
            lp2.topMargin = margin;
            lp2.rightMargin = margin;
            secondItem.setLayoutParams(lp2);
        }

        rootView.findViewById(R.id.gide_button).setOnClickListener(this);
    }

    /**
     * Horizontal swap: firstItem slides right by its own width and secondItem left by its own
     * width, each over 1500 ms after a 2000 ms start offset, repeating without end (repeat count
     * -1).
     */
    protected void startSlideLeft() {
        TranslateAnimation slideLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        slideLeft.setInterpolator(new AccelerateDecelerateInterpolator());
        slideLeft.setRepeatCount(-1);
        slideLeft.setDuration(1500);
        slideLeft.setStartOffset(2000);

        TranslateAnimation slideLeft1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        slideLeft1.setInterpolator(new AccelerateDecelerateInterpolator());
        slideLeft1.setDuration(1500);
        slideLeft1.setRepeatCount(-1);
        slideLeft1.setStartOffset(2000);

        firstItem.startAnimation(slideLeft1);
        secondItem.startAnimation(slideLeft);

    }

    /**
     * Despite the name, the motion is vertical: firstItem slides down by its own height and
     * secondItem up, with the same timing and repeat as startSlideLeft.
     */
    protected void startSlideRight() {
        TranslateAnimation slideRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        slideRight.setInterpolator(new AccelerateDecelerateInterpolator());
        slideRight.setRepeatCount(-1);
        slideRight.setDuration(1500);
        slideRight.setStartOffset(2000);

        TranslateAnimation slideRight1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        slideRight1.setInterpolator(new AccelerateDecelerateInterpolator());
        slideRight1.setDuration(1500);
        slideRight1.setRepeatCount(-1);
        slideRight1.setStartOffset(2000);

        firstItem.startAnimation(slideRight1);
        secondItem.startAnimation(slideRight);
    }

    @Override
    public void onClick(View v) {
        // The guide's only click target is its button, which closes the overlay.
        navigateBack();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing first keeps a restart from layering a new animation over one that is still
        // running.
        firstItem.clearAnimation();
        secondItem.clearAnimation();
        // Only orientation 1 gets the horizontal swap; every other value, including the default 2,
        // gets the vertical one.
        if (orientation == 1) {
            startSlideLeft();
        } else {
            startSlideRight();
        }
    }

    @Override
    public void onStop() {
        // The looping animations are stopped whenever the fragment stops, before the superclass
        // runs.
        firstItem.clearAnimation();
        secondItem.clearAnimation();
        super.onStop();
    }
}
