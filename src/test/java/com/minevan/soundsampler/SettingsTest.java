/*
 * Opens the settings screen from MainActivity's menu and changes preferences through its
 * PreferenceFragment. It then checks that resuming MainActivity applies them to the grid, the
 * statics and the controls. themeAppliesOnNextStart checks that choosing DARK makes resume exit
 * and restart the app, and that the following launch sets night mode, clearing AppCompatDelegate's
 * list of live activities around that launch. The last test only inflates the older
 * SettingsActivity.
 */
package com.minevan.soundsampler;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Collection;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: the settings screen opened from the menu, its changes on return, the theme, the older screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Kept so a test can pause MainActivity while settings are shown and resume it afterwards.
     */
    private ActivityController<MainActivity> main;

    private void startMain() {
        MainActivity.fullScreenMode = false;
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Lets work queued at launch run before the menu is used.
        Loop.idle(200);
    }

    /** Menu - Settings opens SettingsActivity2; on return onResume applies the changed settings. */
    private PreferenceFragment openSettings() {
        startMain();
        shadowOf(main.get()).clickMenuItem(R.id.settings);
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingsActivity2.class.getName(), next.getComponent().getClassName());
        // Only paused, not stopped, so main.resume() alone brings it back.
        main.pause();
        SettingsActivity2 screen = Robolectric.buildActivity(SettingsActivity2.class, next).setup().get();
        // SettingsActivity2 shows a PreferenceFragment in the content container, and the
        // preferences are changed through it.
        return (PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void settingsChangedOnTheScreenTakeEffectOnReturn() {
        PreferenceFragment f = openSettings();
        // The titles must match MainActivity's static labels.
        assertEquals(MainActivity.buttonCountLabel, f.findPreference("numberbuttons").getTitle());
        assertEquals(MainActivity.backgroundPlayTitle, f.findPreference("playsoundsinbackgroundnew").getTitle());
        // The night-mode list offers exactly two entries.
        assertEquals(2, ((ListPreference) f.findPreference("nightmode")).getEntries().length);

        ((EditTextPreference) f.findPreference("numberbuttons")).setText("60");
        ListPreference preview = (ListPreference) f.findPreference("browservolume");
        // The fourth entry value; after resume browserVolume must read 30.
        preview.setValue(preview.getEntryValues()[3].toString());
        ((EditTextPreference) f.findPreference("maxspeed")).setText("8");
        ((CheckBoxPreference) f.findPreference("semitonespitch")).setChecked(true);
        ((CheckBoxPreference) f.findPreference("showfastswitchsoundmode")).setChecked(false);
        ((CheckBoxPreference) f.findPreference("showprojectname")).setChecked(true);
        // Resuming runs the activity's handling of the changed preferences.
        main.resume();
        Loop.idle(100);

        MainActivity a = main.get();
        assertEquals(48, MainActivity.buttonList.size()); // the lite version's limit
        // The adapter is rebuilt as well as the list: 60 were asked for and 48 are shown.
        assertEquals(48, ((GridView) a.findViewById(R.id.buttonsgridview)).getAdapter().getCount());
        assertEquals(30, MainActivity.browserVolume);
        assertEquals(8, MainActivity.maxSpeed);
        SeekBar pitch = a.findViewById(R.id.seekbarpitch); // ranged as onCreate ranges it, centred at 0
        // With semitones on, the bar runs from -12 to 12.
        assertEquals(-12, pitch.getMin());
        assertEquals(12, pitch.getMax());
        assertEquals(0, pitch.getProgress());
        assertEquals("Pitch (semitones): 0", ((TextView) a.findViewById(R.id.seekbarpitchtext)).getText().toString());
        // Turning the fast-switch display off hides it, and turning the project name on shows the
        // title.
        assertEquals(View.GONE, a.findViewById(R.id.settingsSoundModeDisplay).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.project_title).getVisibility());
        // A new launch reads the stored count again and still caps it at 48.
        Loop.start(); // the next start reads the stored values
        assertEquals(48, MainActivity.buttonList.size());
    }

    /** DARK chosen in settings restarts the app on return; the next start applies night mode. */
    @Test
    public void themeAppliesOnNextStart() throws Exception {
        PreferenceFragment settings = openSettings();
        // Night mode is process-wide static state, which the finally block resets to NO for later
        // tests.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        ((ListPreference) settings.findPreference("nightmode")).setValue("DARK");

        // With DARK chosen, resume starts MainActivity again, finishes the current one and calls
        // System.exit(0), which trapExit catches.
        assertEquals(Integer.valueOf(0), MainMenuTest.trapExit(main::resume));
        Intent restart = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(main.get().isFinishing());
        try {
            // Cleared before the new launch, whose night-mode change would otherwise try to
            // recreate activities left from earlier tests.
            forgetLiveActivities();
            Loop.start();
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        } finally {
            forgetLiveActivities();
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    /**
     * A night-mode change recreates every live AppCompat activity, including those of earlier
     * tests that MainActivity's statics keep alive; those cannot be recreated, so they are dropped.
     */
    private static void forgetLiveActivities() throws Exception {
        // A private static field read by name, so a different name in the library throws
        // NoSuchFieldException.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }

    /** Nothing starts the older SettingsActivity; it only has to build from R.xml.settings. */
    @Test
    public void olderSettingsScreenInflates() {
        // Built without an intent; only inflation and the numberbuttons preference are checked.
        SettingsActivity old = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertNotNull(old.findPreference("numberbuttons"));
    }
}
