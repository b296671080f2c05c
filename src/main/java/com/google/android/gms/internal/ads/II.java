/*
 * Holds one string and, when applied to an object, casts it to GI and passes the string to C.
 */
package com.google.android.gms.internal.ads;

public final class II implements jH {
    public final String a;

    public II(String str) {
        this.a = str;
    }

    @Override
    public final void a(Object obj) {
        ((GI) obj).C(this.a);
    }
}
