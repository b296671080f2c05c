/*
 * Checks a first run. Launching MainActivity must write the default pad table to the default
 * shared preferences, keyed as button_N and type_N. The grid must then show all 20 pads, and each
 * control row must be visible with its starting label.
 */
package com.minevan.soundsampler;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The start: a first run writes the 20 default pads and shows them with the control rows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstRunWritesAndShowsDefaultPads() {
        // pitchProgress is a static field, so it is set to 0 before launch; the pitch checks below
        // rely on that value.
        MainActivity.pitchProgress = 0;
        MainActivity activity = Loop.start();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("file:///android_asset/Drums Kick.wav", prefs.getString("button_0", null));
        assertEquals("TYPE1", prefs.getString("type_0", null));
        assertEquals("file:///android_asset/Song 4.mp3", prefs.getString("button_15", null));
        assertEquals("TYPE5", prefs.getString("type_15", null));
        // Command pads store a braced list of pad numbers where other pads store a file.
        assertEquals("{1,4,9}", prefs.getString("button_16", null));
        assertEquals("{1,4,9,10,11,12}", prefs.getString("button_19", null));
        assertEquals("TYPE2", prefs.getString("type_19", null));

        CustomGridView grid = activity.findViewById(R.id.buttonsgridview);
        // The grid holds exactly the 20 default pads.
        assertEquals(20, grid.getAdapter().getCount());
        // A sound pad's label is its file name without extension, in upper case: Drums Kick.wav
        // gives DRUMS KICK.
        assertEquals("DRUMS KICK", ((SoundButton) grid.getAdapter().getView(0, null, grid)).titleText.getText().toString());
        // A command pad is labelled COMMAND followed by its list without the braces.
        assertEquals("COMMAND 1,4,9",
                ((SoundButton) grid.getAdapter().getView(16, null, grid)).titleText.getText().toString());

        for (int id : new int[] {R.id.settingsSoundModeDisplay, R.id.volumeControlVisibility,
                R.id.pitchControlVisibility, R.id.speedControlVisibility, R.id.balanceControlVisibility}) {
            // Every control row is visible on a first run.
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals("Volume: 100%", ((TextView) activity.findViewById(R.id.seekbarvolumetext)).getText().toString());
        // The pitch label shows the offset (pitchFromProgress), 0.00 at the centre; players get ratio 1.
        assertEquals("Pitch: 0.00", ((TextView) activity.findViewById(R.id.seekbarpitchtext)).getText().toString());
        assertEquals(1f, MainActivity.progressToPitchRatio(MainActivity.pitchProgress), 0f);
        assertEquals("Speed: 1.0", ((TextView) activity.findViewById(R.id.seekbarspeedtext)).getText().toString());
        assertEquals("Balance: 0", ((TextView) activity.findViewById(R.id.seekbarbalancetext)).getText().toString());
    }
}
