/*
 * Lists the .txt configuration files in a folder the user picks through the storage access
 * framework, filters them by a search box, and plays a sound named inside a file while it is
 * long-pressed. onCreate wires the views, then restoreDirectory either reloads the saved tree URI
 * from "FileFilterPrefs" or opens the folder picker, whose result onActivityResult persists and
 * loads. allFileNames holds the full sorted list and visibleFileNames the filtered subset that
 * FileAdapter shows; filterFiles rebuilds the subset on each search change. A long press goes
 * through onFileLongClick to playFile, which asks findButtonPath and readButtonPath for an audio
 * path and starts a fresh MediaPlayer. Lifting the finger makes onListTouch stop playback and
 * clear the highlight.
 */
package com.minevan.soundsampler;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class FileListActivity extends AppCompatActivity
{
    /**
     * Every .txt name found in the current folder, sorted; filtering never changes it, so clearing
     * the search can restore it whole.
     */
    private ArrayList allFileNames = new ArrayList<>();
    private ListView listView;
    private MediaPlayer mediaPlayer;
    private FileAdapter fileAdapter;
    /**
     * Static local path used only by loadFilesFromFolder; onCreate sets it from
     * MainActivity.externalPath.
     */
    private static String folderPath = "";
    private  AutoCompleteTextView searchInput;
    private SharedPreferences prefs;
    private Set previousInputs;
    MainActivity mainActivity=null;
    /**
     * Adapter position of the highlighted row, or -1 when none; it is not a child index of the
     * ListView.
     */
    private int selectedPosition = -1;
    /**
     * The same list object is handed to FileAdapter, so the code edits it in place and then
     * notifies the adapter rather than replacing it.
     */
    private ArrayList visibleFileNames = new ArrayList<>();
    /**
     * Tree URI of the chosen folder; it is null until restoreDirectory or onActivityResult sets
     * it, and playFile resolves file names against it.
     */
    Uri directoryUri;


    private static boolean isTxtFile(File dir, String name) {
        return name.toLowerCase().endsWith(".txt");
    }

    /**
     * Binds a new FileAdapter to visibleFileNames and attaches the long-press and touch handlers
     * that drive playback.
     */
    private void setupListView() {
        fileAdapter = new FileAdapter(this, visibleFileNames);
        listView.setAdapter(fileAdapter);

        listView.setLongClickable(true);
        // The lambda returns onFileLongClick's true, so the press is consumed and no ordinary item
        // click follows.
        listView.setOnItemLongClickListener((parent, view, position, id) -> onFileLongClick(parent, view, position, id));

        // onListTouch returns false, so scrolling and long-press detection still receive the
        // event.
        listView.setOnTouchListener((v, event) -> onListTouch(v, event));
    }
    /**
     * Reads the local folderPath with the File API instead of the tree URI, and does not notify
     * the adapter; its caller builds a new adapter afterwards.
     */
    private void loadFilesFromFolder() {

        File folder = new File(folderPath);
        allFileNames.clear();
        visibleFileNames.clear();
        if (folder.exists() && folder.isDirectory()) {
            // The match ignores case, so "Drums.TXT" is kept and "Drums.wav" is not.
            File[] files = folder.listFiles((dir, name) -> isTxtFile(dir, name));
            // listFiles returns null when the directory cannot be read, which leaves the lists
            // empty.
            if (files != null) {
                for (File file : files) {
                    allFileNames.add(file.getName());
                }
            }
            // Natural String order is case-sensitive, so "Zebra.txt" sorts before "apple.txt".
            Collections.sort(allFileNames);
            visibleFileNames.addAll(allFileNames);
        }

    }

    /**
     * Keeps the names that contain the query as a case-insensitive substring, in their sorted
     * order; for example "dr" keeps "Drums.txt" and "Hydro.txt". An empty query restores every
     * name.
     */
    private void filterFiles(String query) {
        visibleFileNames.clear();
        if (query.isEmpty()) {
            visibleFileNames.addAll(allFileNames);
        } else {
            String lowerQuery = query.toLowerCase();
            for (String fileName : (ArrayList<String>) allFileNames) {
                if (fileName.toLowerCase().contains(lowerQuery)) {
                    visibleFileNames.add(fileName);
                }
            }
        }
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * Plays the button path found in the named configuration file at 70% of MainActivity.browserVolume,
     * which is treated as a percentage. For example, browserVolume 50 gives 0.35 per channel. Any error
     * is logged and shown as a toast.
     */
    private void playFile(String fileName) {
        try {
            String filePath="";
            // Get the selected directory
            DocumentFile directory = DocumentFile.fromTreeUri(this, directoryUri);
            // fromTreeUri can return null, and in that case the method does nothing and shows no
            // message.
            if (directory != null) {
                // Get the specific file by name
                DocumentFile selectedFile = directory.findFile(fileName);
                // findFile returns null when no file has that name, which also ends the method
                // without a message.
                if (selectedFile != null) {


                    filePath=findButtonPath(selectedFile.getUri());
                    // findButtonPath returns "" when no button entry has a path, and that case
                    // gets its own toast.
                    if(filePath != null && !filePath.equals("")) {
                        // The player of the previous press is released before a new one is built.
                        if (mediaPlayer != null) {mediaPlayer.release();}
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setVolume(MainActivity.browserVolume * 0.7f / 100, MainActivity.browserVolume * 0.7f / 100);
                        // The path read from the file is handed to MediaPlayer through Uri.parse.
                        mediaPlayer.setDataSource(this, Uri.parse(filePath));
                        // prepare is synchronous, so the UI thread waits here until the audio
                        // source is ready.
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        Log.d("FileListActivity", "Playing audio from URI: " + selectedFile.getUri());
                    }
                    else
                    {
                        Toast.makeText(this, "Invalid audio path in file", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("FileListActivity", "Error playing audio", e);
            Toast.makeText(this, "Error playing audio: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Looks for a persisted read grant whose URI equals the given one exactly; a grant for any
     * other URI does not count.
     */
    private boolean hasPersistedPermission(Uri uri) {
        for (UriPermission permission : getContentResolver().getPersistedUriPermissions()) {
            if (permission.getUri().equals(uri) && permission.isReadPermission()) {
                return true;
            }
        }
        return false;
    }

    private void openFolderPicker() {
        // Request code 1 must match the check in onActivityResult, where the folder grant is
        // taken.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Opens the picker at the last folder; directoryUri is null when none has been chosen yet.
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI,directoryUri);
        startActivityForResult(intent, 1);
    }

    /**
     * Lists the .txt children of the tree URI, sorts them and refreshes the adapter. If the tree
     * cannot be opened, the old lists are kept and only the refresh runs.
     */
    private void loadFilesFromUri(Uri uri) {
        DocumentFile directory = DocumentFile.fromTreeUri(this, uri);
        if(directory !=null) {

            allFileNames.clear();
            visibleFileNames.clear();
            for (DocumentFile file : directory.listFiles()) {
                // Document names can be null and are skipped; the extension test ignores case, as
                // in loadFilesFromFolder.
                if (file.getName() != null && file.getName().toLowerCase().endsWith(".txt")) {
                    allFileNames.add(file.getName());
                    Log.d("FileListActivity", "SAF Added file: " + file.getName());
                }
            }

            Collections.sort(allFileNames);
            visibleFileNames.addAll(allFileNames);
        }

        fileAdapter.notifyDataSetChanged();

    }
    /**
     * Reuses the folder saved under "DirectoryUri" while its persisted read grant still exists.
     * Otherwise it opens the picker, whose answer arrives later in onActivityResult. Any exception
     * leaves the list empty.
     */
    private void restoreDirectory() {
        try {
            SharedPreferences preferences = getSharedPreferences("FileFilterPrefs", MODE_PRIVATE);
            String uriString = preferences.getString("DirectoryUri", null);
            if (uriString != null) {
                directoryUri = Uri.parse(uriString);
                if (hasPersistedPermission(directoryUri)) {
                    loadFilesFromUri(directoryUri);
                } else {
                    openFolderPicker();
                }
            } else {
                openFolderPicker();
            }
        }
        catch (Exception  e)
        {

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 100 is the local-folder path: on a grant it lists folderPath and rebuilds
        // the adapter.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadFilesFromFolder();
                setupListView();
            } else {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try {
            // Set before super.onCreate so the night mode applies to this activity's first layout.
            // If nightMode is null, the exception is swallowed and the current mode is kept.
            if (MainActivity.nightMode.equals("LIGHT"))
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
             else
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

        }
        catch (Exception e)
        {

        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list);
        // Only loadFilesFromFolder reads this local path; browsing otherwise goes through the tree
        // URI.
        folderPath = MainActivity.externalPath + "/SoundSampler";



        listView = findViewById(R.id.listView);
        searchInput =findViewById(R.id.search_input);


            // Fresh lists are made before setupListView so that the adapter binds to these
            // objects.
            allFileNames = new ArrayList<>();
        visibleFileNames = new ArrayList<>();

        // Created up front so stopPlayback has a player to query before the first file is played.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setVolume(MainActivity.browserVolume * 0.7f / 100, MainActivity.browserVolume * 0.7f / 100);
        mainActivity = SoundButton.mainActivity;
        setupListView();
        // This may launch the picker, in which case the list fills later in onActivityResult.
        restoreDirectory();
        prefs = getSharedPreferences("FileFilterPrefs", MODE_PRIVATE);
        // The stored set is copied, because the set returned by getStringSet must not be modified
        // directly.
        previousInputs = new HashSet<>(prefs.getStringSet("PreviousInputs", new HashSet<>()));


        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, new ArrayList<>(previousInputs));
        searchInput.setAdapter(adapter);

        // The adapter is rebuilt over the same visibleFileNames list, so the files that
        // restoreDirectory loaded stay visible.
        fileAdapter = new FileAdapter(this, visibleFileNames);
        listView.setAdapter(fileAdapter);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means "  kick " filters and is remembered as "kick".
                String input = s.toString().trim();
                filterFiles(input);

                // Each non-empty change is stored, so typing "kick" also records "k", "ki" and
                // "kic" as suggestions.
                if (!input.isEmpty()  && MainActivity.showBrowserSuggestions) {
                    previousInputs.add(input);
                    // The suggestions are rebuilt from the HashSet, so their order is not sorted.
                    adapter.clear();
                    adapter.addAll(previousInputs);
                    adapter.notifyDataSetChanged();
                    savePreviousInputs();
                }

                // The clear icon goes in the end slot whenever the untrimmed text is non-empty, so
                // spaces alone still show it; handleSearchTouch reads it from index 2.
                searchInput.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        s.length() > 0 ? ContextCompat.getDrawable(FileListActivity.this, android.R.drawable.ic_menu_close_clear_cancel) : null,
                        null
                );
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        searchInput.setOnTouchListener((v, event) -> handleSearchTouch(v, event));
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
             TextView tv = findViewById(R.id.textView2);
            // Refreshed on each resume because browserButtonId is read from MainActivity every time.
            tv.setText("Long press to play button "+ String.valueOf(MainActivity.browserButtonId+" of selected configuration. Press [OPEN] to load configuration."));
        }
        catch (Exception e)
        {

        }

    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // onPause has usually released and nulled the player already, hence the null check.
        if (mediaPlayer != null) {

            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    @Override
    public void onPause()
    {
        super.onPause();
        try{
            // Releasing here stops sound when the screen leaves; an exception from an already-null
            // player is ignored.
            mediaPlayer.release();
            mediaPlayer = null;

        }
        catch (Exception e)
        {

        }
    }
    /**
     * Takes a View so it can be a click handler; the picker's result replaces the saved folder.
     */
    public void ChangeFolder(View view)
    {
        openFolderPicker();
    }
    public void SelectRandom(View view)
    {
        // Random.nextInt(0) throws, so an empty list returns early.
        if (visibleFileNames.isEmpty())
            return;
        Random ran=new Random();
        // The index is uniform over the visible list; for 5 files it is 0 to 4. The row is only
        // highlighted and scrolled to, not played.
        selectedPosition=ran.nextInt(visibleFileNames.size());
        fileAdapter.setSelectedPosition(selectedPosition);
        listView.smoothScrollToPosition(selectedPosition);
    }
    private boolean handleSearchTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Compound drawables are ordered start, top, end, bottom, so index 2 is the clear icon
            // set in afterTextChanged.
            Drawable drawableRight = searchInput.getCompoundDrawables()[2]; // X icon
            // A release whose raw x is within the icon's width of the field's right edge counts as
            // a tap on it; with right 1000 and width 48, x at or above 952 qualifies.
            if (drawableRight != null && event.getRawX() >= (searchInput.getRight() - drawableRight.getBounds().width())) {
                // Clearing the text runs afterTextChanged, which restores the full list and
                // removes the icon.
                searchInput.setText(""); // Clear text
                return true;
            }
        }
        return false;
    }
    private boolean onFileLongClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            String fileName = (String) visibleFileNames.get(position);

            if (selectedPosition != position) {
                if (selectedPosition != -1) {
                    // getChildAt takes the index among visible rows, so the first visible position
                    // is subtracted; selected 12 with first visible 10 gives child 2. It is null
                    // when that row has scrolled off.
                    View lastView = listView.getChildAt(selectedPosition - listView.getFirstVisiblePosition());
                    if (lastView != null) {
                        lastView.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
                view.setBackgroundColor(Color.LTGRAY);
                selectedPosition = position;
            }

            // Plays on every long press, even when the row is already selected.
            playFile(fileName);
        } catch (Exception e) {

        }
        return true;
    }

    private boolean onListTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
                // v is the ListView itself, so this clears the list's own background, not a row's.
                v.setBackgroundColor(Color.TRANSPARENT);
                // Stopping on finger lift makes playback last only while the press is held.
                stopPlayback();

                if (selectedPosition != -1) {
                    View lastView = listView.getChildAt(selectedPosition - listView.getFirstVisiblePosition());
                    if (lastView != null) {
                        lastView.setBackgroundColor(Color.TRANSPARENT);
                    }
                    selectedPosition = -1;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }
    private void stopPlayback() {

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            // reset returns the player to its idle state after stop; playFile still releases it
            // and makes a new one on the next press.
            mediaPlayer.reset();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                try {
                    Uri uri = data.getData();
                    // Taking the persistable grant keeps access after restart, which is what
                    // hasPersistedPermission checks on the next launch.
                    int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                    getContentResolver().takePersistableUriPermission(uri, takeFlags);

                    SharedPreferences preferences = getSharedPreferences("FileFilterPrefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // This is the key that restoreDirectory reads. If taking the grant throws,
                    // nothing is saved or loaded.
                    editor.putString("DirectoryUri", uri.toString());
                    editor.apply();
                    directoryUri=uri;
                    loadFilesFromUri(uri);
                }
                catch (Exception e)
                {

                }
            }
        }
    }
    private void savePreviousInputs() {
        SharedPreferences.Editor editor = prefs.edit();
        // The whole set is written each time; apply saves it in the background.
        editor.putStringSet("PreviousInputs", previousInputs);
        editor.apply();
    }
    /**
     * Tries button indices from browserButtonId-1 down to 0 and returns the first non-empty path, so
     * the highest-numbered button in the file wins. For example, with browserButtonId 8, button_7 is
     * tried first. Returns "" when nothing matches, when browserButtonId is 0 or less, or on any
     * exception.
     */
    String findButtonPath(Uri uri) {
        String path="";
        try{
            for (int index=( MainActivity.browserButtonId-1);index>=0;index--)
            {
                path=readButtonPath(uri,index);
                // readButtonPath also returns "" when the file cannot be read, so a read failure
                // just moves on to the next lower index.
                if (!path.equals(""))
                    break;
            }
        }
        catch (Exception e){}
        return path;
    }
    /**
     * Opens the file afresh on each call, so findButtonPath may read it up to browserButtonId
     * times. Lines are tab-separated; for buttonId 3, the line "button_3\t/a/kick.wav\tx" yields
     * "/a/kick.wav".
     */
    String readButtonPath(Uri uri, int buttonId)
    {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getContentResolver().openInputStream(uri)))) {
            String line;

            while ((line = reader.readLine()) != null) {
                try {
                    String id = line.split("\t")[0].trim();
                    String path = line.split("\t")[1].trim();
                    String config = line.split("\t")[2].trim();
                    // An exact match is needed, so "button_30" does not match buttonId 3, and the
                    // first matching line wins.
                    if (id.equals("button_"+String.valueOf(buttonId))) {
                        {
                            return path;
                        }
                    }
                }
                catch (Exception e){
                    // a line without three tab-separated columns ends the search
                    return "";
                }

            }
        }
        catch (Exception e)
        {

            // A failure to open or read the file gives the same "" as no match.
            return ("");
        }
        return "";
    }

}
