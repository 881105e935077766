/*
 * Lobby tests built on MultiplayerTables. Either the app hosts a room and test sockets join it on
 * NetworkDiscovery.PORT, or the test advertises a table over network service discovery and accepts
 * the app's own connection on a ServerSocket. Both sides speak one JSON object a line. The tests
 * check the lobby's views, the static Multiplayer and AppUtils state, and the messages the peers
 * receive. The last test needs no screen and only round-trips the room settings through Gson.
 */
package com.dorlario.canasta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.wifi.WifiManager;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.net.ServerSocket;

import app.game.GameData;
import utility.AppUtils;

/** The lobby on the local network (host, find and join, partner, start, leave, help). */
public class MultiplayerLobbyTest extends MultiplayerTables {

    @Test
    public void lobbyOpensAndAsksForWifiOrHotspot() {
        openLobby();
        assertTrue(device.top() instanceof Multiplayer);
        ((WifiManager) device.app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        device.tap(device.find("createroomBtn"));
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(device.find("bottom_sheet"));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        device.tap(device.find("btn_cancel"));
        device.waitMs(500);
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());
    }

    @Test
    public void helpPagesAndShare() {
        openLobby();
        device.tap(device.find("btn_help"));
        device.waitMs(800);
        // The third help page shows its number as "3.".
        device.tap(device.find("rb_hc3"));
        assertEquals("3.", text("tv_number"));
        device.tap(device.find("btnClose"));
        device.waitMs(800);
        device.tap(device.find("btn_share"));
        // Share starts a SEND intent, which shows up in the events the device collected.
        assertTrue(String.join("\n", device.drainEvents()).contains("android.intent.action.SEND"));
    }

    @Test
    public void hostedTableIsAdvertisedAndTakesAPlayer() throws Exception {
        Peer ann = hostWithPlayer("Ann");
        assertTrue(Multiplayer.isServer);
        // The first joiner lands at index 1 of the players list and in the second name slot.
        assertTrue(Multiplayer.players.get(1).getCode().equals("Ann"));
        device.waitMs(500);
        assertEquals("Ann", text("user2nametv"));
        assertNotNull(ann);
    }

    @Test
    public void aHostShortOfCoinsIsSentToTheStore() {
        openLobby();
        // 50 coins and no diamonds cannot cover a room: the popup offers the store, and no server
        // is started.
        utility.GamePreferences.setCoins(50);
        utility.GamePreferences.setDiamondCount(0);
        device.tap(device.find("createroomBtn"));
        device.waitMs(1000);
        device.tap(device.find("btnCreateRoomPopup1"));
        device.tap(device.find("\"BUY COINS\""));
        assertTrue(device.top() instanceof CoinMarket);
        assertNull(Multiplayer.gameServer);
    }

    @Test
    public void discoveryListsATableAndJoinsIt() throws Exception {
        // Port 0 picks a free port; this socket stands as the other device's table, which the app
        // will connect to.
        ServerSocket table = new ServerSocket(0);
        openLobby();
        advertise("AB1CD", table.getLocalPort());
        device.tap(device.find("joinRoomBtn"));
        device.waitMs(1500);
        // The lobby lists the advertised table, with the room id and the dealt-card count taken
        // from its service name.
        assertEquals("AB1CD", text("search_roomId"));
        assertEquals("12 Card", text("search_cardDealt"));
        device.tap(device.find("btnJoinRoom"));
        table.setSoTimeout(10000);
        Peer host = new Peer(table.accept());
        // The join opens with event 1, and only the first 16 characters of the guest name are
        // compared.
        assertEquals("Guest_robolectri", host.await(1).getString("name").substring(0, 16));
        JSONArray seated = new JSONArray("[{\"playerId\":70000,\"name\":\"\",\"code\":\"Bob\"},{\"playerId\":50000,\"name\":\"\",\"code\":\"me\"}]");
        // Event 2 answers with the seated players, and the app takes Bob, listed first, as player
        // 0.
        host.send(2, new JSONObject().put("uinfo", seated.toString()).put("bv", 3));
        device.waitMs(1500);
        assertEquals("Bob", Multiplayer.players.get(0).getCode());
        assertTrue(device.find("frmCreateRoom2").isShown());
        table.close();
    }

