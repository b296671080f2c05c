// Stand-in for the Google Mobile Ads SDK class of this name, which is not available to this build:
// behaves like a device whose ad service cannot be reached. Only the members the app calls.
package com.google.android.gms.ads;

/** An error code with its message; the app reads neither. */
public class AdError {
    /**
     * Both arguments are dropped here; the SDK's AdError keeps them for getCode and getMessage.
     */
    public AdError(int code, String message) {
    }
}
