/*
 * Shadows AudioManager so that queries for the output sample rate and frames per buffer return
 * fixed numbers in tests; every other property key gives null.
 */
package com.minevan.soundsampler;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/** The host's part: a device reports its output sample rate and burst size; Robolectric does not. */
@Implements(AudioManager.class)
public class ShadowOutputAudioManager extends ShadowAudioManager {
    @Implementation
    protected String getProperty(String key) {
        if (AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE.equals(key)) return "48000";
        if (AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER.equals(key)) return "192";
        // Any key other than the two output properties is reported as unset.
        return null;
    }
}
