// Stand-in for the User Messaging Platform (UMP) consent SDK class of this name, which is not available
// to this build: behaves like a device whose consent service cannot be reached. Only the members the
// app calls.
package com.google.android.ump;

import android.app.Activity;

/** A consent form; none is ever loaded here. */
public interface ConsentForm {
    void show(Activity activity, OnConsentFormDismissedListener listener);

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
