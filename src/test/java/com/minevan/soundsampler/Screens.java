/*
 * Lets tests launch MainActivity with its controller kept, find layout buttons by their text, and
 * walk through a pad's settings round trip. openSettings taps a pad in edit mode, checks the
 * request, sends MainActivity to the background and builds ButtonSettings from the captured
 * intent. returnResult restarts MainActivity, hands it the result and resumes it, so the result
 * arrives before onResume as on a device. Provider answers single-column content queries from a
 * function of the Uri and selection arguments.
 */
package com.minevan.soundsampler;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BiFunction;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers for the pad settings screens: launch with a controller, find layout buttons, open a pad's settings. */
final class Screens {
    private Screens() {}

    /** Starts MainActivity as a launcher does and keeps the controller, so a test can take it through pause/resume. */
    static ActivityController<MainActivity> launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Gives work queued during setup 200 ms of fake time before the test carries on.
        Loop.idle(200);
        return c;
    }

    /** The layout Button with this label (buttons bound by android:onClick carry no id). */
    static View button(Activity a, String label) {
        return find(a.getWindow().getDecorView(), label);
    }

    private static View find(View v, String label) {
        // A depth-first search of the view tree: the first Button in child order whose text
        // matches exactly is returned.
        if (v instanceof Button && ((Button) v).getText().toString().equals(label)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), label);
                if (r != null) return r;
            }
        // Null when no Button in the tree carries the label.
        return null;
    }

    /**
     * Taps pad i in the red edit mode, checks MainActivity asked for ButtonSettings under request 1,
     * sends MainActivity to the background and starts that screen with the pad's intent.
     */
    static ButtonSettings openSettings(ActivityController<MainActivity> c, int i) {
        // Edit mode makes the tap open settings instead of playing, and it stays set afterwards,
        // which is why callers reset it.
        MainActivity.fullScreenMode = true;
        Loop.tap(MainActivity.buttonList.get(i));
        // Null if the tap started nothing for a result, and then the check below fails with a
        // NullPointerException.
        ShadowActivity.IntentForResult started = shadowOf(c.get()).getNextStartedActivityForResult();
        if (started.requestCode != 1 || !started.intent.getComponent().getClassName().equals(ButtonSettings.class.getName()))
            throw new AssertionError("started " + started.intent + " for " + started.requestCode);
        // Pause then stop, as the system does when another screen covers MainActivity.
        c.pause().stop();
        ButtonSettings bs = Robolectric.buildActivity(ButtonSettings.class, started.intent).setup().get();
        Loop.idle(50);
        return bs;
    }

    /** The finished screen's result reaches the stopped MainActivity, which comes back to the front. */
    static void returnResult(ActivityController<MainActivity> c, Activity finished) {
        // The request is the intent the screen was started with, and the result code and data are
        // the ones it set before finishing.
        returnResult(c, finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    static void returnResult(ActivityController<MainActivity> c, Intent request, int resultCode, Intent data) {
        // restart brings the stopped activity back to started; the result is delivered before
        // resume, as on a device.
        c.restart();
        shadowOf(c.get()).receiveResult(request, resultCode, data);
        c.resume();
        Loop.idle(100);
    }

    /**
     * A system content provider as far as the app's queries need it: one row holding the single
     * asked column, its value computed from the Uri and selection arguments (null: no row).
     */
    static class Provider extends ContentProvider {
        final BiFunction<Uri, String[], String> value;
        Provider(BiFunction<Uri, String[], String> value) { this.value = value; }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns are the caller's projection, and the row carries a single value, so a
            // one-column projection is expected.
            MatrixCursor c = new MatrixCursor(projection);
            String v = value.apply(uri, args);
            // A null value leaves the cursor empty.
            if (v != null) c.addRow(new Object[] {v});
            return c;
        }
        /**
         * Only query gives answers; these other calls return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
