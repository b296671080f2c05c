// Stand-in for the Google Mobile Ads SDK class of this name, which is not available to this build:
// behaves like a device whose ad service cannot be reached. Only the members the app calls.
package com.google.android.gms.ads.initialization;

/** The result of initialization; here it names no adapters. */
public interface InitializationStatus {
}
