// Stand-in for the User Messaging Platform (UMP) consent SDK class of this name, which is not available
// to this build: behaves like a device whose consent service cannot be reached. Only the members the
// app calls.
package com.google.android.ump;

import android.content.Context;

/** One process-wide ConsentInformation; loading a form always fails (code 2, INTERNET_ERROR). */
public class UserMessagingPlatform {
    private static final ConsentInformation consentInformation = new ConsentInformation();

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener successListener,
            OnConsentFormLoadFailureListener failureListener) {
        // This stub fails at once on the caller's thread; the SDK loads the form asynchronously
        // and can succeed.
        failureListener.onConsentFormLoadFailure(new FormError(2, "No consent form is available."));
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }
}
