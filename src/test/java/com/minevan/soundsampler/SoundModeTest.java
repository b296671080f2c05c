/*
 * Robolectric tests of the three sound modes, using the pads at list positions 12 and 13. Each
 * mode is chosen by clicking its radio button and checked through the mode label and through which
 * SoundButton holds a playing player. StopButton stops the pads before the next mode is tried. The
 * first test also checks that the mode is saved under soundmode and restored by a fresh activity.
 * The second test checks that a queued pad starts from its crop start.
 */
package com.minevan.soundsampler;

import android.preference.PreferenceManager;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.*;

/** The mode row: multi layer, single layer and queue, saved and restored. */
@RunWith(RobolectricTestRunner.class)
public class SoundModeTest {

    @Test public void modesPlayAsTheyShouldAndAreRestored() {
        // MainActivity keeps these as static fields, so they are set before launch and not carried
        // over from an earlier run.
        MainActivity.fullScreenMode = false;
        MainActivity.currentButtonIndex = -1;
        MainActivity a = Loop.start();
        SoundButton one = MainActivity.buttonList.get(12), two = MainActivity.buttonList.get(13); // TYPE2 songs
        TextView label = a.findViewById(R.id.currentsoundmode);
        assertEquals("MULTI\nLAYER", label.getText().toString());

        Loop.tap(one);
        Loop.tap(two);
        // In multi layer mode both pads play at the same time.
        assertTrue(Loop.until(() -> one.isPlaying() && two.isPlaying(), 5000));
        a.StopButton(null);

        a.findViewById(R.id.sound_mode_single_layer).performClick();
        assertEquals("SINGLE\nLAYER", label.getText().toString());
        Loop.tap(one);
        assertTrue(Loop.until(one::isPlaying, 5000));
        Loop.tap(two);
        // In single layer mode, starting the second pad releases the first pad's player, which
        // leaves it null.
        assertNull(one.player);
        assertTrue(Loop.until(two::isPlaying, 5000));
        a.StopButton(null);

        a.findViewById(R.id.sound_mode_queue).performClick();
        assertEquals("QUEUE", label.getText().toString());
        Loop.tap(one);
        assertTrue(Loop.until(one::isPlaying, 5000));
        Loop.tap(two);
        assertTrue(two.queued);
        // In queue mode the second tap only queues pad 13, recorded as an index on the pad that is
        // playing.
        assertEquals(Arrays.asList(13), one.queuedButtons);
        assertFalse(two.isPlaying());
        // when the first one ends, the queued one takes over
        assertTrue(Loop.until(two::isPlaying, 5000));
        assertNull(one.player);
        // currentButtonIndex moves to the pad that took over.
        assertEquals(13, MainActivity.currentButtonIndex);
        a.StopButton(null);

        assertEquals("QUEUE", PreferenceManager.getDefaultSharedPreferences(a).getString("soundmode", ""));
        // The statics are set back to multi layer, so only the saved preference can make the new
        // activity show queue.
        MainActivity.soundMode = "MULTILAYER";
        MainActivity.queueMode = false;
        MainActivity b = Loop.start();
        assertTrue(((RadioButton) b.findViewById(R.id.sound_mode_queue)).isChecked());
        assertTrue(MainActivity.queueMode);
        assertEquals("QUEUE", ((TextView) b.findViewById(R.id.currentsoundmode)).getText().toString());
    }

    @Test public void queuedPadTakesOverFromItsCropStart() {
        MainActivity.fullScreenMode = false;
        MainActivity.currentButtonIndex = -1;
        MainActivity a = Loop.start();
        // commit writes synchronously, so the crop settings for index 13 are stored before
        // reloadButtons reads them.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("usecrop_13", true)
                .putString("startposition_13", "0.3").commit();
        // The pads are reloaded so that they pick up the crop settings written just above.
        a.reloadButtons();
        SoundButton one = MainActivity.buttonList.get(12), two = MainActivity.buttonList.get(13);
        a.findViewById(R.id.sound_mode_queue).performClick();
        Loop.tap(one);
        assertTrue(Loop.until(one::isPlaying, 5000));
        Loop.tap(two);
        assertTrue(two.queued);
        assertTrue(Loop.until(two::isPlaying, 5000));
        // The queued pad starts from its crop start rather than from zero; with 0.3 saved, the
        // position must be at least 300.
        assertTrue(two.player.getCurrentPosition() >= 300);
        a.StopButton(null);
    }
}
