/*
 * Drives MainActivity's options menu under Robolectric and checks what each action does. The
 * language choice must be stored in preferences and applied to resources and labels, and the
 * full-screen item must toggle the red edit mode. Clearing and reloading must change the pad set,
 * exit must ask for confirmation, and the links must open as ACTION_VIEW intents. Each test
 * launches a fresh activity, but MainActivity.fullScreenMode and buttonList are static, so reset
 * clears the mode first. Confirmation dialogs are answered through answerYes, and exit is observed
 * through trapExit.
 */
package com.minevan.soundsampler;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: the main menu's own actions. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * The application's default preferences, the same store the activity's settings are checked
     * against below.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void reset() {
        // fullScreenMode is static and would otherwise carry over from an earlier test in the same
        // process.
        MainActivity.fullScreenMode = false;
    }

    /** Runs r with System.exit turned into an exception; returns the exit status, or null. */
    @SuppressWarnings("removal")
    static Integer trapExit(Runnable r) {
        // A one-element array lets the anonymous SecurityManager record the status; it stays null
        // when r never calls System.exit.
        final Integer[] status = {null};
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every other permission is allowed, so while this manager is installed only exit is
            // intercepted.
            @Override public void checkPermission(Permission p) {}
            @Override public void checkPermission(Permission p, Object context) {}
            // Records the status and throws in place of letting the process end.
            @Override public void checkExit(int s) { status[0] = s; throw new SecurityException("exit " + s); }
        });
        // The previous manager is put back even when r throws.
        try { r.run(); } finally { System.setSecurityManager(old); }
        return status[0];
    }

    private static AlertDialog answerYes() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work the positive button left queued, before the caller checks its
        // effects.
        shadowOf(getMainLooper()).idle();
        return d;
    }

    @Test
    public void languageChoiceIsSavedAndRelabelsTheScreen() {
        Locale before = Locale.getDefault();
        try {
            MainActivity a = Loop.start();
            Button stop = a.findViewById(R.id.stopbtn);
            // Blanked so the final assertion proves the language change set the label again.
            stop.setText("");
            shadowOf(a).clickMenuItem(R.id.menu_language);
            // Item 1 of the language list; the assertions expect German.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Deutsch
            assertEquals("de", prefs.getString("language", ""));
            assertEquals("de", a.resources.getConfiguration().getLocales().get(0).getLanguage());
            assertEquals(a.resources.getString(R.string.knobStop), stop.getText().toString());
        } finally {
            // The JVM default locale is process-wide, so it is restored to keep the change from
            // reaching later tests.
            Locale.setDefault(before);
        }
    }

    @Test
    public void fullScreenModeStopsPlayingAndPadTapOpensSettingsUntilBack() {
        MainActivity a = Loop.start();
        // Index 8 of the default pads is a looping pad, so it keeps playing until something stops
        // it.
        SoundButton looping = MainActivity.buttonList.get(8); // TYPE4 pad
        Loop.tap(looping);
        // Playback starts on player threads, so the looper is stepped until the pad reports
        // playing.
        assertTrue(Loop.until(looping::isPlaying, 5000));

        shadowOf(a).clickMenuItem(R.id.menu_full_screen_mode);
        assertTrue(MainActivity.fullScreenMode);
        assertEquals(Color.RED, ((ColorDrawable) a.findViewById(R.id.buttonsgridview).getBackground()).getColor());
        assertFalse(looping.isPlaying());

        // In edit mode a pad tap opens that pad's settings instead of playing it.
        Loop.tap(MainActivity.buttonList.get(0));
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(ButtonSettings.class.getName(), settings.getComponent().getClassName());
        assertFalse(MainActivity.buttonList.get(0).isPlaying());

        a.onBackPressed();
        assertFalse(MainActivity.fullScreenMode);
        assertEquals(Color.WHITE, ((ColorDrawable) a.findViewById(R.id.buttonsgridview).getBackground()).getColor());
    }

    @Test
    public void clearProjectThenLoadInitialConfiguration() {
        prefs.edit().putString("projectname", "Gig").commit();
        MainActivity a = Loop.start();

        shadowOf(a).clickMenuItem(R.id.menu_clear_project_and_buttons);
        answerYes();
        // Stored as an empty name rather than removed, since the default passed here is null.
        assertEquals("", prefs.getString("projectname", null));
        // Clearing keeps all 20 pads but empties every pad's path.
        assertEquals(20, MainActivity.buttonList.size());
        for (SoundButton pad : MainActivity.buttonList) assertEquals("", pad.soundPath);

        shadowOf(a).clickMenuItem(R.id.menu_load_initial_config);
        answerYes();
        assertEquals(20, MainActivity.buttonList.size());
        assertEquals("file:///android_asset/Drums Kick.wav", MainActivity.buttonList.get(0).soundPath);
        // The last pad's path holds a brace list of numbers rather than a file Uri.
        assertEquals("{1,4,9,10,11,12}", MainActivity.buttonList.get(19).soundPath);
    }

    @Test
    public void exitAsksThenStopsPlayingAndEndsTheApp() {
        MainActivity a = Loop.start();
        SoundButton looping = MainActivity.buttonList.get(8);
        Loop.tap(looping);
        assertTrue(Loop.until(looping::isPlaying, 5000));

        shadowOf(a).clickMenuItem(R.id.menu_exit);
        assertEquals(a.getString(R.string.exit_dialog),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // answerYes runs with exit trapped: the Yes button must stop playback and call
        // System.exit(0).
        assertEquals(Integer.valueOf(0), trapExit(MainMenuTest::answerYes));
        assertFalse(looping.isPlaying());
    }

    @Test
    public void moreAppsAndWebsiteOpenTheAddressInAViewer() {
        MainActivity a = Loop.start();
        shadowOf(a).clickMenuItem(R.id.more_apps);
        Intent rate = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The expected address is read from the string resource rather than written out here.
        assertEquals(a.getString(R.string.myapp), rate.getDataString());

        shadowOf(a).clickMenuItem(R.id.menu_website);
        Intent site = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertTrue(site.getDataString().startsWith("http"));
    }
}
