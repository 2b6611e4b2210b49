/*
 * Draws a round button with a shadow, an optional icon and a ripple, and slides it down out of
 * view or back up in a 200 ms translation. Defaults set in the constructor can be overridden by
 * XML attributes. onMeasure picks a square size padded for the shadow, and onSizeChanged turns
 * that size into the circle and icon bounds that onDraw uses. show and hide post runnables that
 * share visibilityState with animateTranslation, which keeps a repeated request from restarting
 * the slide. attachToRecyclerView installs an inner listener that hides the button on downward
 * scrolls and shows it on upward ones.
 */
package com.prisario.libfloatingbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.content.res.AppCompatResources;

import utils.AnimationListenerAdapter;
import util.ColorUtil;
import util.DensityUtil;

import media.plus.music.musicplayer.R;

/**
 * Round floating button drawn with a shadow, a ripple and an icon. It slides out when the list it
 * follows scrolls down and slides back when the list scrolls up.
 */
public class FloatingActionButton extends View {

    /**
     * Shadow blur radius and offset in pixels. The radius also enlarges the measured size and
     * insets the circle, and the offset shifts the circle the other way.
     */
    private int shadowRadius;
    private int shadowDx;
    private int shadowDy;
    private int shadowColor;
    private int normalColor;
    /**
     * Color drawn while pressed; the default of 0 makes onDraw keep normalColor.
     */
    private int pressedColor;

    /**
     * Smallest absolute vertical scroll delta that still counts as no direction change; it is
     * handed to each FabScrollListener.
     */
    private final int scrollThreshold;

    /**
     * Icon edge in pixels; 0 makes updateBounds use a default from dp2px(36).
     */
    private int iconSize;

    /**
     * Target visibility of the latest show or hide, not always the current one: it changes as soon
     * as a slide starts, and onAnimationEnd applies it.
     */
    private int visibilityState;
    /**
     * Listener added by attachToRecyclerView, kept together with its list so a later attach can
     * remove it.
     */
    protected RecyclerView.OnScrollListener scrollListener;
    private RecyclerView attachedRecyclerView;
    /**
     * Layer type from before a slide started, restored when the slide ends.
     */
    private int savedLayerType = View.LAYER_TYPE_NONE;

