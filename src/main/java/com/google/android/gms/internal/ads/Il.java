/*
 * Declares three callbacks: two take strings and one takes a string with a JSONObject.
 */
package com.google.android.gms.internal.ads;

import org.json.JSONObject;

public interface Il {
    void p(String s);
    void r(String a, String b);
    void D0(String event, JSONObject data);
}
