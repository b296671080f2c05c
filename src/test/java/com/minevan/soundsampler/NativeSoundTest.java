/*
 * Checks native playback with the usenativesound preference on. A tap on a TYPE1 pad holding a
 * .wav file must load it into a PlayerJNI and trigger it there without creating an ExoPlayer. A
 * file the native path rejects must fall back to a toast and ExoPlayer, and Stop must reach native
 * pads. startWithNativeSound writes a three-pad project into default preferences before launch,
 * using files copied from the app's assets into a temporary folder. RecordingPlayer is swapped in
 * only after the first taps, so only later calls are recorded.
 */
package com.minevan.soundsampler;

import android.content.Context;
import android.preference.PreferenceManager;

import com.minevan.mylibrary.PlayerJNI;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The "usenativesound" setting: TYPE1 pads holding .wav files play through PlayerJNI. Pads 1 and 2
 * hold WAV files from storage, pad 3 an MP3 saved under a .wav name (the default pads hold
 * file:///android_asset Uris, which loadNativeSound and PlayerJNI read only as files: they take the
 * toast-and-ExoPlayer way). Native state and the pads'
 * static sound ids outlive a test, so ids are read from SoundButton.soundIds, never assumed.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeSoundTest {
    /**
     * Holds the copied sound files; JUnit deletes the folder after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    ActivityController<MainActivity> controller;
    MainActivity main;

    @Before
    public void startWithNativeSound() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Each row is the target file name, then the asset to copy; the third row copies an MP3
        // under a .wav name.
        String[][] pads = {{"kick.wav", "Drums Kick.wav"}, {"snare.wav", "Drums Snare.wav"}, {"piano.wav", "Piano.mp3"}};
        // Written before launch, since the activity builds its pads from these values;
        // numberbuttons 3 matches the three pads written below.
        android.content.SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("firstrun1", false).putString("numberbuttons", "3").putBoolean("usenativesound", true);
        for (int i = 0; i < pads.length; i++) {
            File file = new File(tmp.getRoot(), pads[i][0]);
            try (InputStream in = app.getAssets().open(pads[i][1])) { Files.copy(in, file.toPath()); }
            // Keys are indexed by pad position: button_i holds the sound path and type_i the pad
            // type.
            prefs.putString("button_" + i, file.getPath()).putString("type_" + i, "TYPE1");
        }
        // commit writes synchronously, so the values are in place before the activity is launched.
        prefs.commit();
        MainActivity.fullScreenMode = false;
        controller = Screens.launch();
        main = controller.get();
    }

    static int soundId(SoundButton pad) {
        // The id sits in a static map under "sound" plus the pad index; unboxing throws a
        // NullPointerException if that pad has not loaded a sound.
        return (Integer) SoundButton.soundIds.get("sound" + pad.index);
    }

    /** The real native player, recording which sound ids the app triggers and stops. */
    static class RecordingPlayer extends PlayerJNI {
        final java.util.List<String> calls = new java.util.ArrayList<>();
        RecordingPlayer(Context context) { super(context, 2, 1); }
        /**
         * Each call is recorded and then passed on, so the native player still plays and stops the
         * sound.
         */
        @Override public void playSound(int id) { calls.add("play " + id); super.playSound(id); }
        @Override public void stopSound(int id) { calls.add("stop " + id); super.stopSound(id); }
    }

    @Test
    public void tapLoadsWavIntoNativePlayerAndTriggersIt() {
        SoundButton pad = MainActivity.buttonList.get(0);
        int toasts = ShadowToast.shownToastCount();
        Loop.tap(pad);
        // A .wav from storage takes the native path: the pad is ready, has a native player and an
        // id, has no ExoPlayer, and the toast count is unchanged.
        assertTrue(pad.nativeReady);
        assertNotNull(pad.nativePlayer);
        assertTrue(SoundButton.soundIds.containsKey("sound0"));
        assertNull(pad.player);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void secondTapRestartsAndStopStopsEveryNativePad() {
        SoundButton kick = MainActivity.buttonList.get(0), snare = MainActivity.buttonList.get(1);
        Loop.tap(kick);
        Loop.tap(snare);
        // the sounds are loaded; from here the calls into the native player are recorded
        RecordingPlayer kickPlayer = new RecordingPlayer(main), snarePlayer = new RecordingPlayer(main);
        // Only the field is replaced, so later taps go through the recorder while the loaded id
        // stays the same.
        kick.nativePlayer = kickPlayer;
        snare.nativePlayer = snarePlayer;
        int id = soundId(kick);
        Loop.tap(kick);
        assertSame(kickPlayer, kick.nativePlayer);
        assertEquals(id, soundId(kick));
        // A tap on a loaded pad makes exactly one play call with the kept id, with no stop before
        // it and no reload.
        assertEquals(java.util.Arrays.asList("play " + id), kickPlayer.calls);

        // Stop reaches every pad: the last call recorded by each native player must be a stop with
        // that pad's id.
        main.findViewById(R.id.stopbtn).performClick();
        assertEquals("stop " + id, kickPlayer.calls.get(kickPlayer.calls.size() - 1));
        assertEquals("stop " + soundId(snare), snarePlayer.calls.get(snarePlayer.calls.size() - 1));
        assertNull(kick.player);
    }

    @Test
    public void padsKeepTheirOwnSoundsAfterAPadsSettingsAreSaved() {
        Loop.tap(MainActivity.buttonList.get(0));
        Loop.tap(MainActivity.buttonList.get(1));
        int snare = soundId(MainActivity.buttonList.get(1));
        ButtonSettings bs = Screens.openSettings(controller, 0);
        Screens.button(bs, "OK").performClick();
        Screens.returnResult(controller, bs);
        // Opening settings turned edit mode on, and it is still set on return, so it is cleared
        // before the pads are tapped to play.
        MainActivity.fullScreenMode = false;
        // the rebuilt pads load their sounds again, numbered on in the native library's load order
        Loop.tap(MainActivity.buttonList.get(0));
        Loop.tap(MainActivity.buttonList.get(1));
        // For example, with snare at id n before the rebuild, the reloaded kick gets n+1 and the
        // snare n+2, so neither reuses its old id.
        assertEquals(snare + 1, soundId(MainActivity.buttonList.get(0)));
        assertEquals(snare + 2, soundId(MainActivity.buttonList.get(1)));
    }

    @Test
    public void fileThatIsNotWavToastsAndPlaysThroughExoPlayer() {
        SoundButton pad = MainActivity.buttonList.get(2);
        Loop.tap(pad);
        // The MP3 stored as piano.wav fails the native load, which produces this toast.
        assertEquals("Native sound can not be used. Try changing file type in Settings.",
                ShadowToast.getTextOfLatestToast());
        assertFalse(pad.nativeReady);
        assertNotNull(pad.player);
        // ExoPlayer prepares on its own threads; either READY or ENDED shows it has loaded the
        // file.
        assertTrue(Loop.until(() -> pad.player.getPlaybackState() == androidx.media3.common.Player.STATE_READY
                || pad.player.getPlaybackState() == androidx.media3.common.Player.STATE_ENDED, 5000));
        // every later tap plays through ExoPlayer too
        Object first = pad.player;
        Loop.tap(pad);
        assertFalse(pad.nativeReady);
        assertNotNull(pad.player);
        // The pad stays off the native path and builds a new ExoPlayer for each tap.
        assertNotSame(first, pad.player);
    }
}
