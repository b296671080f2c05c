/*
 * Robolectric tests for pads that run other pads or timed commands instead of sounds. Command pads
 * are taken from the default launch; pad 16's label lists the pads it starts. Script pads are
 * built by scriptPad, which writes a text file, points pad 5 at it through preferences, and
 * reloads the buttons. A test then taps the pad and watches its ScriptTask, the main screen's bars
 * and the other pads' players. Script lines run on their own clock, so the tests either step the
 * main looper one task at a time or wait with Loop.until.
 */
package com.minevan.soundsampler;

import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.SeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Command pads ("{1,4,9}") start their targets; script pads (.txt) run their "time:command" lines. */
@RunWith(RobolectricTestRunner.class)
public class CommandScriptPadTest {
    /**
     * Holds the script file; the folder is deleted after each test, and newFile is called only
     * once per test because a second call with the same name would fail.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    static SoundButton pad(int i) { return MainActivity.buttonList.get(i); }

    /** Makes pad 5 a script pad of the given type, reloaded as after its settings are saved, with its lines loaded. */
    SoundButton scriptPad(MainActivity a, String type, String lines, int count) throws Exception {
        File script = tmp.newFile("script.txt");
        try (FileWriter w = new FileWriter(script)) {
            w.write(lines);
        }
        // The path and type are stored under pad 5's keys, and reloadButtons rebuilds the pads
        // from preferences as saving a pad's settings would.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("button_5", script.getPath())
                .putString("type_5", type).commit();
        a.reloadButtons();
        SoundButton pad = pad(5);
        // Lines are read in the background; the pad is ready once markerTimes holds one time per
        // line, for example 7 for the seven-line show script.
        assertTrue(Loop.until(() -> pad.markerTimes.size() == count, 5000));
        return pad;
    }

    @Test public void commandPadStartsAndStopsItsTargets() {
        MainActivity.fullScreenMode = false;
        MainActivity a = Loop.start();
        // The numbers in the label count from 1, so {1,4,9} drives list places 0, 3 and 8; pad 1
        // stays silent.
        SoundButton command = pad(16); // "{1,4,9}"
        Loop.tap(command);
        assertNotNull(pad(0).player);
        assertNotNull(pad(3).player);
        assertNotNull(pad(8).player);
        assertNull(pad(1).player);
        // A second tap stops the same targets, leaving their players null.
        Loop.tap(command);
        assertNull(pad(0).player);
        assertNull(pad(8).player);

        a.findViewById(R.id.sound_mode_single_layer).performClick();
        Loop.tap(command);
        // In single-layer mode the tap shows a toast and starts nothing, so pad 8's player stays
        // null.
        assertEquals("Command buttons run only in MULTI LAYER mode", ShadowToast.getTextOfLatestToast());
        assertNull(pad(8).player);
    }

    @Test public void scriptPadRunsItsLinesInTimeOrder() throws Exception {
        MainActivity.fullScreenMode = false;
        // The pitch bar starts from 0 so that the final value comes only from the script's PITCH
        // line.
        MainActivity.pitchProgress = 0;
        MainActivity a = Loop.start();
        SoundButton show = scriptPad(a, "TYPE2",
                "0:VOLUME=40\n0.1:PITCH=2\n0.2:BALANCE=-90\n0.3:SPEED=2\n0.4:RESET SPEED\n0.5:13\n1.5:STOP\n", 7);
        SoundButton song = pad(12);

        Loop.tap(show);
        assertTrue(show.scriptRunning);
        // the script's clock runs ahead of the main thread: take its commands one by one
        boolean songStarted = false;
        // Running one posted task per round catches the song's player while it exists, since STOP
        // nulls it before the loop ends; the 5 s deadline fails the test if the script never
        // stops.
        for (long end = System.currentTimeMillis() + 5000; show.scriptRunning; Thread.sleep(1)) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).runOneTask();
            songStarted |= song.player != null;
        }
        // The last posted bar updates are applied before the bars are read.
        Loop.idle(100);
        assertTrue(songStarted);
        assertNull(song.player); // STOP
        assertEquals(40, ((SeekBar) a.findViewById(R.id.seekbarvolume)).getProgress());
        assertEquals(25, ((SeekBar) a.findViewById(R.id.seekbarpitch)).getProgress());
        assertEquals(0, ((SeekBar) a.findViewById(R.id.seekbarbalance)).getProgress());
        assertEquals(50, ((SeekBar) a.findViewById(R.id.seekbarspeed)).getProgress());
        assertEquals(40, MainActivity.volumeProgress);
    }

    @Test public void loopScriptStartsAgainAtItsEndUntilStopped() throws Exception {
        MainActivity.fullScreenMode = false;
        MainActivity a = Loop.start();
        // TYPE4 makes the script start again when its last line has run, which shows as a new
        // ScriptTask on the pad.
        SoundButton loop = scriptPad(a, "TYPE4", "0:VOLUME=40\n0.5:VOLUME=60\n", 2);

        Loop.tap(loop);
        ScriptTask first = loop.scriptTask;
        // A different task object means one pass ended and the next began.
        assertTrue(Loop.until(() -> loop.scriptTask != first, 5000));
        Loop.tap(loop); // stop
        ScriptTask last = loop.scriptTask;
        assertTrue(Loop.until(() -> last.getStatus() == AsyncTask.Status.FINISHED, 5000));
        // Once stopped, the last task finishes and is not replaced, so the script does not start
        // again.
        assertSame(last, loop.scriptTask);
        assertFalse(loop.scriptRunning);
    }
}
