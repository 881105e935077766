/*
 * Stand-in (not the vendor SDK) for Google Mobile Ads: com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
 * (told whether a load gave an ad; each method does nothing unless overridden).
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {

    public void onAdLoaded(RewardedAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
