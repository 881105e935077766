package com.dorlario.canasta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;

import java.net.ServerSocket;
import java.util.ArrayList;

import app.game.GameData;

import utility.Card;
import utility.GameState;

/** The multiplayer table (moves over the network, robot seat, chat, round end). */
public class MultiplayerGameTest extends MultiplayerTables {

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
    public void roundEndIsScoredAndTheNextRoundDealt() throws Exception {
        Peer ann = hostWithPlayer("Ann");
        start(ann);
        int penalty = 0;
        for (Card card : game().hand(0)) penalty -= card.getPoint();
        // The stock ran out on Ann's side: nobody went out.
        ann.send(56, new JSONObject().put("s", 1).put("o", false));
        until(() -> GameState.rounds.size() == 1);
        assertEquals(8, GameState.rounds.get(0).getPairs().size());
        assertEquals(penalty, GameState.rounds.get(0).getPairs().get(4).first);
        assertTrue(device.find("linWinner").isShown());
        device.waitMs(3000);
        assertNotNull(game().gameState);
        // The score board counts down 15 s, then the host deals the next round.
        assertEquals(2, ann.await(50).getJSONObject("ed").getInt("round"));
    }

    @Test
    public void aRedThreeTakenWithThePileIsLaidOut() throws Exception {
        // The app joins another device's table; that host deals the red three 3H as the up-card.
        ServerSocket table = new ServerSocket(0);
        openLobby();
        advertise("AB1CD", table.getLocalPort());
        device.tap(device.find("joinRoomBtn"));
        device.waitMs(1500);
        device.tap(device.find("btnJoinRoom"));
        table.setSoTimeout(10000);
        Peer host = new Peer(table.accept());
        host.await(1);
        host.send(2, new JSONObject().put("bv", 3).put("uinfo",
                "[{\"playerId\":70000,\"name\":\"\",\"code\":\"Bob\"},{\"playerId\":50000,\"name\":\"\",\"code\":\"me\"}]"));
        device.waitMs(1500);
        host.send(42, new JSONObject().put("ed", true));
        host.out.println(new JSONObject().put("en", 44).put("ed", 1).put("rsi", new Gson().toJson(new GameData(0, 1, 1, 5000, false, false, true))));
        host.await(59);
        // Dealt from the end, the host first: the host holds AC, this player AD and AS.
        String[] deck = new String[30];
        for (int i = 0; i < deck.length; i++) deck[i] = i % 2 == 0 ? "5D" : "KC";
        deck[29] = "AC";
        deck[28] = "AD";
        deck[26] = "AS";
        deck[7] = "3H";
        host.send(50, new JSONObject().put("s", 0).put("deck", new JSONArray(deck)).put("order", new JSONArray("[0,1]")).put("round", 1));
        device.waitMs(1500);
        host.send(51, new JSONObject().put("s", 0));
        host.send(55, new JSONObject().put("s", 0).put("c", "AC"));
        device.waitMs(1500);
        // Two aces take the frozen pile: the red three under the ace is laid out, not kept in the hand.
        for (Card card : new ArrayList<>(game().hand(0))) if (name(card).equals("AD") || name(card).equals("AS")) device.tap(card);
        device.tap(device.find("imgPile"));
        host.await(52);
        assertTrue(Playing_Multiplayer.openDeck.isEmpty());
        for (Card card : game().hand(0)) assertFalse(name(card).equals("3H"));
        table.close();
    }

    @Test
    public void theTurnTimerPlaysForAPlayerWhoWaits() throws Exception {
        Peer ann = hostWithPlayer("Ann");
        start(ann);
        device.waitMs(31000);
        // The time ran out: the host's seat drew and discarded by itself, and Ann's turn began.
        assertEquals(0, ann.await(51).getJSONObject("ed").getInt("s"));
        assertEquals(0, ann.await(55).getJSONObject("ed").getInt("s"));
        assertFalse(game().checkMyTurn(false));
    }

    @Test
    public void leavingTheTableEndsItForTheOthers() throws Exception {
        Peer ann = hostWithPlayer("Ann");
        start(ann);
        device.back();
        device.tap(device.find("\"LEAVE\""));
        assertNull(Playing_Multiplayer.getInstance());
        ann.await(-1);
    }
}
