/*
 * Robolectric tests for the configurations screen, FileListActivity, which lists the .txt
 * configuration files in a folder picked through the document tree picker. Before each test, setUp
 * writes files to a temporary folder, registers a stream for each under its tree document Uri, and
 * installs FolderProvider to answer listing queries for the same folder. startScreen launches the
 * screen and answers the picker on a first start; later starts reuse the stored folder. The tests
 * then check listing, random selection, search history, sound preview on long press, and loading a
 * configuration into a stopped main screen.
 */
package com.minevan.soundsampler;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Configurations screen, started directly on a picked folder holding two configuration files. */
@RunWith(RobolectricTestRunner.class)
public class FileListActivityTest {
    /**
     * Must match the authority that the tree Uri is built with and that FolderProvider is
     * registered under.
     */
    static final String AUTHORITY = "test.documents";
    static final String PIANO = "file:///android_asset/Piano.mp3";

    /**
     * Stands in for the system's documents provider behind the folder picker: answers the
     * DocumentsContract tree Uris over one folder (Robolectric's resolver calls the plain query form,
     * which DocumentsProvider refuses, so this is a plain ContentProvider). File contents are served
     * through Robolectric's resolver stream registry: closing a provider's ParcelFileDescriptor
     * stream needs java.io opened to Robolectric on JDK 17.
     */
    public static class FolderProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; setUp points it at the test's
         * temporary folder before registering it.
         */
        static File root;

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] projection, String sel, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            String id = DocumentsContract.getDocumentId(uri);
            // A query for a tree's children lists every file name in root; any other query
            // describes just the one document its Uri names.
            String[] ids = uri.getLastPathSegment().equals("children") ? root.list() : new String[] {id};
            for (String name : ids) {
                Object[] values = new Object[projection.length];
                // Every requested column is filled with the name, so the id, display name and any
                // other column all read as the file name.
                for (int i = 0; i < projection.length; i++) values[i] = name; // document id = display name
                c.addRow(values);
            }
            return c;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String sel, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String sel, String[] args) { return 0; }
    }

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The Uri the picker returns, and the base for each document Uri that write registers.
     */
    final Uri tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root");

    @Before
    public void setUp() throws Exception {
        // These static MainActivity fields set how the screen behaves; long-press preview plays
        // the first row's button_0 sound at the volume asserted in that test.
        MainActivity.showBrowserSuggestions = true;
        MainActivity.browserButtonId = 1;
        MainActivity.browserVolume = 50;
        FolderProvider.root = tmp.getRoot();
        // Beta is written before Alpha, yet the list shows Alpha first, so the screen sorts names
        // itself.
        write("Beta.txt", "numberbuttons\t3\tString\nbutton_0\tfile:///android_asset/Bass.mp3\tString\n");
        write("Alpha.txt", "button_0\t" + PIANO + "\tString\nname_0\tPiano\tString\ntype_0\tTYPE1\tString\n"
                + "button_1\tfile:///android_asset/Violins.mp3\tString\nname_1\tStrings\tString\n"
                + "button_2\tfile:///android_asset/Trumpet.mp3\tString\nnumberbuttons\t2\tString\n");
        // A file without the .txt ending must not appear in the list.
        write("notes.wav", "not a configuration");
        Robolectric.setupContentProvider(FolderProvider.class, AUTHORITY);
    }

    private void write(String name, String text) throws Exception {
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        // The supplier opens a new FileInputStream for each read, so a file can be read more than
        // once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                DocumentsContract.buildDocumentUriUsingTree(tree, name), () -> {
                    try { return new FileInputStream(file); } catch (IOException e) { throw new UncheckedIOException(e); }
                });
    }

    /** Starts the screen as `am start` would and, on a first start, answers the folder picker. */
    private FileListActivity startScreen() {
        // setup runs create, start and resume, during which a screen with no stored folder starts
        // the tree picker.
        FileListActivity fla = Robolectric.buildActivity(FileListActivity.class).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(fla).getNextStartedActivityForResult();
        if (picker != null) {
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
            // The grant flags come with the tree Uri as a real picker would send them; the 100 ms
            // idle lets the listing load.
            shadowOf(fla).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        }
        Loop.idle(100);
        return fla;
    }

    /**
     * Reads the adapter's items, not the visible rows, so the result does not depend on layout.
     */
    private static List<String> rows(FileListActivity fla) {
        ListView list = fla.findViewById(R.id.listView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add((String) list.getAdapter().getItem(i));
        return names;
    }

    @Test
    public void firstStartPicksFolderAndListsConfigurations() {
        FileListActivity fla = startScreen();
        assertEquals(List.of("Alpha.txt", "Beta.txt"), rows(fla));
        // The picked tree is kept under "DirectoryUri" in "FileFilterPrefs"; a later start reads
        // it and skips the picker.
        assertEquals(tree.toString(), fla.getSharedPreferences("FileFilterPrefs", 0).getString("DirectoryUri", null));

        ListView list = fla.findViewById(R.id.listView);
        ArrayList<View> buttons = new ArrayList<>();
        fla.getWindow().getDecorView().findViewsWithText(buttons, "Select random", View.FIND_VIEWS_WITH_TEXT);
        // The button is found by its text because it is located through the window's views rather
        // than by id.
        buttons.get(0).performClick();
        int red = 0;
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Exactly one of the two rows must have an opaque red background after a random pick.
            if (((ColorDrawable) row.getBackground()).getColor() == 0xFFFF0000) red++;
        }
        assertEquals(1, red);

        FileListActivity again = Robolectric.buildActivity(FileListActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivityForResult());
        assertEquals(List.of("Alpha.txt", "Beta.txt"), rows(again));
    }

    @Test
    public void searchFiltersKeepsHistoryAndClears() {
        FileListActivity fla = startScreen();
        AutoCompleteTextView search = fla.findViewById(R.id.search_input);
        // Typing filters the list at once, case-insensitively, since "bet" keeps "Beta.txt".
        search.setText("bet");
        assertEquals(List.of("Beta.txt"), rows(fla));
        assertTrue(fla.getSharedPreferences("FileFilterPrefs", 0).getStringSet("PreviousInputs", null).contains("bet"));

        long now = SystemClock.uptimeMillis();
        // An ACTION_UP 2 px inside the field's right edge lands on its end area, which clears the
        // text and restores the full list.
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, search.getRight() - 2, 5, 0);
        search.dispatchTouchEvent(up);
        assertEquals("", search.getText().toString());
        assertEquals(List.of("Alpha.txt", "Beta.txt"), rows(fla));
    }

    @Test
    public void longPressPlaysButtonSoundWhileHeld() {
        // Giving Piano.mp3 a 5000 ms duration lets its player prepare and start under the shadow.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(PIANO)),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer made during the test is recorded, so the newest one is the preview
        // player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        FileListActivity fla = startScreen();
        ListView list = fla.findViewById(R.id.listView);

        Loop.touch(list, MotionEvent.ACTION_DOWN);
        Loop.idle(800);
        ShadowMediaPlayer playing = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, playing.getState());
        assertEquals(DataSource.toDataSource(fla, Uri.parse(PIANO)), playing.getDataSource());
        // Left volume 0.35 is what the screen sets for this preview with the settings from setUp.
        assertEquals(0.35f, playing.getLeftVolume(), 1e-6f);

        Loop.touch(list, MotionEvent.ACTION_UP);
        // Lifting the finger stops the preview and resets the player to IDLE without releasing it.
        assertEquals(ShadowMediaPlayer.State.IDLE, playing.getState());

        Loop.touch(list, MotionEvent.ACTION_DOWN);   // the next press plays on a new player and lets the last one go
        Loop.idle(800);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
        // The next press plays on a new player and releases the earlier one, which ends in END.
        assertEquals(ShadowMediaPlayer.State.END, playing.getState());
        Loop.touch(list, MotionEvent.ACTION_UP);
    }

    @Test
    public void openLoadsConfigurationIntoTheStoppedMainScreen() {
        // two pads, as in the configuration: its count alone does not rebuild the grid
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("firstrun1", false).putString("numberbuttons", "2").commit();
        ActivityController<MainActivity> c = Screens.launch();
        MainActivity main = c.get();
        // Pausing and stopping the main screen leaves it in the background, as while the
        // configurations screen covers it.
        c.pause().stop(); // in the background while the configurations screen is shown
        FileListActivity fla = startScreen();
        ListView list = fla.findViewById(R.id.listView);
        // The first row's checkbox opens Alpha.txt, which finishes the screen and loads the
        // configuration.
        list.getChildAt(0).findViewById(R.id.CHECKBOX).performClick();
        Loop.idle(100);

        assertTrue(fla.isFinishing());
        // Restart and resume let the main screen rebuild from the loaded preferences, so the
        // project title and the grid show the configuration.
        c.restart().resume();
        Loop.idle(100);
        assertEquals("Alpha", PreferenceManager.getDefaultSharedPreferences(main).getString("projectname", null));
        // numberbuttons, though last in the file, keeps button_2 out (the first of two passes reads it)
        assertNull(PreferenceManager.getDefaultSharedPreferences(main).getString("button_2", null));
        assertEquals("Alpha", ((TextView) main.findViewById(R.id.project_title)).getText().toString());
        CustomGridView grid = main.findViewById(R.id.buttonsgridview);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("PIANO", MainActivity.buttonList.get(0).titleText.getText().toString());
        assertEquals("STRINGS", MainActivity.buttonList.get(1).titleText.getText().toString());
    }
}

