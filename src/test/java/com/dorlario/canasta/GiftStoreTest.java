package com.dorlario.canasta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import launcher.AppSession;
import launcher.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import utility.GamePreferences;

/** Issue 12: gift store (buy, sell, own) and the win / loss and out-of-coins dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppSession.PHONE_LANDSCAPE)
public class GiftStoreTest {
    private Device device;

    @Before
    public void start() {
        device = Device.launch();
        GamePreferences.setHighScoreTime(1000000);
        GamePreferences.setDiamondCount(0);
    }

    private void tap(String ref) {
        device.waitMs(600);
        device.tap(device.find(ref));
    }

    private String text(String ref) {
        return ((TextView) device.find(ref)).getText().toString();
    }

    private View cell(int index) {
        return ((GridView) device.find("grid_gift")).getChildAt(index);
    }

    private void tapCell(int index) {
        device.waitMs(600);
        device.tap(cell(index));
    }

    private String count(int index) {
        return ((TextView) cell(index).findViewById(R.id.tv_item_count)).getText().toString();
    }

    @Test
    public void buyingAnItemTakesItsPriceAndRaisesTheCount() {
        tap("btnShop");
        assertTrue(device.top() instanceof GiftStore);
        assertEquals("0", count(1));
        tapCell(1);
        tap("btnRight");
        assertEquals(800000, GamePreferences.getHighScoreTime());
        assertEquals(1, GamePreferences.getIntByKey("itemRolex"));
        assertEquals("1", count(1));
        assertTrue(text("tvMessage").contains("purchased"));
    }

    @Test
    public void sellingGivesBackNinetyPercentWithTheChargeNote() {
        GamePreferences.setIntByKey("itemLimo", 1);
        tap("btnShop");
        tapCell(3);
        assertTrue(device.find("\"*10% charge will be apply for selling any item.\"") != null);
        tap("btnLeft");
        assertEquals(1450000, GamePreferences.getHighScoreTime());
        assertEquals(0, GamePreferences.getIntByKey("itemLimo"));
        assertEquals("0", count(3));
    }

    @Test
    public void buyWithTooFewCoinsAndNoDiamondsOpensTheCoinStore() {
        GamePreferences.setHighScoreTime(1000);
        tap("btnShop");
        tapCell(0);
        tap("btnRight");
        assertTrue(device.top() instanceof CoinMarket);
        assertTrue(device.find("btnTabCoins").isSelected());
        assertEquals(1000, GamePreferences.getHighScoreTime());
        assertEquals(0, GamePreferences.getIntByKey("itemCamera"));
    }

    @Test
    public void gridCellsShowTheirOwnItemAndOwnedItemsCountTowardTheCollection() {
        GamePreferences.setIntByKey("itemShuttle", 2);
        tap("btnShop");
        GridView grid = (GridView) device.find("grid_gift");
        int last = grid.getCount() - 1;
        grid.setSelection(last);
        device.waitMs(100);
        View lastCell = grid.getChildAt(last - grid.getFirstVisiblePosition());
        assertEquals(" Shuttle", ((TextView) lastCell.findViewById(R.id.tv_gift_name)).getText().toString());
        assertEquals("2", ((TextView) lastCell.findViewById(R.id.tv_item_count)).getText().toString());
        // Opening the store rebuilds the collection from the owned items; a second item adds one, a repeat adds none.
        assertEquals(1, GamePreferences.getCollectionCount());
        grid.setSelection(0);
        device.waitMs(100);
        tapCell(0);
        tap("btnRight");
        tap("btnLeft");
        tapCell(0);
        tap("btnRight");
        assertEquals(2, GamePreferences.getIntByKey("itemCamera"));
        assertEquals(2, GamePreferences.getCollectionCount());
    }

    @Test
    public void outOfCoinsDialogSellModeListsOwnedItemsAndSellsWithItsShortcuts() {
        // Not enough coins for a room: the dialog opens in sell mode with the owned items only.
        GamePreferences.setIntByKey("itemYacht", 1);
        GamePreferences.setHighScoreTime(0);
        openRoomsAndPlay();
        RecyclerView list = (RecyclerView) device.find("mRecyclerView");
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(" Yacht", text("tv_gift_name"));
        tap("btn_gift_buy");
        tap("btnRight");
        assertEquals(2700000, GamePreferences.getHighScoreTime());
        assertEquals(0, GamePreferences.getIntByKey("itemYacht"));
        assertEquals(View.VISIBLE, device.find("tv_NoCollection").getVisibility());
        // Shortcuts: coin store, spin wheel.
        tap("gifView_1");
        assertTrue(device.top() instanceof CoinMarket);
    }

    @Test
    public void outOfCoinsDialogBuyModeAfterAWinListsAllItemsAndBuys() {
        HomeScreen.gameFinished = true;
        HomeScreen.resultCoins = 5000;
        tap("btnShop");
        tap("btnClose");
        assertEquals("congrats", text("img_text").toLowerCase());
        RecyclerView list = (RecyclerView) device.find("mRecyclerView");
        assertEquals(10, list.getAdapter().getItemCount());
        tap("btn_gift_buy");
        tap("btnRight");
        assertEquals(900000, GamePreferences.getHighScoreTime());
        assertEquals(1, GamePreferences.getIntByKey("itemCamera"));
        // Shortcuts: 7 up / down needs 100 coins; Hi-Lo with no diamond sends to the store.
        tap("gifView_3");
        assertTrue(device.top() instanceof Minigames);
    }

    private void openRoomsAndPlay() {
        tap("btnPlay");
        tap("playroom");
    }
}
