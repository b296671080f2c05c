// Stand-in for the User Messaging Platform (UMP) consent SDK class of this name, which is not available
// to this build: behaves like a device whose consent service cannot be reached. Only the members the
// app calls.
package com.google.android.ump;

/** An error code (1 INTERNAL_ERROR, 2 INTERNET_ERROR, 3 INVALID_OPERATION, 4 TIME_OUT) with its message. */
public class FormError {
    private final int errorCode;

    /**
     * The message is dropped here; the SDK's FormError returns it from getMessage.
     */
    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
