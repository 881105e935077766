/*
 * Checks the app's start path. Launching runs Splash first, which records the screen size and
 * process id and then opens HomeScreen, whose header reads stored preferences. A second test
 * covers a stored process id that differs from the running one. In that case HomeScreen, and
 * likewise the mini games screen, goes back through Splash, which stores the current id again.
 */
package com.dorlario.canasta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import launcher.AppSession;
import launcher.Device;
import utility.AppUtils;
import utility.GamePreferences;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppSession.PHONE_LANDSCAPE)
public class HomeStartTest {

    @After
    public void tearDown() {
        HomeFixture.resetStatics();
    }

    @Test
    public void splashOpensHomeWithHeaderFromStoredPreferences() {
        HomeFixture.returningPlayer();
        GamePreferences.setCoins(80000);
        GamePreferences.setDiamondCount(7);
        GamePreferences.setDeviceKey("Tester");
        GamePreferences.setLevel(3.5f);

        Device device = Device.launch();

        List<String> events = device.drainEvents();
        assertEquals("started Splash", events.get(0));
        assertTrue(events.contains("finished Splash"));
        assertTrue(device.top() instanceof HomeScreen);
        // Under the phone-landscape qualifier the recorded size is 540 by 960.
        assertEquals(540, AppUtils.getInstance().screenWidth);
        assertEquals(960, AppUtils.getInstance().screenHeight);
        assertEquals(android.os.Process.myPid(), GamePreferences.getProcessId());
        assertEquals("80,000", ((TextView) device.find("tvUserCoin")).getText().toString());
        assertEquals("7", ((TextView) device.find("tvdimonds")).getText().toString());
        assertEquals("Tester", ((TextView) device.find("tvUsername")).getText().toString());
        // Level 3.5 shows as level 3 with the bar at 50, the fraction taken as a percent.
        assertEquals("3", ((TextView) device.find("tvUserLevel")).getText().toString());
        assertEquals(50, ((ProgressBar) device.find("ivProgressBar")).getProgress());
    }

    @Test
    public void restartsFromSplashWhenTheProcessChanged() {
        HomeFixture.returningPlayer();
        Device device = HomeFixture.launchHome();
        HomeScreen home = (HomeScreen) device.top();

        // Zero and the current id both count as unchanged; only another id triggers a restart.
        GamePreferences.setProcessId(0);
        assertFalse(home.restartIfProcessChanged());
        GamePreferences.setProcessId(android.os.Process.myPid());
        assertFalse(home.restartIfProcessChanged());

        GamePreferences.setProcessId(android.os.Process.myPid() + 1);
        assertTrue(home.restartIfProcessChanged());
        device.settle();
        List<String> events = device.drainEvents();
        assertTrue(events.toString(), events.contains("started Splash"));
        assertTrue(device.top() instanceof HomeScreen);
        assertEquals(android.os.Process.myPid(), GamePreferences.getProcessId());

        // The mini games screen restarts the same way, before it has any views.
        GamePreferences.setProcessId(android.os.Process.myPid() + 1);
        // Opening the mini games with a stale id lands back on HomeScreen by way of Splash.
        HomeFixture.tapInSight(device, 700, "btnMinigames");
        device.settle();
        assertTrue(device.drainEvents().contains("started Splash"));
        assertTrue(device.top() instanceof HomeScreen);
    }
}