    /**
     * Starts the view its own height plus its bottom margin lower and slides it to its laid-out
     * place; for example, a height of 180 and a margin of 48 start it 228 px down.
     */
    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            animateTranslation(getHeight() + getMarginBottom(), 0, View.VISIBLE);
        }
    };

    /**
     * Reverse of showRunnable, ending invisible.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            animateTranslation(0, getHeight() + getMarginBottom(), View.INVISIBLE);
        }
    };

    /**
     * Icon rectangle, centered inside circleBounds by updateBounds.
     */
    private final Rect iconBounds = new Rect();
    private Drawable rippleDrawable;

    private Paint paint;
    private Drawable imageDrawable;

    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private final Rect circleBounds = new Rect();

    public FloatingActionButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        shadowRadius = DensityUtil.dp2px(context, 2.0f);
        shadowDx = DensityUtil.dp2px(context, 0.0f);
        shadowDy = DensityUtil.dp2px(context, 1.0f);
        scrollThreshold = DensityUtil.dp2px(context, 4.0f);

        shadowColor = 0x33000000;
        normalColor = 0xff5677fc;
        int rippleColor = 0x33ffffff;

        // A view built in code with no attributes keeps the defaults above.
        if (attributeSet != null) {
            TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.LibFloatingActionButton);
            try {
                shadowRadius = a.getDimensionPixelSize(R.styleable.LibFloatingActionButton_fab_shadowRadius, shadowRadius);
                shadowDx = a.getDimensionPixelSize(R.styleable.LibFloatingActionButton_fab_shadowDx, shadowDx);
                shadowDy = a.getDimensionPixelSize(R.styleable.LibFloatingActionButton_fab_shadowDy, shadowDy);
                shadowColor = a.getColor(R.styleable.LibFloatingActionButton_fab_shadowColor, shadowColor);
                normalColor = a.getColor(R.styleable.LibFloatingActionButton_fab_normalColor, normalColor);
                pressedColor = a.getColor(R.styleable.LibFloatingActionButton_fab_pressedColor, pressedColor);
                rippleColor = a.getColor(R.styleable.LibFloatingActionButton_fab_rippleColor, rippleColor);
                iconSize = a.getDimensionPixelSize(R.styleable.LibFloatingActionButton_fab_iconSize, iconSize);
                // fab_src is optional; with no resource id, no icon is drawn until
                // setImageDrawable is called.
                int resId = a.getResourceId(R.styleable.LibFloatingActionButton_fab_src, 0);
                if (resId != 0) {
                    imageDrawable = AppCompatResources.getDrawable(context, resId);
                }
            } finally {
                // Done in finally so the TypedArray is recycled even when reading an attribute
                // throws.
                a.recycle();
            }
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // The shadow belongs to the fill paint, so the circle drawn in onDraw carries it.
        paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        setRippleColor(rippleColor);
        // Seeds the target from the real visibility, so the first show or hide is compared against
        // the actual state.
        this.visibilityState = getVisibility();
    }

    /**
     * Bottom margin when the parent uses margin layout params, otherwise 0. It is added to the
     * slide distance so the button also clears its margin.
     */
    private int getMarginBottom() {
        int marginBottom = 0;
        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginBottom = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        }
        return marginBottom;
    }

    /**
     * Example: a 180x180 view with no padding, shadowRadius 6, shadowDx 0 and shadowDy 3. The box
     * moves to (0,-3,180,177), and an inset of 6 gives (6,3,174,171), which is 168 wide. A 108
     * icon is then inset by (168-108)/2 = 30 to (36,33,138,141). A zero width or height keeps the
     * old bounds.
     */
    private void updateBounds(int w, int h) {
        if (w > 0 && h > 0) {
            circleBounds.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
            circleBounds.offset(-shadowDx, -shadowDy);
            circleBounds.inset(shadowRadius, shadowRadius);
            iconBounds.set(circleBounds);
            int iconSize = this.iconSize == 0 ? DensityUtil.dp2px(getContext(), 36.0f) : this.iconSize;
            int iconInset = (iconBounds.width() - iconSize) / 2;
            iconBounds.inset(iconInset, iconInset);
        }
    }

    /**
     * Returns at once when the target equals visibilityState, so repeated show calls while
     * scrolling don't restart the slide. Only Y moves; X stays at the current translationX.
     */
    private void animateTranslation(int fromYDelta, int toYDelta, final int visibility) {
        if (visibilityState == visibility) {
            return;
        }
        visibilityState = visibility;
        // Cancels any running slide before the new one begins.
        clearAnimation();
        TranslateAnimation anim = new TranslateAnimation(getTranslationX(), getTranslationX(), fromYDelta, toYDelta);
        anim.setDuration(200);
        // Without fill-after, the view returns to its laid-out place when the slide ends. A hidden
        // button then stays out of sight through the visibility set in onAnimationEnd.
        anim.setFillAfter(false);
        anim.setInterpolator(interpolator);
        anim.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Saved in a field so onAnimationEnd can restore it. The view is made visible so
                // that a hide slide can be seen as well.
                savedLayerType = getLayerType();
                setLayerType(LAYER_TYPE_SOFTWARE, null);
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Applies the target as read when the slide ends, so a newer request made
                // mid-slide wins.
                setVisibility(visibilityState);
                setLayerType(savedLayerType, null);
            }
        });
        startAnimation(anim);
    }

    /**
     * createRippleDrawable may return null, and each use checks for that; the callback lets the
     * ripple invalidate this view.
     */
    private void setRippleColor(int rippleColor) {
        rippleDrawable = ColorUtil.createRippleDrawable(0, rippleColor);
        if (rippleDrawable != null) {
            rippleDrawable.setCallback(this);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == rippleDrawable || super.verifyDrawable(who);
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        // Hotspots exist from API 21 on; moving the hotspot lets the ripple start from the touch
        // point.
        if (Build.VERSION.SDK_INT >= 21) {
            if (rippleDrawable != null) {
                rippleDrawable.setHotspot(x, y);
            }
        }
        super.drawableHotspotChanged(x, y);
    }

    @Override
    protected void drawableStateChanged() {
        if (rippleDrawable != null) {
            rippleDrawable.setState(getDrawableState());
        }
        if (imageDrawable != null) {
            imageDrawable.setState(getDrawableState());
        }
        super.drawableStateChanged();
    }

    /**
     * Each call builds a new FabScrollListener that carries this button's threshold, the callback
     * and an extra listener; either of the last two may be null.
     */
    public void attachToRecyclerView(RecyclerView recyclerView, ScrollCallback callback, RecyclerView.OnScrollListener listener) {
        FabScrollListener fabScrollListener = new FabScrollListener();
        fabScrollListener.setCallback(callback);
        fabScrollListener.setScrollListener(listener);
        fabScrollListener.setThreshold(scrollThreshold);
        // Only one scroll listener at a time: the earlier one is removed from the RecyclerView
        // it was added to before the new one is added.
        if (scrollListener != null) {
            (attachedRecyclerView != null ? attachedRecyclerView : recyclerView).removeOnScrollListener(scrollListener);
        }
        this.scrollListener = fabScrollListener;
        this.attachedRecyclerView = recyclerView;
        recyclerView.addOnScrollListener(fabScrollListener);
    }

    public void hide() {
        hide(true);
    }

    /**
     * Both runnables are removed first, so only the latest show or hide runs. An animated hide is
     * posted and so runs after the current message. The direct path sets the state and visibility
     * at once and cancels any slide.
     */
    public void hide(boolean animate) {
        removeCallbacks(showRunnable);
        removeCallbacks(hideRunnable);
        if (animate) {
            post(hideRunnable);
        } else {
            visibilityState = View.INVISIBLE;
            clearAnimation();
            setVisibility(visibilityState);
        }
    }

    public void show() {
        show(true);
    }

    /**
     * Mirror of hide(boolean), ending visible.
     */
    public void show(boolean animate) {
        removeCallbacks(showRunnable);
        removeCallbacks(hideRunnable);
        if (animate) {
            post(showRunnable);
        } else {
            visibilityState = View.VISIBLE;
            clearAnimation();
            setVisibility(visibilityState);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isPressed() && pressedColor != 0) {
            paint.setColor(pressedColor);
        } else {
            paint.setColor(normalColor);
        }
        canvas.drawCircle(circleBounds.centerX(), circleBounds.centerY(), circleBounds.width() / 2f, paint);
        if (imageDrawable != null) {
            imageDrawable.setBounds(iconBounds);
            imageDrawable.draw(canvas);
        }
        if (rippleDrawable != null) {
            rippleDrawable.setBounds(circleBounds);
            rippleDrawable.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST ? DensityUtil.dp2px(getContext(), 56.0f) : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? DensityUtil.dp2px(getContext(), 56.0f) : MeasureSpec.getSize(heightMeasureSpec);
        // Square size, enlarged to leave room for the shadow
        int size = Math.min(width, height);
        if (shadowRadius > 0) {
            size += (shadowRadius * 2);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super keeps click handling and its return value. Setting the pressed flag and
        // invalidating makes onDraw switch color; disabled or non-visible buttons skip this.
        boolean handle = super.onTouchEvent(event);
        if (isEnabled() && getVisibility() == VISIBLE) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setPressed(true);
                    invalidate();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    setPressed(false);
                    invalidate();
                    break;
            }
        }
        return handle;
    }

    public void setImageDrawable(Drawable imageDrawable) {
        // Icon bounds are applied at draw time, so the new drawable takes iconBounds on the next
        // onDraw.
        this.imageDrawable = imageDrawable;
        this.invalidate();
    }

    public void setImageResource(int imageResource) {
        setImageDrawable(AppCompatResources.getDrawable(getContext(), imageResource));
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        invalidate();
    }

    public void setPressedColor(int pressedColor) {
        // Only stored; the new color shows on the next draw.
        this.pressedColor = pressedColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        // Re-applies the shadow to the paint with the current radius and offset.
        paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        invalidate();
    }

    /**
     * Adds the button's own show and hide to DirectionalScrollListener's direction check and
     * relays raw events to an optional extra listener before that check.
     */
    private class FabScrollListener extends DirectionalScrollListener {
        private RecyclerView.OnScrollListener scrollListener;
        private ScrollCallback callback;

        private void setCallback(ScrollCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onScrollUp() {
            // Moves the button first, then notifies the optional callback.
            show();
            if (callback != null) {
                callback.onScrollUp();
            }
        }

        @Override
        public void onScrollDown() {
            hide();
            if (callback != null) {
                callback.onScrollDown();
            }
        }

        public void setScrollListener(RecyclerView.OnScrollListener scrollListener) {
            this.scrollListener = scrollListener;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // The extra listener sees the state change before the base class does.
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(recyclerView, newState);
            }
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The extra listener gets every delta, including those under the threshold that the
            // base class ignores.
            if (scrollListener != null) {
                scrollListener.onScrolled(recyclerView, dx, dy);
            }
            super.onScrolled(recyclerView, dx, dy);
        }
    }

}
