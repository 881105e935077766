/*
 * Stand-in (not the vendor SDK) for Google Mobile Ads: com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
 * (told whether a load gave an ad; each method does nothing unless overridden).
 */
package com.google.android.gms.ads.rewardedinterstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedInterstitialAdLoadCallback {

    public void onAdLoaded(RewardedInterstitialAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
