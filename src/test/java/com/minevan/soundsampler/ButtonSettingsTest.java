/*
 * Robolectric tests that drive the pad settings screen from end to end. Screens.launch starts the
 * main screen and Screens.openSettings opens settings for one pad. The test then edits views or
 * presses buttons, and Screens.returnResult hands the finished screen's result back so the grid
 * and MainActivity.buttonList can be checked. Pad data comes either from the default launch or
 * from preferences that project writes before launch. The preview tests set media durations
 * through ShadowMediaPlayer and pace the playback task by holding Robolectric's clock lock.
 */
package com.minevan.soundsampler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedSystemClock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The pad settings screen: opened from a pad, edited, previewed, and saved back to the grid. */
@RunWith(RobolectricTestRunner.class)
public class ButtonSettingsTest {

    /**
     * Reads a TextView's current text as a String, so an EditText's contents can be compared with
     * plain strings.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Answers the newest AlertDialog by pressing its positive button, then idles 20 ms so whatever
     * the confirmation posts runs before the test asserts.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Loop.idle(20);
    }

    /** A returning user's project: pad 0 plays a file of their own. */
    private static void project(String type, String path) {
        // These preferences must be committed before Screens.launch, because the main screen reads
        // them on start: three pads, pad 0 with the given path and type, and an achieved position
        // of 5000 that the reset test expects to drop to 0.
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        e.putBoolean("firstrun1", false).putString("numberbuttons", "3").putString("button_0", path)
                .putString("name_0", "Loop").putString("type_0", type).putInt("achievedposition_0", 5000).commit();
    }

    @Test
    public void editedPadIsSavedAndShownAtItsNewPlace() {
        // Runs on the default launch, whose grid has at least four pads; pad 3 is edited and then
        // expected at place 0 because order 1 is chosen below.
        ActivityController<MainActivity> c = Screens.launch();
        SoundButton pad = MainActivity.buttonList.get(3);
        ButtonSettings bs = Screens.openSettings(c, 3);
        assertEquals(pad.name, text(bs, R.id.button_name));
        assertEquals(pad.soundPath, text(bs, R.id.edittext_file));

        ((EditText) bs.findViewById(R.id.button_name)).setText("Crash Edit");
        ((Spinner) bs.findViewById(R.id.type_spinner)).setSelection(4);     // TYPE5
        ((Spinner) bs.findViewById(R.id.volume_spinner)).setSelection(5);   // "50"
        ((Spinner) bs.findViewById(R.id.balance_spinner)).setSelection(6);  // "-30"
        ((Spinner) bs.findViewById(R.id.order_spinner)).setSelection(0);    // order 1
        ((EditText) bs.findViewById(R.id.edittext_pitch)).setText("1.5");
        // Clicking the checkbox rather than calling setChecked goes through its click handling,
        // which the end and fade-in fields that follow depend on.
        bs.findViewById(R.id.checkbox_crop).performClick();
        ((EditText) bs.findViewById(R.id.edittext_end)).setText("0:01.5");
        bs.findViewById(R.id.checkbox_fade).performClick();
        ((EditText) bs.findViewById(R.id.edittext_fadein)).setText("0.25");
        // Lets posted text and selection callbacks settle before OK reads the fields.
        Loop.idle(50);
        Screens.button(bs, "OK").performClick();
        assertTrue(bs.isFinishing());
        // Finishing alone does not reach the main screen; the result must be handed back before
        // the grid shows the edit.
        Screens.returnResult(c, bs);

        // Place 0 of the grid's adapter now holds the edited pad, since the order spinner was set
        // to its first entry.
        SoundButton shown = (SoundButton) ((GridView) c.get().findViewById(R.id.buttonsgridview)).getAdapter().getItem(0);
        assertEquals("Crash Edit", shown.name);
        // The title upper-cases the name and adds a second line of bracketed markers; this test
        // set crop, fade and pitch.
        assertEquals("CRASH EDIT\n[C][F][P]", shown.titleText.getText().toString());
        assertEquals("TYPE5", shown.type);
        assertEquals(50, shown.volume);
        assertEquals(-30, shown.balance);
        // "0:01.5" in the end field is parsed to 1.5 seconds.
        assertEquals(1.5, shown.endPosition, 0.001);
        assertEquals(0.25, shown.fadeInLength, 0.001);
        // A pad the edit did not touch keeps its name at place 1 after the move.
        assertEquals("Drums Kick", MainActivity.buttonList.get(1).name);
    }

