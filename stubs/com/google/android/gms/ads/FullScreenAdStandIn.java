/*
 * Part of the stand-in (not the vendor SDK) for Google Mobile Ads: what its full-screen ads
 * (InterstitialAd, RewardedAd, RewardedInterstitialAd, AppOpenAd) share; no class of the SDK.
 * show() draws nothing: on the main thread it reports the ad shown, the reward earned (rewarded
 * kinds), and then dismissed. An ad shows once; a second show fails.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class FullScreenAdStandIn {

    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    protected FullScreenAdStandIn(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /** rewardListener is null for the kinds without a reward. */
    protected void showOnce(final OnUserEarnedRewardListener rewardListener) {
        final boolean again = shown;
        shown = true;
        // The callback is read when the events run, so one set just after show() is told too.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FullScreenContentCallback callback = fullScreenContentCallback;
                if (again) {
                    if (callback != null) {
                        callback.onAdFailedToShowFullScreenContent(new AdError(1,
                                "The ad has already been shown: " + adUnitId));
                    }
                    return;
                }
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                }
                if (rewardListener != null) {
                    rewardListener.onUserEarnedReward(new RewardItem(1, "reward"));
                }
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            }
        });
    }
}
