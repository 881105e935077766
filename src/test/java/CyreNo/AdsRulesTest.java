package CyreNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import com.dorlario.canasta.EditProfile;

import launcher.AppSession;
import launcher.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import utility.GamePreferences;
import utility.SoundManager;

/** Rules of the ad helpers: what each ad kind reports, the music after an ad, and the ads-removed flag. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppSession.PHONE_LANDSCAPE)
public class AdsRulesTest {

    private final List<String> outcomes = new ArrayList<>();

    private AdCallback record(final String kind) {
        return new AdCallback() {
            @Override
            public void onAdFinished(boolean finished) {
                outcomes.add(kind + (finished ? " shown" : " not shown"));
            }

            @Override
            public void onRewarded() {
                outcomes.add(kind + " rewarded");
            }

            @Override
            public void onNotRewarded() {
                outcomes.add(kind + " not rewarded");
            }
        };
    }

    @Test
    public void adsPayThroughTheirCallbacksResumeTheMusicAndStopWhenRemoved() {
        Device device = Device.launch();
        if (device.top() instanceof EditProfile) {
            device.back();
        }
        device.waitMs(500);
        AdsManager ads = GamePreferences.getInstance().appOpenHelper;
        MediaPlayer music = ReflectionHelpers.getField(SoundManager.getInstance(device.top()), "backgroundPlayer");
        assertTrue(music.isPlaying());

        ads.showInterstitial(record("interstitial"));
        device.waitMs(200);
        ads.showRewardedVideo(record("video"));
        device.waitMs(200);
        assertTrue("music plays again after a rewarded video", music.isPlaying());
        ads.preloadRewardedInterstitial();
        device.waitMs(200);
        assertTrue(ads.hasRewardedInterstitial());
        ads.showRewardedInterstitial(record("rewarded interstitial"));
        device.waitMs(200);
        assertEquals(List.of("interstitial shown", "video rewarded", "rewarded interstitial rewarded"), outcomes);

        outcomes.clear();
        GamePreferences.setTutorialShown(true);
        ads.showInterstitial(record("interstitial"));
        ads.preloadRewardedInterstitial();
        device.waitMs(200);
        assertFalse(ads.hasRewardedInterstitial());
        ads.showRewardedInterstitial(record("rewarded interstitial"));
        device.waitMs(200);
        assertEquals(List.of("interstitial not shown", "rewarded interstitial not rewarded"), outcomes);
    }
}
