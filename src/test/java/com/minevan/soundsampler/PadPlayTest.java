/*
 * Plays pads through ExoPlayer under Robolectric and checks how each pad type behaves. It also
 * checks that per-pad settings show up in the audio output, and the messages for missing files and
 * empty pads. The before method clears the static edit mode and pitch and launches a fresh
 * MainActivity. Playback runs on ExoPlayer threads while the main looper's clock is fake, so the
 * helpers step that clock in 1 or 10 ms steps with short real sleeps until the pad reaches the
 * state under test. Pad colours are read from the background's GradientDrawable.
 */
package com.minevan.soundsampler;

import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Tapping pads on the main screen: the pad types, the pad's own settings, missing files, empty pads. */
@RunWith(RobolectricTestRunner.class)
public class PadPlayTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    MainActivity activity;

    @Before public void start() {
        MainActivity.fullScreenMode = false;
        // pitchProgress is static and would otherwise carry over between tests.
        MainActivity.pitchProgress = 0;
        activity = Loop.start();
    }

    static SoundButton pad(int i) { return MainActivity.buttonList.get(i); }

    /**
     * Expects the pad background to be a GradientDrawable with a solid colour, and returns that
     * colour as ARGB.
     */
    static int fill(SoundButton p) { return ((GradientDrawable) p.getBackground()).getColor().getDefaultColor(); }

    /** A mono 16-bit 22050 Hz WAV holding one constant sample value. */
    static File wav(File dir, int ms) throws Exception {
        // Sample count, for example 1000 ms gives 22050 samples and 44100 data bytes.
        int n = 22050 * ms / 1000;
        // A 44-byte header plus two bytes per sample.
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is 36 plus the data size, and the fmt chunk says PCM, 1 channel, 22050 Hz,
        // 44100 bytes per second, 2-byte blocks and 16 bits.
        b.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(22050).putInt(44100).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(2 * n);
        while (b.hasRemaining()) b.putShort((short) 8000);
        // The name is fixed, so a second call in the same folder overwrites the first file.
        File f = new File(dir, "tone.wav");
        try (FileOutputStream o = new FileOutputStream(f)) { o.write(b.array()); }
        return f;
    }

    /** A WAV is consumed at once here: step the clock by 1 ms to catch it playing. */
    static void catchPlaying(SoundButton p) throws InterruptedException {
        // Fails after 5 s of real time; 1 ms fake steps let the short sound be seen before it
        // ends.
        for (long end = System.currentTimeMillis() + 5000; !p.isPlaying(); Thread.sleep(1)) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        }
    }

    /** Steps the clock with real time, so a soft stop's fade ticks (100 ms of real time) keep pace with the sound. */
    static boolean paced(BooleanSupplier cond) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !cond.getAsBoolean(); Thread.sleep(1)) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        }
        return true;
    }

    @Test public void defaultWavPadPlaysToItsEndShowingItsLength() throws Exception {
        SoundButton kick = pad(0);
        Loop.tap(kick);
        catchPlaying(kick);
        Thread.sleep(250); // real time for the 100 ms status poller to tick
        shadowOf(getMainLooper()).idle();
        // The length text shows the default kick's length, 0.249 s.
        assertEquals(0xFF94FF94, fill(kick));
        assertEquals("0.249", kick.lengthText.getText().toString());
        // The pad drops its player when the sound ends, and its fill changes back.
        assertTrue(Loop.until(() -> kick.player == null, 5000));
        assertEquals(0xFF00C800, fill(kick));
        // one-shot: a second tap while it plays stops it and starts it again
        Loop.tap(kick);
        catchPlaying(kick);
        ExoPlayer first = kick.player;
        Loop.tap(kick);
        assertNotSame(first, kick.player);
        // The first player was stopped and left in STATE_IDLE rather than playing beside the new
        // one.
        assertEquals(Player.STATE_IDLE, first.getPlaybackState());
    }

    @Test public void startStopHoldLoopAndResumePads() {
        // Pad positions and types here come from the default project.
        SoundButton song = pad(12); // TYPE2
        Loop.tap(song);
        assertTrue(Loop.until(song::isPlaying, 5000));
        // A second tap on a TYPE2 pad stops it, drops its player and sets this fill.
        Loop.tap(song);
        assertNull(song.player);
        assertEquals(0xFF00ACE6, fill(song));

        SoundButton hold = pad(4); // TYPE3
        // A TYPE3 pad plays only while held: down starts it and up stops it.
        Loop.touch(hold, MotionEvent.ACTION_DOWN);
        assertTrue(Loop.until(hold::isPlaying, 5000));
        Loop.touch(hold, MotionEvent.ACTION_UP);
        assertNull(hold.player);

        SoundButton resume = pad(14); // TYPE5
        Loop.tap(resume);
        // Waits until the sound is past 100 ms so that the stored resume position can be measured.
        assertTrue(Loop.until(() -> resume.isPlaying() && resume.player.getCurrentPosition() > 100, 5000));
        Loop.tap(resume);
        // achievedPosition keeps where this TYPE5 pad stopped, and the next tap resumes from there
        // rather than from 0.
        int at = resume.achievedPosition;
        assertTrue(at > 100);
        assertNull(resume.player);
        Loop.tap(resume);
        assertTrue(resume.player.getCurrentPosition() >= at);
        // Stops the pad still playing before the next case.
        activity.StopButton(null);

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("type_0", "TYPE4").commit();
        // reloadButtons rebuilds the pads from preferences, so pad 0 comes back as TYPE4.
        activity.reloadButtons();
        SoundButton loop = pad(0); // the 250 ms kick as a loop
        Loop.tap(loop);
        assertTrue(Loop.until(loop::isPlaying, 5000));
        // Runs the looper for 300 ms, longer than the 250 ms kick, so the pad is seen playing
        // beyond one pass.
        Loop.until(() -> false, 300);
        assertTrue(loop.isPlaying());
        assertEquals(Player.REPEAT_MODE_ONE, loop.player.getRepeatMode());
        Loop.tap(loop);
        assertNull(loop.player);
    }

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE) // the grid lays its pads out as on a device
    public void heldPadPlaysAgainAtEachEndUntilReleased() {
        // Pad 1 becomes a hold pad holding an MP3 asset, so that its end-of-sound events can be
        // counted while it is held.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("type_1", "TYPE3")
                .putString("button_1", "file:///android_asset/Guitar Acoustic.mp3").commit();
        activity.reloadButtons();
        Loop.idle(100);
        SoundButton hold = pad(1);
        Loop.touch(hold, MotionEvent.ACTION_DOWN);
        assertTrue(Loop.until(hold::isPlaying, 5000));
        int[] ends = {0};
        // Added after playback starts, so only the ends that happen while the pad is held are
        // counted.
        hold.player.addListener(new Player.Listener() {
            @Override public void onPlaybackStateChanged(int state) { if (state == Player.STATE_ENDED) ends[0]++; }
        });
        // the status poller's text updates lay the grid out again meanwhile
        assertTrue(Loop.until(() -> ends[0] == 2, 10000));
        assertTrue(Loop.until(hold::isPlaying, 5000));
        assertTrue(hold.isPressed());
        Loop.touch(hold, MotionEvent.ACTION_UP);
        assertNull(hold.player);
    }

    @Test public void holdPadPressedAgainDuringItsSoftStopPlaysOn() throws Exception {
        // softstop_4 with a length of 0.2 makes release fade out rather than stop at once.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("softstop_4", true)
                .putString("softstoplength_4", "0.2").commit();
        activity.reloadButtons();
        SoundButton hold = pad(4); // TYPE3, 574 ms
        Loop.touch(hold, MotionEvent.ACTION_DOWN);
        assertTrue(Loop.until(hold::isPlaying, 5000));
        Loop.touch(hold, MotionEvent.ACTION_UP); // fades out over 0.2 s of the sound
        long up = hold.player.getCurrentPosition();
        // Waits until the fade has run for more than 100 ms, so the second press falls inside it.
        assertTrue(paced(() -> hold.player.getCurrentPosition() > up + 100));
        Loop.touch(hold, MotionEvent.ACTION_DOWN); // held again before the fade ends
        ExoPlayer again = hold.player;
        // Ends when the player is replaced or passes 400 ms; assertSame then rules out
        // replacement, so the pad played on with the player it already had.
        assertTrue(paced(() -> hold.player != again || again.getCurrentPosition() > 400));
        assertSame(again, hold.player);
        Loop.touch(hold, MotionEvent.ACTION_UP);
    }

    @Test public void padSettingsReachThePlayerAndTheMixer() throws Exception {
        // One second of the constant 8000 sample, so any output level is easy to predict.
        File tone = wav(tmp.getRoot(), 1000);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("button_1", tone.getPath())
                .putString("type_1", "TYPE2").putInt("volume_1", 50).putFloat("speed_1", 1.5f)
                .putFloat("pitch_1", 0.8f).commit();
        activity.reloadButtons();
        List<byte[]> out = new CopyOnWriteArrayList<>();
        // Collects every buffer written to a shadow AudioTrack; these arrive from player threads,
        // hence the thread-safe list.
        ShadowAudioTrack.OnAudioDataWrittenListener l = (track, data, format) -> out.add(data);
        ShadowAudioTrack.addAudioDataListener(l);
        try {
            SoundButton p = pad(1);
            Loop.tap(p);
            assertTrue(Loop.until(() -> !out.isEmpty(), 5000));
            assertEquals(1.5f, p.player.getPlaybackParameters().speed, 0.001f);
            assertEquals(0.8f, p.player.getPlaybackParameters().pitch, 0.001f);
            // Bytes 400 and 402 are one stereo frame, left then right, 100 frames into the first
            // buffer, and the delta of 3 allows for rounding.
            ByteBuffer first = ByteBuffer.wrap(out.get(0)).order(ByteOrder.LITTLE_ENDIAN);
            // 8000 at volume 50 and centre balance: 8000 * 0.5 * 0.707 on each side
            assertEquals(2829, first.getShort(400), 3);
            assertEquals(2829, first.getShort(402), 3);
        } finally {
            // The listener is registered statically, so it is removed even when an assertion
            // fails.
            ShadowAudioTrack.removeAudioDataListener(l);
            activity.StopButton(null);
        }
    }

    @Test public void missingFileAndEmptyPadTellTheUser() {
        String missing = new File(tmp.getRoot(), "gone.wav").getPath();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("button_2", missing)
                .putString("button_3", "").putString("name_3", "").commit();
        activity.reloadButtons();
        Loop.tap(pad(2));
        assertEquals("Missing file!\n" + missing, ShadowToast.getTextOfLatestToast());
        // A missing file gets a toast naming the path and no player.
        assertNull(pad(2).player);
        Loop.tap(pad(3));
        assertEquals("Enter EDIT MODE and set video for this button.", ShadowToast.getTextOfLatestToast());
    }
}
