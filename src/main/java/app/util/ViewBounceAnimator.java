/*
 * Plays an elastic pop-in on a view. A single lazily created ScaleAnimation, shared by all
 * callers, grows the view from half to full size around its center over one second, shaped by
 * ElasticInterpolator.
 */
package app.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;

import util.ViewUtil;

/**
 * View 跳跃动画
 */
public class ViewBounceAnimator {

    private final ScaleAnimation animation;

    private static volatile ViewBounceAnimator instance;

    /**
     * Uses double-checked locking; the volatile field makes the constructed instance visible to
     * other threads.
     */
    public static ViewBounceAnimator getInstance() {
        if (instance == null) {
            synchronized (ViewBounceAnimator.class) {
                if (instance == null) {
                    instance = new ViewBounceAnimator();
                }
            }
        }
        return instance;
    }

    private ViewBounceAnimator() {
        animation = new ScaleAnimation(0.5F, 1.0F, 0.5F, 1.0F, ScaleAnimation.RELATIVE_TO_SELF, 0.5F, ScaleAnimation.RELATIVE_TO_SELF, 0.5F);
        animation.setDuration(1000L);
        animation.setInterpolator(new ElasticInterpolator(0.4f));
        animation.setRepeatMode(Animation.REVERSE);
    }

    public void bounce(View view) {
        Drawable drawable = view.getBackground();
        ViewUtil.setBackground(view, null);
        view.clearAnimation();
        view.startAnimation(animation);
        ViewUtil.setBackground(view, drawable);
    }

    public static class ElasticInterpolator implements Interpolator {

        private final float factor;

        public ElasticInterpolator(float factor) {
            this.factor = factor;
        }

        @Override
        public float getInterpolation(float input) {
            // The curve decays as 2^(-10t) and oscillates with a period equal to factor. With
            // factor 0.4, t=0 gives sin(-π/2)+1 = 0 and t=1 gives about 1.001, so the scale
            // overshoots and then settles near full size.
            return (float) (Math.pow(2.0F, -10.0F * input) * Math.sin((double) (input - this.factor / 4.0F) * (Math.PI * 2) / (double) this.factor) + 1.0D);
        }

    }

}
