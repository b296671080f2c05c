/*
 * Launches MainActivity with a launcher intent and lets its main looper run. It then draws the
 * window's decor view into a bitmap and saves that bitmap as a PNG. Last, it prints every pad's
 * number and title.
 */
package com.minevan.soundsampler;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The start (see README): launches MainActivity as a launcher does, on a first run, writes a
 * screenshot of what it shows to target/start-screen.png and prints the pad labels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The main looper stays paused until idled; advancing it 500 ms runs the posted and
        // delayed work, such as layout, before anything is drawn.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a width or height of zero would make
        // createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Native graphics mode makes this draw produce real pixels in the bitmap.
        decor.draw(new Canvas(bmp));
        // The path is relative to the working directory, so a target folder must exist there or
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
        for (SoundButton pad : MainActivity.buttonList) {
            // pad.index counts from zero, so the printed pad numbers start at 1.
            System.out.println("pad " + (pad.index + 1) + ": " + pad.titleText.getText());
        }
    }
}
