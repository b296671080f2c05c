/*
 * Shows the settings screen from R.xml.prefs and replaces the listed preferences' titles and
 * summaries with text held in MainActivity static fields. After this relabeling, on API levels
 * below 35 it removes entries whose title ended up null or blank, so an empty label hides its
 * setting.
 */
package com.minevan.soundsampler;

import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

public class SettingsFragment extends PreferenceFragment {
    /**
     * Walks from the last index down, so removing a child does not shift the ones still to visit.
     * Nested PreferenceScreens are searched but never removed themselves; any other group, such as
     * a category, is judged by its own title alone, and its children are not visited.
     */
    void removeEmptyPreferences(PreferenceScreen p) {
        try {
            for (int c = p.getPreferenceCount() - 1; c>=0;c--) {
                // A failure on one child skips only that child.
                try {
                    Preference pref = p.getPreference(c);
                    if (pref instanceof PreferenceScreen) {
                        removeEmptyPreferences(((PreferenceScreen) pref));
                    } else {
                        if (pref.getTitle()==null || pref.getTitle().toString().trim().isEmpty()) p.removePreference(pref);
                    }
                } catch (Exception e) {  }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any findPreference call, which searches the hierarchy it builds.
        addPreferencesFromResource(R.xml.prefs);

        // Each key must exist in R.xml.prefs; otherwise findPreference returns null and the first
        // set call throws out of onCreate, which has no catch around these steps.
        final EditTextPreference prefNB = (EditTextPreference) findPreference("numberbuttons");
        prefNB.setTitle(MainActivity.buttonCountLabel);
        prefNB.setSummary(MainActivity.buttonCountLabel);
        // Set after setTitle so the dialog heading shows the new label, not the one from XML.
        prefNB.setDialogTitle(prefNB.getTitle());

        final Preference prefUI = findPreference("settingscategory_userinterface");
        prefUI.setTitle(MainActivity.sectionUserInterface);
        prefUI.setSummary(MainActivity.userInterfaceSummary);

        final Preference prefC = findPreference("settingscategory_controls");
        prefC.setTitle(MainActivity.sectionControls);
        prefC.setSummary(MainActivity.controlsSummary);

        final Preference prefCustomSize = findPreference("usecustombuttonsize");
        prefCustomSize.setTitle(MainActivity.useCustomSizeLabel);
        prefCustomSize.setSummary(MainActivity.useCustomSizeSummary);

        final Preference prefEffects = findPreference("useadditionalname");
        prefEffects.setTitle(MainActivity.showEffectsLabel);
        prefEffects.setSummary(MainActivity.showEffectsSummary);

        final Preference prefDatetime = findPreference("keyboarddate");
        prefDatetime.setTitle(MainActivity.useDatetimeLabel);
        prefDatetime.setSummary(MainActivity.useDatetimeSummary);

        // buttonsize, maxpitch and maxspeed are cast to EditTextPreference, so the cast fails if
        // the XML declares another kind.
        final EditTextPreference intPref = (EditTextPreference) findPreference("buttonsize");
        intPref.setTitle(MainActivity.customSizeLabel);
        intPref.setSummary(MainActivity.customSizeSummary);
        intPref.setDialogTitle(intPref.getTitle());

        final Preference prefSV = findPreference("showvolumecontrol");
        prefSV.setTitle(MainActivity.showVolumeLabel);
        prefSV.setSummary(MainActivity.showVolumeSummary);

        final Preference prefSP = findPreference("showpitchcontrol");
        prefSP.setTitle(MainActivity.showPitchLabel);
        prefSP.setSummary(MainActivity.showPitchSummary);

        final Preference prefSS = findPreference("showspeedcontrol");
        prefSS.setTitle(MainActivity.showSpeedLabel);
        prefSS.setSummary(MainActivity.showSpeedSummary);

        final Preference prefSB = findPreference("showbalancecontrol");
        prefSB.setTitle(MainActivity.showBalanceLabel);
        prefSB.setSummary(MainActivity.showBalanceSummary);

        final Preference prefPt = findPreference("semitonespitch");
        prefPt.setTitle(MainActivity.pitchSemitonesLabel);
        prefPt.setSummary(MainActivity.pitchSemitonesSummary);

        final EditTextPreference intPref2 = (EditTextPreference) findPreference("maxpitch");
        intPref2.setTitle(MainActivity.maxPitchLabel);
        intPref2.setSummary(MainActivity.maxPitchSummary);
        intPref2.setDialogTitle(intPref2.getTitle());

        final EditTextPreference intPref3 = (EditTextPreference) findPreference("maxspeed");
        intPref3.setTitle(MainActivity.maxSpeedLabel);
        intPref3.setSummary(MainActivity.maxSpeedSummary);
        intPref3.setDialogTitle(intPref3.getTitle());

        // Entries are the labels shown and entry values are what gets stored, matched by index, so
        // both arrays need the same length.
        final ListPreference listPref = (ListPreference) findPreference("nightmode");
        listPref.setTitle(MainActivity.themeLabel);
        listPref.setEntries(MainActivity.themeEntries);
        listPref.setEntryValues(MainActivity.themeValues);

        final Preference prefPb = findPreference("playsoundsinbackgroundnew");
        prefPb.setTitle(MainActivity.backgroundPlayTitle);
        prefPb.setSummary(MainActivity.backgroundPlaySummary);



        try {
            // At API 35 and above, blank-titled preferences stay on screen.
            if (android.os.Build.VERSION.SDK_INT < 35)
                removeEmptyPreferences(getPreferenceScreen());
        } catch (Exception e) {
        }


    }
}
