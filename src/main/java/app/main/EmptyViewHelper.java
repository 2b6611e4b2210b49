/*
 * Manages the placeholder shown in place of a RecyclerView when a list has nothing to show. The
 * placeholder is inflated from a ViewStub the first time it is needed. It also drives a loading
 * progress bar found next to the list. Button, text, image and theme settings are stored in fields
 * and applied at inflation; text, image and theme also update the live view afterwards. Switching
 * between the placeholder and the list is posted to the list's message queue. The placeholder
 * content stays invisible until a size change lets it be positioned vertically.
 */
package app.main;

import androidx.core.graphics.drawable.DrawableCompat;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.configuration.ConfigurationLinearLayout;

import media.plus.music.musicplayer.R;

import common.AppLog;
import util.ColorUtil;
import util.DensityUtil;
import util.ViewUtil;

import skin.SkinConfig;
import skin.SkinManager;

import app.view.OnViewSizeChangeListener;

/**
 * 空视图帮助类
 */
public class EmptyViewHelper implements OnViewSizeChangeListener {

    private ViewStub viewStub;
    private View emptyView;
    private ConfigurationLinearLayout linearLayout;
    private int emptyImageRes;
    private boolean showExtraText;
    private OnClickListener emptyButtonListener;
    private String emptyButtonText;
    private boolean showButton;
    private String emptyText;
    /**
     * Looked up once in the list's parent and cleared after the first hide, so it is used for a
     * single loading phase.
     */
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private SkinConfig theme;

    public EmptyViewHelper(RecyclerView recyclerView, ViewStub viewStub) {
        this.recyclerView = recyclerView;
        this.viewStub = viewStub;
        View parent = (View) recyclerView.getParent();
        if (parent != null) {
            // The progress bar is optional; when the parent has none, showProgress does nothing.
            progressBar = (ProgressBar) parent.findViewById(R.id.loading_progress_bar);
            if (progressBar != null) {
                Drawable d = progressBar.getIndeterminateDrawable();
                if (d != null) {
                    DrawableCompat.setTintMode(d, PorterDuff.Mode.SRC_ATOP);
                    // Tints the spinner white with SRC_ATOP so it keeps its shape but takes on the
                    // tint color.
                    DrawableCompat.setTintList(d, ColorStateList.valueOf(Color.WHITE));
                }
            }
        }
    }

    public void setShowButton(boolean showButton) {
        // Read only when the placeholder is first inflated; setting it after showEmptyView has no
        // effect on the shown button.
        this.showButton = showButton;
    }

    public void setShowExtraText(boolean showExtraText) {
        this.showExtraText = showExtraText;
    }

    public void showProgress(boolean show) {
        if (progressBar != null) {
            // Any pending delayed show is cancelled first, so a quick show-then-hide never makes
            // the bar appear.
            progressBar.removeCallbacks(hideProgressRunnable);
            if (show) {
                // 防止显示太快
                progressBar.postDelayed(hideProgressRunnable, 1000L);
            } else {
                progressBar.setVisibility(View.GONE);
                // Dropping the reference ends the loading phase, so later showProgress calls do
                // nothing.
                progressBar = null;
            }
        }
    }

