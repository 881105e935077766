/*
 * Drives the coin and diamond stores, the special offer, remove-ads, rewarded free diamonds and
 * the diamond-to-coin converter through taps on a launched app, and checks the balances kept in
 * GamePreferences after each step. Each test starts past the profile screen with 50000 coins and 5
 * diamonds, so every expected balance below is that start plus or minus a grant. A purchase is
 * refused with the unable-to-purchase message unless BillingClient.setGrantsForTest(true) has been
 * called. The flag and the fixture's static state are reset after every test, so none of it leaks
 * into the next.
 */
package com.dorlario.canasta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.billingclient.api.BillingClient;

import launcher.AppSession;
import launcher.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import utility.AppUtils;
import utility.GamePreferences;

/** Coin and diamond store, purchases (unpaid billing stand-in), special offer, remove ads, free diamond, converter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppSession.PHONE_LANDSCAPE)
public class StoresTest {
    private Device device;

    @Before
    public void start() {
        device = HomeFixture.launchPastProfile();
        GamePreferences.setCoins(50000);
        GamePreferences.setDiamondCount(5);
    }

    @After
    public void reset() {
        BillingClient.setGrantsForTest(false);
        HomeFixture.resetStatics();
    }

    private void tap(String ref) {
        HomeFixture.tapInSight(device, 600, ref);
    }

    private String text(String ref) {
        return HomeFixture.text(device, ref);
    }

    private String unableToPurchase() {
        // Read from the app's resources rather than written out, so the assertions follow whatever
        // text the string resource holds.
        return device.app().getString(R.string._TextUnableToPurchase);
    }

    @Test
    public void headerOpensTheStoreOnItsTabWithPrices() {
        tap("ivChipstore");
        assertTrue(device.top() instanceof CoinMarket);
        assertTrue(device.find("btnTabCoins").isSelected());
        // The message argument reports the actual button text when the price suffix does not
        // match.
        assertTrue(text("btnPack1"), text("btnPack1").endsWith("$0.99"));
        tap("btnClose");
        assertTrue(device.top() instanceof HomeScreen);
        tap("viewdimonds");
        assertTrue(device.find("btnTabDiamonds").isSelected());
        assertTrue(text("btnPack3"), text("btnPack3").startsWith("150 Diamonds") && text("btnPack3").endsWith("$9.99"));
    }

    @Test
    public void unpaidPurchaseIsCancelledAndGrantsNothing() {
        tap("ivChipstore");
        tap("btnPack2");
        // With grants off the purchase is refused, so both balances must still equal the values
        // set in start().
        assertEquals(unableToPurchase(), text("tvMessage"));
        assertEquals(50000, GamePreferences.getCoins());
        assertEquals(5, GamePreferences.getDiamondCount());
    }

    @Test
    public void testGrantedPurchasesCreditThroughTheStore() {
        BillingClient.setGrantsForTest(true);
        tap("ivChipstore");
        tap("btnPack2");
        // Pack 2 adds 600000 coins: the starting 50000 plus 600000 gives 650000.
        assertEquals(650000, GamePreferences.getCoins());
        assertTrue(text("tvMessage").contains("Coins added"));
        // btnLeft is tapped on the success message before the diamond tab is used.
        tap("btnLeft");
        tap("btnTabDiamonds");
        tap("btnPack1");
        // Diamond pack 1 adds 10, so 5 + 10 = 15, and the header's txt_d must show the same count
        // in compact form.
        assertEquals(15, GamePreferences.getDiamondCount());
        assertEquals(AppUtils.formatCompact(true, 15), text("txt_d"));
    }

    @Test
    public void specialOfferShowsItsPriceRefusesUnpaidAndGrantsWhenTestGranted() {
        tap("btnSpecialOffer");
        assertTrue(device.top() instanceof SpecialOffer);
        assertEquals("$4.99", text("txt_amount"));
        tap("purchase");
        assertEquals(unableToPurchase(), text("tvMessage"));
        assertEquals(50000, GamePreferences.getCoins());
        // isTutorialShown stays false after a refused purchase and turns true after a granted one,
        // so the test uses it to tell whether the offer went through.
        assertFalse(GamePreferences.isTutorialShown());
        tap("btnLeft");

        BillingClient.setGrantsForTest(true);
        tap("purchase");
        // The granted offer adds 2500000 coins (50000 to 2550000) and 25 diamonds (5 to 30).
        assertEquals(2550000, GamePreferences.getCoins());
        assertEquals(30, GamePreferences.getDiamondCount());
        assertTrue(GamePreferences.isTutorialShown());
    }

    @Test
    public void removeAdsStaysOnUnpaidAndHidesTheButtonWhenTestGranted() {
        tap("removeAdsBtn");
        assertEquals("$2.99", text("txt_price"));
        tap("btnBuy");
        assertEquals(unableToPurchase(), text("tvMessage"));
        tap("btnLeft");
        assertFalse(GamePreferences.isTutorialShown());
        // The button stays visible after a refusal; after the granted purchase and closing the
        // message it must be GONE.
        assertEquals(View.VISIBLE, device.top().findViewById(R.id.removeAdsBtn).getVisibility());

        BillingClient.setGrantsForTest(true);
        tap("btnBuy");
        assertTrue(GamePreferences.isTutorialShown());
        tap("btnLeft");
        assertEquals(View.GONE, device.top().findViewById(R.id.removeAdsBtn).getVisibility());
    }

    @Test
    public void threeRewardedAdsGiveADiamondThenAThirtyMinuteWait() {
        tap("ivChipstore");
        tap("btnFreeDiamond");
        // It takes three rounds of watching an ad and confirming to earn one diamond.
        for (int i = 0; i < 3; i++) {
            tap("btn_watchAd");
            tap("button1");
        }
        // The wait lets delayed work finish before the balance and the hidden ad button are
        // checked.
        device.waitMs(6000);
        assertEquals(6, GamePreferences.getDiamondCount());
        assertEquals(AppUtils.formatCompact(true, 6), text("txt_d"));
        assertEquals(View.INVISIBLE, device.find("iv_close").getRootView().findViewById(R.id.btn_watchAd).getVisibility());
        long wait = AppUtils.getTimeDifference(GamePreferences.getFreeDiamondTime());
        // The wait is read back from the stored free-diamond time and must lie in (29, 30]
        // minutes, which allows for the time that has passed since it was stored.
        assertTrue(wait > 29 * 60000L && wait <= 30 * 60000L);
        // The free-coin wait is a separate one.
        assertEquals("", GamePreferences.getFreeCoinsTime());
    }

    @Test
    public void freeDiamondWaitHidesTheAdButtonUntilItEnds() {
        // A time 30 minutes ahead keeps the ad button invisible; a time one minute in the past
        // must bring it back and clear the stored time to an empty string.
        GamePreferences.setFreeDiamondTime(AppUtils.getDateAfterMinutes(30));
        tap("ivChipstore");
        tap("btnFreeDiamond");
        assertEquals(View.INVISIBLE, device.find("iv_close").getRootView().findViewById(R.id.btn_watchAd).getVisibility());
        tap("iv_close");

        GamePreferences.setFreeDiamondTime(AppUtils.getDateAfterMinutes(-1));
        tap("btnFreeDiamond");
        device.waitMs(1500);
        assertEquals(View.VISIBLE, device.find("btn_watchAd").getVisibility());
        assertEquals("", GamePreferences.getFreeDiamondTime());
    }

    @Test
    public void converterCoversAGiftAndMovesTheBalances() {
        GamePreferences.setCoins(95000);
        tap("btnShop");
        HomeFixture.tapGridCell(device, 0);
        tap("btnRight");
        // 5000 short of the 100K camera: 2 diamonds at 3000 coins each.
        assertEquals("2", text("tv_diam_value"));
        tap("btnConverter");
        // Converting 2 diamonds adds 6000 coins: 95000 + 6000 = 101000, and diamonds fall from 5
        // to 3.
        assertEquals(101000, GamePreferences.getCoins());
        assertEquals(3, GamePreferences.getDiamondCount());
    }

    @Test
    public void playAboveTheCoinsOffersTheDiamondsForTheTablesBet() {
        GamePreferences.setCoins(1000);
        tap("btnTeam");
        // The btnRoom view numbered 4 is tapped, and a one-second wait comes before playroom.
        tap("btnRoom:4");
        device.waitMs(1000);
        tap("playroom");
        // 4000 short of the 5000 bet: 2 diamonds at 3000 coins each.
        assertEquals("2", text("tv_diam_value"));
        tap("btnConverter");
        // 1000 + 2 × 3000 = 7000 coins, and diamonds fall from 5 to 3.
        assertEquals(7000, GamePreferences.getCoins());
        assertEquals(3, GamePreferences.getDiamondCount());
    }

    @Test
    public void converterCountStaysBetweenOneAndTheDiamondsHeld() {
        GamePreferences.setCoins(97000);
        tap("btnShop");
        HomeFixture.tapGridCell(device, 0);
        tap("btnRight");
        // 97000 is 3000 short of 100000, so the suggested count is 1, which is also the floor:
        // iv_minus leaves it at 1.
        assertEquals("1", text("tv_diam_value"));
        tap("iv_minus");
        assertEquals("1", text("tv_diam_value"));
        // Six presses would reach 7, but the count is capped at the 5 diamonds held, and the coin
        // value shown is 5 × 3000 = 15000.
        for (int i = 0; i < 6; i++) {
            tap("iv_plus");
        }
        assertEquals("5", text("tv_diam_value"));
        assertTrue(text("tv_coin_value"), text("tv_coin_value").contains(AppUtils.formatCompact(true, 15000)));
        // Closing the converter from the gift store opens the coin store.
        tap("btnClose");
        device.waitMs(600);
        assertTrue(device.top() instanceof CoinMarket);
        // Closing converts nothing, so the coin balance is unchanged.
        assertEquals(97000, GamePreferences.getCoins());
    }
}
