/*
 * A file browser screen that lists one folder at a time, lets the user walk down into subfolders
 * or up with Back, and returns a chosen file path to its caller. onCreate reads the last-used
 * folder from default shared preferences and the caller's intent extras, then calls loadDirectory,
 * which rebuilds the entry list and its adapter on every navigation. currentPath is shared between
 * the handlers: onBackPressed trims it to its parent, onListItemClick sets it to the tapped entry,
 * and the confirm dialog returns it as "selectedfile".
 */
package com.minevan.soundsamplerlite;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Browser extends ListActivity {

    /**
     * Rebuilt on every loadDirectory call; its order matches the list rows, so onListItemClick can
     * index it by position.
     */
    private List<FileEntry> entries = null;
    /**
     * No "../" row is added when the requested path equals this root.
     */
    private String rootPath = "/";
    String extraKey = "";
    String currentPath = "";
    String previousPath = "";
    String startFolder = "/";

    String typeTag = "TYPE1";
    /**
     * Read from the "callreason" extra; the value 4 shortens the confirm prompt so it omits the
     * key text.
     */
    int callReason = 0;
    private TextView pathView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.browser);

        // If reading preferences throws, startFolder keeps its "/" default.
        try {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
            startFolder = settings.getString("currentfolder", MainActivity.storagePath + "/SoundSampler");
        } catch (Exception e) {
        }

        Intent sender;
        sender = getIntent();
        callReason = sender.getIntExtra("callreason", 0);
        extraKey = sender.getStringExtra("key");
        // Without this, a missing "key" extra would appear as the word "null" in the confirm
        // prompt.
        if (extraKey == null) extraKey = "";

        pathView = (TextView) findViewById(R.id.path);
        currentPath = startFolder;
        loadDirectory(startFolder);

    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

    @Override
    public void onBackPressed() {
        try {
            // At the root there is nothing above, so Back leaves the activity.
            if (currentPath.equals("/")) {
                super.onBackPressed();
                return;
            }

            String newPath;
            // Example: "/sdcard" has its last slash at index 0, so it goes to "/"; "/sdcard/Music"
            // cuts at its last slash and becomes "/sdcard".
            if (currentPath.lastIndexOf("/") == 0) {
                newPath = "/";
            } else {
                newPath = currentPath.substring(0, currentPath.lastIndexOf("/"));
            }
            currentPath = newPath;
            loadDirectory(newPath);
        } catch (Exception e) {
            // Any failure while navigating up closes the browser instead of leaving it
            // half-updated.
            super.onBackPressed();
        }
    }

    /**
     * The header always shows dirPath, even when the listing below comes from a fallback folder.
     */
    void loadDirectory(String dirPath) {
        pathView.setText("> " + dirPath);
        entries = new ArrayList<FileEntry>();

        File dir = new File(dirPath);
        File[] files = dir.listFiles();

        try {
            // If the directory can't be listed, fall back to "/", then to storage. If all three
            // fail, sort throws and the catch below shows an empty list.
            if (files == null) {
                dir = new File("/");
                files = dir.listFiles();
                if (files == null) {
                    dir = new File(MainActivity.storagePath);
                    files = dir.listFiles();
                }
            }

            // Directories sort before files: a leading space orders them first
            Arrays.sort(files, new Comparator<File>() {

                // Names are lowercased, so case is ignored. Example: folder "Beats" becomes "
                // beats" and file "a.wav" stays "a.wav"; the space sorts before letters and
                // digits, so the folder comes first.
                public int compare(File lhs, File rhs) {
                    String temp1 = lhs.getName().toLowerCase(Locale.getDefault());
                    String temp2 = rhs.getName().toLowerCase(Locale.getDefault());
                    if (lhs.isDirectory()) {
                        temp1 = " " + temp1;
                    }
                    if (rhs.isDirectory()) {
                        temp2 = " " + temp2;
                    }

                    return temp1.compareTo(temp2);

                }

            });

            // This compares the requested path, not the fallback folder actually listed; the "../"
            // row points at the listed folder's parent.
            if (!dirPath.equals(rootPath)) {
                FileEntry backDir = new FileEntry("../", dir.getParent(), false);
                entries.add(backDir);
            }

            if (files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];

                    FileEntry fileEntry;
                    if (file.isDirectory()) {
                        // The trailing slash marks folders in the row text, while path stays the
                        // plain path used for navigation.
                        fileEntry = new FileEntry(file.getName() + "/", file.getPath(), true);
                    } else {
                        fileEntry = new FileEntry(file.getName(), file.getPath(), false);
                    }
                    entries.add(fileEntry);
                }
            }

            FileListAdapter directoryList = new FileListAdapter(this, R.layout.row, entries);
            setListAdapter(directoryList);
        } catch (Exception ex) {
            // Whatever entries were added before the failure are still shown, so the list never
            // keeps a previous folder's adapter.
            setListAdapter(new FileListAdapter(this, R.layout.row, entries));
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        try {
            File file = new File(entries.get(position).path);

            previousPath = currentPath;
            // This is set before the type check; for a file it becomes the value the OK button
            // returns.
            currentPath = entries.get(position).path;

            AlertDialog.Builder tmpBuilder;

            if (file.isDirectory()) {
                if (file.canRead()) {
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor ed = settings.edit();
                    ed.putString("currentfolder", entries.get(position).path);
                    // commit writes synchronously, so a later onCreate opens in this folder.
                    ed.commit();
                    loadDirectory(entries.get(position).path);

                } else {
                    tmpBuilder = new AlertDialog.Builder(this).setTitle(MainActivity.cannotOpenFolderMessage + ": [" + file.getName() + "]")
                            .setPositiveButton(MainActivity.okLabel, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                }

                            });
                    tmpBuilder.show();
                }
            } else { // This is a file
                String openMessage;

                // Example: selecting "kick.wav" with key "A" builds the prompt from selectLabel,
                // the file name, forButtonLabel and "A?".
                openMessage = MainActivity.selectLabel + " " + file.getName() + " " + MainActivity.forButtonLabel + " " + extraKey + "?";

                if (callReason == 4){
                    openMessage = MainActivity.selectLabel + " " + file.getName() + "?";
                }

                tmpBuilder = new AlertDialog.Builder(this).setTitle(openMessage)
                        .setPositiveButton(MainActivity.okLabel, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                Intent result = new Intent();
                                // The caller receives the full file path under "selectedfile" with
                                // RESULT_OK, and the browser closes.
                                result.putExtra("selectedfile", currentPath);
                                setResult(RESULT_OK, result);
                                finish();
                            }

                        }).setNegativeButton(MainActivity.cancelLabel, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling only dismisses the dialog; the browser stays open on
                                // the same folder.
                                dialog.cancel();
                            }

                        });
                tmpBuilder.show();
            }
        } catch (Exception e) {
        }
    }
}
