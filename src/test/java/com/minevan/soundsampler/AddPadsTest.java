/*
 * Drives MainActivity's add-pads menu item under Robolectric. One test seeds 47 saved pads,
 * follows the document picker the item starts, and returns two picked content URIs as its result.
 * It then checks that only the first becomes a pad, with its path, type, title and count saved.
 * The other test starts at the 48-pad limit and expects the picker never to open. Every test runs
 * with READ_MEDIA_AUDIO granted and the static full-screen flag cleared.
 */
package com.minevan.soundsampler;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** "Add buttons" (menu item menu_delete_all_audio_files): picked audio files become new pads. */
@RunWith(RobolectricTestRunner.class)
public class AddPadsTest {

    @Before
    public void storageAllowed() {
        // fullScreenMode is a static field on MainActivity, so a value left by an earlier test in
        // the same JVM would still be in effect unless reset here.
        MainActivity.fullScreenMode = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
    }

    /**
     * Builds a storage-documents URI whose document id is "primary:" plus the path; Uri.encode
     * escapes the slash and spaces, so "Music/Bass Line.wav" stays inside a single path segment.
     */
    private static Uri document(String path) {
        return Uri.parse("content://com.android.externalstorage.documents/document/primary%3A" + Uri.encode(path));
    }

    @Test
    public void pickedFilesBecomeSavedPadsUpToTheLimit() {
        // 47 saved pads leaves room for exactly one more under the limit of 48; the import type
        // "4" comes back on the new pad as "TYPE4".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("importfolderdefaultbuttontype", "4")
                .putBoolean("firstrun1", false).putString("numberbuttons", "47").commit();
        ActivityController<MainActivity> c = Screens.launch();
        shadowOf(c.get()).clickMenuItem(R.id.menu_delete_all_audio_files);
        // The item must start the picker for a result, pinned here as request code 224,
        // ACTION_OPEN_DOCUMENT and multiple selection allowed.
        ShadowActivity.IntentForResult picker = shadowOf(c.get()).getNextStartedActivityForResult();
        assertEquals(224, picker.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertTrue(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        // Pausing and stopping mirrors the activity going behind the picker before its result is
        // delivered.
        c.pause().stop();
        // The storage documents provider names each document after its file.
        ShadowContentResolver.registerProviderInternal("com.android.externalstorage.documents",
                new Screens.Provider((uri, args) -> uri.getLastPathSegment().replaceAll(".*/", "")));
        // getLastPathSegment decodes the id to "primary:Music/Bass Line.wav" and the provider's
        // regex strips up to the last slash, giving the name "Bass Line.wav"; the second item
        // would give "Pad.mp3".
        ClipData chosen = ClipData.newRawUri("", document("Music/Bass Line.wav"));
        chosen.addItem(new ClipData.Item(document("Music/Pad.mp3")));
        Intent result = new Intent();
        result.setClipData(chosen);
        Screens.returnResult(c, picker.intent, Activity.RESULT_OK, result);

        GridView grid = c.get().findViewById(R.id.buttonsgridview);
        assertEquals(48, grid.getAdapter().getCount()); // the second file would pass the limit of 48
        SoundButton added = (SoundButton) grid.getAdapter().getItem(47);
        // The path is rebuilt as the external storage root plus "/Music/Bass Line.wav", and the
        // title is the file name without its extension, upper-cased.
        assertEquals(Environment.getExternalStorageDirectory() + "/Music/Bass Line.wav", added.soundPath);
        assertEquals("TYPE4", added.type);
        assertEquals("BASS LINE", added.titleText.getText().toString());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c.get());
        // The new count "48" is persisted, while no name_48 entry is written for the added pad.
        assertEquals("48", prefs.getString("numberbuttons", ""));
        assertEquals("", prefs.getString("name_48", ""));
    }

    @Test
    public void limitStopsThePickerWithTheLiteMessage() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("firstrun1", false).putString("numberbuttons", "48").commit();
        // With 48 pads already saved, the item must start nothing for a result and show the
        // lite-limit toast instead.
        MainActivity ma = Loop.start();
        shadowOf(ma).clickMenuItem(R.id.menu_delete_all_audio_files);
        assertNull(shadowOf(ma).getNextStartedActivityForResult());
        assertEquals("In lite version maximum number of buttons is 48", ShadowToast.getTextOfLatestToast());
    }
}
