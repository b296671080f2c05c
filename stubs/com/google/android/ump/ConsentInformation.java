// Stand-in for the User Messaging Platform (UMP) consent SDK class of this name, which is not available
// to this build: behaves like a device whose consent service cannot be reached. Only the members the
// app calls.
package com.google.android.ump;

import android.app.Activity;

/**
 * Consent state: status 0 (UNKNOWN) and no form. Every update request reports FormError code 2
 * (INTERNET_ERROR).
 */
public class ConsentInformation {
    // 0 UNKNOWN, 1 NOT_REQUIRED, 2 REQUIRED, 3 OBTAINED
    private static int consentStatus = 0;

    ConsentInformation() {
    }

    /** For tests' own use only; nothing in the app calls it. */
    public static void setConsentStatusForTests(int status) {
        consentStatus = status;
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    public boolean isConsentFormAvailable() {
        return false;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener successListener,
            OnConsentInfoUpdateFailureListener failureListener) {
        // This stub fails at once with no network call; the SDK fetches consent state
        // asynchronously and can call the success listener.
        failureListener.onConsentInfoUpdateFailure(new FormError(2, "Consent service cannot be reached."));
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
