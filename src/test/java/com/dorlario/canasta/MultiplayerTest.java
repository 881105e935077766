package com.dorlario.canasta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;

import launcher.AppSession;
import launcher.Device;
import launcher.SharedNsdManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.game.GameData;
import app.multiplayer.NetworkDiscovery;
import app.network.SeatCounter;
import utility.AppUtils;
import utility.Card;
import utility.GameState;

/** Issues 8 and 9: the lobby on the local network and the multiplayer table, with the other players as sockets. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppSession.PHONE_LANDSCAPE, shadows = SharedNsdManager.class)
public class MultiplayerTest {
    private Device device;
    private final List<Peer> peers = new ArrayList<>();

    /** Another player's app: a socket speaking the protocol, one JSON object a line. */
    private final class Peer {
        final Socket socket;
        final PrintWriter out;
        final LinkedBlockingQueue<JSONObject> in = new LinkedBlockingQueue<>();

        Peer(Socket socket) throws Exception {
            this.socket = socket;
            out = new PrintWriter(socket.getOutputStream(), true);
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            Thread thread = new Thread(() -> {
                try {
                    for (String line; (line = reader.readLine()) != null; ) in.add(new JSONObject(line));
                    in.add(new JSONObject("{\"en\":-1}"));
                } catch (Exception ignored) {
                    in.add(new JSONObject());
                }
            });
            thread.setDaemon(true);
            thread.start();
            peers.add(this);
        }

        void send(int event, Object body) throws Exception {
            out.println(new JSONObject().put("en", event).put("ed", body));
        }

        /** The next message with this event number, letting the app run meanwhile. */
        JSONObject await(int event) throws Exception {
            return await(event, -1);
        }

        /** The next move of this event number made by that network seat (-1: any). */
        JSONObject await(int event, int seat) throws Exception {
            for (int i = 0; i < 400; i++) {
                JSONObject message = in.poll(20, TimeUnit.MILLISECONDS);
                if (message == null) {
                    device.waitMs(100);
                } else if (message.optInt("en") == event
                        && (seat < 0 || message.getJSONObject("ed").getInt("s") == seat)) {
                    return message;
                }
            }
            throw new AssertionError("no event " + event);
        }
    }

    @After
    public void closeRoom() throws Exception {
        if (Playing_Multiplayer.getInstance() != null) {
            // The game screen is static for the lobby: let it end as it would on the device.
            Playing_Multiplayer.getInstance().finish();
            device.settle();
        }
        for (Peer peer : peers) peer.socket.close();
        if (Multiplayer.gameServer != null) Multiplayer.gameServer.close();
        if (Multiplayer.gameClient != null) Multiplayer.gameClient.close();
        Multiplayer.gameServer = null;
        Multiplayer.gameClient = null;
        Multiplayer.players.clear();
        Multiplayer.isServer = false;
        SeatCounter.count = 0;
        // A join takes the found table's port.
        NetworkDiscovery.PORT = 4983;
    }

    private void openLobby() {
        device = Device.launch();
        if (device.top() instanceof EditProfile) device.tap(device.find("btnSave"));
        device.tap(device.find("btnMultiP"));
        device.waitMs(2000);
        // The first visit shows how to connect.
        device.tap(device.find("btnClose"));
        device.waitMs(800);
    }

    private Peer hostWithPlayer(String name) throws Exception {
        openLobby();
        device.tap(device.find("createroomBtn"));
        device.waitMs(1000);
        device.tap(device.find("btnCreateRoomPopup1"));
        device.waitMs(1000);
        return join(name);
    }

    private Peer join(String name) throws Exception {
        Peer peer = new Peer(new Socket(InetAddress.getLoopbackAddress(), NetworkDiscovery.PORT));
        peer.out.println(new JSONObject().put("en", 1).put("img", "").put("name", name).put("coins", 90000));
        peer.await(2);
        return peer;
    }

    /** Lets the app run until the condition holds (the other player's lines come in on their own thread). */
    private void until(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) device.waitMs(50);
        assertTrue(condition.getAsBoolean());
    }

    private String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    /** Host and players start the game; each player answers the host's table with "ready" and gets the deal. */
    private JSONObject start(Peer... players) throws Exception {
        device.tap(device.find("btnCreateRoomPopup2"));
        for (Peer peer : players) assertTrue(peer.await(42).getJSONObject("ed").getBoolean("ed"));
        device.waitMs(5500);
        JSONObject deal = null;
        for (Peer peer : players) {
            int seat = peer.await(44).getInt("ed");
            peer.send(59, new JSONObject().put("s", seat).put("r", true));
        }
        for (Peer peer : players) deal = peer.await(50).getJSONObject("ed");
        return deal;
    }

    private Playing_Multiplayer game() {
        return Playing_Multiplayer.getInstance();
    }

    private static String name(Card card) {
        String s = card.toString();
        return s.substring(0, s.length() - 1);
    }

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
        device.tap(device.find("rb_hc3"));
        assertEquals("3.", text("tv_number"));
        device.tap(device.find("btnClose"));
        device.waitMs(800);
        device.tap(device.find("btn_share"));
        assertTrue(String.join("\n", device.drainEvents()).contains("android.intent.action.SEND"));
    }

    @Test
    public void hostedTableIsAdvertisedAndTakesAPlayer() throws Exception {
        Peer ann = hostWithPlayer("Ann");
        assertTrue(Multiplayer.isServer);
        assertTrue(Multiplayer.players.get(1).getCode().equals("Ann"));
        device.waitMs(500);
        assertEquals("Ann", text("user2nametv"));
        assertNotNull(ann);
    }

    @Test
    public void discoveryListsATableAndJoinsIt() throws Exception {
        ServerSocket table = new ServerSocket(0);
        openLobby();
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName("CMP_0_AB1CD_0_3_0_12_0_2_0_1_0_10_0_1_0_0_0_1");
        info.setServiceType("_http._tcp.");
        info.setPort(table.getLocalPort());
        ((NsdManager) device.app().getSystemService(Context.NSD_SERVICE)).registerService(info, NsdManager.PROTOCOL_DNS_SD,
                new NsdManager.RegistrationListener() {
                    public void onRegistrationFailed(NsdServiceInfo i, int e) { }
                    public void onUnregistrationFailed(NsdServiceInfo i, int e) { }
                    public void onServiceRegistered(NsdServiceInfo i) { }
                    public void onServiceUnregistered(NsdServiceInfo i) { }
                });
        device.tap(device.find("joinRoomBtn"));
        device.waitMs(1500);
        assertEquals("AB1CD", text("search_roomId"));
        assertEquals("12 Card", text("search_cardDealt"));
        device.tap(device.find("btnJoinRoom"));
        table.setSoTimeout(10000);
        Peer host = new Peer(table.accept());
        assertEquals("Guest_robolectri", host.await(1).getString("name").substring(0, 16));
        JSONArray seated = new JSONArray("[{\"playerId\":70000,\"name\":\"\",\"code\":\"Bob\"},{\"playerId\":50000,\"name\":\"\",\"code\":\"me\"}]");
        host.send(2, new JSONObject().put("uinfo", seated.toString()).put("bv", 3));
        device.waitMs(1500);
        assertEquals("Bob", Multiplayer.players.get(0).getCode());
        assertTrue(device.find("frmCreateRoom2").isShown());
        table.close();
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
        assertEquals(4, AppUtils.columnCount);
        assertEquals(2, game().seatOrder[2]);
        assertTrue(game().isRobot(3));
    }

    @Test
    public void startCountsDownAndDealsByTheRoomSettings() throws Exception {
        openLobby();
        device.tap(device.find("createroomBtn"));
        device.waitMs(1000);
        device.tap(device.find("img_plus"));
        device.tap(device.find("btnCreateRoomPopup1"));
        device.waitMs(1000);
        Peer ann = join("Ann");
        JSONObject deal = start(ann);
        assertTrue(device.top() instanceof Playing_Multiplayer);
        assertEquals(108, deal.getJSONArray("deck").length());
        assertEquals(1, AppUtils.mode);
        assertEquals(12, game().hand(0).size());
        assertEquals(12, game().hand(1).size());
    }

    @Test
    public void movesReachTheOtherPlayer() throws Exception {
        Peer ann = hostWithPlayer("Ann");
        start(ann);
        // A meld before drawing is refused.
        device.tap(device.find("btnMeld"));
        assertEquals("Draw a card or take the pile first", ShadowToast.getTextOfLatestToast());
        device.tap(device.find("imgStock"));
        assertEquals(0, ann.await(51).getJSONObject("ed").getInt("s"));
        assertEquals(12, game().hand(0).size());
        Card discard = game().hand(0).get(game().hand(0).size() - 1);
        device.tap(discard);
        device.tap(device.find("imgPile"));
        assertEquals(name(discard), ann.await(55).getJSONObject("ed").getString("c"));
        // Ann draws, lays three cards and discards; the host's table shows it all.
        ann.send(51, new JSONObject().put("s", 1));
        ArrayList<Card> hers = game().hand(1);
        device.waitMs(300);
        JSONArray meld = new JSONArray().put(name(hers.get(0))).put(name(hers.get(1))).put(name(hers.get(2)));
        String last = name(hers.get(5));
        ann.send(53, new JSONObject().put("s", 1).put("c", meld).put("p", false));
        ann.send(55, new JSONObject().put("s", 1).put("c", last));
        device.waitMs(1500);
        assertEquals(1, game().robotMelds.size());
        assertEquals(3, game().robotMelds.get(0).getCards().size());
        assertEquals(8, game().hand(1).size());
        assertEquals(last, name(Playing_Multiplayer.openDeck.get(Playing_Multiplayer.openDeck.size() - 1)));
        assertTrue(game().checkMyTurn(false));
    }

    @Test
    public void robotSeatPlaysItsTurn() throws Exception {
        Peer ann = hostWithPlayer("Ann");
        Peer bob = join("Bob");
        JSONObject deal = start(ann, bob);
        assertEquals("[0,2,1,3]", deal.getJSONArray("order").toString());
        device.tap(device.find("imgStock"));
        Card discard = game().hand(0).get(game().hand(0).size() - 1);
        device.tap(discard);
        device.tap(device.find("imgPile"));
        // Bob (seat 2 on the network, next at the table) and Ann play; the host passes each move on to the other.
        for (Peer peer : new Peer[]{bob, ann}) {
            int seat = peer == bob ? 2 : 1;
            peer.send(51, new JSONObject().put("s", seat));
            device.waitMs(300);
            String card = name(game().hand(game().seatOrder[seat]).get(0));
            peer.send(55, new JSONObject().put("s", seat).put("c", card));
            assertEquals(card, (peer == bob ? ann : bob).await(55, seat).getJSONObject("ed").getString("c"));
        }
        // The robot seat 3 takes its cards and discards on the host; both players see it.
        String robotDiscard = ann.await(55, 3).getJSONObject("ed").getString("c");
        assertEquals(robotDiscard, bob.await(55, 3).getJSONObject("ed").getString("c"));
        assertTrue(game().checkMyTurn(false));
    }

    @Test
    public void chatAndEmojisReachTheOtherPlayer() throws Exception {
        Peer ann = hostWithPlayer("Ann");
        start(ann);
        ann.send(57, new JSONObject().put("s", 1).put("t", "Hello table"));
        ann.send(58, new JSONObject().put("s", 1).put("e", "emoji_2"));
        until(() -> game().findViewById(R.id.emojiLeft).isShown());
        assertEquals("1", text("tvChatCount"));
        device.tap(device.find("btnChat"));
        device.type(device.find("chat_ed"), "Hi Ann");
        device.tap(device.find("send_btn"));
        assertEquals("Hi Ann", ann.await(57).getJSONObject("ed").getString("t"));
    }

    @Test
    public void roundEndIsScoredForBothTeams() throws Exception {
        Peer ann = hostWithPlayer("Ann");
        start(ann);
        int penalty = 0;
        for (Card card : game().hand(0)) penalty -= card.getPoint();
        // The stock ran out on Ann's side: nobody went out.
        ann.send(56, new JSONObject().put("s", 1).put("o", false));
        device.waitMs(500);
        assertEquals(1, GameState.rounds.size());
        assertEquals(8, GameState.rounds.get(0).getPairs().size());
        assertEquals(penalty, GameState.rounds.get(0).getPairs().get(4).first);
        assertTrue(device.find("linWinner").isShown());
        device.waitMs(3000);
        assertNotNull(game().gameState);
    }

    @Test
    public void aPlayerLeavingClosesTheGameAndTheRoom() throws Exception {
        Peer ann = hostWithPlayer("Ann");
        Peer bob = join("Bob");
        bob.socket.close();
        assertEquals(2, ann.await(41).getInt("ed"));
        device.waitMs(500);
        assertEquals("", text("user3nametv"));
        start(ann);
        ann.socket.close();
        device.waitMs(1000);
        assertNull(Playing_Multiplayer.getInstance());
        assertNull(Multiplayer.gameServer);
    }

    @Test
    public void settingsTravelAsOneJsonShape() {
        String json = new Gson().toJson(new GameData(2, 2, 2, 10000, true, true, false));
        new Gson().fromJson(json, GameData.class).apply();
        assertEquals(2, AppUtils.mode);
        assertEquals(2, AppUtils.level);
        assertEquals(2, AppUtils.speed);
        assertEquals(10000, AppUtils.delayMillis);
        assertTrue(AppUtils.isMuted);
        assertTrue(AppUtils.isRunning);
        assertFalse(AppUtils.isEnabled);
        new GameData(0, 1, 1, 5000, false, false, true).apply();
    }
}
