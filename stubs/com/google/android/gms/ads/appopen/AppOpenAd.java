/*
 * Stand-in (not the vendor SDK) for Google Mobile Ads: com.google.android.gms.ads.appopen.AppOpenAd.
 * load() answers at once with a loaded ad (on the main thread). show() (FullScreenAdStandIn) draws
 * nothing: on the main thread it reports the ad shown and then dismissed. An ad shows once; a
 * second show fails.
 */
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAdStandIn;
import com.google.android.gms.ads.LoadAdError;

public class AppOpenAd extends FullScreenAdStandIn {

    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    /** Told whether a load gave an ad; each method does nothing unless overridden. */
    public abstract static class AppOpenAdLoadCallback {

        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }

    private AppOpenAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, final String adUnitId, AdRequest request, int orientation,
                            final AppOpenAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(new AppOpenAd(adUnitId));
            }
        });
    }

    public void show(Activity activity) {
        showOnce(null);
    }
}
