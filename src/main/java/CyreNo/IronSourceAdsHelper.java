package CyreNo;

import android.app.Activity;
import android.util.Log;

import com.dorlario.canasta.R;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import utility.ItemCatalog;
import utility.SoundManager;

/**
 * Wraps the static IronSource SDK. Listeners are global, so each show call replaces the listener
 * installed by the previous one.
 */
public class IronSourceAdsHelper {

    public final String tag = "__AdsHelper__" + "IS" + "__";
    Activity activity;
    boolean adLoading = false;

    public IronSourceAdsHelper(Activity activity) {
        this.activity = activity;
        initSdk();
    }

    public void loadInterstitial() {
        // A load is requested only when the SDK reports no interstitial ready, which avoids a
        // duplicate request.
        if (!IronSource.isInterstitialReady())
            IronSource.loadInterstitial();
    }

    // showing ads

    protected void showInterstitial(final AdCallback callback) {

        // The listener is installed just before showing, so its events reach this call's
        // AdCallback.
        IronSource.setInterstitialListener(new InterstitialListener() {

            @Override
            public void onInterstitialAdReady() {
                Log.d(tag, "onInterstitialAdReady(" + "IronSource" + "): ");
            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError error) {
                /*  
                 * Invoked when InterstitialAd failed to load.
                 *
                 * @param error - an object which represents the reason of 'onInterstitialAdLoadFailed'.
                 */
                Log.d(tag, "onInterstitialAdLoadFailed(" + "IronSource" + "): ");

            }

            @Override
            public void onInterstitialAdOpened() {
                /*
                 * Invoked when the Interstitial Ad Unit is opened.
                 */
                ItemCatalog.appOpenAdBlocked = true;
                SoundManager.getInstance(activity).pauseBackgroundMusic();
                Log.d(tag, "onInterstitialAdOpened(" + "IronSource" + "): ");

            }

            // This method is called immediately before the Interstitial Ad Unit is about to be closed.
            @Override
            public void onInterstitialAdClosed() {
                Log.d(tag, "onInterstitialAdClosed(" + "IronSource" + "): ");
                SoundManager.getInstance(activity).resumeBackgroundMusic();
                // The flag is cleared before the callback runs, so code in the callback sees no
                // full-screen ad up.
                ItemCatalog.appOpenAdBlocked = false;
                // delegating to caller to make it do something
                if (callback != null)
                    callback.onAdFinished(true);

                // Reloading after close or failure keeps an interstitial on the way for the next
                // call.
                loadInterstitial();
            }

            @Override
            public void onInterstitialAdShowSucceeded() {
                Log.d(tag, "onInterstitialAdShowSucceeded(" + "IronSource" + "): ");

            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError error) {
                /*
                 * Invoked when the ad fails to show.
                 * @param error - An object which represents the reason of showInterstitial failure.
                 */
                Log.d(tag, "onInterstitialAdShowFailed(" + "IronSource" + "): ");
                ItemCatalog.appOpenAdBlocked = false;
                if (callback != null)
                    callback.onAdFinished(false);

                loadInterstitial();
            }

            @Override
            public void onInterstitialAdClicked() {
                /*
                 * Invoked when end user clicked on the interstitial ad
                 */
                Log.d(tag, "onInterstitialAdClicked(" + "IronSource" + "): ");

            }
        });

        IronSource.showInterstitial();
    }

    protected void showRewardedVideo(String placementName, final AdCallback callback) {

        // Holds the rewarded placement. A non-null value at close means the reward event fired for
        // this show.
        final Placement[] placementType = {null};
        // Set once the close event has fired for this show.
        final boolean[] closed = {false};

        IronSource.setRewardedVideoListener(new RewardedVideoListener() {

            // Called when the rewarded video availability changes.
            @Override
            public void onRewardedVideoAvailabilityChanged(boolean b) {
                Log.d(tag, "onRewardedVideoAvailabilityChanged: ");
            }

            // The Rewarded Video ad view has opened. Your activity will loose focus.
            @Override
            public void onRewardedVideoAdOpened() {
                SoundManager.getInstance(activity).pauseBackgroundMusic();
                ItemCatalog.appOpenAdBlocked = true;
                Log.d(tag, "onRewardedVideoAdOpened: ");
            }

            // The Rewarded Video ad view is about to be closed. Your activity will now regain its focus.
            @Override
            public void onRewardedVideoAdClosed() {
                SoundManager.getInstance(activity).resumeBackgroundMusic();
                Log.d(tag, "onRewardedVideoAdClosed: ");
                ItemCatalog.appOpenAdBlocked = false;
                closed[0] = true;

                // called by the ads class
                if (callback != null) {
                    // A reward that fired before close is delivered here; one that arrives
                    // after close is delivered by onRewardedVideoAdRewarded.
                    if (placementType[0] != null)
                        callback.onRewarded();
                    else
                        callback.onNotRewarded();
                }

            }

            // The user completed to watch the video, and should be rewarded.
            // The placement parameter will include the reward data.
            @Override
            public void onRewardedVideoAdRewarded(final Placement placement) {
                Log.d(tag, "onRewardedVideoAdRewarded: ");
                boolean firstReward = placementType[0] == null;
                placementType[0] = placement;
                if (closed[0] && firstReward && callback != null)
                    callback.onRewarded();
            }

            // The rewarded video ad was failed to show.
            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError error) {
                // No close event follows a failed show, so the outcome is delivered here.
                ItemCatalog.appOpenAdBlocked = false;
                Log.d(tag, "onRewardedVideoAdShowFailed: ");
                if (callback != null)
                    callback.onNotRewarded();
            }

            // Invoked when the end user clicked on the RewardedVideo ad
            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
                Log.d(tag, "onRewardedVideoAdClicked: ");
            }

            // Note: the events below are not available for all supported rewarded video
            // ad networks. Check which events are available per ad network you choose
            // to include in your build.
            // We recommend only using events which register to ALL ad networks you
            // include in your build.

            // Invoked when the video ad starts playing.
            // This event is not supported by all rewarded video ad networks.
            @Override
            public void onRewardedVideoAdStarted() {
                Log.d(tag, "onRewardedVideoAdStarted: ");
            }

            // Invoked when the video ad finishes playing.
            // This event is not supported by all rewarded video ad networks.
            @Override
            public void onRewardedVideoAdEnded() {
                Log.d(tag, "onRewardedVideoAdEnded: ");
            }

        });
        IronSource.showRewardedVideo(placementName);
    }

    public void initSdk() {
        // Client-side callbacks make the reward event arrive on the device through the listener.
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);

        // The advertiser id is preferred as user id and is read before init.
        String id = IronSource.getAdvertiserId(activity);
        String appName = activity.getResources().getString(R.string.app_name);
        // falls back to the app name when no advertiser id is available
        if (id != null && !id.contentEquals(""))
            IronSource.setUserId(id);
        else
            IronSource.setUserId(appName);

        // Only the interstitial and rewarded video units are initialised.
        IronSource.init(activity, activity.getString(R.string.id_Ironsource_App_key), IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO);

        // The first interstitial request is made during construction, so one may be ready before
        // the first show.
        loadInterstitial();
    }
}
