package app.view;

import android.view.View;

/**
 * Told by a ConfigurationLinearLayout when its size changes, after layout.
 */
public interface OnViewSizeChangeListener {

    void onViewSizeChanged(View view, int width, int height);
}
