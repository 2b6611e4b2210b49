/*
 * Base for the settings-screen controllers: each one holds its hosting activity and gets
 * lifecycle, event and skin-config callbacks, which do nothing unless a subclass overrides them.
 */
package app.settings;

import com.prisario.music.activity.base.BaseActivity;

import skin.SkinConfig;

public abstract class BasePreferenceController {

    protected final BaseActivity activity;

    public BasePreferenceController(BaseActivity activity) {
        this.activity = activity;
    }

    public void onResume() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onEvent(Object object) {
    }

    public void onConfigChanged(SkinConfig config) {
    }
}
