/*
 * Shows the preference screen defined in the settings XML resource with the framework
 * PreferenceActivity.
 */
package com.minevan.soundsampler;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingsActivity extends PreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
