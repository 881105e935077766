package com.dorlario.canasta;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.widget.TextView;

import launcher.AppSession;
import launcher.Device;
import launcher.SharedNsdManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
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

/** What the multiplayer tests share: the app as host or client, the other players as sockets speaking the protocol. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppSession.PHONE_LANDSCAPE, shadows = SharedNsdManager.class)
public abstract class MultiplayerTables {
    Device device;
    final List<Peer> peers = new ArrayList<>();

    /** Another player's app: a socket speaking the protocol, one JSON object a line. */
    final class Peer {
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

    /**
     * A free port for the table, so that no other run or live session on this machine (port 4983) joins it. Each test
     * is a new process: the tables that earlier tests' apps left registered leave the network.
     */
    @Before
    public void freePort() throws Exception {
        SharedNsdManager.reset();
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            NetworkDiscovery.PORT = free.getLocalPort();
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
        // A join takes the found table's port; a game sets the table rules.
        NetworkDiscovery.PORT = 4983;
        new GameData(0, 1, 1, 5000, false, false, true).apply();
        AppUtils.playerCount = 4;
    }

    void openLobby() {
        device = Device.launch();
        if (device.top() instanceof EditProfile) device.tap(device.find("btnSave"));
        device.tap(device.find("btnMultiP"));
        device.waitMs(2000);
        // The first visit shows how to connect.
        device.tap(device.find("btnClose"));
        device.waitMs(800);
    }

    Peer hostWithPlayer(String name) throws Exception {
        openLobby();
        device.tap(device.find("createroomBtn"));
        device.waitMs(1000);
        device.tap(device.find("btnCreateRoomPopup1"));
        device.waitMs(1000);
        return join(name);
    }

    Peer join(String name) throws Exception {
        Peer peer = new Peer(new Socket(InetAddress.getLoopbackAddress(), NetworkDiscovery.PORT));
        peer.out.println(new JSONObject().put("en", 1).put("img", "").put("name", name).put("coins", 90000));
        peer.await(2);
        return peer;
    }

    /** Another device's table, as the lobby finds it on the network. */
    NsdManager.RegistrationListener advertise(String roomId, int port) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName("CMP_0_" + roomId + "_0_3_0_12_0_2_0_1_0_10_0_1_0_0_0_1");
        info.setServiceType("_http._tcp.");
        info.setPort(port);
        NsdManager.RegistrationListener listener = new NsdManager.RegistrationListener() {
            public void onRegistrationFailed(NsdServiceInfo i, int e) { }
            public void onUnregistrationFailed(NsdServiceInfo i, int e) { }
            public void onServiceRegistered(NsdServiceInfo i) { }
            public void onServiceUnregistered(NsdServiceInfo i) { }
        };
        ((NsdManager) device.app().getSystemService(Context.NSD_SERVICE)).registerService(info, NsdManager.PROTOCOL_DNS_SD, listener);
        return listener;
    }

    /** Lets the app run until the condition holds (the other player's lines come in on their own thread). */
    void until(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) device.waitMs(50);
        assertTrue(condition.getAsBoolean());
    }

    String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    /** Host and players start the game; each player answers the host's table with "ready" and gets the deal. */
    JSONObject start(Peer... players) throws Exception {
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

    Playing_Multiplayer game() {
        return Playing_Multiplayer.getInstance();
    }

    static String name(Card card) {
        String s = card.toString();
        return s.substring(0, s.length() - 1);
    }
}
