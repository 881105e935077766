/*
 * Stand-in (not the vendor SDK) for Google Mobile Ads: com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
 * (told whether a load gave an ad; each method does nothing unless overridden).
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
