/*
 * Hosts SettingsFragment as the whole content view. On API 35 and above it also pads the content
 * for the system bars and sets the bar icon colors from MainActivity.nightMode.
 */
package com.minevan.soundsampler;

import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class SettingsActivity2 extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // From API 35 apps are drawn edge to edge, so padding by the system bar insets keeps
            // the preferences out from under the bars.
            if (Build.VERSION.SDK_INT >= 35) {
                ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
                    try {

                        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                        v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                    } catch (Exception ignored) {

                    }
                    // Returning CONSUMED stops the insets from reaching child views, so they are
                    // not padded a second time.
                    return WindowInsetsCompat.CONSUMED;
                });
                WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
                // Light bar appearance, with dark icons, is used only for "LIGHT". A null
                // nightMode throws, and the exception is swallowed after the listener is set.
                windowInsetsController.setAppearanceLightStatusBars(MainActivity.nightMode.equals("LIGHT"));
                windowInsetsController.setAppearanceLightNavigationBars(MainActivity.nightMode.equals("LIGHT"));

            }
        } catch (Exception ignored) {

        }
        // Runs even if the inset setup failed, and puts the fragment into the same content view
        // that the listener pads.
        getFragmentManager().beginTransaction().replace(android.R.id.content,new SettingsFragment()).commit();
    }
}