    @Test
    public void networkFailuresLeaveTheUserAWayOut() throws Exception {
        // The table's port is taken: the room opens without a server socket and still closes.
        ServerSocket busy = new ServerSocket(app.multiplayer.NetworkDiscovery.PORT);
        openLobby();
        device.tap(device.find("createroomBtn"));
        device.waitMs(1000);
        device.tap(device.find("btnCreateRoomPopup1"));
        device.waitMs(1000);
        device.tap(device.find("btnClose"));
        device.waitMs(1000);
        assertNull(Multiplayer.gameServer);
        busy.close();
        // A listed table whose host has gone: the join reports the failure and leaves the room screen.
        ServerSocket gone = new ServerSocket(0);
        // The table is advertised while its socket is open and closed before the join, so the
        // connect fails.
        NsdManager.RegistrationListener listener = advertise("GONE1", gone.getLocalPort());
        device.tap(device.find("joinRoomBtn"));
        device.waitMs(1500);
        gone.close();
        device.tap(device.find("btnJoinRoom"));
        device.waitMs(3000);
        ((NsdManager) device.app().getSystemService(Context.NSD_SERVICE)).unregisterService(listener);
        // Passes once the Multiplayer screen is gone or finishing.
        assertFalse(device.top() instanceof Multiplayer && !device.top().isFinishing());
    }

    @Test
    public void partnerChoiceAndSeatsForThreePlayers() throws Exception {
        Peer ann = hostWithPlayer("Ann");
        Peer bob = join("Bob");
        // Three players: the first joiner is picked as partner at once; the host may pick another.
        assertEquals(0, ann.await(23).getInt("ed"));
        device.waitMs(2500);
        device.tap(device.find("frmuser3"));
        assertEquals(1, bob.await(23).getInt("ed"));
        JSONObject deal = start(ann, bob);
        // Four seats, the partner (network seat 2) opposite the host, the robot seat 3 between.
        assertEquals("[0,1,2,3]", deal.getJSONArray("order").toString());
        assertEquals(4, AppUtils.playerCount);
        assertEquals(2, game().seatOrder[2]);
        assertTrue(game().isRobot(3));
    }

    @Test
    public void startCountsDownAndDealsByTheRoomSettings() throws Exception {
        openLobby();
        device.tap(device.find("createroomBtn"));
        device.waitMs(1000);
        // After one tap on plus before the room is created, the deal holds 108 cards, the
        // dealt-card level reads 1, and each of the two hands gets 12 cards.
        device.tap(device.find("img_plus"));
        device.tap(device.find("btnCreateRoomPopup1"));
        device.waitMs(1000);
        Peer ann = join("Ann");
        JSONObject deal = start(ann);
        assertTrue(device.top() instanceof Playing_Multiplayer);
        assertEquals(108, deal.getJSONArray("deck").length());
        assertEquals(1, AppUtils.cardDealtLevel);
        assertEquals(12, game().hand(0).size());
        assertEquals(12, game().hand(1).size());
    }

    @Test
    public void aPlayerLeavingClosesTheGameAndTheRoom() throws Exception {
        Peer ann = hostWithPlayer("Ann");
        Peer bob = join("Bob");
        // Bob's socket closing reaches Ann as event 41 naming his seat 2, and his name slot
        // empties.
        bob.socket.close();
        assertEquals(2, ann.await(41).getInt("ed"));
        device.waitMs(500);
        assertEquals("", text("user3nametv"));
        start(ann);
        // Ann leaving mid-game closes both the game screen and the server.
        ann.socket.close();
        device.waitMs(1000);
        assertNull(Playing_Multiplayer.getInstance());
        assertNull(Multiplayer.gameServer);
    }

    @Test
    public void settingsTravelAsOneJsonShape() {
        // The seven constructor values come back in order as dealt-card level, canastas needed,
        // cards drawn, target score, joker canasta, pile always frozen and onto canasta.
        String json = new Gson().toJson(new GameData(2, 2, 2, 10000, true, true, false));
        new Gson().fromJson(json, GameData.class).apply();
        assertEquals(2, AppUtils.cardDealtLevel);
        assertEquals(2, AppUtils.canastaNeeded);
        assertEquals(2, AppUtils.cardsDrawn);
        assertEquals(10000, AppUtils.targetScore);
        assertTrue(AppUtils.jokerCanasta);
        assertTrue(AppUtils.pileAlwaysFrozen);
        assertFalse(AppUtils.ontoCanasta);
    }
}
