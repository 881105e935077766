/*
 * Loads and shows three Google Mobile Ads formats: interstitial, rewarded and rewarded
 * interstitial. Each format has a field holding the loaded ad (null when none) and a loading flag.
 * A load starts only when the network is up, nothing is held or pending for that format, and
 * GamePreferences.isTutorialShown() is false. A show method uses its held ad directly, so callers
 * such as AdsManager check the matching is...Loaded method first. Show callbacks pause background
 * music on show and resume it on dismissal, keep ItemCatalog.appOpenAdBlocked true while an ad is
 * on screen, and report the outcome to the AdCallback.
 */
package CyreNo;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dorlario.canasta.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import utility.AppUtils;
import utility.GamePreferences;
import utility.ItemCatalog;
import utility.SoundManager;

public class GoogleAdsHelper {

    /**
     * Used as the context for loading, showing and SoundManager lookups.
     */
    private final Activity activity;
    private RewardedAd rewardedAd;
    private InterstitialAd interstitialAd;
    private RewardedInterstitialAd rewardedInterstitialAd;
    /**
     * Each loading flag is true from the start of a request until its load callback runs, blocking
     * a second request for the same format meanwhile.
     */
    private boolean loadingRewarded;
    private boolean loadingInterstitial;
    private boolean loadingRewardedInterstitial;
    private final String tag = "__AdsHelper__" + "GA" + "__";

    // constructor

    public GoogleAdsHelper(Activity activity) {
        this.activity = activity;
        // The completion listener is empty, and loadAds runs right after without waiting for
        // initialization to finish.
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Only rewarded and interstitial ads load at construction; a rewarded interstitial is
        // requested only through preloadRewardedInterstitial.
        loadAds();
    }

    // chechers

    protected boolean isInterstitialLoaded() {
        return interstitialAd != null;
    }

    protected boolean isRewardedLoaded() {
        return rewardedAd != null;
    }

    protected boolean isRewardedInterstitialLoaded() {
        return rewardedInterstitialAd != null;
    }

    // Loading Ads
    public void loadAds() {
        loadRewardedAd();
        loadInterstitialAd();
    }

