package app.main;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.audio.util.AudioEffectManager;
import app.popupmenu.EqualizerEnablePopup;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.view.SelectBox;

/**
 * Watches the equalizer screen's touches. While the equalizer page is shown and the equalizer is
 * off, touching one of the attached views (the bands and the effect knobs) is swallowed and a hint
 * pops up under the enable box, telling the user to turn the equalizer on first.
 */
public class EqualizerTouchHelper {

    private final ActivityEqualizer activity;
    private final List<View> views = new ArrayList<>();
    private final Rect rect = new Rect();
    private final int[] location = new int[2];
    private SelectBox selectBox;
    private int themeColor;
    private boolean eqTabActive;
    private EqualizerEnablePopup popup;

    public EqualizerTouchHelper(ActivityEqualizer activity) {
        this.activity = activity;
    }

    /**
     * The background colour of the hint.
     */
    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    /**
     * Whether the equalizer page is the one shown; only then are touches watched.
     */
    public void setEqTabActive(boolean eqTabActive) {
        this.eqTabActive = eqTabActive;
    }

    /**
     * The enable box the hint points at; null while the page has no view.
     */
    public void setSelectBox(SelectBox selectBox) {
        this.selectBox = selectBox;
    }

    public void attachView(View view) {
        if (view != null && !views.contains(view)) {
            views.add(view);
        }
    }

    /**
     * Closes the hint and forgets the page's views.
     */
    public void release() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
        views.clear();
    }

    /**
     * Returns true when the touch was swallowed: a touch down on an attached view while the
     * equalizer is off.
     */
    public boolean handleTouch(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN || !eqTabActive || selectBox == null
                || AudioEffectManager.getInstance().isEffectEnabled()) {
            return false;
        }
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        for (View view : views) {
            if (!view.isShown()) {
                continue;
            }
            view.getLocationOnScreen(location);
            rect.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
            if (rect.contains(x, y)) {
                showHint();
                return true;
            }
        }
        return false;
    }

    private void showHint() {
        if (popup == null) {
            popup = new EqualizerEnablePopup(activity, themeColor);
        }
        popup.dismiss();
        popup.show2(selectBox);
    }
}
