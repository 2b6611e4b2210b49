/*
 * Owns the one-line floating TextView that shows lyrics over other apps, and its WindowManager
 * layout parameters. addView creates the view and the parameters on first use and adds them as an
 * overlay window, removeView takes the view away, and isAttached reports whether it has a parent.
 * Every visual value comes from the shared LyricSettings, which RenreVikManager changes before
 * calling the matching update method. updateLayoutParams turns the width and position ratios into
 * pixel sizes and offsets from the top-left corner.
 */
package app.renrevik;

import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import common.InterpolationUtil;
import common.AppContext;
import common.AppLog;
import util.DensityUtil;
import app.common.FloatCompare;
import util.ScreenUtil;
import util.ViewUtil;

import music.controller.AudioController;

public class RenreVikView {
    /**
     * Null until the first addView, and kept after removal so a later addView reuses it.
     */
    private TextView textView;
    private final LyricSettings settings;
    /**
     * windowManager and layoutParams are created together in addView, and updateLayout does
     * nothing while layoutParams is null.
     */
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    public RenreVikView(LyricSettings settings) {
        this.settings = settings;
    }


    private TextView createTextView(Context context) {
        int padding = DensityUtil.dp2px(context, 6.0f);
        int paddingY = DensityUtil.dp2px(context, 1.0f);
        TextView textView = new TextView(context);
        textView.setMaxLines(1);
        textView.setPadding(padding, paddingY, padding, paddingY);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        // The ratio picks a size between 10 and 16 sp, so a ratio of 0.5 gives 13.
        textView.setTextSize(InterpolationUtil.lerp(10f, 16f, settings.getTextSizeRatio()));
        textView.setTextColor(settings.getColor());
        textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        GradientDrawable backgroundDrawable = new GradientDrawable();
        // A 100dp radius exceeds half the view height, so the ends are fully rounded into a pill
        // shape.
        backgroundDrawable.setCornerRadius(DensityUtil.dp2px(context, 100f));
        backgroundDrawable.setColor(settings.getColor());
        // Scales the alpha ratio to at most 51 of 255. A ratio of 1 gives 51, and 0.5 gives 25
        // after truncation.
        backgroundDrawable.setAlpha((int) (settings.getAlphaRatio() * 51f));
        textView.setBackground(backgroundDrawable);
        textView.setGravity(settings.getGravity());
        // Clicks toggle play and pause, but reach the view only when the settings make it
        // clickable.
        textView.setOnClickListener(RenreVikView::onTextClick);
        return textView;
    }

    private static void onTextClick(View view) {
        AudioController.getInstance().togglePlayPause();
    }

    /**
     * Height is the line spacing (extra plus size times multiplier), the text size and the
     * vertical padding, plus 0.5 so the later int cast rounds. For example, size 40, multiplier 1,
     * extra 0 and padding 3+3 give 86.5, stored as 86. Before the view exists the height is 0.
     */
    private float getTextHeight() {
        if (textView != null) {
            float lineSpacing = textView.getLineSpacingExtra()
                    + (textView.getTextSize() * textView.getLineSpacingMultiplier());
            return lineSpacing + textView.getTextSize() + textView.getPaddingTop() + textView.getPaddingBottom() + .5f;
        } else {
            return 0f;
        }
    }