    @Test
    public void longPressOpensSettingsWhenSetSo() {
        // The long-press setting must be stored before Loop.start so the new main screen picks it
        // up.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("buttonsettingsonlongpress", true).commit();
        MainActivity.fullScreenMode = false;
        MainActivity ma = Loop.start();
        SoundButton pad = MainActivity.buttonList.get(1);
        Loop.touch(pad, MotionEvent.ACTION_DOWN);
        // 1100 ms of held touch is long enough to count as a long press; the settings screen is
        // then started for a result, carrying the pad's name as the "name" extra.
        Loop.idle(1100);
        assertEquals(pad.name, shadowOf(ma).getNextStartedActivityForResult().intent.getStringExtra("name"));
    }

    @Test
    public void previewPlaysStopsJumpsAndTaskDrivesSeekBar() throws Exception {
        // Every data source reports 90 000 ms, so the length field reads "1:30", and only the jump
        // buttons that fit a 90 s file are visible.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90_000, 0));
        project("TYPE1", "file:///android_asset/Piano.mp3"); // opened through the asset's file descriptor
        ButtonSettings bs = Screens.openSettings(Screens.launch(), 0);
        assertEquals("1:30", text(bs, R.id.edittext_medialength));
        assertEquals(View.VISIBLE, bs.findViewById(R.id.button_ff1min2).getVisibility());
        assertEquals(View.INVISIBLE, bs.findViewById(R.id.button_ff10min2).getVisibility());

        SeekBar bar = bs.findViewById(R.id.seek_bar1);
        Button play = bs.findViewById(R.id.button_play);
        // Progress 500 of 1000 means the middle of the file, 45 000 ms, where Play seeks.
        bar.setProgress(500);
        // PlaybackTask's SystemClock.sleep locks this class under Robolectric; holding it lets the
        // task run only while this thread waits, as a real clock would pace it.
        synchronized (ShadowPausedSystemClock.class) {
            play.performClick();
            try {
                assertEquals("PAUSE", play.getText().toString());
                Loop.idle(10);   // Play's seek to the bar position completes first
                // 67 500 of 90 000 ms is three quarters, so the task should move the bar to 750.
                shadowOf(bs.mediaPlayer).setCurrentPosition(67_500);
                // the task reads the position and posts it; both need this lock released now and then
                for (int i = 0; i < 1000 && bar.getProgress() != 750; i++) {
                    ShadowPausedSystemClock.class.wait(5);
                    Loop.idle(10);
                }
                assertEquals(750, bar.getProgress());
                // Stop is pressed while the lock is held, so the task cannot post a late position
                // after the reset.
                bs.findViewById(R.id.button_stop).performClick();
            } finally {
                bs.playbackTask.stopRequested = true;   // a task left running would outlive the test
            }
        }
        // Stop sets the bar back to 0 as soon as the lock is free.
        assertEquals(0, bar.getProgress());
        // The task must end within 3 s of stopRequested; afterwards Play's label is back to
        // "PLAY".
        assertTrue(Loop.until(() -> bs.playbackTask.getStatus() == AsyncTask.Status.FINISHED, 3000));
        assertEquals("PLAY", play.getText().toString());
        bs.findViewById(R.id.button_ff1min2).performClick();   // 45 s + 1 min is clamped at the end
        Loop.idle(10);
        // 45 000 + 60 000 = 105 000 ms is past the end, so the position is held at 90 000.
        assertEquals(90_000, bs.mediaPlayer.getCurrentPosition());
        bs.findViewById(R.id.button_back10s2).performClick();
        Loop.idle(10);
        // From 90 000 ms, the 10 s back button lands at 80 000.
        assertEquals(80_000, bs.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void previewPlayerComesBackAfterPauseAndIsLetGoForAnotherFile() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90_000, 0));
        project("TYPE1", "file:///android_asset/Piano.mp3");
        ButtonSettings bs = Screens.openSettings(Screens.launch(), 0);
        // the screen is paused (screen off, a permission dialog) and comes back with no new file
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(bs);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(bs);
        Loop.idle(10);
        MediaPlayer before = bs.mediaPlayer;
        // The player read after resume is kept so that a later file choice can be seen to release
        // it.
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(before).getState());

        Screens.button(bs, "Internal file").performClick();
        ShadowActivity.IntentForResult browser = shadowOf(bs).getNextStartedActivityForResult();
        // The file browser is answered with RESULT_OK and a "selectedfile" extra, as a chosen file
        // would be.
        shadowOf(bs).receiveResult(browser.intent, Activity.RESULT_OK, new Intent().putExtra("selectedfile", "file:///android_asset/Bass.mp3"));
        Loop.idle(10);
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(bs.mediaPlayer).getState());
        // END is ShadowMediaPlayer's state after release, so the earlier player was let go once
        // the new file's player was prepared.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState());
    }

    @Test
    public void timeOfAnHourAndSecondsIsShownAndKept() {
        project("TYPE1", "/sdcard/Loop.wav");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("usecrop_0", true).putString("endposition_0", "3605.0").commit();
        ActivityController<MainActivity> c = Screens.launch();
        ButtonSettings bs = Screens.openSettings(c, 0);
        assertEquals("1:00:05", text(bs, R.id.edittext_end));
        Screens.button(bs, "OK").performClick();
        Screens.returnResult(c, bs);
        // Pressing OK without editing must store the same 3605 seconds back, so the hours format
        // parses back without loss.
        assertEquals(3605.0, MainActivity.buttonList.get(0).endPosition, 0.001);
    }

    @Test
    public void deleteRemovesPadFromGrid() {
        ActivityController<MainActivity> c = Screens.launch();
        // The name at place 3 is noted before deletion, since every later pad moves up one place.
        String next = MainActivity.buttonList.get(3).name;
        ButtonSettings bs = Screens.openSettings(c, 2);
        bs.findViewById(R.id.button_delete).performClick();
        confirm();
        assertTrue(bs.isFinishing());
        Screens.returnResult(c, bs);

        // The default grid of 20 pads drops to 19, both on screen and in the stored
        // "numberbuttons" count.
        assertEquals(19, ((GridView) c.get().findViewById(R.id.buttonsgridview)).getAdapter().getCount());
        assertEquals(next, MainActivity.buttonList.get(2).name);
        assertEquals("19", PreferenceManager.getDefaultSharedPreferences(c.get()).getString("numberbuttons", ""));
    }

    @Test
    public void cancelKeepsPadResetTimeAndClearEmptyIt() {
        project("TYPE5", "/sdcard/Loop.wav");
        ActivityController<MainActivity> c = Screens.launch();
        ButtonSettings bs = Screens.openSettings(c, 0);
        ((EditText) bs.findViewById(R.id.button_name)).setText("Other");
        // Cancel must drop the typed name; the pad keeps "Loop" from project.
        bs.findViewById(R.id.button_cancel).performClick();
        Screens.returnResult(c, bs);
        assertEquals("Loop", MainActivity.buttonList.get(0).name);

        bs = Screens.openSettings(c, 0);
        bs.findViewById(R.id.button_resettime).performClick();   // shown for TYPE5 only
        confirm();
        // Resetting clears the 5000 written by project both in memory and in preferences; -1 as
        // the default shows the key was written, not removed.
        assertEquals(0, MainActivity.buttonList.get(0).achievedPosition);
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(bs).getInt("achievedposition_0", -1));

        // Clear empties the file field and unchecks soft stop at once, and OK then saves an empty
        // path and an empty title.
        Screens.button(bs, "Clear").performClick();
        confirm();
        assertEquals("", text(bs, R.id.edittext_file));
        assertFalse(((CheckBox) bs.findViewById(R.id.checkbox_softstop)).isChecked());
        Screens.button(bs, "OK").performClick();
        Screens.returnResult(c, bs);
        assertEquals("", MainActivity.buttonList.get(0).soundPath);
        assertEquals("", MainActivity.buttonList.get(0).titleText.getText().toString());
    }
}
