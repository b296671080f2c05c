/*
 * Starts system document picks for a host activity and, once the host passes the returned Intent
 * back, turns it into paths and display names. The open and pick methods only fire
 * ACTION_OPEN_DOCUMENT requests; the handle methods, readSelectedFile, readSelectedFiles and
 * getSelectedFolder do the work on the result. Paths come from resolvePath, which maps external
 * storage and media document ids to file paths. Results are left in the selected fields for the
 * host to read, and each call overwrites the fields it sets.
 */
package com.minevan.soundsampler;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the system document picker for its host activity and turns the result into file paths and
 * names. The result comes back to the host's onActivityResult under requestCode, which then reads
 * the selection from this picker.
 */
class FilePicker {

    /**
     * Starts each request and supplies the ContentResolver for every query and stream.
     */
    Activity host;
    int requestCode;

    /**
     * Set by the handle methods and readSelectedFile; it can be null when a media lookup finds no
     * row, and "" when resolution throws.
     */
    String selectedPath = "";
    /**
     * The display name keeps its extension, e.g. "Live.txt".
     */
    String selectedName = "";

    int selectedCount = 0;
    /**
     * Raw lists of Strings; readSelectedFiles replaces them with new lists rather than clearing
     * them, so a reference taken earlier keeps the older result.
     */
    List selectedPaths = new ArrayList();
    List selectedNames = new ArrayList();

    public FilePicker(Activity host, int requestCode) {
        this.host = host;
        this.requestCode = requestCode;
    }

    /**
     * Picks audio documents; with multiple set the user can select several at once.
     */
    void open(boolean multiple) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("audio/*");
        // With multiple true, several picks arrive in the result's ClipData, which
        // readSelectedFiles reads before getData.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        host.startActivityForResult(intent, requestCode);
    }

    /**
     * The same document request wrapped in a chooser titled "Select Audio"; multiple selection is
     * not requested.
     */
    void pickAudio() {
        Intent intent = new Intent();
        intent.setType("audio/*");
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        host.startActivityForResult(Intent.createChooser(intent, "Select Audio"), requestCode);
    }

    void pickVideo() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        host.startActivityForResult(Intent.createChooser(intent, "Select Video"), requestCode);
    }

    void pickFile() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("*/*");
        host.startActivityForResult(intent, requestCode);
    }

    /**
     * Both handle methods only resolve the single Uri in getData, and selectedName keeps its
     * previous value.
     */
    void handlePickResult(Intent intent) {
        selectedPath = resolvePath(intent.getData());
    }

    void handleMediaResult(Intent intent) {
        selectedPath = resolvePath(intent.getData());
    }

    /**
     * A new reader is opened on every call, so the same Intent can be read again from the start.
     */
    BufferedReader readSelectedFile(Intent intent) throws FileNotFoundException {
        Uri uri = intent.getData();
        selectedPath = resolvePath(uri);
        selectedName = getDisplayName(uri);
        // The caller owns the returned reader and must close it; openInputStream throws
        // FileNotFoundException when the provider cannot open the Uri.
        return new BufferedReader(new InputStreamReader(host.getContentResolver().openInputStream(uri)));
    }

    /**
     * Several documents come in the ClipData, a single one in getData. Each path is the resolved
     * file path; a document with no file path keeps its Uri string, which the pads can still play
     * through the persisted read permission.
     */
    void readSelectedFiles(Intent intent) {
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = intent.getClipData();
        // When ClipData is present getData is ignored, even if it is also set.
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (intent.getData() != null) {
            uris.add(intent.getData());
        }

        // Fresh lists are built before the loop, so an Intent with no Uri leaves both empty and
        // selectedCount at 0.
        selectedPaths = new ArrayList();
        selectedNames = new ArrayList();
        for (Uri uri : uris) {
            try {
                // Providers that cannot grant persistable access throw here; the Uri is still
                // listed with only its temporary grant.
                host.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {}

            String path = resolvePath(uri);
            // A path and a name are added together for every Uri, so the two lists stay
            // index-aligned.
            if (path == null || path.length() == 0) {path = uri.toString();}
            selectedPaths.add(path);
            selectedNames.add(getDisplayName(uri));
        }
        selectedCount = selectedPaths.size();
    }

    /**
     * Expects a tree Uri in getData; read permission is persisted when possible and the tree is
     * wrapped as a DocumentFile.
     */
    DocumentFile getSelectedFolder(Intent intent) {
        Uri uri = intent.getData();
        try {
            host.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception e) {}
        return DocumentFile.fromTreeUri(host, uri);
    }

    /**
     * The document's display name, or the Uri's last path segment when the provider gives none.
     */
    String getDisplayName(Uri uri) {
        String name = uri.getLastPathSegment();
        Cursor cursor = null;
        try {
            cursor = host.getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null);
            // Only the first row's first column is read, and a null name keeps the path-segment
            // fallback.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {}
        finally {
            if (cursor != null)
                cursor.close();
        }
        return name;
    }

    /**
     * Static, so it works with any Context; selection and selectionArgs go to the query unchanged.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = { column };
        String result;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // Returns null when the query finds no row. The cursor is closed on every path,
            // including when the column lookup throws.
            if(cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws when the provider has no _data column, and that
                // exception leaves this method after the cursor closes.
                final int index = cursor.getColumnIndexOrThrow(column);
                result = cursor.getString(index);
            }
            else
            {
                result = null;
            }
        }
        finally {
            if(cursor != null)
                cursor.close();
        }

        return result;
    }

    /**
     * Two readings are tried in order: an external storage document id, then a media or raw
     * document id. An exception in the first block falls through to the second, and one in the
     * second returns "".
     */
    public String resolvePath(Uri uri){
        //External storage documents
        try
        {
            if("com.android.externalstorage.documents".equals(uri.getAuthority()) )
            {
                // docId is "volume:relative/path". For the primary volume the relative part is
                // appended to the external storage directory, so "primary:Music/a.mp3" becomes
                // that directory plus "/Music/a.mp3". Other volumes map to
                // "storage/<volume>/<path>".
                final String docId = DocumentsContract.getDocumentId(uri);
                // A docId with nothing after the colon, such as the volume root "primary:", throws
                // on split[1]; the media block then throws on split[1] as well and returns "".
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("primary".equalsIgnoreCase(type))
                    return  Environment.getExternalStorageDirectory()+"/"+split[1];
                else // non-primary volumes e.g sd card
                    return  "storage/"+docId.replace(":","/");
            }
        }
        catch (Exception ex) {}

        //Media documents
        try
        {
            // Media documents use "type:id", such as "audio:42", which is looked up by _id in the
            // matching MediaStore table for its _data path. A "raw:" docId carries the path itself
            // after its 4-character prefix. Any exception yields "".
            final String docId = DocumentsContract.getDocumentId(uri);
            final String[] split = docId.split(":");
            final String type = split[0];

            Uri contentUri = null;
            if ("image".equals(type)) contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            else if ("video".equals(type)) contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            else if ("audio".equals(type)) contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            else if ("raw".equals(type)) return docId.substring(4);

            final String selection = "_id=?";
            final String[] selectionArgs = new String[] {split[1]};
            return getDataColumn(host, contentUri, selection, selectionArgs);
        }
        catch (Exception ex) {return "";}
    }
}
