package CyreNo;

import android.app.Activity;
import android.widget.Toast;

import com.dorlario.canasta.R;
import com.ironsource.mediationsdk.IronSource;

import utility.AdConstants;
import utility.AppUtils;
import utility.GamePreferences;

/**
 * Picks between the Google and IronSource networks. Each early exit reports failure to the
 * callback immediately.
 */
public class AdsManager {

    private final Activity activity;

    private IronSourceAdsHelper ironSourceAds;
    private GoogleAdsHelper googleAds;

    // consturctor

    public AdsManager(Activity activity) {
        this.activity = activity;
        // Building the helpers starts SDK initialisation and the first ad loads.
        initHelpers();
    }

    // init func

    private void initHelpers() {


        if (googleAds == null) {
            googleAds = new GoogleAdsHelper(activity);
        }

        if (ironSourceAds == null) {
            ironSourceAds = new IronSourceAdsHelper(activity);
        }

    }

    public boolean hasRewardedInterstitial() {
        return googleAds.isRewardedInterstitialLoaded();
    }

    // Loading ads 

    public void loadAds() {
        ironSourceAds.loadInterstitial();
        googleAds.loadAds();
    }

    public void preloadRewardedInterstitial() {
        if (googleAds != null)
            googleAds.preloadRewardedInterstitial();
    }

    // clear

    public void releaseAds() {
        if (googleAds != null)
            googleAds.clearAds();
    }


    // ============================================== Showing functions ==============================================

    /**
     *
     * @ShowInterstitial is used to show interstitial from multiple networks
     *
     * it have to
     *
     * 0 - check if tutorial is done and there is an internet
     * 1 - check google network 1st
     * 2 - if failed -> check ironsource network
     * 2.1 - if both failed -> call interface with false
     *
     * */

    public void showInterstitial(final AdCallback callback) {
        // No interstitial is shown while GamePreferences.isTutorialShown() returns true. The
        // callback is told false at once.
        if (GamePreferences.isTutorialShown())
        {
            if (callback != null)
                callback.onAdFinished(false);
            return;
        }
        if (!AppUtils.getInstance().isNetworkConnected(activity)) {
            if (callback != null)
                callback.onAdFinished(false);
            return;
        }

        // A helper is created only if it is missing, so existing helpers keep their loaded ads.
        initHelpers();

        // Google is preferred. IronSource is tried only when no Google interstitial is held.
        if (googleAds.isInterstitialLoaded())
            googleAds.showInterstitialAd(callback);

        else if (IronSource.isInterstitialReady())
            ironSourceAds.showInterstitial(callback);

        else {
            if (callback != null)
                callback.onAdFinished(false);
            // With nothing to show, failure is reported first and then new ads are requested for
            // the next call.
            loadAds();
        }
    }

    /**
     *
     * Shows a rewarded video with the default placement
     *
     * */
    public void showRewardedVideo(final AdCallback callback) {
        showRewardedVideo(AdConstants.rewardedPlacement, callback);
    }

    /**
     *
     * @param callback
     * @ShowRewarderVideo is used to show video from multiple networks
     * it have to
     *
     * 1 - check ironsource network 1st
     * 2 - if failed -> check google network
     * 2.1 - if both failed -> call interface with not rewarded
     * */
    public void showRewardedVideo(String placementName, final AdCallback callback) {

        if (!AppUtils.getInstance().isNetworkConnected(activity)) {
            if (callback != null) {
                callback.onNotRewarded();
            }
            // Unlike interstitials, an offline rewarded request shows a toast as well as reporting
            // not rewarded.
            Toast.makeText(activity, activity.getResources()
                    .getString(R.string.CrosscheckConnectivity), Toast.LENGTH_SHORT).show();

            return;
        }
        initHelpers();

        // This is the reverse of the interstitial order: IronSource first, Google as the fallback.
        if (IronSource.isRewardedVideoAvailable()) {
            ironSourceAds.showRewardedVideo(placementName, callback);

        } else if (googleAds.isRewardedLoaded())
            googleAds.showRewardedAd(callback);

        else {
            Toast.makeText(activity, activity.getResources()
                    .getString(R.string.Videonotavsavailable), Toast.LENGTH_SHORT).show();

            if (callback != null)
                callback.onNotRewarded();

            loadAds();
        }

    }

    /**
     *
     * Shows a google rewarded interstitial if one is loaded
     *
     * */
    public void showRewardedInterstitial(final AdCallback callback) {
        // Like interstitials, rewarded interstitials are skipped while
        // GamePreferences.isTutorialShown() returns true.
        if (GamePreferences.isTutorialShown()) {
            if (callback != null)
                callback.onNotRewarded();
            return;
        }
        if (!AppUtils.getInstance().isNetworkConnected(activity)) {
            if (callback != null)
                callback.onNotRewarded();
            return;
        }
        initHelpers();

        if (googleAds.isRewardedInterstitialLoaded())
            googleAds.showRewardedInterstitialAd(callback);

        else {
            if (callback != null)
                callback.onNotRewarded();

            loadAds();
            // loadAds never requests a rewarded interstitial, so it is preloaded separately.
            preloadRewardedInterstitial();
        }
    }
}
