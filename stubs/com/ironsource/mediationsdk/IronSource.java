/*
 * Stand-in (not the vendor SDK) for ironSource mediation: com.ironsource.mediationsdk.IronSource.
 * The ad units named in init() are ready at once: an interstitial after loadInterstitial(), a
 * rewarded video straight after init. Showing draws nothing: on the main thread the listener is told
 * the ad opened (a rewarded video also the reward) and closed. No offerwall unit is initialised.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

public class IronSource {

    public enum AD_UNIT {
        INTERSTITIAL,
        REWARDED_VIDEO
    }

    private static final String TAG = "IronSource";
    private static final Set<AD_UNIT> units = EnumSet.noneOf(AD_UNIT.class);
    private static boolean interstitialReady;
    private static boolean showing;
    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedVideoListener;
    private static String userId;

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        units.addAll(Arrays.asList(adUnits));
        Log.d(TAG, "init " + appKey + " " + units + " user " + userId);
        if (units.contains(AD_UNIT.REWARDED_VIDEO)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (rewardedVideoListener != null) {
                        rewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
                    }
                }
            });
        }
    }

    /**
     * Always gives an empty string in this stub, unlike ironSource, which reads the device's
     * advertising ID.
     */
    public static String getAdvertiserId(Context context) {
        // No advertising-id service here.
        return "";
    }

    public static void setUserId(String id) {
        userId = id;
    }

    /**
     * Does nothing in this stub, and onPause below does nothing too, whereas ironSource uses both
     * calls to follow the activity's lifecycle.
     */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void loadInterstitial() {
        if (!units.contains(AD_UNIT.INTERSTITIAL)) {
            return;
        }
        interstitialReady = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialAdReady();
                }
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        final boolean ready = interstitialReady;
        interstitialReady = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                InterstitialListener listener = interstitialListener;
                if (listener == null) {
                    return;
                }
                if (!ready) {
                    listener.onInterstitialAdShowFailed(new IronSourceError(509, "No ads to show"));
                    return;
                }
                listener.onInterstitialAdOpened();
                listener.onInterstitialAdShowSucceeded();
                listener.onInterstitialAdClosed();
            }
        });
    }

    /**
     * True whenever REWARDED_VIDEO was passed to init and no show is pending, whereas ironSource
     * reports whether a video is loaded and ready to play.
     */
    public static boolean isRewardedVideoAvailable() {
        return units.contains(AD_UNIT.REWARDED_VIDEO) && !showing;
    }

    public static void showRewardedVideo(final String placementName) {
        final boolean available = isRewardedVideoAvailable();
        showing = available;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoListener listener = rewardedVideoListener;
                showing = false;
                if (listener == null) {
                    return;
                }
                if (!available) {
                    listener.onRewardedVideoAdShowFailed(new IronSourceError(509, "No ads to show"));
                    return;
                }
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoAdStarted();
                listener.onRewardedVideoAdEnded();
                listener.onRewardedVideoAdRewarded(new Placement(placementName));
                listener.onRewardedVideoAdClosed();
            }
        });
    }

    /**
     * Always false in this stub, while ironSource reports whether an offerwall is ready.
     */
    public static boolean isOfferwallAvailable() {
        // Offerwall is not among the ad units (init never names one).
        return false;
    }

    public static void showOfferwall() {
        Log.d(TAG, "showOfferwall: no offerwall unit");
    }
}
