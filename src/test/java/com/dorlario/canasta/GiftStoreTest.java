/*
 * Drives the gift store through a launched app. Each test opens it from the home screen, taps a
 * grid cell and confirms with a dialog button, then checks the stored coins and item counts
 * against what the cells show. Every test starts past the profile step with 1,000,000 coins and no
 * diamonds. The statics HomeScreen keeps are cleared after each test, so one test's game result or
 * pending flags do not reach the next. The last two tests reach the out-of-coins dialog: once from
 * a room the player cannot afford, and once from a finished game.
 */
package com.dorlario.canasta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import launcher.AppSession;
import launcher.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import utility.GamePreferences;
import utility.ItemCatalog;

/** Gift store (buy, sell, own) and the win / loss and out-of-coins dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppSession.PHONE_LANDSCAPE)
public class GiftStoreTest {
    /**
     * Preference keys of the items in grid order, so KEYS[i] holds the owned count of the item in
     * cell i.
     */
    private static final String[] KEYS = ItemCatalog.itemImageNames;
    private Device device;

    @After
    public void reset() {
        HomeFixture.resetStatics();
    }

    @Before
    public void start() {
        device = HomeFixture.launchPastProfile();
        // The large balance makes every purchase here affordable unless a test lowers it, and with
        // no diamonds a short balance has nothing else to cover it.
        GamePreferences.setCoins(1000000);
        GamePreferences.setDiamondCount(0);
    }

    private void tap(String ref) {
        // Each tap comes 600 ms after the previous one and first scrolls the view into sight, so
        // buttons low in a dialog or list can be reached.
        HomeFixture.tapInSight(device, 600, ref);
    }

    private String text(String ref) {
        return HomeFixture.text(device, ref);
    }

    /**
     * The index counts the grid's attached children, so it matches the item index only while the
     * first row is in view.
     */
    private View cell(int index) {
        return ((GridView) device.find("grid_gift")).getChildAt(index);
    }

    private String count(int index) {
        return ((TextView) cell(index).findViewById(R.id.tv_item_count)).getText().toString();
    }

    @Test
    public void buyingAnItemTakesItsPriceAndRaisesTheCount() {
        tap("btnShop");
        assertTrue(device.top() instanceof GiftStore);
        assertEquals("0", count(1));
        HomeFixture.tapGridCell(device, 1);
        tap("btnRight");
        // Item 1 costs 200,000: taking its price from 1,000,000 leaves 800,000.
        assertEquals(800000, GamePreferences.getCoins());
        assertEquals(1, GamePreferences.getIntByKey(KEYS[1]));
        assertEquals("1", count(1));
        assertTrue(text("tvMessage").contains("purchased"));
    }

    @Test
    public void sellingGivesBackNinetyPercentWithTheChargeNote() {
        GamePreferences.setIntByKey(KEYS[3], 1);
        tap("btnShop");
        HomeFixture.tapGridCell(device, 3);
        assertTrue(device.find("\"*10% charge will be apply for selling any item.\"") != null);
        tap("btnLeft");
        // Item 3 sells for 450,000, which is 90% of a 500,000 price once the 10% charge is taken.
        assertEquals(1450000, GamePreferences.getCoins());
        assertEquals(0, GamePreferences.getIntByKey(KEYS[3]));
        assertEquals("0", count(3));
    }

    @Test
    public void buyWithTooFewCoinsAndNoDiamondsOpensTheCoinStore() {
        GamePreferences.setCoins(1000);
        tap("btnShop");
        HomeFixture.tapGridCell(device, 0);
        tap("btnRight");
        // The purchase is refused without touching balance or count, and the coin store opens on
        // its coin tab instead.
        assertTrue(device.top() instanceof CoinMarket);
        assertTrue(device.find("btnTabCoins").isSelected());
        assertEquals(1000, GamePreferences.getCoins());
        assertEquals(0, GamePreferences.getIntByKey(KEYS[0]));
    }

    @Test
    public void gridCellsShowTheirOwnItemAndOwnedItemsCountTowardTheCollection() {
        GamePreferences.setIntByKey(KEYS[9], 2);
        tap("btnShop");
        // A cell handed back for reuse (the camera's) shows the shuttle it is bound to.
        GridView grid = (GridView) device.find("grid_gift");
        // Rebinds the first visible cell's view to position 9, as the adapter does when it reuses
        // a scrolled cell; every field must be overwritten rather than kept from item 0.
        View reused = grid.getAdapter().getView(9, grid.getChildAt(0), grid);
        assertEquals(" Shuttle", ((TextView) reused.findViewById(R.id.tv_gift_name)).getText().toString());
        assertEquals("2", ((TextView) reused.findViewById(R.id.tv_item_count)).getText().toString());
        // Binds the view back to position 0, so the cell on screen shows its own item again before
        // the taps below.
        grid.getAdapter().getView(0, reused, grid);
        // Opening the store rebuilds the collection from the owned items; a second item adds one, a repeat adds none.
        assertEquals(1, GamePreferences.getCollectionCount());
        HomeFixture.tapGridCell(device, 0);
        tap("btnRight");
        tap("btnLeft");
        HomeFixture.tapGridCell(device, 0);
        tap("btnRight");
        assertEquals(2, GamePreferences.getIntByKey(KEYS[0]));
        assertEquals(2, GamePreferences.getCollectionCount());
    }

    @Test
    public void outOfCoinsDialogSellModeListsOwnedItemsAndSellsWithItsShortcuts() {
        // Not enough coins for a room: the dialog opens in sell mode with the owned items only.
        GamePreferences.setIntByKey(KEYS[4], 1);
        GamePreferences.setCoins(0);
        openRoomsAndPlay();
        RecyclerView list = (RecyclerView) device.find("mRecyclerView");
        // While only item 4 is owned the adapter reports three rows, and the first name shown is
        // the yacht.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(" Yacht", text("tv_gift_name"));
        tap("btn_gift_buy");
        tap("btnRight");
        // Selling the yacht from 0 coins yields 2,700,000, which is 90% of a 3,000,000 price.
        assertEquals(2700000, GamePreferences.getCoins());
        assertEquals(0, GamePreferences.getIntByKey(KEYS[4]));
        // With nothing left to sell, the no-collection label shows.
        assertEquals(View.VISIBLE, device.find("tv_NoCollection").getVisibility());
        // Shortcut: the coin store.
        tap("gifView_1");
        assertTrue(device.top() instanceof CoinMarket);
    }

    @Test
    public void outOfCoinsDialogBuyModeAfterAWinListsAllItemsAndBuys() {
        // Both are set before the store opens, so closing the store returns to a home screen that
        // shows the result dialog.
        HomeScreen.gameFinished = true;
        HomeScreen.resultCoins = 5000;
        tap("btnShop");
        tap("btnClose");
        assertEquals("congrats", text("img_text").toLowerCase());
        RecyclerView list = (RecyclerView) device.find("mRecyclerView");
        assertEquals(10, list.getAdapter().getItemCount());
        tap("btn_gift_buy");
        tap("btnRight");
        // Buying the first listed item takes 100,000 from the 1,000,000 balance set in start.
        assertEquals(900000, GamePreferences.getCoins());
        assertEquals(1, GamePreferences.getIntByKey(KEYS[0]));
        // Shortcut: Hi-Lo costs a diamond; with none it opens the store on the diamond tab.
        tap("gifView_1");
        assertTrue(device.top() instanceof CoinMarket);
        assertTrue(device.find("btnTabDiamonds").isSelected());
    }

    private void openRoomsAndPlay() {
        tap("btnTeam");
        tap("btnRoom");
        // The room list needs a moment before playroom can be found.
        device.waitMs(1000);
        tap("playroom");
    }
}
