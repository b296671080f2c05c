/*
 * Declares a boolean b taking a RequestParcel, a string and two handlers, plus a no-argument
 * boolean a.
 */
package com.google.android.gms.internal.ads;

import request.RequestParcel;

public interface o00 {
    boolean b(RequestParcel request, String str, m00 handler, n00 callback);

    boolean a();
}
