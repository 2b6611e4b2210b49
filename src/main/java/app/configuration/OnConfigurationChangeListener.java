package app.configuration;

import android.content.res.Configuration;

/**
 * Told by a ConfigurationLinearLayout when the configuration (orientation, screen size) changes.
 */
public interface OnConfigurationChangeListener {

    void onConfigurationChange(Configuration newConfig);
}
