/*
 * Stand-in (not the vendor SDK) for Google Mobile Ads: com.google.android.gms.ads.rewarded.RewardedAd.
 * load() answers at once with a loaded ad (on the main thread). show() (FullScreenAdStandIn) draws
 * nothing: on the main thread it reports the ad shown, the reward earned, and then dismissed. An ad
 * shows once; a second show fails.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAdStandIn;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAdStandIn {

    private RewardedAd(String adUnitId) {
        super(adUnitId);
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

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        showOnce(rewardListener);
    }
}
