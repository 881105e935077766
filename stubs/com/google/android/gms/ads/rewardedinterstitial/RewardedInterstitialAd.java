/*
 * Stand-in (not the vendor SDK) for Google Mobile Ads:
 * com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd.
 * load() answers at once with a loaded ad (on the main thread). show() (FullScreenAdStandIn) draws
 * nothing: on the main thread it reports the ad shown, the reward earned, and then dismissed. An ad
 * shows once; a second show fails.
 */
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAdStandIn;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedInterstitialAd extends FullScreenAdStandIn {

    private RewardedInterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, final String adUnitId, AdRequest request,
                            final RewardedInterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(new RewardedInterstitialAd(adUnitId));
            }
        });
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        showOnce(rewardListener);
    }
}
