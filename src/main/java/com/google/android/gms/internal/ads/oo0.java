/*
 * Declares an implementation of dr0 that has no members of its own.
 */
package com.google.android.gms.internal.ads;

public final class oo0 implements dr0 {
}
