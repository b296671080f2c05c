/*
 * Lets the user walk folders and pick a file, or, with callreason 10, the folder that holds a
 * file, and returns the choice to the calling activity as an activity result. onCreate reads
 * callreason and key from the intent and lists the start folder through listFolder, which rebuilds
 * entries and the adapter on each call. onListItemClick maps a row position back into entries.
 * Clicking a folder lists it in place, while clicking a file opens a confirmation dialog whose OK
 * button sets RESULT_OK and finishes. selectedpath and previouspath carry state from one click to
 * the next.
 */
package com.minevan.soundsampler;

import android.app.Activity;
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

    private TextView pathView;
    /**
     * Rows of the current listing, in the same order as the adapter, so a clicked position indexes
     * straight into this list.
     */
    private List entries = null;
    /**
     * The only folder listed without a "../" row, and the first fallback when a folder cannot be
     * listed.
     */
    private String rootPath = "/";
    /**
     * Appears in the default confirmation text; a missing intent extra becomes the empty string.
     */
    String key = "";
    /**
     * Holds the path of the latest click, while previouspath holds the one before. Their lengths
     * are compared to spot a move upward.
     */
    String selectedpath = "";
    String previouspath = "";
    String currentfolder = "/";
    String listtype = "TYPE1";
    /**
     * Chooses the dialog text and the result extra: 0 and 4 return selectedfile, 10 returns
     * selectedfolder, and any other value returns no extra.
     */
    int callreason = 0;
    /**
     * Set only when callreason is 10, to the parent folder of the clicked file.
     */
    String selectedfolder = "";


    /**
     * If the folder cannot be listed, falls back to rootPath, then to externalPath + "/VideoBoard",
     * and the label and the up entry follow the folder tried last. If all three fail, sort throws,
     * the exception is swallowed and the list is shown empty.
     */
    void listFolder(String folder) {
        pathView.setText("> " + folder);
        entries = new ArrayList();
        File root = new File(folder);
        // listFiles returns null when the path is not a listable directory, which triggers the
        // fallbacks below.
        File[] dirs = root.listFiles();

        try {
            if (dirs == null) {
                root = new File(rootPath);
                dirs = root.listFiles();
                if (dirs == null) {
                    root = new File(MainActivity.externalPath + "/VideoBoard");
                    dirs = root.listFiles();
                }
                // From here, folder names the fallback that was actually listed, so the rootPath
                // test below checks that one.
                folder = root.getPath();
                pathView.setText("> " + folder);

            }
            // folders first (leading space), then by name
            Arrays.sort(dirs, new Comparator() {
                // Folders get a leading space, which sorts ahead of names starting with letters or
                // digits, and lowercasing makes the order case-insensitive. Example: folder "Zoo"
                // becomes " zoo" and file "apple" stays "apple"; ' ' is below 'a', so Zoo comes
                // first.
                public int compare(Object o1, Object o2) {
                    File f1 = (File) o1;
                    File f2 = (File) o2;
                    String s1 = f1.getName().toLowerCase(Locale.getDefault());
                    String s2 = f2.getName().toLowerCase(Locale.getDefault());
                    if (f1.isDirectory()) {
                        s1 = " " + s1;
                    }
                    if (f2.isDirectory()) {
                        s2 = " " + s2;
                    }
                    return s1.compareTo(s2);
                }
            });

            // Exact string match, so only a folder named exactly rootPath loses the up row. The up
            // row points at the parent: listing /a/b gives "../" with path /a.
            if (!folder.equals(rootPath)) {
                FileEntry entry = new FileEntry("../", root.getParent(), false);
                entries.add(entry);
            }

            for (int i = 0; i < dirs.length; i++) {

                File file = dirs[i];

                FileEntry entry;
                // Folder rows get a trailing slash and the true flag; the up row is built with
                // false.
                if (file.isDirectory()) {
                    entry = new FileEntry(file.getName() + "/", file.getPath(), true);
                } else {
                    entry = new FileEntry(file.getName(), file.getPath(), false);
                }
                entries.add(entry);
            }
            // The adapter is built on entries itself, which keeps click positions aligned with
            // this list.
            FileListAdapter adapter = new FileListAdapter(this, R.layout.file_view_row, entries);

            this.setListAdapter(adapter);
        } catch (Exception ec) {

            // entries holds whatever was added before the exception, possibly nothing.
            this.setListAdapter(new FileListAdapter(this, R.layout.file_view_row, entries));
        }

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.filebrowser);

            try {
                // Browsing always starts at externalPath + "/SoundSampler".
                currentfolder = MainActivity.externalPath + "/SoundSampler";
            } catch (Exception e) {
            }
            Intent intent = getIntent();

            // A missing extra gives 0, which returns the clicked file as selectedfile.
            callreason = intent.getIntExtra("callreason",0);

            key = intent.getStringExtra("key");
            if( key==null) {
                key = "";
            }
            // pathView must be found before listFolder, because listFolder writes the path label
            // first.
            pathView = (TextView) findViewById(R.id.path);
            listFolder(currentfolder);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Any exception while handling a click is caught at the end and ignored, so a failed click
        // leaves the screen as it was.
        try {

            File file = new File(((FileEntry) entries.get(position)).path);
            // Shifting before overwriting keeps previouspath as the prior click, which the upward
            // test below relies on.
            previouspath = selectedpath;
            selectedpath = ((FileEntry) entries.get(position)).path;
            if (file.isDirectory()) {

              // Readable folder: its path is stored under currentfolderint and then listed.
              if (file.canRead()) {
                    SharedPreferences sp = PreferenceManager

                            .getDefaultSharedPreferences(getApplicationContext());

                    sp.edit().putString("currentfolderint", ((FileEntry) entries.get(position)).path)

                            .commit();

                    listFolder(((FileEntry) entries.get(position)).path);

                } else if ((previouspath.length() > ((FileEntry) entries.get(position)).path.length())) {
                    // An unreadable folder reached from a longer previous path is treated as a
                    // move up, and the folder above it is tried by cutting at the last '/'.
                    // Example: previous /a/b/c, clicked /a/b, pth becomes /a. A path with no '/'
                    // makes substring throw, and the outer catch drops the click.
                    String pth=((FileEntry) entries.get(position)).path.substring(0, ((FileEntry) entries.get(position)).path.lastIndexOf("/"));
                    File filef = new File(pth);
                    previouspath = selectedpath;
                    selectedpath=pth;
                    if (filef.isDirectory()) {
                        if (filef.canRead()) {

                            SharedPreferences sp = PreferenceManager

                                    .getDefaultSharedPreferences(getApplicationContext());

                            // Stores the clicked path, not pth, even though pth is the folder that
                            // gets listed.
                            sp.edit().putString("currentfolderint", ((FileEntry) entries.get(position)).path)

                                    .commit();

                            listFolder(pth);
                        }
                        else {
                            // The title names the clicked folder rather than pth, and OK only
                            // dismisses the dialog.
                            new AlertDialog.Builder(this)

                                    .setTitle("Can not open folder: [" + file.getName() + "]")

                                    .setPositiveButton("OK",

                                            new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int which) {


                                                }

                                            }).show();
                        }

                    }
                    else {
                        new AlertDialog.Builder(this)

                                .setTitle("Can not open folder: [" + file.getName() + "]")

                                .setPositiveButton("OK",

                                        new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {


                                            }

                                        }).show();
                    }
                } else {
                    // Any other unreadable folder is retried through a child named "0", so /x/y
                    // becomes /x/y/0.
                    String pth=((FileEntry) entries.get(position)).path+"/0";
                    File filef = new File(pth);
                    previouspath = selectedpath;
                    selectedpath=pth;
                       if (filef.isDirectory()) {
                        if (filef.canRead()) {

                            SharedPreferences sp = PreferenceManager

                                    .getDefaultSharedPreferences(getApplicationContext());

                            // This branch writes the currentfolder key; the two branches above
                            // write currentfolderint.
                            sp.edit().putString("currentfolder", ((FileEntry) entries.get(position)).path)

                                    .commit();

                            listFolder(pth);
                        }
                        else {
                            new AlertDialog.Builder(this)

                                    .setTitle("Can not open folder: [" + file.getName() + "]")

                                    .setPositiveButton("OK",

                                            new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int which) {


                                                }

                                            }).show();
                        }

                    }
                    else {
                        new AlertDialog.Builder(this)

                                .setTitle("Can not open folder: [" + file.getName() + "]")

                                .setPositiveButton("OK",

                                        new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {


                                            }

                                        }).show();
                    }
                }

            } else {
                // Default text for callreason values other than 4 and 10. With file kick.wav and
                // key 3 it reads selectLabel, kick.wav, forButtonLabel, 3 and a question mark.
                String text=MainActivity.selectLabel + " " + file.getName() + " " + MainActivity.forButtonLabel + " " + key + "?";
                if(callreason==4) {
                    text=MainActivity.selectLabel + " " + file.getName() + "?";
                }
                // For 10 the dialog offers the file's parent folder, and selectedfolder keeps it
                // for the OK handler.
                if(callreason==10){
                    text=MainActivity.selectLabel + " " + file.getParent() + "?";
                    selectedfolder=(file.getParent()).toString();
                }
                AlertDialog alrt = new AlertDialog.Builder(this)

                        .setTitle(text)

                        .setPositiveButton(MainActivity.positiveLabel,

                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {

                                        Intent i = new Intent();
                                        // selectedpath was set to this file's path at the top of
                                        // the click.
                                        if(callreason==4) {
                                            i.putExtra("selectedfile", selectedpath);
                                        }
                                        else {
                                            if (callreason == 10) {
                                                i.putExtra("selectedfolder", selectedfolder);

                                            } else if (callreason == 0) {
                                                i.putExtra("selectedfile", selectedpath);

                                            }
                                        }
                                        // setResult must come before finish so the caller receives
                                        // this intent; other callreason values still return
                                        // RESULT_OK with no extra.
                                        setResult(Activity.RESULT_OK, i);
                                        finish();
                                    }

                                }).setNegativeButton(MainActivity.cancelText,

                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {

                                        // Cancelling leaves the browser open on the same listing.
                                        dialog.cancel();

                                    }

                                }

                        ).create();

                alrt.show();

            }


        } catch (Exception ec) {

        }

    }
}
