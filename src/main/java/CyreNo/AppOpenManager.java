/*
 * Loads a single app open ad and shows it when the whole process returns to the foreground. The
 * constructor registers this object for activity callbacks, which keep currentActivity pointing at
 * the last started or resumed activity. It also registers for process lifecycle events, whose
 * ON_START reaches onStart. onStart skips the Splash activity, and it also skips any time
 * ItemCatalog.appOpenAdBlocked is true or the tutorial check returns true; otherwise
 * showAdIfAvailable shows the held ad on a coin toss. Dismissal or a failed show clears the ad and
 * requests the next one, so at most one ad is held at a time.
 */
package CyreNo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.dorlario.canasta.HomeScreen;
import com.dorlario.canasta.R;
import com.dorlario.canasta.Splash;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Random;

import utility.GamePreferences;
import utility.ItemCatalog;
import utility.SoundManager;

/**
 * Prefetches App Open Ads.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Static flag set when the ad reaches the screen and cleared on dismissal; showAdIfAvailable
     * refuses to show while it is true.
     */
    private static boolean isAdShowing = false;
    private final GamePreferences preferences;
    /**
     * The loaded ad, or null when none is held; isAdAvailable is just this null check, and loadAd
     * returns early while it is set.
     */
    private AppOpenAd appOpenAd = null;
    /**
     * Last activity seen in onActivityStarted or onActivityResumed, reset to null when any
     * activity is destroyed; the ad is shown in it and SoundManager is looked up with it.
     */
    private Activity currentActivity;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;

    public AppOpenManager(GamePreferences preferences){
        this.preferences = preferences;
        // The GamePreferences object is used as the Application here, so every activity's start,
        // resume and destroy events reach this class.
        this.preferences.registerActivityLifecycleCallbacks(this);
        // Subscribes to the process-wide lifecycle, so ON_START fires once when the app as a whole
        // comes to the foreground, not per activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        appOpenAd = null;
        // Starts the first request at construction so an ad can be ready by the first foreground
        // event.
        loadAd();
    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    public void loadAd() {
        // Only a held ad stops a new request here.
        if (isAdAvailable())
            return;

        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                Log.d("AppOpenManager", "onAdLoaded:  loadCallback");
                // Storing the ad makes isAdAvailable return true for the next showAdIfAvailable
                // call.
                appOpenAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

            }
        };

        AdRequest request = createAdRequest();

        // The request is made in portrait orientation, and its result arrives on loadCallback.
        AppOpenAd.load(preferences, preferences.getResources().getString(R.string.id_open_app_ad), request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    public boolean isAdAvailable() {
        return (appOpenAd != null);
    }

    public void showAdIfAvailable() {
        // If the app open ad is already showing, do not show the ad again.
        boolean value = new Random().nextBoolean();
        // All three must hold: the coin toss, no ad already on screen, and a loaded ad.
        if (value && !isAdShowing && isAdAvailable()) {
            Log.d("AppOpenManager", "Will show ad.");
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // A shown ad cannot be reused, so it is dropped and loadAd requests a
                            // fresh one after the flags are cleared.
                            appOpenAd = null;
                            isAdShowing = false;
                            ItemCatalog.isShowingDialog = false;
                            loadAd();
                            SoundManager.getInstance(currentActivity).resumeBackgroundMusic();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            SoundManager.getInstance(currentActivity).resumeBackgroundMusic();
                            Log.d("AppOpenManager", "onAdFailedToShowFullScreenContent: ");
                            ItemCatalog.isShowingDialog = false;
                            // The ad is dropped after a failed show as well, letting loadAd fetch
                            // a replacement.
                            appOpenAd = null;
                            loadAd();

                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            SoundManager.getInstance(preferences).pauseBackgroundMusic();
                            isAdShowing = true;
                            // ItemCatalog.isShowingDialog is set true while the ad is on screen
                            // and reset on dismissal or failure.
                            ItemCatalog.isShowingDialog = true;
                            Log.d("AppOpenManager", "onAdShowedFullScreenContent: ");
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);

        } else {
            Log.d("AppOpenManager", "Can not show ad.");
            // Reached on a lost coin toss too; loadAd then returns early because an ad is already
            // held.
            loadAd();
        }
    }


    @Override
    public void onActivityDestroyed(Activity activity) {
        // Destroying HomeScreen discards the held ad; any destroyed activity clears
        // currentActivity until the next start or resume sets it again.
        if (activity instanceof HomeScreen) {
            appOpenAd = null;
        }
        currentActivity = null;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        this.currentActivity = activity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    /**
     * LifecycleObserver method that shows the app open ad when the app moves to foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // No app open ad is shown over the Splash activity.
        if (this.currentActivity instanceof Splash) {
            return;
        }
        // The ad shows only when ItemCatalog.appOpenAdBlocked is false, meaning no other full-screen ad
        // is up, and GamePreferences.isTutorialShown() returns false.
        if (!ItemCatalog.appOpenAdBlocked && !GamePreferences.isTutorialShown())
            showAdIfAvailable();

        Log.d("AppOpenManager", "onRESUME" + ItemCatalog.appOpenAdBlocked
                + GamePreferences.isTutorialShown());
    }

}
