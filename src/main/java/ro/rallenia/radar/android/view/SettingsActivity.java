/*
 * Builds the settings screen from the settings XML; the framework stores each value in the default
 * SharedPreferences.
 */
package ro.rallenia.radar.android.view;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import ro.rallenia.radar.android.R;

/**
 * Shows the application settings that {@link ro.rallenia.radar.android.util.Settings} reads.
 */
public class SettingsActivity extends PreferenceActivity {

    /**
     * addPreferencesFromResource is deprecated on PreferenceActivity, hence the suppressed
     * warning.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