    private void updateLayoutParams() {
        Application application = AppContext.getInstance().getApplication();
        if (application == null) {
            return;
        }
        // Touches reach the overlay only when it is touchable, otherwise they pass through
        if (settings.isClickable()) {
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        } else {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        int screenWidth = ScreenUtil.getScreenWidth(application);
        int screenHeight = ScreenUtil.getScreenHeight(application);
        // Width ranges from 20% to 100% of the screen. With a 1080px screen and a progress of 0.5,
        // the width is 540, and a positionX of 0.5 puts x at 270.
        float progress = InterpolationUtil.lerp(0.2f, 1f, settings.getWidthRatio());
        if (!FloatCompare.isEqual(progress, 1f)) {
            layoutParams.width = (int) (screenWidth * progress);
            layoutParams.x = (int) ((screenWidth - layoutParams.width) * settings.getPositionX());
        } else {
            // At full width there is no leftover space to shift into, so x is 0.
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.x = 0;
        }
        float textHeight = getTextHeight();
        int padding = DensityUtil.dp2px(application, 2f);
        // y runs from the 2dp padding to the screen height minus the view height and padding. At a
        // positionY of 1, the bottom edge sits 2dp above the screen bottom.
        layoutParams.y = InterpolationUtil.lerp(padding, (int) (screenHeight - textHeight - padding), settings.getPositionY());
        layoutParams.height = (int) textHeight;

        if (AppLog.DEBUG) {
            Log.e("StatusBarOverlayView", "updateLayoutParams width:" + layoutParams.width + " height:" + layoutParams.height + " x:" + layoutParams.x + " y:" + layoutParams.y);
        }
    }

    public void removeView() {
        if (textView != null) {
            try {
                // Failures are logged, and ViewUtil.removeFromParent runs in finally whether or
                // not this call throws.
                windowManager.removeView(textView);
            } catch (Exception e) {
                AppLog.error("DeskLurUiController", e);
            } finally {
                ViewUtil.removeFromParent(textView);
            }
        }
    }

    public boolean isAttached() {
        return textView != null && textView.getParent() != null;
    }

    public void updateAlpha() {
        if (textView != null) {
            Drawable backgroundDrawable = textView.getBackground();
            if (backgroundDrawable != null) {
                // Only the existing background's alpha changes, so color and shape stay as they
                // are.
                backgroundDrawable.setAlpha((int) (settings.getAlphaRatio() * 51f));
            }
        }
    }

    public void updateGravity() {
        if (textView != null) {
            textView.setGravity(settings.getGravity());
        }
    }

    public void updateLayout() {
        if (layoutParams == null) {
            return;
        }
        // Parameters are recomputed even while detached, so the next addView uses the current
        // settings.
        updateLayoutParams();
        if (isAttached()) {
            try {
                windowManager.updateViewLayout(textView, layoutParams);
            } catch (Exception e) {
                AppLog.error("StatusBarOverlayView", e);
            }
        }
    }

    public void updateColor() {
        if (textView != null) {
            textView.setTextColor(settings.getColor());
            // A new background is built with the same radius and alpha as in createTextView, so
            // only the color differs.
            GradientDrawable backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setCornerRadius(DensityUtil.dp2px(textView.getContext(), 100f));
            backgroundDrawable.setColor(settings.getColor());
            backgroundDrawable.setAlpha((int) (settings.getAlphaRatio() * 51f));
            textView.setBackground(backgroundDrawable);
        }
    }

    public void updateTextSize() {
        if (textView != null) {
            textView.setTextSize(InterpolationUtil.lerp(10f, 16f, settings.getTextSizeRatio()));
            // The text size sets the view height, so the layout has to be recomputed too.
            updateLayout();
        }
    }

    public void setText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    public void addView() {
        Application application = AppContext.getInstance().getApplication();
        if (application == null) {
            return;
        }
        if (textView == null) {
            textView = createTextView(application);
        }
        // Parameters are built only once, and later calls reuse them as the update methods keep
        // them current.
        if (windowManager == null) {
            windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
            layoutParams = new WindowManager.LayoutParams();
            // From Android O onward the overlay type is used; earlier versions use the phone
            // window type.
            layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            // SCREEN_ORIENTATION_BEHIND makes the overlay take the orientation of the activity
            // beneath it.
            layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // Whole-window opacity, which multiplies with the background's own alpha.
            layoutParams.alpha = 0.7f;
            updateLayoutParams();
        }
        try {
            // If adding fails, the error is logged and isAttached stays false.
            windowManager.addView(textView, layoutParams);
        } catch (Exception e) {
            AppLog.error("StatusBarOverlayView", e);
        }
    }
}