    private final Runnable hideProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    };

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
        // Before inflation the text is only stored, and showEmptyView applies it later.
        if (emptyView != null) {
            TextView textView = (TextView) emptyView.findViewById(R.id.empty_text);
            textView.setText(this.emptyText);
        }
    }

    public void setEmptyButtonText(String emptyButtonText) {
        // Like the button listener and the extra-text flag, this is read only at first inflation.
        this.emptyButtonText = emptyButtonText;
    }

    public void setEmptyButtonListener(OnClickListener listener) {
        this.emptyButtonListener = listener;
    }

    public void setEmptyImageResource(int emptyImageResource) {
        this.emptyImageRes = emptyImageResource;
        if (emptyView != null) {
            ImageView imageView = (ImageView) emptyView.findViewById(R.id.empty_image);
            // A resource id of 0 clears the image instead of loading a resource.
            if (this.emptyImageRes != 0) {
                imageView.setImageResource(emptyImageRes);
            } else {
                imageView.setImageDrawable(null);
            }
        }
    }

    public void setTheme(SkinConfig theme) {
        this.theme = theme;
        if (emptyView != null) {
            // Before inflation only the field is set; showEmptyView applies the stored theme, or
            // the current skin if none was given.
            SkinManager.getInstance().applySkin(emptyView, theme,
                    (skin, tag, view1) -> applyEmptyViewTheme(skin, tag, view1));
        }
    }

    /**
     * Styles the two tagged views in the placeholder and returns true for them. It returns false
     * for any other tag.
     */
    private static boolean applyEmptyViewTheme(SkinConfig theme, Object tag, View view) {
        if ("emptyButton".equals(tag)) {
            TextView button = (TextView) view;
            button.setTextColor(theme.getTextColor());
            TextViewCompat.setCompoundDrawableTintList(button, ColorStateList.valueOf(theme.getTextColor()));
            // The button gets a rounded background with a 100 dp radius and a 1 dp border, with a
            // border color chosen by whether the theme is light.
            ViewUtil.setBackground(view, ColorUtil.createRoundRect(
                    DensityUtil.dp2px(view.getContext(), 100f),
                    DensityUtil.dp2px(view.getContext(), 1f),
                    theme.isLightTheme() ? 0x1A000000 : 0x33FFFFFF,
                    theme.getBackgroundColor()));
            return true;
        }
        if ("empty_image".equals(tag)) {
            ImageView imageView = (ImageView) view;
            ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(
                    theme.isLightTheme() ? 0x33000000 : 0x80FFFFFF));
            return true;
        }
        return false;
    }

    public void showEmptyView() {
        // Inflation and setup run only on the first call; later calls just swap visibility.
        if (emptyView == null) {
            emptyView = viewStub.inflate();
            linearLayout = (ConfigurationLinearLayout) emptyView.findViewById(R.id.empty_linear_layout);
            // Kept invisible until updateEmptyLayoutMargin has a measured height to position it
            // with.
            linearLayout.setVisibility(View.INVISIBLE);
            linearLayout.setOnViewSizeChangeListener(this);

            TextView button = (TextView) emptyView.findViewById(R.id.empty_button);
            if (showButton) {
                if (emptyButtonText != null) {
                    button.setText(emptyButtonText);
                }
                button.setVisibility(View.VISIBLE);
                if (emptyButtonListener != null) {
                    button.setOnClickListener(emptyButtonListener);
                }
            } else {
                button.setVisibility(View.GONE);
            }
            emptyView.findViewById(R.id.empty_text_extra).setVisibility(showExtraText ? View.VISIBLE : View.GONE);

            if (emptyText != null) {
                TextView textView = (TextView) emptyView.findViewById(R.id.empty_text);
                textView.setText(emptyText);
            }
            if (emptyImageRes != 0) {
                ImageView imageView = (ImageView) emptyView.findViewById(R.id.empty_image);
                imageView.setImageResource(emptyImageRes);
            }

            // Must come after inflation so setTheme finds emptyView and applies the skin right
            // away.
            setTheme(this.theme == null ? SkinManager.getInstance().getCurrentSkin() : this.theme);
        }
        // Posting queues the swap behind pending UI work, so swaps from this method and
        // showRecyclerView take effect in call order.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });
    }

    public void showRecyclerView() {
        // Before the placeholder has ever been inflated, the list is left as it is.
        if (emptyView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void updateEmptyLayoutMargin() {
        if (linearLayout != null && linearLayout.getParent() != null) {
            View parent = (View) linearLayout.getParent();
            int parentHeight = parent.getHeight();
            int height = linearLayout.getHeight();
            int minimumHeight = DensityUtil.dp2px(linearLayout.getContext(), 80f);
            // This centers the content in the parent height minus 80 dp. For example, a 1000 px
            // parent, 160 px for 80 dp and a 400 px layout give a margin of (1000 - 160 - 400) / 2
            // = 220. The result is clamped at 0 when the content does not fit.
            int margin = Math.max(0, (parentHeight - minimumHeight - height) / 2);
            // The layout is made visible only once the parent has a real height, so a zero-height
            // pass leaves it hidden.
            if (parentHeight > 0 && minimumHeight > 0) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) linearLayout.getLayoutParams();
                params.topMargin = margin;
                if (params instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) params;
                    // Top gravity makes the top margin alone decide the vertical position inside a
                    // FrameLayout.
                    params1.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                }
                linearLayout.setLayoutParams(params);
                linearLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onViewSizeChanged(View v, int w, int h) {
        if (AppLog.debug) {
            Log.i("RecyclerEmptyModel", "onViewSizeChanged width:" + w + " " +
                    "height:" + h);
        }
        if (w > 0 && h > 0) {
            // Posted so the margin is computed after the current layout pass, when both heights
            // have been measured.
            v.post(this::updateEmptyLayoutMargin);
        }
    }
}
