/*
 * Helpers shared by the test classes: start MainActivity through Screens.launch, send a down/up
 * touch pair to a view, and step Robolectric's paused main looper. The looper is stepped either
 * for a fixed stretch of fake time or until a condition holds within a real-time limit.
 */
package com.minevan.soundsampler;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: start the app as a launcher does, tap views, drive the main looper in small steps. */
final class Loop {
    private Loop() {}

    static MainActivity start() {
        return Screens.launch().get();
    }

    /** Advances the fake clock in 10 ms steps, letting real player threads run, until cond holds. */
    static boolean until(BooleanSupplier cond, long wallMillis) {
        // The deadline is wall-clock time, while each pass only moves the fake looper clock on by
        // 10 ms; the 1 ms sleep gives background threads real time between passes.
        long end = System.currentTimeMillis() + wallMillis;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            try { Thread.sleep(1); } catch (InterruptedException e) { return false; }
        }
        return true;
    }

    static void idle(long fakeMillis) {
        // Steps are whole 10 ms units: idle(5) still runs one step, and idle(25) runs three, 30 ms
        // in all.
        for (long t = 0; t < fakeMillis; t += 10) shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        // The touch lands at (5,5) in view coordinates with no meta state.
        MotionEvent e = MotionEvent.obtain(now, now, action, 5, 5, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN);
        touch(v, MotionEvent.ACTION_UP);
    }
}