    protected void loadInterstitialAd() {

        // Returns before setting the loading flag, so a call made once the network is back can
        // still start a request.
        if (!AppUtils.getInstance().isNetworkConnected(activity))
            return;

        // A load is skipped when an ad is held, a load is pending, or
        // GamePreferences.isTutorialShown() returns true.
        if (interstitialAd == null && !loadingInterstitial && !GamePreferences.isTutorialShown()) {
            // Set before the asynchronous request, so a loadAds call arriving before the callback
            // skips this format instead of requesting twice.
            loadingInterstitial = true;
            InterstitialAd.load(activity, activity.getResources().getString(R.string.GoogleInterstitialId),
                    new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.d(tag, "onAdFailedToLoad(i): " + loadAdError.getMessage());
                            interstitialAd = null;
                            // Clearing the flag lets a later loadInterstitialAd call retry;
                            // nothing here retries on its own.
                            loadingInterstitial = false;
                        }

                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            Log.d(tag, "onAdLoaded(I): ");
                            // The parameter shadows the field, hence the qualified name.
                            GoogleAdsHelper.this.interstitialAd = interstitialAd;
                            loadingInterstitial = false;
                        }
                    });
        }
    }

    public void preloadRewardedInterstitial() {
        loadRewardedInterstitialAd();
    }

    protected void loadRewardedAd() {

        if (!AppUtils.getInstance().isNetworkConnected(activity))
            return;

        // Same guard as for interstitials: no held ad, no pending load, and the tutorial check
        // returning false.
        if (rewardedAd == null && !loadingRewarded && !GamePreferences.isTutorialShown()) {
            loadingRewarded = true;
            RewardedAd.load(activity, activity.getResources().getString(R.string.GoogleRewardedId),
                    new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.d(tag, "onAdFailedToLoad(R): " + loadAdError.getMessage());
                            rewardedAd = null;
                            loadingRewarded = false;

                        }

                        @Override
                        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                            Log.d(tag, "onAdLoaded(R): ");
                            GoogleAdsHelper.this.rewardedAd = rewardedAd;
                            loadingRewarded = false;

                        }
                    });
        }
    }

    protected void loadRewardedInterstitialAd() {
        if (!AppUtils.getInstance().isNetworkConnected(activity))
            return;
        // Same three-part guard, using the rewarded interstitial field and flag.
        if (rewardedInterstitialAd == null && !loadingRewardedInterstitial &&
                !GamePreferences.isTutorialShown()) {
            loadingRewardedInterstitial = true;
            RewardedInterstitialAd.load(activity, activity.getResources()
                            .getString(R.string.GoogleRewardedIntId),
                    new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(RewardedInterstitialAd ad) {
                            Log.d(tag, "onAdLoaded(RI): ");
                            rewardedInterstitialAd = ad;
                            loadingRewardedInterstitial = false;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.d(tag, "onAdFailedToLoad(RI): " + loadAdError.getMessage());
                            rewardedInterstitialAd = null;
                            loadingRewardedInterstitial = false;

                        }
                    });
        }
    }

    /**
     * Only the ad references are dropped; the loading flags stay as they are, so a request already
     * in flight still stores its ad when it completes.
     */
    protected void clearAds() {
        rewardedAd = null;
        interstitialAd = null;
        rewardedInterstitialAd = null;
    }

    // Showing ads

    protected void showInterstitialAd(final AdCallback callback) {
        Log.d(tag, "ShowInterstitialAd: ");
        interstitialAd.show(activity);
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                SoundManager.getInstance(activity).resumeBackgroundMusic();
                Log.d(tag, "onAdDismissedFullScreenContent(I): ");
                if (callback != null)
                    callback.onAdFinished(true);
                interstitialAd = null;
                // A new interstitial is requested right after the shown one is dropped.
                loadInterstitialAd();
                // ItemCatalog.appOpenAdBlocked marks a full-screen ad on screen. AppOpenManager will not
                // show its own ad while it is true.
                ItemCatalog.appOpenAdBlocked = false;

            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                Log.d(tag, "onAdFailedToShowFullScreenContent(I): ");
                if (callback != null)
                    callback.onAdFinished(false);
                interstitialAd = null;
                // On a failed show, the callback gets false, the ad is dropped and a reload
                // follows, but the music is not resumed here.
                ItemCatalog.appOpenAdBlocked = false;
                loadInterstitialAd();

            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                SoundManager.getInstance(activity).pauseBackgroundMusic();
                Log.d(tag, "onAdShowedFullScreenContent(I): ");
                ItemCatalog.appOpenAdBlocked = true;

            }
        });
    }

    protected void showRewardedAd(final AdCallback callback) {

        // One-element array so the anonymous listener can record the reward; the outcome is
        // decided later, at dismissal.
        final RewardItem[] rewardItem = {null};

        rewardedAd.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem1) {
                Log.d(tag, "onUserEarnedReward(R): ");
                Log.d(tag, "The user earned the reward.");
                Log.d(tag, "onUserEarnedReward: Amount  --->   " + rewardItem1.getAmount() +
                        "   |   Type  --->   " + rewardItem1.getType());
                // Recording the reward here is what turns the dismissal into onRewarded.
                rewardItem[0] = rewardItem1;

            }
        });

        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                Log.d(tag, "onAdFailedToShowFullScreenContent(R): ");
                // The ad is dropped and reloaded, and the callback gets onNotRewarded because no
                // dismissal follows a failed show.
                rewardedAd = null;
                rewardItem[0] = null;
                loadRewardedAd();
                ItemCatalog.appOpenAdBlocked = false;
                if (callback != null) {
                    callback.onNotRewarded();
                }

            }

            @Override
            public void onAdDismissedFullScreenContent() {
                SoundManager.getInstance(activity).resumeBackgroundMusic();
                Log.d(tag, "onAdDismissedFullScreenContent(R): ");

                if (callback != null) {
                    // No reward was recorded, for example when the user closes the ad before the
                    // listener above ran, so the callback is told onNotRewarded.
                    if (rewardItem[0] == null) {
                        callback.onNotRewarded();

                    } else {
                        callback.onRewarded();

                    }
                }

                ItemCatalog.appOpenAdBlocked = false;
                // Reset so a later event on this same callback sees no reward.
                rewardItem[0] = null;

            }

            @Override
            public void onAdShowedFullScreenContent() {
                SoundManager.getInstance(activity).pauseBackgroundMusic();
                Log.d(tag, "onAdShowedFullScreenContent(R): ");
                // The ad is dropped and reloaded as soon as it is on screen, so the next rewarded
                // ad can load while this one plays.
                rewardedAd = null;
                rewardItem[0] = null;
                loadRewardedAd();
                ItemCatalog.appOpenAdBlocked = true;

            }

        });
    }

    protected void showRewardedInterstitialAd(final AdCallback callback) {
        // Same pattern as showRewardedAd: the reward is recorded in a one-element array and
        // reported at dismissal.
        final RewardItem[] rewardItem = {null};
        rewardedInterstitialAd.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem1) {
                rewardItem[0] = rewardItem1;
            }
        });
        rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                SoundManager.getInstance(activity).resumeBackgroundMusic();
                Log.d(tag, "onAdDismissedFullScreenContent(RI): ");
                if (callback != null) {
                    // A recorded reward means onRewarded; otherwise the callback gets
                    // onNotRewarded.
                    if (rewardItem[0] != null) {
                        callback.onRewarded();
                    } else {
                        callback.onNotRewarded();
                    }
                }
                // No reload happens on dismissal; the next rewarded interstitial comes only from
                // loadRewardedInterstitialAd via preloadRewardedInterstitial.
                ItemCatalog.appOpenAdBlocked = false;

            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                SoundManager.getInstance(activity).resumeBackgroundMusic();
                Log.d(tag, "onAdFailedToShowFullScreenContent(RI): ");
                // The ad is dropped without a reload, so isRewardedInterstitialLoaded stays false
                // until another preload succeeds.
                rewardedInterstitialAd = null;
                ItemCatalog.appOpenAdBlocked = false;
                if (callback != null) {
                    callback.onNotRewarded();
                }

            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                SoundManager.getInstance(activity).pauseBackgroundMusic();
                Log.d(tag, "onAdShowedFullScreenContent(RI): ");
                // Cleared when shown, since a rewarded interstitial cannot be shown twice.
                rewardedInterstitialAd = null;
                ItemCatalog.appOpenAdBlocked = true;
            }

        });
    }
}
