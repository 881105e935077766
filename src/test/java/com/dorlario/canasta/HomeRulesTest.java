/*
 * Pins the numbers behind the home-screen rewards by driving the launched app. It covers the five
 * free-coin slots and the 30-minute wait after the fifth, and the daily-bonus streak that grows on
 * consecutive days and restarts after a gap. It also covers which side credits a reward dialog's
 * amount. Each test starts as a returning player. Teardown clears HomeScreen's statics and the
 * spinner handler one test installs, so neither leaks into later tests.
 */
package com.dorlario.canasta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.handler.DelayedRunner;
import launcher.AppSession;
import launcher.Device;
import popup2.LevelUpDialog;
import utility.AppUtils;
import utility.GamePreferences;

/** The rules the home jobs rest on: the free-coin wait, the daily bonus day counter, the reward hand-over. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppSession.PHONE_LANDSCAPE)
public class HomeRulesTest {

    @Before
    public void setUp() {
        HomeFixture.returningPlayer();
    }

    @After
    public void tearDown() {
        HomeFixture.resetStatics();
        MySpinnerClass.spinHandler = null;
    }

    @Test
    public void fifthFreeCoinClaimStartsAThirtyMinuteWait() {
        // Four claims are already made, so slot 5 is the next one and the last before the wait.
        GamePreferences.setFreeCoinsClaimed(4);
        Device device = HomeFixture.launchHome();
        device.tap(device.find("btnFreeCoins"));
        device.tap(device.find("btn_claim_5"));
        device.tap(device.find("button1"));
        device.waitMs(600);
        // The wait starts with the fifth claim: the first slot does not open behind it.
        assertFalse(device.find("btn_claim_1").isEnabled());
        device.tap(device.find("btnLevelUpCollect"));

        // The fifth slot pays 1,000 over the 50,000 start, and the claim counter resets to 0.
        assertEquals(51000, GamePreferences.getCoins());
        assertEquals(0, GamePreferences.getFreeCoinsClaimed());
        long wait = AppUtils.getTimeDifference(GamePreferences.getFreeCoinsTime());
        // The stored time lies 30 minutes ahead, and the one-minute margin allows for time spent
        // during the test.
        assertTrue(wait > 29 * 60000L && wait <= 30 * 60000L);
        // The popup closed itself; reopened within the wait, no slot can be claimed.
        device.waitMs(800);
        device.tap(device.find("btnFreeCoins"));
        assertFalse(device.find("btn_claim_1").isEnabled());
        assertTrue(((TextView) device.find("tv_desc")).getText().toString().startsWith("Rewards will be reset after"));
        device.waitMs(600);
        device.tap(device.find("btnClose"));

        // Once the wait has passed, the first slot opens again.
        GamePreferences.setFreeCoinsTime(AppUtils.getDateAfterMinutes(-1));
        device.waitMs(800);
        device.tap(device.find("btnFreeCoins"));
        assertTrue(device.find("btn_claim_1").isEnabled());
        assertEquals("", GamePreferences.getFreeCoinsTime());
    }

    private static void lastVisit(int daysAgo) {
        // Sets all four last-visit fields from one date daysAgo before today, so day, month, year
        // and day of year agree; 1 continues the streak and 3 leaves a gap.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysAgo);
        GamePreferences.setLastDay(day.get(Calendar.DAY_OF_MONTH));
        GamePreferences.setLastMonth(day.get(Calendar.MONTH));
        GamePreferences.setLastYear(day.get(Calendar.YEAR));
        GamePreferences.setLastDayOfYear(day.get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void dailyBonusDayFollowsTheStreakAndRestartsAfterAGap() {
        lastVisit(1);
        GamePreferences.setBonusDaysCount(3);
        GamePreferences.setDiamondCount(0);
        Device device = HomeFixture.launchHome();
        device.tap(device.find("tv_collect"));
        device.waitMs(3000);
        // Day 4 of the streak pays 750, so 50,000 becomes 50,750 and the count moves from 3 to 4.
        assertEquals(50750, GamePreferences.getCoins());
        assertEquals(4, GamePreferences.getBonusDaysCount());

        lastVisit(3);
        // Clears dailyBonusShown with the other statics, so the second launch shows the bonus
        // again.
        HomeFixture.resetStatics();
        device = HomeFixture.launchHome();
        device.tap(device.find("btn_collect2x"));
        device.tap(device.find("button1"));
        device.waitMs(3000);
        // After the gap the count restarts at 1, and the doubled day-one bonus adds 200 to 50,750.
        assertEquals(50950, GamePreferences.getCoins());
        assertEquals(1, GamePreferences.getBonusDaysCount());
    }

    @Test
    public void rewardsAreHandedToWhoCreditsThem() {
        GamePreferences.setLevel(2.2f);
        // The test expects these two stored levels, together with checkLowCoins and message 26, to
        // bring up a +340 level-up dialog; collecting it then clears isLevelRaised.
        GamePreferences.setLevel(3.4f);
        Device device = HomeFixture.launchHome();
        HomeScreen.checkLowCoins = true;
        HomeScreen.handler.sendEmptyMessage(26);
        device.settle();
        assertEquals("+340", ((TextView) device.find("tvLevelUpAmount")).getText().toString());
        device.tap(device.find("btnLevelUpCollect"));
        device.waitMs(3000);
        assertEquals(50340, GamePreferences.getCoins());
        assertFalse(GamePreferences.isLevelRaised());

        List<Integer> spinMessages = new ArrayList<>();
        // Records what the spinner would be sent instead of acting on it.
        MySpinnerClass.spinHandler = new DelayedRunner(device.top(), "test") {
            @Override
            public void handleMessage(Message msg) {
                spinMessages.add(msg.what);
            }
        };
        new LevelUpDialog(device.top(), LevelUpDialog.spinType, 0L, 3);
        assertEquals("+3", ((TextView) device.find("tvLevelUpAmount")).getText().toString());
        device.waitMs(600);
        device.tap(device.find("btnLevelUpCollect"));
        // A spin reward is not credited here: collecting sends message 70 to the spinner's
        // handler, and the balance stays at 50,340.
        assertEquals(List.of(70), spinMessages);
        assertEquals(50340, GamePreferences.getCoins());
    }
}
