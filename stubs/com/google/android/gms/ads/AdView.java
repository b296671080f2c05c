// Stand-in for the Google Mobile Ads SDK class of this name, which is not available to this build:
// behaves like a device whose ad service cannot be reached. Only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Banner view that shows nothing: every load reports "no fill" (code 3) to its listener. */
public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        // This stub fails at once, inside loadAd; the SDK loads asynchronously and calls the
        // listener later.
        if (adListener != null)
            adListener.onAdFailedToLoad(new LoadAdError(3, "No fill."));
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
