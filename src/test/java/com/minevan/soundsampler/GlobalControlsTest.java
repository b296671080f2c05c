/*
 * Robolectric tests for the main screen's shared controls: the volume, pitch, speed and balance
 * bars, their reset buttons, the volume checkbox, and the Stop button. start resets
 * MainActivity.fullScreenMode and MainActivity.pitchProgress before Loop.start, so every test
 * begins with the same layout and a centred pitch bar. Bar changes are checked on a looping pad by
 * reading the 16-bit PCM that ShadowAudioTrack receives through a listener and by reading the
 * player's PlaybackParameters. Preferences are either set before a fresh launch or checked after a
 * change to show that settings persist.
 */
package com.minevan.soundsampler;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.SeekBar;

import androidx.media3.common.PlaybackParameters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.*;

/** The volume, pitch, speed and balance bars, their reset buttons and checkboxes, and Stop. */
@RunWith(RobolectricTestRunner.class)
public class GlobalControlsTest {
    MainActivity a;

    @Before public void start() {
        MainActivity.fullScreenMode = false;
        MainActivity.pitchProgress = 0;
        a = Loop.start();
    }

    SeekBar bar(int id) { return a.findViewById(id); }

    static SoundButton pad(int i) { return MainActivity.buttonList.get(i); }

    /** True when every sample of the channel (0 left, 1 right) is silent; null checks both. */
    static boolean silent(byte[] chunk, Integer channel) {
        ByteBuffer b = ByteBuffer.wrap(chunk).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i + 1 < chunk.length; i += 2)
            if (b.getShort(i) != 0 && (channel == null || (i / 2) % 2 == channel)) return false;
        return true;
    }

    @Test public void barsChangeThePlayingPad() {
        // TYPE4 makes pad 0 loop, so audio keeps arriving while the bars change.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("type_0", "TYPE4").commit();
        a.reloadButtons();
        SoundButton loop = pad(0); // the kick, looping
        // A copy-on-write list because the listener adds chunks from the audio thread while the
        // test reads the list.
        List<byte[]> out = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.OnAudioDataWrittenListener l = (track, data, format) -> out.add(data);
        ShadowAudioTrack.addAudioDataListener(l);
        try {
            Loop.tap(loop);
            // More than two chunks ensures that playback is under way before the latest chunk is
            // checked.
            assertTrue(Loop.until(() -> out.size() > 2, 5000));
            assertFalse(silent(out.get(out.size() - 1), 1));
            bar(R.id.seekbarbalance).setProgress(0); // full left
            // Only chunks written after the change reflect it, so the test waits until the latest
            // one is silent on the right and then checks that the left still has sound.
            assertTrue(Loop.until(() -> silent(out.get(out.size() - 1), 1), 5000));
            assertFalse(silent(out.get(out.size() - 1), 0));
            bar(R.id.seekbarvolume).setProgress(0);
            assertTrue(Loop.until(() -> silent(out.get(out.size() - 1), null), 5000));

            bar(R.id.seekbarspeed).setProgress(75);
            bar(R.id.seekbarpitch).setProgress(25);
            // Speed progress 75 and pitch progress 25 reach the looping pad's player as speed 2.5
            // and pitch 3.
            assertEquals(new PlaybackParameters(2.5f, 3f), loop.player.getPlaybackParameters());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(l);
            // Removing the listener and stopping every pad keeps audio from this test out of later
            // ones.
            a.StopButton(null);
        }
    }

    /** Semitone bar steps reach the players as semitones; switching back on return centres the bar at ratio 1. */
    @Test public void semitoneBarAndSwitchingBack() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        // Semitone mode is stored before Screens.launch so the new screen builds its pitch bar in
        // semitones.
        prefs.edit().putString("type_0", "TYPE4").putBoolean("semitonespitch", true).commit();
        ActivityController<MainActivity> c = Screens.launch();
        SeekBar pitch = c.get().findViewById(R.id.seekbarpitch);
        SoundButton loop = pad(0);
        Loop.tap(loop);
        assertTrue(Loop.until(loop::isPlaying, 5000));
        pitch.setProgress(12);
        // 12 semitones is one octave up, pitch ratio 2; -12 is one octave down, ratio 0.5.
        assertEquals(2f, loop.player.getPlaybackParameters().pitch, 0.001f);
        pitch.setProgress(-12);
        assertEquals(0.5f, loop.player.getPlaybackParameters().pitch, 0.001f);

        c.pause(); // stops the pad
        prefs.edit().putBoolean("semitonespitch", false).commit();
        c.resume();
        // With semitones off, the bar's range starts at -50 and it sits at 0, so a new start plays
        // at ratio 1.
        assertEquals(-50, pitch.getMin());
        assertEquals(0, pitch.getProgress());
        Loop.tap(loop);
        assertTrue(Loop.until(loop::isPlaying, 5000));
        assertEquals(1f, loop.player.getPlaybackParameters().pitch, 0.001f);
        c.get().StopButton(null);
    }

    @Test public void resetButtonsAndCheckboxesWorkAndAreSaved() {
        bar(R.id.seekbarvolume).setProgress(30);
        bar(R.id.seekbarpitch).setProgress(-20);
        bar(R.id.seekbarspeed).setProgress(80);
        bar(R.id.seekbarbalance).setProgress(10);
        a.findViewById(R.id.seekbarpitchResetbtn).performClick();
        a.findViewById(R.id.seekbarspeedResetbtn).performClick();
        a.findViewById(R.id.seekbarbalanceResetbtn).performClick();
        assertEquals(0, bar(R.id.seekbarpitch).getProgress());
        assertEquals(50, bar(R.id.seekbarspeed).getProgress());
        assertEquals(50, bar(R.id.seekbarbalance).getProgress());

        a.findViewById(R.id.control_canvertical_chk).performClick(); // volume off
        assertFalse(bar(R.id.seekbarvolume).isEnabled());
        assertFalse(a.findViewById(R.id.seekbarVolumeResetbtn).isEnabled());
        // The disabled reset button is clicked on purpose; it must leave the volume at 30.
        a.findViewById(R.id.seekbarVolumeResetbtn).performClick();
        assertEquals(30, bar(R.id.seekbarvolume).getProgress());
        // The unchecked volume box is saved at once under "checkboxvolume".
        assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("checkboxvolume", true));

        // A second main screen reads the saved checkbox, so its volume bar starts disabled.
        MainActivity b = Loop.start();
        assertFalse(((CheckBox) b.findViewById(R.id.control_canvertical_chk)).isChecked());
        assertFalse(b.findViewById(R.id.seekbarvolume).isEnabled());
        b.findViewById(R.id.control_canvertical_chk).performClick();
        SeekBar volume = b.findViewById(R.id.seekbarvolume);
        assertTrue(volume.isEnabled());
        volume.setProgress(30);
        b.findViewById(R.id.seekbarVolumeResetbtn).performClick();
        // Once volume is on again, its reset sets the bar to 100, not to a centre value.
        assertEquals(100, volume.getProgress());
    }

    @Test public void stopStopsAllPads() {
        Loop.tap(pad(12));
        Loop.tap(pad(13));
        Loop.tap(pad(8));
        // All three pads must be playing before Stop, or the null checks below would pass even if
        // Stop did nothing.
        assertTrue(Loop.until(() -> pad(12).isPlaying() && pad(13).isPlaying() && pad(8).isPlaying(), 5000));
        a.findViewById(R.id.stopbtn).performClick();
        // Stop takes effect at once, leaving each pad without a player.
        assertNull(pad(12).player);
        assertNull(pad(13).player);
        assertNull(pad(8).player);
    }
}
