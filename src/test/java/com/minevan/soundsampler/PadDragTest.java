/*
 * Checks drag-to-reorder in edit mode. A long press on pad 3 starts a drag, and the drop is
 * delivered straight to pad 0's own drag listener. The grid must then get a new adapter with the
 * held pad first and the old first pad second, and the new order must be written to preferences.
 * Robolectric performs no real drag, so the test reads the listener by reflection and builds
 * DragEvents through the hidden obtain factory.
 */
package com.minevan.soundsampler;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** In the red edit mode, holding a pad and dropping it on another moves it there. */
@RunWith(RobolectricTestRunner.class)
public class PadDragTest {

    /** A DragEvent as the framework delivers it (Robolectric has no real drag and no public factory). */
    private static DragEvent drag(int action) throws Exception {
        // The obtain overload with the most parameters is taken; the arguments are then filled by
        // parameter type, so the exact parameter list does not matter.
        Method obtain = null;
        for (Method m : DragEvent.class.getDeclaredMethods())
            if (m.getName().equals("obtain") && (obtain == null || m.getParameterCount() > obtain.getParameterCount())) obtain = m;
        Class<?>[] types = obtain.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < args.length; i++)
            args[i] = types[i] == int.class ? (Object) 0 : types[i] == float.class ? (Object) 0f : types[i] == boolean.class ? (Object) false : null;
        // The action goes in the first slot; every other field stays zero, false or null.
        args[0] = action;
        return (DragEvent) obtain.invoke(null, args);
    }

    /** The drag listener the pad installed on itself. */
    private static View.OnDragListener listenerOf(View pad) throws Exception {
        // View keeps its listeners in a private holder object; both private fields are read by
        // name, and a different name throws NoSuchFieldException.
        Field info = View.class.getDeclaredField("mListenerInfo");
        info.setAccessible(true);
        Object li = info.get(pad);
        Field drag = li.getClass().getDeclaredField("mOnDragListener");
        drag.setAccessible(true);
        return (View.OnDragListener) drag.get(li);
    }

    @Test
    public void padDroppedOnFirstPadMovesThereAndGridIsRebuilt() throws Exception {
        MainActivity.fullScreenMode = false;
        MainActivity ma = Loop.start();
        shadowOf(ma).clickMenuItem(R.id.menu_full_screen_mode);
        assertTrue(MainActivity.fullScreenMode);
        GridView grid = ma.findViewById(R.id.buttonsgridview);
        ListAdapter before = grid.getAdapter();
        // The names are captured before the move so they can be compared with the slots
        // afterwards.
        String first = MainActivity.buttonList.get(0).name, third = MainActivity.buttonList.get(2).name;
        SoundButton held = MainActivity.buttonList.get(3), target = MainActivity.buttonList.get(0);

        Loop.touch(held, MotionEvent.ACTION_DOWN);
        Loop.idle(700);                                  // held past 600 ms: the drag starts
        Loop.touch(held, MotionEvent.ACTION_CANCEL);     // the drag takes over the touch
        // draggedIndex is static and holds the held pad's position while the drag runs.
        assertEquals(3, MainActivity.draggedIndex);
        View.OnDragListener listener = listenerOf(target);
        listener.onDrag(target, drag(DragEvent.ACTION_DRAG_ENTERED));
        // ENTERED then DROP follows the framework's order, and the drop must report that it was
        // handled.
        assertTrue(listener.onDrag(target, drag(DragEvent.ACTION_DROP)));
        // Gives the main looper 50 ms of fake time for work the drop leaves queued.
        Loop.idle(50);

        assertNotSame(before, grid.getAdapter());
        assertEquals(held.name, ((SoundButton) grid.getAdapter().getItem(0)).name);
        assertEquals(first, ((SoundButton) grid.getAdapter().getItem(1)).name);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ma);
        // With the held pad moved into slot 0, pads 0 to 2 each shift up one, so the old slot 2
        // pad is now saved at slot 3.
        assertEquals(held.name, prefs.getString("name_0", ""));
        assertEquals(third, prefs.getString("name_3", ""));
        assertEquals(held.soundPath, prefs.getString("button_0", ""));
    }
}
