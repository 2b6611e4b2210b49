package skin;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.database.BackgroundTasks;
import app.theme.PictureTheme;
import app.theme.TagViewThemer;
import app.theme.ViewThemeApplier;

import common.AppContext;

import theme.ThemeManager;

/**
 * Holds the current theme (skin), saves it when it changes and tells the registered listeners,
 * and styles views by their android:tag: each tagged view goes to the caller's
 * OnTextColorListener first, then to TagViewThemer, then to ViewThemeApplier. A view tagged
 * "ignore" is skipped together with its children.
 */
public class SkinManager {

    /**
     * Told on the main thread whenever another theme becomes current.
     */
    public interface OnSkinChangedListener {
        void onSkinChanged(SkinConfig skin);
    }

    private static final SkinManager INSTANCE = new SkinManager();

    private final ThemeManager themeProvider = new ThemeManager();
    private final ViewThemeApplier viewThemeApplier = new ViewThemeApplier();
    private final List<OnSkinChangedListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile SkinConfig currentSkin;

    private SkinManager() {
    }

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    /**
     * The theme in use. Before the cold start has loaded it, the saved theme is loaded here.
     */
    public SkinConfig getCurrentSkin() {
        if (currentSkin == null) {
            synchronized (this) {
                if (currentSkin == null) {
                    currentSkin = themeProvider.loadCurrentTheme(AppContext.getInstance().getContext());
                }
            }
        }
        return currentSkin;
    }

    /**
     * Makes the theme current, saves it and tells the listeners (on the main thread). The theme
     * must already be prepared. May be called from any thread.
     */
    public void applyTheme(SkinConfig skin) {
        currentSkin = skin;
        themeProvider.saveCurrentTheme(skin);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifySkinChanged(skin);
        } else {
            mainHandler.post(() -> notifySkinChanged(skin));
        }
    }

    /**
     * Gives the current theme another accent colour, then saves and applies it.
     */
    public void setThemeColor(int color) {
        SkinConfig skin = getCurrentSkin();
        if (skin instanceof BaseSkinConfig) {
            ((BaseSkinConfig) skin).setThemeColor(color);
            applyTheme(skin);
        }
    }

    /**
     * Switches between the night theme and the picture theme it was made from. The pictures are
     * loaded on a background thread before the switch.
     */
    public void setDarkMode(boolean dark) {
        SkinConfig skin = getCurrentSkin();
        if (skin.isDarkMode() == dark || !(skin instanceof PictureTheme)) {
            return;
        }
        // Code 99 makes the night theme; code 2 a plain picture theme with the same picture.
        final PictureTheme theme = ((PictureTheme) skin).copyTheme(dark ? 99 : 2, false);
        BackgroundTasks.execute(() -> {
            if (theme.prepare(AppContext.getInstance().getContext())) {
                applyTheme(theme);
            }
        });
    }

    /**
     * The theme store: loads the saved theme at cold start (load) and keeps the theme list of the
     * theme screen.
     */
    public ThemeManager getThemeProvider() {
        return themeProvider;
    }

    public void addListener(OnSkinChangedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnSkinChangedListener listener) {
        listeners.remove(listener);
    }

    private void notifySkinChanged(SkinConfig skin) {
        for (OnSkinChangedListener listener : listeners) {
            listener.onSkinChanged(skin);
        }
    }

    /**
     * Styles the view and its children with the current theme and the default appliers.
     */
    public void applySkin(View view) {
        applySkin(view, getCurrentSkin(), null);
    }

    /**
     * Styles the view and its children with the current theme; listener sees each tag first.
     */
    public void applySkin(View view, OnTextColorListener listener) {
        applySkin(view, getCurrentSkin(), listener);
    }

    /**
     * Styles the view and its children with the given theme; listener (may be null) sees each tag
     * first.
     */
    public void applySkin(View view, SkinConfig skin, OnTextColorListener listener) {
        if (view == null) {
            return;
        }
        Object tag = view.getTag();
        if ("ignore".equals(tag)) {
            return;
        }
        if (tag instanceof String) {
            applySkin(view, skin, listener, tag);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applySkin(group.getChildAt(i), skin, listener);
            }
        }
    }

    /**
     * Styles this one view with the current theme as if it carried tag, whatever its own tag is.
     * A null listener leaves it to the default appliers.
     */
    public void applySkin(View view, OnTextColorListener listener, Object tag) {
        applySkin(view, getCurrentSkin(), listener, tag);
    }

    /**
     * Styles this one view with the given theme as if it carried tag: listener first (may be
     * null), then TagViewThemer, then ViewThemeApplier.
     */
    public void applySkin(View view, SkinConfig skin, OnTextColorListener listener, Object tag) {
        if (view == null || tag == null) {
            return;
        }
        if (listener != null && listener.apply(skin, tag, view)) {
            return;
        }
        if (TagViewThemer.INSTANCE.apply(skin, tag, view)) {
            return;
        }
        viewThemeApplier.apply(skin, tag, view);
    }
}
