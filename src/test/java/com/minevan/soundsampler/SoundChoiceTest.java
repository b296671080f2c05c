/*
 * Robolectric tests that drive one pad's settings screen and check the file path, pad name and
 * length it ends up showing. The Browser test builds a small file tree, takes the start-for-result
 * request that ButtonSettings records, builds a real Browser from it, and then hands Browser's
 * result back under that same request. The picker test answers each runtime permission request
 * through answerPermission. It then takes the chooser that nextPicker finds and feeds it a
 * document URI as the picked result. The helpers field and names read back text fields and list
 * entries.
 */
package com.minevan.soundsampler;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Choosing a pad's sound on the settings screen: the in-app Browser and the system document pickers. */
@RunWith(RobolectricTestRunner.class)
public class SoundChoiceTest {

    /**
     * Fails with a ClassCastException if the view is not a TextView, and with a
     * NullPointerException if the id is not in the current layout.
     */
    private static String field(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Each adapter item is cast to FileEntry, so the list must hold Browser's entries; the
        // names come out in display order, with folders ending in a slash.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((FileEntry) list.getAdapter().getItem(i)).name);
        return names;
    }

    @Test
    public void browserListsFoldersFirstAndReturnsTheChosenFile() throws Exception {
        // Every media file reports a duration of 4000, which the length field later shows as 4.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4_000, 0));
        ButtonSettings bs = Screens.openSettings(Screens.launch(), 1);
        // The tree sits in the SoundSampler folder under MainActivity.externalPath, which is the
        // folder the Browser lists first.
        File home = new File(MainActivity.externalPath, "SoundSampler");
        new File(home, "zoo").mkdirs();
        new File(home, "alpha.wav").createNewFile();
        new File(home, "zoo/deep.wav").createNewFile();

        // The click only records a start-for-result with request code 24; the test replays it by
        // building Browser from that intent.
        Screens.button(bs, "Internal file").performClick();
        ShadowActivity.IntentForResult request = shadowOf(bs).getNextStartedActivityForResult();
        assertEquals(24, request.requestCode);
        Browser browser = Robolectric.buildActivity(Browser.class, request.intent).setup().get();
        ListView list = browser.getListView();
        // The parent entry comes first, then folders, then files.
        assertEquals(List.of("../", "zoo/", "alpha.wav"), names(list));
        // Position 1 is zoo/; clicking a folder replaces the list with that folder's contents and
        // does not finish the Browser.
        shadowOf(list).performItemClick(1);
        assertEquals(List.of("../", "deep.wav"), names(list));
        // Position 1 is now deep.wav; choosing a file opens a confirmation dialog instead of
        // returning at once.
        shadowOf(list).performItemClick(1);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Select deep.wav for button 1?", shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Loop.idle(10);
        assertTrue(browser.isFinishing());

        // Robolectric does not pass Browser's result back on its own, so the code and intent are
        // delivered to ButtonSettings by hand, matched to the original request intent.
        shadowOf(bs).receiveResult(request.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        Loop.idle(10);
        assertEquals(new File(home, "zoo/deep.wav").getPath(), field(bs, R.id.edittext_file));
        // The pad name is the file name without its extension.
        assertEquals("deep", field(bs, R.id.button_name));
        assertEquals("4", field(bs, R.id.edittext_medialength));
    }

    @Test
    public void systemPickersAfterThePermissionFlow() {
        ButtonSettings bs = Screens.openSettings(Screens.launch(), 0);
        String storage = Environment.getExternalStorageDirectory().getPath();

        // Audio: the permission is asked first; once granted, the audio document picker opens.
        Screens.button(bs, "Audio").performClick();
        // The Audio button asks for READ_MEDIA_AUDIO alone.
        assertArrayEquals(new String[] {Manifest.permission.READ_MEDIA_AUDIO}, shadowOf(bs).getLastRequestedPermission().requestedPermissions);
        // No real dialog appears, so answerPermission feeds the answer back; once the permission
        // is granted, the chooser is started next.
        answerPermission(bs, PackageManager.PERMISSION_GRANTED);
        ShadowActivity.IntentForResult picker = nextPicker(bs);
        assertEquals(22, picker.requestCode);
        assertEquals("audio/*", ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Uri song = Uri.parse("content://com.android.externalstorage.documents/document/primary%3AMusic%2Fsong.mp3");
        shadowOf(bs).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(song));
        // The document id primary:Music/song.mp3 is resolved against the external storage
        // directory, which gives storage + /Music/song.mp3.
        assertEquals(storage + "/Music/song.mp3", field(bs, R.id.edittext_file));
        assertEquals("song", field(bs, R.id.button_name));

        // Video: a refusal only explains; after granting, a media document resolves through MediaStore.
        Screens.button(bs, "Video").performClick();
        // Before any answer no toast has been shown, so the toast checked below can only come from
        // the refusal.
        assertFalse(ShadowToast.showedToast("Video access denied. Please allow access to all videos."));
        answerPermission(bs, PackageManager.PERMISSION_DENIED);
        assertEquals("Video access denied. Please allow access to all videos.", ShadowToast.getTextOfLatestToast());
        // A refusal starts no chooser at all.
        assertNull(nextPicker(bs));
        // A fake media provider returns the clip path only when the first selection argument is 7,
        // the id in video:7; any other id gives null.
        ShadowContentResolver.registerProviderInternal("media", new Screens.Provider((uri, args) -> "7".equals(args[0]) ? storage + "/Movies/clip.mp4" : null));
        Screens.button(bs, "Video").performClick();
        answerPermission(bs, PackageManager.PERMISSION_GRANTED);
        picker = nextPicker(bs);
        assertEquals(23, picker.requestCode);
        Uri clip = Uri.parse("content://com.android.providers.media.documents/document/video%3A7");
        shadowOf(bs).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(clip));
        // The path can only have come from the fake provider, which shows that the lookup used id
        // 7.
        assertEquals(storage + "/Movies/clip.mp4", field(bs, R.id.edittext_file));
    }

    /** The user answers the system's permission dialog; the answer comes back through the activity's result path. */
    private static void answerPermission(Activity a, int result) {
        // In Robolectric the permission request appears as an activity started for result, and its
        // extra lists the requested names.
        ShadowActivity.IntentForResult dialog = shadowOf(a).getNextStartedActivityForResult();
        String[] names = dialog.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // Granting on the application's shadow makes later permission checks succeed; a denial
        // grants nothing and relies only on the result code below.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        // The reply repeats the names with a single result, so it matches a request for exactly
        // one permission.
        shadowOf(a).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result}));
    }

    /** The next started activity that is not the permission dialog. */
    private static ShadowActivity.IntentForResult nextPicker(Activity a) {
        ShadowActivity.IntentForResult next;
        // Skips the permission request and any other start that is not a chooser; it returns null
        // once no started activities remain.
        do next = shadowOf(a).getNextStartedActivityForResult();
        while (next != null && !Intent.ACTION_CHOOSER.equals(next.intent.getAction()));
        return next;
    }
}
