package app.network;

import com.dorlario.canasta.HomeScreenSetting;
import com.dorlario.canasta.Multiplayer;

import app.game.GameData;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import utility.GamePreferences;

/**
 * Sends game messages as JSON with an event number ("en") and event data ("ed").
 *
 * On the host the message goes to every connected client.
 * On a client the message goes out through the client's own connection.
 */
public class GameMessenger {

    // ------------------------------------------------------------------
    // Internal helpers
    // ------------------------------------------------------------------

    public String buildSettingsJson() {
        // Each list level indexes a HomeScreenSetting array, so a stored level outside that
        // array's range throws here. The card-dealt level is passed through as the level itself.
        GameData gameData = new GameData(
                GamePreferences.getCardDealtListPosition(),
                HomeScreenSetting.canastaNeededValues[GamePreferences.getCanstaGoutListLevel()],
                HomeScreenSetting.cardDrawnValues[GamePreferences.getCardDrawnListPosition()],
                HomeScreenSetting.targetScores[GamePreferences.getFinalScoreListPosition()],
                GamePreferences.isJokerCanstaListOn(),
                GamePreferences.isPileFrozenListOn(),
                GamePreferences.isCanstaListOnto()
        );
        // The returned string goes out unchanged as the "rsi" field of every message built in
        // broadcastWithIndex.
        return new Gson().toJson(gameData);
    }

    /**
     * With no client connection the message is dropped without notice. JSON errors are only
     * printed.
     */
    private void sendToServer(int eventType, Object body) {
        try {
            if (Multiplayer.gameClient != null) {
                JSONObject msg = new JSONObject();
                msg.put("en", eventType);
                msg.put("ed", body);
                Multiplayer.gameClient.sendMessage(msg.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------
    // Public API: the appropriate transport is used automatically
    // ------------------------------------------------------------------

    /** Send an event using the correct transport for the current session. */
    public void send(int eventType, Object body) {
        // A host never uses the client connection, even when no server exists. In that case
        // broadcast sends nothing.
        if (Multiplayer.isServer) {
            broadcast(eventType, body);
        } else {
            sendToServer(eventType, body);
        }
    }

    // ------------------------------------------------------------------
    // Broadcast API: host side
    // ------------------------------------------------------------------

    /** Sends each client its 1-based index together with the current game-settings JSON. */
    public void broadcastWithIndex(int eventType) {
        try {
            // Built once before the loop, so every client gets the same settings string and only
            // "ed" differs.
            String rsi = buildSettingsJson();
            // The index follows the order of the server's client list. With three clients, they
            // receive "ed" 1, 2 and 3 in list order.
            for (int i = 0; i < Multiplayer.gameServer.getClients().size(); i++) {
                JSONObject msg = new JSONObject();
                msg.put("en", eventType);
                msg.put("ed", i + 1);
                msg.put("rsi", rsi);
                Multiplayer.gameServer.getClients().get(i).sendMessage(msg.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Broadcast a message body to all connected clients. */
    public void broadcast(int eventType, Object body) {
        if (Multiplayer.gameServer != null) {
            try {
                // One message object serves all clients. Only the client list decides who receives
                // it.
                JSONObject msg = new JSONObject();
                msg.put("en", eventType);
                msg.put("ed", body);
                for (int i = 0; i < Multiplayer.gameServer.getClients().size(); i++) {
                    Multiplayer.gameServer.getClients().get(i).sendMessage(msg.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** Broadcast to every client except the one with the 1-based index {@code exceptIndex}. */
    public void broadcastExcept(int eventType, Object body, int exceptIndex) {
        if (Multiplayer.gameServer != null) {
            try {
                JSONObject msg = new JSONObject();
                msg.put("en", eventType);
                msg.put("ed", body);
                for (int i = 0; i < Multiplayer.gameServer.getClients().size(); i++) {
                    // exceptIndex is 1-based, matching the "ed" value from broadcastWithIndex. For
                    // example, 2 skips list position 1. A value of 0 or above the client count
                    // skips nobody.
                    if (i != exceptIndex - 1) {
                        Multiplayer.gameServer.getClients().get(i).sendMessage(msg.toString());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // ------------------------------------------------------------------
    // Direct-send API: targets a single player
    // ------------------------------------------------------------------

    /** Send a message to a specific client by its 0-based index. */
    public void sendToPlayer(int eventType, Object body, int playerIndex) {
        try {
            JSONObject msg = new JSONObject();
            msg.put("en", eventType);
            msg.put("ed", body);
            // playerIndex is 0-based, unlike broadcastExcept. To reach the client that received
            // "ed" n, pass n - 1.
            Multiplayer.gameServer.getClients().get(playerIndex).sendMessage(msg.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------
    // Message builders
    // ------------------------------------------------------------------

    /** Builds the player-info message. */
    public String buildPlayerInfo() {
        JSONObject msg = new JSONObject();
        try {
            // Event 1 is fixed here. "img" carries the device name, "name" the device key, and
            // "coins" the timer value.
            msg.put("en", 1);
            msg.put("img", GamePreferences.getSelectedPlayerSound());
            msg.put("name", GamePreferences.getDeviceKey());
            msg.put("coins", GamePreferences.getCoins());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put fails, the fields added before it are still returned.
        return msg.toString();
    }
}
