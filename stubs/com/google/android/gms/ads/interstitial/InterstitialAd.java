/*
 * Stand-in (not the vendor SDK) for Google Mobile Ads: com.google.android.gms.ads.interstitial.InterstitialAd.
 * load() answers at once with a loaded ad (on the main thread). show() (FullScreenAdStandIn) draws
 * nothing: on the main thread it reports the ad shown and then dismissed. An ad shows once; a
 * second show fails.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAdStandIn;

public class InterstitialAd extends FullScreenAdStandIn {

    private InterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, final String adUnitId, AdRequest request,
                            final InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(new InterstitialAd(adUnitId));
            }
        });
    }

    public void show(Activity activity) {
        showOnce(null);
    }
}
