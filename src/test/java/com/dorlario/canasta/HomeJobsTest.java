/*
 * Runs one home-screen job per test on a launched app. Each outcome is checked through stored
 * preferences, views on screen and the device's event log of started activities, intents, toasts
 * and notifications. Every test starts as a returning player already seen today, so no daily bonus
 * or profile step gets in the way, and HomeScreen's statics are cleared afterwards. Robolectric
 * shadows drive the system side: networks are cleared to go offline, packages are installed, and
 * alarms and activity results are delivered by hand. Waits of 800 ms before a repeated tap keep it
 * clear of the 700 ms in which HomeScreen drops taps.
 */
package com.dorlario.canasta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import launcher.AppSession;
import launcher.Device;
import utility.GamePreferences;

/** One short test a home-screen job, from the app's start (Splash) as the user meets it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppSession.PHONE_LANDSCAPE)
public class HomeJobsTest {

    @Before
    public void setUp() {
        HomeFixture.returningPlayer();
    }

    @After
    public void tearDown() {
        HomeFixture.resetStatics();
    }

    /**
     * Matches substrings across the drained events, so an assertion need not know an event's full
     * text.
     */
    private static boolean has(List<String> events, String part) {
        for (String event : events) {
            if (event.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private static void goOffline(Device device) {
        ConnectivityManager manager = (ConnectivityManager) device.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both the active network info and the network list leaves no connection by
        // either lookup, so the app's connectivity checks fail.
        shadowOf(manager).setActiveNetworkInfo(null);
        shadowOf(manager).clearAllNetworks();
    }

    @Test
    public void dailyBonusOnANewDayPaysTheDaysCoins() {
        // A last visit in 2000 makes today a new day, so the daily bonus shows and starts from day
        // one.
        GamePreferences.setLastYear(2000);
        Device device = HomeFixture.launchHome();
        assertEquals("Today", HomeFixture.text(device, "txt_today"));

        device.tap(device.find("tv_collect"));
        device.waitMs(3000);

        // The asserted totals imply a 50,000 starting balance: day one adds 100, and the header
        // shows the sum with digit grouping.
        assertEquals(50100, GamePreferences.getCoins());
        assertEquals("50,100", HomeFixture.text(device, "tvUserCoin"));
        assertEquals(1, GamePreferences.getBonusDaysCount());
    }

    @Test
    public void freeCoinsAfterARewardedAdAreCollected() {
        Device device = HomeFixture.launchHome();
        device.tap(device.find("btnFreeCoins"));
        device.tap(device.find("btn_claim_1"));
        // button1 is the standard id of an AlertDialog's positive button; confirming it lets the
        // reward dialog appear within the 600 ms wait.
        device.tap(device.find("button1"));
        device.waitMs(600);
        assertEquals("+100", HomeFixture.text(device, "tvLevelUpAmount"));

        device.tap(device.find("btnLevelUpCollect"));

        assertEquals(50100, GamePreferences.getCoins());
        assertEquals(1, GamePreferences.getFreeCoinsClaimed());
    }

    @Test
    public void rateAndShareOpenTheStoreAndTheShareSheet() {
        Device device = HomeFixture.launchHome();
        device.tap(device.find("btnRateUs"));
        // Rating opens the store page for the app's own package and marks the player as having
        // rated.
        assertTrue(has(device.drainEvents(), "market://details?id=com.dorlario.canasta"));
        assertTrue(GamePreferences.isRated());

        // Waits past the 700 ms tap guard, so the share tap is not dropped.
        device.waitMs(800);
        device.tap(device.find("btnShareGame"));
        List<String> events = device.drainEvents();
        assertTrue(events.toString(), has(events, "android.intent.action.SEND type=text/plain"));
    }

    @Test
    public void inviteSharesToWhatsAppAndPaysOncePerDay() {
        GamePreferences.setIntroShown(true);
        Device device = HomeFixture.launchHome();
        // Installing a package under WhatsApp's name lets the invite target it, and the sent
        // intent must name that package.
        android.content.pm.PackageInfo whatsApp = new android.content.pm.PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(device.app().getPackageManager()).installPackage(whatsApp);
        device.tap(device.find("btninvitefriend"));
        device.tap(device.find("btnInvite"));
        assertTrue(has(device.drainEvents(), "package=com.whatsapp"));

        Activity home = device.top();
        // Delivers a successful result under HomeScreen's achievement request code, as the return
        // from the share would, and the collect dialog follows.
        shadowOf(home).callOnActivityResult(HomeScreen.achievementRequestCode, Activity.RESULT_OK, null);
        device.settle();
        device.tap(device.find("btnLevelUpCollect"));
        device.waitMs(3000);
        // The invite pays 1,000 over the 50,000 start and clears the intro flag set above.
        assertEquals(51000, GamePreferences.getCoins());
        assertTrue(!GamePreferences.isIntroShown());
    }

    @Test
    public void moreGamesListsTheServicesGamesAndOpensTheirStorePage() {
        Device device = HomeFixture.launchHome();
        device.tap(device.find("btnMoreGames"));
        RecyclerView list = null;
        // The list fills asynchronously, so the loop polls every 50 ms for up to 5 seconds and
        // repeats find, since the view may not exist yet.
        for (int i = 0; i < 100 && (list == null || list.getChildCount() == 0); i++) {
            device.waitMs(50);
            list = (RecyclerView) device.find("recyclerView");
        }
        assertTrue(list.getChildCount() > 0);
        assertEquals("Court Piece", HomeFixture.text(device, "tvMoreGames_game_name"));
        // Clears earlier events, so the next check sees only the install tap's intent.
        device.drainEvents();
        device.tap(device.find("btn_install"));
        assertTrue(has(device.drainEvents(), "market://details?id=com.dorlario.courtpiece"));

        device.tap(device.find("btn_EXIT"));
        goOffline(device);
        device.waitMs(800);
        device.tap(device.find("btnMoreGames"));
        // Offline, the button shows a toast instead of opening the list.
        assertTrue(has(device.drainEvents(), "toast: " + device.app().getString(R.string._TextCrosscheckConnectivity)));
    }

    @Test
    public void aRelaunchOpensThePromoWhoseDownloadOpensTheStore() throws Exception {
        Device device = HomeFixture.launchHome();
        reopenUntilThePromoShows(device);
        device.drainEvents();
        device.tap(device.find("btn_download"));
        // Only the store URL prefix is matched, leaving the promoted package open.
        assertTrue(has(device.drainEvents(), "market://details?id=com."));
        // Download also closes the promo.
        assertFalse(HomeFixture.onScreen(device, "btn_download"));
        reopenUntilThePromoShows(device);
        device.tap(device.find("btn_close"));
        assertFalse(HomeFixture.onScreen(device, "btn_download"));
    }

    /** The app reopened from its daily notification: the promo shows on one start in two. */
    private static void reopenUntilThePromoShows(Device device) throws Exception {
        // Each round fires the next scheduled alarm, lets its notification post, then opens
        // notification 0 to start the app again; the loop stops as soon as the promo's button is
        // on screen.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) device.app().getSystemService(Context.ALARM_SERVICE));
        for (int i = 0; i < 30 && !HomeFixture.onScreen(device, "btn_download"); i++) {
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            device.settle();
            device.openNotification(0);
        }
    }

    @Test
    public void backClosesTheRoomsWindowThenAsksToQuit() {
        Device device = HomeFixture.launchHome();
        goOffline(device);
        device.tap(device.find("btnTeam"));
        device.waitMs(500);
        assertEquals(View.VISIBLE, device.find("frmRoomsMain").getVisibility());
        // The first back only hides the rooms window and leaves HomeScreen on top.
        device.back();
        device.waitMs(500);
        assertEquals(View.GONE, device.top().findViewById(R.id.frmRoomsMain).getVisibility());

        device.back();
        // A second back asks to quit, and confirming with the left button finishes the last
        // activity, leaving none on top.
        assertEquals(device.app().getString(R.string._TextConfimationToCloseHomescreen), HomeFixture.text(device, "tvMessage"));
        device.tap(device.find("btnLeft"));
        assertNull(device.top());
    }

    @Test
    public void dailyAlarmsPostANotificationThatOpensTheApp() throws Exception {
        Device device = HomeFixture.launchHome();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) device.app().getSystemService(Context.ALARM_SERVICE));
        // Launching home schedules three alarms, and the next one to fire posts notification 0 for
        // the game.
        assertEquals(3, alarms.getScheduledAlarms().size());

        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        device.settle();
        assertTrue(has(device.drainEvents(), "notification 0: Canasta"));
        device.openNotification(0);
        // Opening it goes through Splash and ends on HomeScreen, as a normal start does.
        assertTrue(has(device.drainEvents(), "started Splash"));
        assertTrue(device.top() instanceof HomeScreen);
    }

    @Test
    public void leaderboardSubmitsTheScoreAndOpensTheBoard() {
        Device device = HomeFixture.launchHome();
        device.waitMs(300);
        // Only the first message logged under LeaderboardsClient is checked; with no log at all,
        // the empty list makes the assertion fail.
        assertTrue(has(ShadowLog.getLogsForTag("LeaderboardsClient").isEmpty() ? List.of() : List.of(
                ShadowLog.getLogsForTag("LeaderboardsClient").get(0).msg), "submitted"));
        device.tap(device.find("btnLeaderboard"));
        // Online, the button sends the leaderboard-scores view intent.
        assertTrue(has(device.drainEvents(), "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES"));

        goOffline(device);
        device.waitMs(800);
        device.tap(device.find("btnLeaderboard"));
        // Offline, it shows a message dialog rather than a toast.
        assertEquals(device.app().getString(R.string._TextCrosscheckConnectivity), HomeFixture.text(device, "tvMessage"));
    }

    @Test
    public void appOpenAdShowsWhenTheAppReturnsToTheFront() {
        Device device = HomeFixture.launchHome();
        // A rewarded ad in the store ends the full-screen ad that HomeScreen's onStop marks.
        device.tap(device.find("ivChipstore"));
        device.tap(device.find("btnFreeDiamond"));
        device.tap(device.find("btn_watchAd"));
        device.tap(device.find("button1"));
        device.waitMs(1000);
        // The ad shows on one return in two.
        boolean shown = false;
        for (int i = 0; i < 30 && !shown; i++) {
            // Each round sends the app to the background for one second and back, then checks the
            // AppOpenManager log; 30 rounds allow for the ad showing on only some returns.
            device.background(1000);
            shown = has(logs("AppOpenManager"), "Will show ad.");
        }
        assertTrue(shown);
    }

    private static List<String> logs(String tag) {
        // Keeps only the message text of each entry, in logged order.
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
