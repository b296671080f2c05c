/*
 * Declares an implementation of eF0 that has no members of its own.
 */
package com.google.android.gms.internal.ads;

public final class lI implements eF0 {
}
