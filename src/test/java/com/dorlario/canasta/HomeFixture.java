package com.dorlario.canasta;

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
        GamePreferences.setEnergy(today.get(Calendar.MONTH));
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

    static void resetStatics() {
        HomeScreen.dailyBonusShown = HomeScreen.rateDialogShown = HomeScreen.showAdAfterDailyBonus = false;
        HomeScreen.outOfCoinsPending = HomeScreen.followUsEnabled = HomeScreen.showInterstitialOnResume = false;
        HomeScreen.gameFinished = HomeScreen.gameLost = HomeScreen.checkLowCoins = HomeScreen.offerWatchAd = false;
        HomeScreen.resultCoins = 0;
        HomeScreen.handler = null;
    }
}
