/*
 * Stand-in (not the vendor SDK) for Google Mobile Ads: com.google.android.gms.ads.rewarded.RewardedAd.
 * load() answers at once with a loaded ad (on the main thread). show() draws nothing: on the main
 * thread it reports the ad shown, the reward earned, and then dismissed. An ad shows once; a
 * second show fails.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {

    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, final String adUnitId, AdRequest request,
                            final RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(new RewardedAd(adUnitId));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void show(Activity activity, final OnUserEarnedRewardListener rewardListener) {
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
