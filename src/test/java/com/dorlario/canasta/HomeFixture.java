package com.dorlario.canasta;

import android.graphics.Rect;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Calendar;

import launcher.Device;
import utility.GamePreferences;

/** Shared set-up of the home-screen tests: a returning player, and the statics HomeScreen keeps. */
final class HomeFixture {
    private HomeFixture() {
    }

    /** Seen today already (no daily bonus), past the first-run profile step. */
    static void returningPlayer() {
        Calendar today = Calendar.getInstance();
        GamePreferences.setLastDay(today.get(Calendar.DAY_OF_MONTH));
        GamePreferences.setLastMonth(today.get(Calendar.MONTH));
        GamePreferences.setLastYear(today.get(Calendar.YEAR));
        GamePreferences.setLastDayOfYear(today.get(Calendar.DAY_OF_YEAR));
        GamePreferences.setVersionCode(32);
        GamePreferences.setUpdatedTo12(true);
    }

    static Device launchHome() {
        Device device = Device.launch();
        // HomeScreen drops taps within 700 ms of the last one, counted from boot.
        device.waitMs(800);
        device.drainEvents();
        return device;
    }

    /** Launches the app; a first start asks for the player's profile first: it is closed. */
    static Device launchPastProfile() {
        Device device = Device.launch();
        if (device.top() instanceof EditProfile) {
            device.tap(device.find("btnClose"));
        }
        return device;
    }

    /** Scrolls the view into sight, as a finger on its list would, and taps it, waitMs after the last tap. */
    static void tapInSight(Device device, int waitMs, String ref) {
        device.waitMs(waitMs);
        View view = device.find(ref);
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        device.settle();
        device.tap(view);
    }

    /** A grid click is performed a moment after the finger lifts. */
    static void tapGridCell(Device device, int index) {
        device.waitMs(600);
        device.tap(((GridView) device.find("grid_gift")).getChildAt(index));
        device.waitMs(600);
    }

    /** Whether the view shows in any window on screen. */
    static boolean onScreen(Device device, String ref) {
        try {
            device.find(ref);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    static String text(Device device, String ref) {
        return ((TextView) device.find(ref)).getText().toString();
    }

    static void resetStatics() {
        HomeScreen.dailyBonusShown = HomeScreen.rateDialogShown = HomeScreen.showAdAfterDailyBonus = false;
        HomeScreen.outOfCoinsPending = HomeScreen.followUsEnabled = HomeScreen.showInterstitialOnResume = false;
        HomeScreen.gameFinished = HomeScreen.gameLost = HomeScreen.checkLowCoins = HomeScreen.offerWatchAd = false;
        HomeScreen.resultCoins = 0;
        HomeScreen.handler = null;
    }
}
