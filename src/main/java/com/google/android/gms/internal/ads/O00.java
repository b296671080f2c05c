/*
 * Casts the object to String, wraps it in a new N00 and returns lm0.h of that.
 */
package com.google.android.gms.internal.ads;

import future.FutureResult;

public final class O00 implements Sl0 {
    @Override
    public final FutureResult a(Object obj) {
        return lm0.h(new N00((String) obj));
    }
}
