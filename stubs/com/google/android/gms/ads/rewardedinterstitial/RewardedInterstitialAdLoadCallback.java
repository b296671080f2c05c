// Stand-in for the Google Mobile Ads SDK class of this name, which is not available to this build:
// behaves like a device whose ad service cannot be reached. Only the members the app calls.
package com.google.android.gms.ads.rewardedinterstitial;

import com.google.android.gms.ads.LoadAdError;

/** Load result of a rewarded interstitial ad; only onAdFailedToLoad is ever called here. */
public abstract class RewardedInterstitialAdLoadCallback {
    public void onAdLoaded(RewardedInterstitialAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
