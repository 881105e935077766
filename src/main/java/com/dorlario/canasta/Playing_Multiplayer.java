/*
 * Runs a multiplayer Canasta table in which every process keeps its own copy of the cards and
 * replays the moves of the other players. A local move is applied at once and sent as a
 * GameMessenger event. Incoming events reach gameHandler as message 423, and onEvent replays them
 * on the matching local seat through the same move methods. In that replay, isActor is false, so
 * nothing is sent again. The host shuffles and sends the deck together with the seating order, and
 * applyDeal rotates that order into local seats, deals and starts the first turn. The host also
 * drives the robot seats through robotSelectCard, onRobotAnimationEnd, robotRemainingMeld and
 * showMelds, with pendingMeldIndexes recording each robot's step. finishRound and roundEnd score
 * both teams, and the score board's message 23 leads to nextRound.
 */
package com.dorlario.canasta;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import app.callback.TurnIndicator;
import app.chat.ChatDialog;
import app.chat.ChatMessage;
import app.game.AutoMelder;
import app.game.CardLayoutAnimator;
import app.game.GameData;
import app.game.HandAnalyzer;
import app.game.HandView;
import app.game.MeldPlanner;
import app.game.PairList;
import app.game.RobotGoingOutPlanner;
import app.game.RobotMatchPlanner;
import app.game.TableMelder;
import app.handler.DelayedRunner;
import app.network.GameMessenger;
import app.network.PlayerInfo;
import app.network.SeatCounter;
import popup2.PopupDialog;
import popup2.ScoreBoardPopup;
import utility.AppUtils;
import utility.Card;
import utility.CardProperty;
import utility.GamePreferences;
import utility.GameState;
import utility.ItemCatalog;
import utility.PopupType;
import utility.ProgressPieView;
import utility.UserData;

/**
 * The multiplayer table. The host deals and runs the robot seats; every move goes to the other players as a
 * GameMessenger event {"en":..,"ed":{"s": network seat, ...}} and each process applies it to its own copy of the
 * table. Local seats: 0 bottom (this player), 1 left, 2 top (partner), 3 right; seatOrder maps network seat to local
 * seat (on the host it maps both ways).
 */
public class Playing_Multiplayer extends Activity {

    // Game events (lobby events are 1, 2, 23, 41-44, 421): 8 robot step done, 12 undo last meld.
    static final int EVENT_DEAL = 50, EVENT_DRAW = 51, EVENT_TAKE_PILE = 52, EVENT_MELD = 53, EVENT_ADD = 54,
            EVENT_DISCARD = 55, EVENT_ROUND_END = 56, EVENT_CHAT = 57, EVENT_EMOJI = 58, EVENT_READY = 59;

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so a
     * newer table keeps its reference.
     */
    private static Playing_Multiplayer instance;
    /**
     * These static handlers are replaced on each onCreate; onDestroy drops their pending callbacks
     * so no robot step or delayed layout runs against a destroyed screen.
     */
    public static DelayedRunner delayHandler;
    public static DelayedRunner animHandler;
    public static Handler mainHandler;
    /**
     * The discard pile; its last element is the top card, which the pile-taking and melding code
     * reads as openDeck.get(size - 1).
     */
    public static ArrayList<Card> openDeck = new ArrayList<>();
    /**
     * The face-down stock; cards are always taken from the end, so its last element is the top, in
     * the order the host's deck names were sent.
     */
    public static ArrayList<Card> stockPile = new ArrayList<>();
    /**
     * The local player's selected hand cards; tapping a card toggles it here, and every meld or
     * discard path removes the cards it uses.
     */
    public static ArrayList<Card> selectedCards = new ArrayList<>();
    /**
     * Holds the pile's top card while it waits for a tap on one of the player's melds; while it is
     * non-empty, a tap on the stock is refused.
     */
    public static ArrayList<Card> discardCards = new ArrayList<>();

    /** Per network seat: the robot's step (11 discard next, 100+ add pendingCard to a meld). */
    int[] pendingMeldIndexes = new int[4];
    /** Team state of seats 0 and 2 (1 not melded, 2 melded); opponentInitialMeld is the same for seats 1 and 3. */
    public int initialMeld = 1;
    public int opponentInitialMeld = 1;
    GameMessenger connection;
    /**
     * Set when takeFromStock puts a red three aside instead of returning it.
     */
    boolean cardMoveDelayed;
    public CardLayoutAnimator cardAnimator;
    /**
     * Melds of the even seats (this player and the partner); robotMelds holds those of seats 1 and
     * 3 whether they are robots or people, because getMeldsFor chooses by parity.
     */
    public ArrayList<HandView> userMelds = new ArrayList<>();
    public ArrayList<HandView> robotMelds = new ArrayList<>();
    public FrameLayout bottomLayout;
    public FrameLayout frmBoard;
    public ViewGroup extraFrame;
    public TextView leftLabel;
    public TextView scoreText;
    /**
     * Shown by updateScores next to the score text; clearTable sets these counters back to zero
     * for each deal.
     */
    public int opponentMeldPoints;
    public int meldPoints;
    public int canastaCount;
    public int opponentCanastaCount;
    /**
     * Indexed by network seat and holding the local seat. applyDeal rebuilds it from the deal's
     * order, and seats beyond the player count keep their initial values.
     */
    public int[] seatOrder = {0, 1, 2, 3};
    /**
     * Either flag counts as going out in finishRound; clearTable resets both for each deal.
     */
    public boolean evenTeamWentOut;
    public boolean oddTeamWentOut;
    ScoreBoardPopup gameState;
    /**
     * Becomes true in applyDeal; until then checkMyTurn and finishRound refuse to act and the host
     * may still make the first deal.
     */
    boolean cardsDealt;

    private FrameLayout table;
    private DelayedRunner gameHandler;
    private ChatDialog chatDialog;
    /**
     * One timer per local seat; startTurn stops all of them and starts the one of the seat to
     * move.
     */
    private final TurnIndicator[] indicators = new TurnIndicator[4];
    private final ImageView[] emojiViews = new ImageView[4];
    /**
     * Per local seat, the meld laid during the current turn, which undoLastMeld takes back;
     * startTurn clears the seat's entry.
     */
    private final HandView[] lastMeld = new HandView[4];
    /**
     * Per network seat, the robot's next card and the meld it is meant for, set by
     * robotRemainingMeld and used by animateCardToMeld.
     */
    private final Card[] pendingCard = new Card[4];
    private final HandView[] pendingMeld = new HandView[4];
    /**
     * Red threes laid aside by the even team; redThrees1 holds the odd team's. roundEnd scores
     * both from their sizes.
     */
    private final ArrayList<Card> redThrees0 = new ArrayList<>();
    private final ArrayList<Card> redThrees1 = new ArrayList<>();
    /**
     * Running game totals: index 0 is this player's team (even seats), index 1 the other team.
     * They survive clearTable, so they add up over rounds.
     */
    private final int[] grandTotal = new int[2];
    /**
     * Per network seat, set by ready events; allReady only looks at the human seats.
     */
    private final boolean[] ready = new boolean[4];
    /**
     * Table position to network seat, copied from the deal's order; position 0 is always the host,
     * who is network seat 0.
     */
    private int[] tableOrder = {0, 1, 2, 3};
    /**
     * Starts as the lobby's player count and is reset to the length of each deal's order.
     */
    private int seats = 4;
    /**
     * The network seat that the host seats opposite itself; the lobby passes it in the intent.
     */
    private int partnerSeat = 1;
    /**
     * The local seat whose turn it is; checkMyTurn allows input only while it is 0.
     */
    private int turnSeat;
    /**
     * 0 until the first deal; afterwards it is the round number carried by the deal, and it picks
     * which table position starts.
     */
    private int roundNo;
    private boolean hasDrawn;
    private boolean roundOver;
    private boolean gameOver;
    /**
     * Frozen when the turned-up card is wild or a red three, or after a wild card is discarded;
     * taking the pile unfreezes it.
     */
    private boolean pileFrozen;
    /**
     * True once the score board has handed over to the next round on a client, so a deal that
     * arrives then is applied at once rather than held.
     */
    private boolean waitingNextRound;
    /**
     * A deal received while this client still shows the last round's results; nextRound applies
     * it.
     */
    private JSONObject pendingDeal;

    public static Playing_Multiplayer getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_playing_multiplayer);
        ItemCatalog.activity = this;
        AppUtils.currentActivity = this;
        partnerSeat = getIntent().getIntExtra("pti", 1);
        // Card size follows the screen height: 22% for the height and 72% of that for the width.
        // For example, 1080 px gives 237 by 170 in integer arithmetic.
        GameState.cardHeight = getResources().getDisplayMetrics().heightPixels * 22 / 100;
        GameState.cardWidth = GameState.cardHeight * 72 / 100;

        table = findViewById(R.id.frmTable);
        frmBoard = findViewById(R.id.frmBoard);
        bottomLayout = findViewById(R.id.bottomLayout);
        extraFrame = findViewById(R.id.extraFrame);
        leftLabel = findViewById(R.id.leftLabel);
        scoreText = findViewById(R.id.scoreText);
        cardAnimator = new CardLayoutAnimator(this);
        connection = new GameMessenger();
        mainHandler = new Handler(Looper.getMainLooper());
        delayHandler = new DelayedRunner(this, "delayHandler");
        animHandler = new DelayedRunner(this, "animHandler");
        createGameHandler();
        // Socket lines, lost connections and the score board's results now come here.
        Multiplayer.savedHandler = gameHandler;
        // Shared game code posts its work through GameState, so it runs on this table's handler.
        GameState.scheduler = gameHandler;
        GameState.handler = gameHandler;
        seats = AppUtils.playerCount;
        if (Multiplayer.isServer) {
            // Only the host turns the messenger's settings JSON into GameData and applies it;
            // clients take the table rules from what the host set up.
            new Gson().fromJson(connection.buildSettingsJson(), GameData.class).apply();
        }
        // A fresh list that roundEnd fills with one PairList per round for the score board.
        GameState.rounds = new ArrayList<>();
        setupSeats();
        setClickListeners();
        chatDialog = new ChatDialog(this, (TextView) findViewById(R.id.tvChatCount), new ChatDialog.ChatListener() {
            @Override
            public void onMessageSent(String message) {
                // Chat is keyed by this process's network seat, which is SeatCounter.count, and it
                // is also shown here at once.
                connection.send(EVENT_CHAT, body(SeatCounter.count, "t", message));
                showChat(SeatCounter.count, message);
            }

            @Override
            public void onEmojiSelected(String emoji) {
                connection.send(EVENT_EMOJI, body(SeatCounter.count, "e", emoji));
                // Emoji views are indexed by local seat, so this player's own emoji is shown at
                // seat 0, while chat above uses the network seat.
                showEmoji(0, emoji);
            }

            @Override
            public void onDismiss() {
            }
        });
        // Tell the others this table is open; the host deals once every player has answered.
        ready[SeatCounter.count] = true;
        // The host counts these in onEvent and deals once allReady holds; a client that hears the
        // host's announcement replies with a ready of its own.
        connection.send(EVENT_READY, body(SeatCounter.count, "r", true));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) instance = null;
        // Clears only the lobby's handler reference if it is still this table's handler.
        if (Multiplayer.savedHandler == gameHandler) Multiplayer.savedHandler = null;
        // Removing every queued message and runnable stops robot steps, timers and delayed layouts
        // from touching views after the activity is gone.
        gameHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        animHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        for (TurnIndicator indicator : indicators) if (indicator != null) indicator.stop();
    }

    @Override
    public void onBackPressed() {
        new PopupDialog(this, PopupType.EXIT, "Leave this table? The game ends for everyone.", "Leave", "Stay", 47).show2();
    }

    /** Finishes the game screen (the lobby calls this when the room closes). */
    public void closeActivity() {
        // Both leaveGame and the lobby can reach this, so a second call does nothing.
        if (!isFinishing()) finish();
    }

    /** Leaves the game: the connections close, so the other players' games close too. */
    void leaveGame() {
        PopupDialog.clearMultiplayerSession();
        closeActivity();
    }

    // ------------------------------------------------------------------
    // Seats and views
    // ------------------------------------------------------------------

    private void setupSeats() {
        // Suffixes of the layout ids, indexed by local seat: 0 bottom, 1 left, 2 top, 3 right.
        String[] names = {"Bottom", "Left", "Top", "Right"};
        GameState.players.clear();
        for (int l = 0; l < 4; l++) {
            // Each seat's views are looked up by name, for example "ivProfileLeft", so the layout
            // must keep these id patterns.
            ImageView avatar = findViewById(getResources().getIdentifier("ivProfile" + names[l], "id", getPackageName()));
            GameState.players.put(l, new UserData(l, avatar,
                    (TextView) findViewById(getResources().getIdentifier("tvName" + names[l], "id", getPackageName())),
                    (TextView) findViewById(getResources().getIdentifier("tvCoins" + names[l], "id", getPackageName()))));
            emojiViews[l] = findViewById(getResources().getIdentifier("emoji" + names[l], "id", getPackageName()));
            final int seat = l;
            indicators[l] = new TurnIndicator(this,
                    (ProgressPieView) findViewById(getResources().getIdentifier("pie" + names[l], "id", getPackageName())),
                    l, avatar, percent -> {
                        // When the bottom seat's timer reaches 100 percent during this player's
                        // own turn, the turn is played automatically.
                        if (percent >= 100 && seat == 0 && checkMyTurn(false)) autoPlay();
                    },
                    (LottieAnimationView) findViewById(getResources().getIdentifier("lottie" + names[l], "id", getPackageName())));
        }
        // With two players, seat 1 is the opponent, so the left seat's views take the layout
        // parameters of the top seat's.
        if (seats == 2) {
            // Two players face each other: the left seat takes the top place.
            findViewById(R.id.ivProfileLeft).setLayoutParams(findViewById(R.id.ivProfileTop).getLayoutParams());
            findViewById(R.id.pieLeft).setLayoutParams(findViewById(R.id.pieTop).getLayoutParams());
            findViewById(R.id.lottieLeft).setLayoutParams(findViewById(R.id.lottieTop).getLayoutParams());
            findViewById(R.id.emojiLeft).setLayoutParams(findViewById(R.id.emojiTop).getLayoutParams());
            findViewById(R.id.tvNameLeft).setLayoutParams(findViewById(R.id.tvNameTop).getLayoutParams());
            findViewById(R.id.tvCoinsLeft).setLayoutParams(findViewById(R.id.tvCoinsTop).getLayoutParams());
            // The top and right avatars, timers and labels are hidden; their emoji and animation
            // views are left as they are.
            for (String id : new String[]{"ivProfileTop", "pieTop", "tvNameTop", "tvCoinsTop", "ivProfileRight", "pieRight", "tvNameRight", "tvCoinsRight"}) {
                findViewById(getResources().getIdentifier(id, "id", getPackageName())).setVisibility(View.GONE);
            }
        }
    }

    /** Names and pictures of the seats once the host's seating is known. */
    private void showPlayers() {
        // Goes through network seats and puts each player's data on the local seat given by
        // seatOrder.
        for (int net = 0; net < seats; net++) {
            UserData user = GameState.players.get(seatOrder[net]);
            // Network seats at or beyond the number of human players are robots.
            if (net < Multiplayer.players.size()) {
                PlayerInfo info = Multiplayer.players.get(net);
                user.setUserName(info.getCode());
                user.setProfileImage(info.getName());
                // The coin figure is taken from getPlayerId, or 0 when that is null.
                user.setCoinsValue(info.getPlayerId() == null ? 0 : info.getPlayerId());
                try {
                    // getName is decoded as Base64 image bytes; if decoding fails, the error is
                    // logged and the avatar keeps its previous picture.
                    byte[] image = Base64.decode(info.getName(), 0);
                    user.getAvatarView().setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                user.setUserName("Robot");
                user.setAvatarBackground(getResources().getIdentifier("a_man_1", "drawable", getPackageName()));
            }
            // This player's own coins come from local preferences rather than the lobby data.
            if (seatOrder[net] == 0) user.setCoinsValue(GamePreferences.getCoins());
            // Only a positive balance is written; otherwise the label keeps its layout text.
            if (user.getCoins() > 0) user.getCoinsView().setText(AppUtils.formatCompact(false, user.getCoins()));
        }
    }

    private void setClickListeners() {
        // A stock tap counts only in this player's turn, before drawing and while the pile's top
        // card is not waiting for a meld.
        findViewById(R.id.imgStock).setOnClickListener(v -> {
            if (!checkMyTurn(false)) return;
            if (hasDrawn || !discardCards.isEmpty()) {
                showToast("You have already taken your cards");
                return;
            }
            drawForMe();
        });
        findViewById(R.id.imgPile).setOnClickListener(v -> onPileTapped());
        findViewById(R.id.btnMeld).setOnClickListener(v -> onMeldTapped());
        findViewById(R.id.btnChat).setOnClickListener(v -> chatDialog.showDialog());
        findViewById(R.id.btnExit).setOnClickListener(v -> onBackPressed());
    }

    /**
     * Scales a value by screen width over adjusted height; for example, 100 with a width of 1920
     * and a height of 1080 gives 177 in integer arithmetic.
     */
    int scaleWidth(int value) {
        return AppUtils.getInstance().screenWidth * value / AppUtils.getInstance().getAdjustedHeight();
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    // ------------------------------------------------------------------
    // Network
    // ------------------------------------------------------------------

    private JSONObject body(int networkSeat, String key, Object value) {
        // Every event body carries the network seat under "s". When key is null, only "s" is sent,
        // as for draws and pile pickups.
        JSONObject body = new JSONObject();
        try {
            body.put("s", networkSeat);
            if (key != null) body.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * A card's wire name is its toString without the last character; find compares against the
     * same form.
     */
    private static String nameOf(Card card) {
        String s = card.toString();
        return s.substring(0, s.length() - 1);
    }

    private static JSONArray names(ArrayList<Card> cards) {
        JSONArray array = new JSONArray();
        for (Card card : cards) array.put(nameOf(card));
        return array;
    }

    /** The card of that name in the list; a name stands for any of the equal cards of the two decks. */
    private static Card find(ArrayList<Card> cards, String name) {
        // Searches from the end, so the last card with that name is returned, or null when none
        // matches; with two decks, either of two equal cards satisfies the name.
        for (int i = cards.size() - 1; i >= 0; i--) {
            if (nameOf(cards.get(i)).equals(name)) return cards.get(i);
        }
        return null;
    }

    @SuppressLint("HandlerLeak")
    private void createGameHandler() {
        gameHandler = new DelayedRunner(this, "MultiplayerGame") {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Message 423 carries one received event as a JSON string.
                    if (msg.what == 423) {
                        onEvent(new JSONObject((String) msg.obj));
                    } else if (msg.what == 42 || msg.what == 43) {
                        // A player left or the connection to the host was lost: the game ends here too.
                        Toast.makeText(activity, "A player left the table", Toast.LENGTH_SHORT).show();
                        leaveGame();
                    } else if (msg.what == 23) {
                        // Message 23 is the score board finishing its countdown.
                        nextRound();
                    } else if (msg.what == 22 || msg.what == 28) {
                        // 28: the game is over and the coins no longer cover the bet; the home screen offers coins.
                        if (msg.what == 28) HomeScreen.outOfCoinsPending = true;
                        leaveGame();
                    }
                } catch (JSONException e) {
                    // A message whose JSON cannot be read is logged and dropped, so that move is
                    // not replayed.
                    e.printStackTrace();
                }
            }
        };
    }

    void onEvent(JSONObject data) throws JSONException {
        int event = data.getInt("en");
        // Events 8 and 12 carry the network seat directly as "ed" rather than in a body: 8 lays
        // out that seat's hand again and 12 takes back its last meld.
        if (event == 8 || event == 12) {
            int seat = seatOrder[data.getInt("ed")];
            if (event == 12) undoLastMeld(seat);
            else relayout(seat);
            return;
        }
        // Anything outside 50 to 59 is a lobby event and is ignored here.
        if (event < EVENT_DEAL || event > EVENT_READY) return;
        JSONObject ed = data.getJSONObject("ed");
        int net = ed.getInt("s");
        // The host passes a client's move on to the other clients.
        if (Multiplayer.isServer && net > 0) connection.broadcastExcept(event, ed, net);
        // From here on, the move is applied to the sender's local seat.
        int seat = seatOrder[net];
        switch (event) {
            case EVENT_READY:
                // The host marks the seat as ready, and the first deal happens only once, before
                // any round, when every human seat is ready.
                if (Multiplayer.isServer) {
                    ready[net] = true;
                    if (!cardsDealt && roundNo == 0 && allReady()) dealRound();
                } else if (net == 0 && ed.getBoolean("r")) {
                    connection.send(EVENT_READY, body(SeatCounter.count, "r", false));
                }
                break;
            case EVENT_DEAL:
                // While the results of a finished round are still showing, a new deal is stored
                // and nextRound applies it later.
                if (roundOver && !waitingNextRound) pendingDeal = ed;
                else applyDeal(ed);
                break;
            case EVENT_DRAW: {
                // Red threes are set aside in the same stock order on every process, so the copies
                // stay in step; null means the stock ran out.
                Card card = takeFromStock(seat);
                if (card != null) hand(seat).add(card);
                relayout(seat);
                break;
            }
            case EVENT_TAKE_PILE:
                takePile(seat);
                break;
            case EVENT_MELD:
                // "p" says the pile's top card is part of the meld, so cardsFor takes it from the
                // pile rather than from the hand.
                throwMeld(seat, cardsFor(seat, ed.getJSONArray("c"), ed.getBoolean("p")), ed.getBoolean("p"));
                break;
            case EVENT_ADD: {
                // "m" is the meld's index in the team's list; every process appends melds in the
                // same order, so the index matches.
                HandView meld = getMeldsFor(seat).get(ed.getInt("m"));
                for (Card card : cardsFor(seat, ed.getJSONArray("c"), ed.getBoolean("p"))) {
                    meld.addCard(card);
                    sendThrowCard(seat, card, meld, ed.getBoolean("p"));
                }
                meld.rearrange(seat, true);
                break;
            }
            case EVENT_DISCARD: {
                // The discard is named by its card name and looked up in the sender's hand.
                Card card = find(hand(seat), ed.getString("c"));
                animateCardToPile(seat, card);
                afterDiscard(seat);
                break;
            }
            case EVENT_ROUND_END:
                // "o" true means the sender's seat went out; false scores the round with nobody
                // out.
                roundEnd(ed.getBoolean("o") ? seat : -1);
                break;
            case EVENT_CHAT:
                // Chat is handled by network seat and emoji by local seat, matching what the two
                // show methods take.
                showChat(net, ed.getString("t"));
                break;
            case EVENT_EMOJI:
                showEmoji(seat, ed.getString("e"));
                break;
        }
    }

    private boolean allReady() {
        // Only human seats need to answer; robot seats beyond the player list are never counted.
        for (int net = 0; net < Multiplayer.players.size(); net++) if (!ready[net]) return false;
        return true;
    }

    /**
     * Turns sent card names back into this process's card objects. Each found card is removed from
     * the hand and the pile, and names matching neither are skipped.
     */
    private ArrayList<Card> cardsFor(int seat, JSONArray cardNames, boolean fromPile) throws JSONException {
        ArrayList<Card> cards = new ArrayList<>();
        for (int i = 0; i < cardNames.length(); i++) {
            String name = cardNames.getString(i);
            // When the meld used the pile, the top card matches the first name equal to it, and
            // later equal names come from the hand. For example, "7","7","7" with a 7 on top gives
            // the top card, then two hand sevens.
            Card card = fromPile && !openDeck.isEmpty() && nameOf(openDeck.get(openDeck.size() - 1)).equals(name)
                    && !cards.contains(openDeck.get(openDeck.size() - 1)) ? openDeck.get(openDeck.size() - 1) : find(hand(seat), name);
            if (card != null) {
                hand(seat).remove(card);
                openDeck.remove(card);
                cards.add(card);
            }
        }
        return cards;
    }

    private void showChat(int networkSeat, String text) {
        // Robots have no entry in the lobby list, so their chat has no avatar data.
        String avatar = networkSeat < Multiplayer.players.size() ? Multiplayer.players.get(networkSeat).getName() : "";
        String name = GameState.players.get(seatOrder[networkSeat]).getUserName();
        chatDialog.addMessage(new ChatMessage(avatar, name, text, networkSeat));
    }

    private void showEmoji(int seat, String emoji) {
        // The emoji string is a drawable name; the view is hidden again after 2.5 seconds.
        final ImageView view = emojiViews[seat];
        view.setImageResource(getResources().getIdentifier(emoji, "drawable", getPackageName()));
        view.setVisibility(View.VISIBLE);
        mainHandler.postDelayed(() -> view.setVisibility(View.GONE), 2500);
    }

    // ------------------------------------------------------------------
    // Dealing
    // ------------------------------------------------------------------

    /** Host: shuffles two decks with four jokers and sends the deal, with the seating, to every player. */
    private void dealRound() {
        // The deck is a list of names. Each pass adds every card name once and the JK name a
        // second time, giving two copies of it per deck.
        ArrayList<String> deck = new ArrayList<>();
        for (int d = 0; d < 2; d++) {
            for (String name : Card.CARD_NAMES) {
                deck.add(name);
                if (name.equals("JK")) deck.add(name);
            }
        }
        // Only the host shuffles; the other processes rebuild the same order from the names sent.
        Collections.shuffle(deck, new Random());
        // The partner sits opposite the host; the seats between keep their order.
        int[] order = seats == 2 ? new int[]{0, 1} : new int[]{0, 1, 2, 3};
        if (seats == 4 && partnerSeat != 2) {
            order[2] = partnerSeat;
            order[partnerSeat] = 2;
        }
        JSONObject ed = body(0, "deck", new JSONArray(deck));
        try {
            ed.put("order", new JSONArray(order));
            ed.put("round", roundNo + 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The host does not receive its own event, so after sending it applies the deal locally as
        // well.
        connection.send(EVENT_DEAL, ed);
        applyDeal(ed);
    }

    void applyDeal(JSONObject ed) {
        try {
            JSONArray order = ed.getJSONArray("order");
            seats = order.length();
            tableOrder = new int[seats];
            // myPosition is this process's place in the order, found by matching its network seat.
            int myPosition = 0;
            for (int p = 0; p < seats; p++) {
                tableOrder[p] = order.getInt(p);
                if (tableOrder[p] == SeatCounter.count) myPosition = p;
            }
            // Rotates the table so this process sits at local seat 0. For example, with order {0,
            // 2, 1, 3}, network seat 1 is at position 2 and maps to 0, network seat 3 to 1, the
            // host to 2 and network seat 2 to 3. On the host, the order is its own inverse, so the
            // map works both ways.
            for (int p = 0; p < seats; p++) seatOrder[tableOrder[p]] = (p - myPosition + seats) % seats;
            roundNo = ed.getInt("round");
            clearTable();
            // Names and pictures only change with the seating, which is set on the first deal.
            if (roundNo == 1) showPlayers();
            JSONArray deck = ed.getJSONArray("deck");
            for (int i = 0; i < deck.length(); i++) {
                // Every card of the round gets a new view, face down and added to the table; the
                // list's last name ends up on top of the stock.
                Card card = new Card(this);
                card.setCard(deck.getString(i));
                card.showBack();
                table.addView(card, new FrameLayout.LayoutParams(GameState.cardWidth, GameState.cardHeight));
                stockPile.add(card);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // The hand size is 11 plus cardDealtLevel; for example, a level of 2 deals 13 cards each.
        int cardsEach = 11 + AppUtils.cardDealtLevel;
        for (int i = 0; i < cardsEach; i++) {
            // Cards go one at a time around the table positions, which is the same sequence on
            // every process because the positions come from the shared order.
            for (int p = 0; p < seats; p++) hand(seatOrder[tableOrder[p]]).add(stockPile.remove(stockPile.size() - 1));
        }
        // Red threes are laid out at once and replaced from the stock.
        for (int p = 0; p < seats; p++) {
            int seat = seatOrder[tableOrder[p]];
            moveRedThrees(seat);
            // takeFromStock may itself set aside more red threes while refilling, and the loop
            // stops early if the stock runs out.
            while (hand(seat).size() < cardsEach && !stockPile.isEmpty()) {
                Card card = takeFromStock(seat);
                if (card != null) hand(seat).add(card);
            }
        }
        // The card turned up to start the pile; a wild card or red three freezes it.
        Card up = stockPile.remove(stockPile.size() - 1);
        openDeck.add(up);
        pileFrozen = up.getProperty() == CardProperty.WildCard || up.getProperty() == CardProperty.RedThree;
        initialMeld = opponentInitialMeld = 1;
        roundOver = false;
        waitingNextRound = false;
        pendingDeal = null;
        cardsDealt = true;
        placeStock();
        placePile();
        arrangeAllHands();
        updateScores();
        // The starting position moves one place each round: round 1 starts at position 0 (the
        // host), round 2 at position 1, and so on, converted to a local seat.
        startTurn(seatOrder[tableOrder[(roundNo - 1) % seats]]);
    }

    /**
     * Clears everything from the previous round, but leaves grandTotal and the round history in
     * place.
     */
    private void clearTable() {
        for (HandView meld : userMelds) {
            table.removeView(meld);
            if (meld.getHintView() != null) extraFrame.removeView(meld.getHintView());
        }
        for (HandView meld : robotMelds) table.removeView(meld);
        // Walks backwards so that removing a child does not skip the next one; this takes off
        // every card view, including the stock, the pile, the hands and the red threes.
        for (int i = table.getChildCount() - 1; i >= 0; i--) {
            if (table.getChildAt(i) instanceof Card) table.removeViewAt(i);
        }
        userMelds.clear();
        robotMelds.clear();
        openDeck.clear();
        stockPile.clear();
        selectedCards.clear();
        discardCards.clear();
        redThrees0.clear();
        redThrees1.clear();
        for (int l = 0; l < 4; l++) {
            hand(l).clear();
            lastMeld[l] = null;
        }
        evenTeamWentOut = oddTeamWentOut = false;
        opponentMeldPoints = meldPoints = canastaCount = opponentCanastaCount = 0;
    }

    // ------------------------------------------------------------------
    // Seats, teams and turns
    // ------------------------------------------------------------------

    ArrayList<Card> hand(int seat) {
        // GameState.players is keyed by local seat.
        return GameState.players.get(seat).getCards();
    }

    int networkSeat(int seat) {
        // The reverse of seatOrder; if no network seat maps to the local seat, the seat number
        // itself is returned.
        for (int net = 0; net < 4; net++) if (seatOrder[net] == seat) return net;
        return seat;
    }

    boolean isRobot(int seat) {
        // A seat is a robot when its network seat is beyond the human players in the lobby list.
        return networkSeat(seat) >= Multiplayer.players.size();
    }

    /** This process makes the moves of its own seat, and the host those of the robots. */
    boolean isActor(int seat) {
        return seat == 0 || Multiplayer.isServer && isRobot(seat);
    }

    public ArrayList<HandView> getMeldsFor(int seat) {
        // Even local seats are this player's team; since the local seats are a rotation by a whole
        // number of positions in a four-seat game, parity keeps partners together.
        return seat % 2 == 0 ? userMelds : robotMelds;
    }

    private int teamState(int seat) {
        // 1 means the team has not melded yet and 2 means it has.
        return seat % 2 == 0 ? initialMeld : opponentInitialMeld;
    }

    private ArrayList<Card> redThrees(int seat) {
        return seat % 2 == 0 ? redThrees0 : redThrees1;
    }

    /** Points the team's first meld needs, from the team's total so far. */
    int minPoints(int seat) {
        // For example, a total below 0 needs 15 points, 0 to 1499 needs 50, 1500 to 2999 needs 90,
        // and 3000 or more needs 120.
        int total = grandTotal[seat % 2];
        return total < 0 ? 15 : total < 1500 ? 50 : total < 3000 ? 90 : 120;
    }

    private int canastas(int seat) {
        int count = 0;
        // A canasta is any meld of seven or more cards.
        for (HandView meld : getMeldsFor(seat)) if (meld.getCards().size() >= 7) count++;
        return count;
    }

    private boolean canGoOut(int seat) {
        return canastas(seat) >= AppUtils.canastaNeeded;
    }

    public boolean checkMyTurn(boolean showMessage) {
        boolean mine = cardsDealt && !roundOver && turnSeat == 0;
        if (!mine && showMessage) showToast("Wait for your turn");
        return mine;
    }

    /**
     * Resets the per-turn state, and step 0 lets onRobotAnimationEnd start melding for a robot.
     */
    private void startTurn(int seat) {
        turnSeat = seat;
        hasDrawn = false;
        selectedCards.clear();
        discardCards.clear();
        lastMeld[seat] = null;
        pendingMeldIndexes[networkSeat(seat)] = 0;
        for (int l = 0; l < 4; l++) indicators[l].stop();
        indicators[seat].start();
        if (Multiplayer.isServer && isRobot(seat)) {
            // On the host, a robot seat starts after one second, told whether its team has already
            // melded.
            delayHandler.runDelayed(() -> robotSelectCard(seat, hand(seat), teamState(seat) == 2), 1000);
        }
    }

    private void afterDiscard(int seat) {
        // An empty hand after a discard means the seat went out. Only the process that made the
        // move ends the round; the others learn of it from the round-end event.
        if (hand(seat).isEmpty()) {
            if (isActor(seat)) finishRound();
        } else {
            // Local seats count around the table in turn order, so the next seat is one higher,
            // wrapping at the seat count.
            startTurn((seat + 1) % seats);
        }
    }

    private void relayout(int seat) {
        // Only the bottom hand is laid out face up here; other seats go through the card animator.
        if (seat == 0) updateBottomPile();
        else cardAnimator.dealCards(seat, false, 0);
    }

    public void arrangeAllHands() {
        for (int l = 0; l < seats; l++) relayout(l);
    }

    // ------------------------------------------------------------------
    // Card places
    // ------------------------------------------------------------------

    private void place(Card card, float left, float top, float scale) {
        // Scaling works around the card's centre, so the position is shifted to keep the visible
        // top-left corner at (left, top). For example, a 170 px wide card at 0.6 is moved 34 px
        // left.
        card.setX(left - GameState.cardWidth * (1 - scale) / 2);
        card.setY(top - GameState.cardHeight * (1 - scale) / 2);
        card.setScaleX(scale);
        card.setScaleY(scale);
    }

    private float[] spot(int id) {
        int[] loc = new int[2];
        // A window position; the cards are placed with these coordinates as their table position.
        findViewById(id).getLocationInWindow(loc);
        return new float[]{loc[0], loc[1]};
    }

    private void placeStock() {
        float[] at = spot(R.id.imgStock);
        // All stock cards are stacked face down at the stock image, and the count label is
        // refreshed.
        for (Card card : stockPile) {
            card.showBack();
            card.setClickable(false);
            place(card, at[0], at[1], 0.6f);
            card.bringToFront();
        }
        ((TextView) findViewById(R.id.tvStockCount)).setText(String.valueOf(stockPile.size()));
    }

    private void placePile() {
        float[] at = spot(R.id.imgPile);
        for (Card card : openDeck) {
            card.showFace();
            card.resetState();
            card.setOnClickListener(null);
            card.setClickable(false);
            place(card, at[0], at[1], 0.6f);
            card.bringToFront();
        }
    }

    private void placeRedThree(int seat, Card card) {
        ArrayList<Card> threes = redThrees(seat);
        View area = seat % 2 == 0 ? bottomLayout : frmBoard;
        int[] loc = new int[2];
        area.getLocationInWindow(loc);
        card.showFace();
        card.setOnClickListener(null);
        card.setClickable(false);
        // Red threes form a column just left of the team's area, each one 12% of the card height
        // below the previous one by its list index. For example, the third card sits about 57 px
        // lower for a 237 px card.
        place(card, loc[0] - GameState.cardWidth * 0.3f - 4, loc[1] + threes.indexOf(card) * GameState.cardHeight * 0.12f, 0.3f);
        card.bringToFront();
    }

    /** Lays out this player's hand face up along the bottom; a tap selects or unselects a card. */
    public void updateBottomPile() {
        ArrayList<Card> cards = hand(0);
        // Sorting is done in place, so the hand list's order changes with each layout.
        sortCardsByRank(cards);
        float scale = 0.6f;
        float width = GameState.cardWidth * scale;
        float height = GameState.cardHeight * scale;
        int screen = table.getWidth() > 0 ? table.getWidth() : getResources().getDisplayMetrics().widthPixels;
        int bottom = table.getHeight() > 0 ? table.getHeight() : getResources().getDisplayMetrics().heightPixels;
        // The step is 75% of a card's width, or less if that is needed to fit the screen with 16
        // px to spare. For example, 11 cards 102 px wide on 1920 px use 76.5 px, while 30 cards
        // drop to about 62 px.
        float step = cards.size() > 1 ? Math.min(width * 0.75f, (screen - 16 - width) / (cards.size() - 1)) : 0;
        // Centres the fan: with 11 cards at 76.5 px, the span is 867 px and the first card starts
        // at 526.5.
        float left = (screen - (width + step * (cards.size() - 1))) / 2;
        for (int i = 0; i < cards.size(); i++) {
            final Card card = cards.get(i);
            card.showFace();
            card.setRotation(0);
            card.setVisibility(View.VISIBLE);
            // A selected card stands a quarter higher.
            place(card, left + i * step, bottom - height - 6 - (selectedCards.contains(card) ? height / 4 : 0), scale);
            card.setSelected(selectedCards.contains(card));
            // Listeners are set again on every layout, because melding and discarding clear them.
            card.setOnClickListener(v -> toggleSelected(card));
            card.bringToFront();
        }
    }

    private void toggleSelected(Card card) {
        if (selectedCards.contains(card)) selectedCards.remove(card);
        else selectedCards.add(card);
        // Selected cards get a light yellow tint, and the layout lifts them.
        card.setColorFilter(selectedCards.contains(card) ? Color.argb(70, 255, 235, 59) : Color.TRANSPARENT);
        updateBottomPile();
    }

    // ------------------------------------------------------------------
    // Moves (each sends its event when this process makes it)
    // ------------------------------------------------------------------

    /** Takes the stock's top card for the seat; red threes go to the team and are replaced. */
    private Card takeFromStock(int seat) {
        // Red threes are not returned: each one goes to the seat's team and is replaced by the
        // next card. null means the stock ran out, possibly after some threes were set aside.
        while (!stockPile.isEmpty()) {
            Card card = stockPile.remove(stockPile.size() - 1);
            if (card.getProperty() != CardProperty.RedThree) {
                ((TextView) findViewById(R.id.tvStockCount)).setText(String.valueOf(stockPile.size()));
                return card;
            }
            redThrees(seat).add(card);
            placeRedThree(seat, card);
            cardMoveDelayed = true;
        }
        return null;
    }

    Card drawSkippingRedThrees(int seat) {
        Card card = takeFromStock(seat);
        if (card == null) {
            // The stock is used up: the round ends with nobody out.
            mainHandler.post(this::finishRound);
        } else if (isActor(seat)) {
            // One draw event per card; receivers repeat it with takeFromStock, which sets aside
            // the same red threes.
            connection.send(EVENT_DRAW, body(networkSeat(seat), null, null));
        }
        return card;
    }

    private void drawForMe() {
        // Draws cardsDrawn cards, each sent on its own. If the stock runs out, it returns without
        // setting hasDrawn.
        for (int i = 0; i < AppUtils.cardsDrawn; i++) {
            Card card = drawSkippingRedThrees(0);
            if (card == null) return;
            hand(0).add(card);
        }
        hasDrawn = true;
        updateBottomPile();
    }

    /** Lays out the red threes in the seat's hand and in the discard pile, which the seat is taking. */
    public void moveRedThrees(int seat) {
        // Works on a copy, so cards can be removed from the hand and the pile while looping.
        ArrayList<Card> cards = new ArrayList<>(hand(seat));
        cards.addAll(openDeck);
        for (Card card : cards) {
            if (card.getProperty() == CardProperty.RedThree) {
                hand(seat).remove(card);
                openDeck.remove(card);
                redThrees(seat).add(card);
                placeRedThree(seat, card);
            }
        }
    }

    /** Tells the others the seat took the rest of the discard pile into its hand. */
    public void sendSeatCardIndex(int seat) {
        // Taking the pile unfreezes it on every process, because receivers also come here through
        // takePile.
        pileFrozen = false;
        if (isActor(seat)) connection.send(EVENT_TAKE_PILE, body(networkSeat(seat), null, null));
    }

    private void takePile(int seat) {
        // The event goes out before the cards move; red threes from the pile then go to the team,
        // and the rest join the hand in pile order.
        sendSeatCardIndex(seat);
        moveRedThrees(seat);
        hand(seat).addAll(openDeck);
        openDeck.clear();
        relayout(seat);
    }

    public void throwMeld(int seat, ArrayList<Card> cards, boolean fromOpenDeck) {
        // Copies the cards, because the caller's list may be selectedCards, which this method
        // changes.
        ArrayList<Card> meldCards = new ArrayList<>(cards);
        hand(seat).removeAll(meldCards);
        openDeck.removeAll(meldCards);
        HandView meld = new HandView(this, seat % 2 == 0);
        // The meld's rank is that of the first non-wild card, or 0 when every card is wild.
        meld.setMeldRank(rankOf(meldCards));
        for (Card card : meldCards) {
            meld.addCard(card);
            card.showFace();
            card.setOnClickListener(null);
            card.setClickable(false);
            selectedCards.remove(card);
        }
        table.addView(meld);
        getMeldsFor(seat).add(meld);
        lastMeld[seat] = meld;
        // Laying any meld marks the team as melded.
        if (seat % 2 == 0) initialMeld = 2;
        else opponentInitialMeld = 2;
        meld.rearrange(seat, true);
        // Receivers rebuild the cards with cardsFor and call this same method, where isActor is
        // false, so the meld is not sent again.
        if (isActor(seat)) {
            JSONObject body = body(networkSeat(seat), "c", names(meldCards));
            try {
                body.put("p", fromOpenDeck);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            connection.send(EVENT_MELD, body);
        }
    }

    /** One card onto the seat's meld of its rank. */
    public void throwMeld(int seat, Card card, boolean fromOpenDeck) {
        HandView target = null;
        for (HandView meld : getMeldsFor(seat)) {
            // Picks the meld of the card's rank. If none matches, target stays the team's first
            // meld; with no melds, the card is not placed.
            if (target == null || meld.getMeldRank() == card.getRank()) target = meld;
            if (meld.getMeldRank() == card.getRank()) break;
        }
        if (target == null) return;
        target.addCard(card);
        target.rearrange(seat, true);
        sendThrowCard(seat, card, target, fromOpenDeck);
    }

    /** A card added to a meld: it leaves the hand (or the pile) and the others are told. */
    public void sendThrowCard(int seat, Card card, HandView meld, boolean fromDiscardPile) {
        hand(seat).remove(card);
        openDeck.remove(card);
        selectedCards.remove(card);
        card.showFace();
        card.setOnClickListener(null);
        card.setClickable(false);
        if (isActor(seat)) {
            JSONObject body = body(networkSeat(seat), "c", new JSONArray().put(nameOf(card)));
            try {
                // The meld is identified by its index in the team's list, which receivers look up
                // in their own copy.
                body.put("m", getMeldsFor(seat).indexOf(meld));
                body.put("p", fromDiscardPile);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            connection.send(EVENT_ADD, body);
        }
    }

    /** Local player: a card onto userMelds[meldIndex], or onto the meld of its rank for -1. */
    public void meldCards(Card card, int meldIndex, boolean fromOpenDeck) {
        if (meldIndex < 0) {
            throwMeld(0, card, fromOpenDeck);
            return;
        }
        HandView meld = userMelds.get(meldIndex);
        meld.addCard(card);
        meld.rearrange(0, true);
        sendThrowCard(0, card, meld, fromOpenDeck);
    }

    /** Local player: a new meld for -1, else the cards onto userMelds[meldIndex]. */
    public void meldCards(ArrayList<Card> cards, int meldIndex, boolean fromOpenDeck) {
        if (meldIndex < 0) {
            throwMeld(0, cards, fromOpenDeck);
            return;
        }
        // Works on a copy, because sendThrowCard removes each card from selectedCards, which may
        // be the list passed in.
        for (Card card : new ArrayList<>(cards)) meldCards(card, meldIndex, fromOpenDeck);
    }

    public void animateCardToPile(int seat, Card card) {
        hand(seat).remove(card);
        selectedCards.remove(card);
        openDeck.add(card);
        // A discarded wild card freezes the pile.
        if (card.getProperty() == CardProperty.WildCard) pileFrozen = true;
        float[] at = spot(R.id.imgPile);
        card.showFace();
        card.resetState();
        card.setOnClickListener(null);
        card.setClickable(false);
        card.bringToFront();
        // The end position minus 20% of the card size, together with a 0.6 scale, lands the card
        // exactly where placePile stacks the pile.
        ObjectAnimator.ofFloat(card, View.X, at[0] - GameState.cardWidth * 0.2f).setDuration(300).start();
        ObjectAnimator.ofFloat(card, View.Y, at[1] - GameState.cardHeight * 0.2f).setDuration(300).start();
        ObjectAnimator.ofFloat(card, View.SCALE_X, 0.6f).setDuration(300).start();
        ObjectAnimator.ofFloat(card, View.SCALE_Y, 0.6f).setDuration(300).start();
        relayout(seat);
    }

    /** Discards (after animateCardToPile): the others are told and the turn passes on. */
    public void sendThrowCard(int networkSeat, Card card) {
        // Takes a network seat. The discarding process calls this after animateCardToPile, while
        // receivers run the same two steps from onEvent.
        int seat = seatOrder[networkSeat];
        if (isActor(seat)) connection.send(EVENT_DISCARD, body(networkSeat, "c", nameOf(card)));
        afterDiscard(seat);
    }

    /** Takes back the meld the seat laid last this turn. */
    public void undoLastMeld(int seat) {
        // Only the meld laid in the current turn can be taken back; a second undo finds nothing.
        HandView meld = lastMeld[seat];
        if (meld == null) return;
        lastMeld[seat] = null;
        getMeldsFor(seat).remove(meld);
        table.removeView(meld);
        if (meld.getHintView() != null) extraFrame.removeView(meld.getHintView());
        // All of the meld's cards go back to the hand, including any that came from the pile.
        hand(seat).addAll(meld.getCards());
        // The team counts as unmelded again only if it has no meld left.
        if (getMeldsFor(seat).isEmpty()) {
            if (seat % 2 == 0) initialMeld = 1;
            else opponentInitialMeld = 1;
        }
        relayout(seat);
    }

    // ------------------------------------------------------------------
    // This player's turn
    // ------------------------------------------------------------------

    private void onPileTapped() {
        if (!checkMyTurn(true)) return;
        // After drawing, a tap on the pile discards exactly one selected card; the last card may
        // only go if the team can go out.
        if (hasDrawn) {
            if (selectedCards.size() != 1) {
                showToast("Select one card to discard");
                return;
            }
            Card card = selectedCards.get(0);
            if (hand(0).size() == 1 && !canGoOut(0)) {
                showToast("You need " + AppUtils.canastaNeeded + " canasta(s) to go out");
                return;
            }
            animateCardToPile(0, card);
            sendThrowCard(SeatCounter.count, card);
            return;
        }
        if (openDeck.isEmpty()) return;
        Card top = openDeck.get(openDeck.size() - 1);
        // Before drawing, two or more selected cards plus the top card must pass both the pile and
        // meld checks; they then form a new meld and the rest of the pile is taken.
        if (selectedCards.size() >= 2) {
            ArrayList<Card> cards = new ArrayList<>(selectedCards);
            cards.add(top);
            String error = pileError(top, cards);
            if (error == null) error = meldError(cards, 0, null);
            if (error != null) {
                showToast(error);
                return;
            }
            throwMeld(0, cards, true);
            // throwMeld has already removed the top card from openDeck, so the pickup only takes
            // the cards under it.
            pickUpRest();
        } else if (discardCards.isEmpty()) {
            // The top card waits for a tap on one of your melds.
            discardCards.add(top);
            top.setColorFilter(Color.argb(70, 255, 235, 59));
            showToast("Tap your meld to add the pile's top card, or select two cards and tap the pile");
        } else {
            discardCards.clear();
            top.clearColorFilter();
        }
    }

    private void pickUpRest() {
        // The meld event goes out before the pile event, and receivers apply them in the same
        // order.
        takePile(0);
        hasDrawn = true;
        discardCards.clear();
        selectedCards.clear();
        updateBottomPile();
    }

    /** Why the pile may not be taken with these cards, or null. */
    private String pileError(Card top, ArrayList<Card> cards) {
        // Only a natural card on top can be taken.
        if (top.getProperty() != CardProperty.PureCard) return "This card cannot be picked up";
        int naturals = 0;
        // Counts natural cards of the top's rank besides the top itself. For example, an 8 on top
        // with an 8 and a joker selected gives 1, which a frozen pile refuses.
        for (Card card : cards) if (card != top && card.getRank() == top.getRank()) naturals++;
        // The pile counts as frozen when flagged, when the table always freezes it, or when the
        // team has not melded yet.
        if ((pileFrozen || AppUtils.pileAlwaysFrozen || initialMeld != 2) && naturals < 2) {
            return "The pile is frozen: you need two natural " + top.getRank() + "s";
        }
        return null;
    }

    /** Why these cards may not be melded (onto target, or as a new meld), or null. */
    private String meldError(ArrayList<Card> cards, int seat, HandView target) {
        // For an addition, the target's cards are checked together with the new ones, so the
        // wild-card limits apply to the whole meld.
        ArrayList<Card> all = new ArrayList<>(cards);
        if (target != null) all.addAll(target.getCards());
        int rank = target != null ? target.getMeldRank() : rankOf(all);
        int naturals = 0, wilds = 0;
        // Every card must be wild or a natural of the meld's rank; a red three never qualifies.
        for (Card card : all) {
            if (card.getProperty() == CardProperty.WildCard) wilds++;
            else if (card.getRank() == rank && card.getProperty() != CardProperty.RedThree) naturals++;
            else return "Cards of one rank only";
        }
        if (target == null && all.size() < 3) return "A meld needs three cards";
        // A meld of threes needs no wild cards, must use up the whole hand, and requires the team
        // to be able to go out.
        if (rank == 3 && (wilds > 0 || hand(seat).size() > cards.size() || !canGoOut(seat))) return "Black threes only when going out";
        // A meld of wild cards only is allowed at tables with joker canastas.
        if (rank == 0 && !AppUtils.jokerCanasta) return "Wild card melds are off at this table";
        // The meld needs at least two naturals, no more wilds than naturals, and at most three
        // wilds. Two naturals with two wilds pass; two naturals with three wilds fail.
        if (rank != 0 && (naturals < 2 || wilds > naturals || wilds > 3)) return "Too many wild cards";
        if (target != null && target.getCards().size() >= 7 && !AppUtils.ontoCanasta) return "No cards onto a canasta at this table";
        if (target == null) {
            // A new meld may not repeat a rank the team already has.
            for (HandView meld : getMeldsFor(seat)) if (meld.getMeldRank() == rank) return "Add to your meld of this rank";
            if (teamState(seat) != 2) {
                int points = 0;
                // Only the new cards count towards the first-meld minimum. For example, three
                // kings at 10 each make 30, which is short of 50.
                for (Card card : cards) points += card.getPoint();
                if (points < minPoints(seat)) return "Your first meld needs " + minPoints(seat) + " points";
            }
        }
        int left = hand(seat).size();
        // Counts the hand cards left after the meld; the pile's top card is not in the hand, so it
        // is not subtracted.
        for (Card card : cards) if (hand(seat).contains(card)) left--;
        if (left == 0 && !canGoOut(seat)) return "Keep a card: you need " + AppUtils.canastaNeeded + " canasta(s) to go out";
        return null;
    }

    private void onMeldTapped() {
        if (!checkMyTurn(true)) return;
        if (!hasDrawn) {
            showToast("Draw a card or take the pile first");
            return;
        }
        String error = meldError(selectedCards, 0, null);
        if (error != null) {
            showToast(error);
            return;
        }
        throwMeld(0, new ArrayList<>(selectedCards), false);
        selectedCards.clear();
        updateBottomPile();
        // Melding the last card empties the hand, which finishRound counts as going out.
        if (hand(0).isEmpty()) finishRound();
    }

    /** A tap on one of your melds with the pile's top card selected: the pile is taken onto it. */
    public boolean canPickUpDeck(HandView meld) {
        // false means the tap is not a pile pickup. true means the tap was handled, whether the
        // pickup succeeded or an error was shown.
        if (openDeck.isEmpty() || hasDrawn) return false;
        Card top = openDeck.get(openDeck.size() - 1);
        if (!selectedCards.contains(top)) return false;
        ArrayList<Card> cards = new ArrayList<>(selectedCards);
        // The top card's rank must equal the meld's, and the pile rules are checked with the
        // selected cards, which include the top.
        String error = top.getRank() != meld.getMeldRank() ? "The top card does not match this meld" : pileError(top, cards);
        if (error == null) error = meldError(cards, 0, meld);
        top.clearColorFilter();
        if (error != null) {
            selectedCards.remove(top);
            showToast(error);
            return true;
        }
        for (Card card : cards) {
            meld.addCard(card);
            // Only the top card is sent as coming from the pile, so receivers take it from their
            // own pile copy.
            sendThrowCard(0, card, meld, card == top);
        }
        meld.rearrange(0, true);
        pickUpRest();
        return true;
    }

    /** A tap on one of your melds: the selected cards are added to it. */
    public void addToMeld(HandView meld) {
        if (!hasDrawn) {
            showToast("Draw a card or take the pile first");
            return;
        }
        if (selectedCards.isEmpty()) return;
        String error = meldError(selectedCards, 0, meld);
        if (error != null) {
            showToast(error);
            return;
        }
        for (Card card : new ArrayList<>(selectedCards)) {
            meld.addCard(card);
            sendThrowCard(0, card, meld, false);
        }
        meld.rearrange(0, true);
        updateBottomPile();
        if (hand(0).isEmpty()) finishRound();
    }

    /** The turn time ran out: draw if needed, go out if the hand allows, else discard. */
    private void autoPlay() {
        if (!hasDrawn) drawForMe();
        // Drawing may have ended the round because the stock ran out.
        if (roundOver || hand(0).isEmpty()) return;
        selectedCards.clear();
        TableMelder melder = new TableMelder(this, hand(0), userMelds);
        // Going out is tried only when the team has melded and has enough canastas.
        if (initialMeld == 2 && canGoOut(0) && melder.tryGoOut()) {
            melder.playRemainingMelds();
            return;
        }
        // Otherwise the discard is chosen the same way as for a robot; the hand is not empty here,
        // so a card is always found.
        Card card = pickRobotCardToThrow(0, hand(0), userMelds);
        animateCardToPile(0, card);
        sendThrowCard(SeatCounter.count, card);
    }

    // ------------------------------------------------------------------
    // Robot seats (run by the host)
    // ------------------------------------------------------------------

    /** Takes the pile when a planner can use its top card, else draws from the stock. */
    public void robotSelectCard(int seat, ArrayList<Card> hand, boolean teamHasMelded) {
        if (roundOver) return;
        // Only a natural top card is considered. A planner that returns true has taken the pile,
        // and the turn continues from there.
        if (!openDeck.isEmpty() && openDeck.get(openDeck.size() - 1).getProperty() == CardProperty.PureCard) {
            if (teamHasMelded) {
                RobotMatchPlanner planner = new RobotMatchPlanner(this, seat, hand, openDeck, getMeldsFor(seat));
                // A frozen pile restricts the robot to tryMatchWithRobot; otherwise tryAllMatches
                // is tried.
                if (pileFrozen || AppUtils.pileAlwaysFrozen ? planner.tryMatchWithRobot(0.5f) : planner.tryAllMatches(0.5f)) return;
            } else if (new MeldPlanner(this, seat, hand, minPoints(seat), false).makeInitMeld()) {
                return;
            }
        }
        robotDraw(seat, AppUtils.cardsDrawn);
    }

    private void robotDraw(int seat, int count) {
        // An empty stock ends the round instead of drawing.
        if (stockPile.isEmpty()) {
            finishRound();
            return;
        }
        Card top = stockPile.get(stockPile.size() - 1);
        // The top stock card slides towards the seat's avatar; count == 1 tells the listener that
        // this is the last draw of the turn.
        float[] at = spot(seat == 1 ? R.id.ivProfileLeft : seat == 2 ? R.id.ivProfileTop : R.id.ivProfileRight);
        top.bringToFront();
        ObjectAnimator move = ObjectAnimator.ofFloat(top, View.X, at[0] - GameState.cardWidth * 0.3f);
        move.setDuration(300);
        move.addListener(new Playing_Multiplayer$DrawCardEnd(this, seat, count == 1));
        move.start();
        // Further draws follow every 700 ms, each taking whichever card is then on top.
        if (count > 1) delayHandler.runDelayed(() -> robotDraw(seat, count - 1), 700);
    }

    /** The robot's draw or pile pickup has been laid out: it melds, then discards. */
    public void onRobotAnimationEnd(int seat) {
        // A late callback is ignored once the round has ended or the turn has passed.
        if (roundOver || turnSeat != seat) return;
        int index = networkSeat(seat);
        ArrayList<Card> hand = hand(seat);
        // Step 11 means the melding is done and the robot discards.
        if (pendingMeldIndexes[index] == 11) {
            // After an undo: discard now.
            Card card = pickRobotCardToThrow(seat, hand, getMeldsFor(seat));
            if (card == null) return;
            animateCardToPile(seat, card);
            sendThrowCard(index, card);
            return;
        }
        // Any other non-zero step means melding has already started, so a repeated callback does
        // nothing.
        if (pendingMeldIndexes[index] != 0) return;
        pendingMeldIndexes[index] = 1;
        // A melded team first tries to go out, then lets AutoMelder lay its cards. An unmelded
        // team tries an initial meld at the round's minimum, or goes straight to the discard.
        if (teamState(seat) == 2) {
            RobotGoingOutPlanner goingOut = new RobotGoingOutPlanner(this, seat, hand, getMeldsFor(seat));
            if (goingOut.canGoOut()) {
                goingOut.animateMatchCards();
                return;
            }
            new AutoMelder(this, seat, hand, getMeldsFor(seat)).meldCards(true);
            return;
        }
        MeldPlanner planner = new MeldPlanner(this, seat, hand, minPoints(seat), false);
        if (planner.canMakeAnyMeld()) planner.playNextMeld();
        else showMelds(hand, seat);
    }

    /** After the wild cards: natural cards onto the team's melds one at a time, then new melds. */
    public void robotRemainingMeld(int teamState, ArrayList<Card> hand, int seat) {
        if (roundOver || turnSeat != seat) return;
        int index = networkSeat(seat);
        // Extra melding happens only for a melded team with more than two cards, so cards remain
        // to discard.
        if (teamState == 2 && hand.size() > 2) {
            for (Card card : hand) {
                if (card.getProperty() != CardProperty.PureCard) continue;
                for (HandView meld : getMeldsFor(seat)) {
                    // The first natural card whose rank has a team meld is chosen, unless that
                    // meld is already a canasta and cards may not be added to canastas.
                    if (meld.getMeldRank() == card.getRank() && (meld.getCards().size() < 7 || AppUtils.ontoCanasta)) {
                        pendingCard[index] = card;
                        pendingMeld[index] = meld;
                        // The step records the target meld as 100 plus its index; for example,
                        // meld 2 gives 102.
                        pendingMeldIndexes[index] = 100 + getMeldsFor(seat).indexOf(meld);
                        mainHandler.postDelayed(new Playing_Multiplayer$RobotTurnRunnable(this, index, seat), 600);
                        return;
                    }
                }
            }
            // With five or more cards left and no additions possible, a new meld is tried with no
            // point minimum.
            if (hand.size() >= 5) {
                MeldPlanner planner = new MeldPlanner(this, seat, hand, 0, false);
                if (planner.canMakeAnyMeld()) {
                    planner.playNextMeld();
                    return;
                }
            }
        }
        showMelds(hand, seat);
    }

    /** The robot's pending card goes onto its meld; flag: the turn goes on afterwards. */
    public void animateCardToMeld(int seat, boolean flag) {
        int index = networkSeat(seat);
        Card card = pendingCard[index];
        HandView meld = pendingMeld[index];
        // The step goes back to 1 even if the pending card or meld is missing.
        pendingMeldIndexes[index] = 1;
        if (card == null || meld == null) return;
        meld.addCard(card);
        meld.rearrange(seat, true);
        sendThrowCard(seat, card, meld, false);
        pendingCard[index] = null;
        // When flagged, the robot looks for the next card after 700 ms, so cards are added one at
        // a time until none fits.
        if (flag) delayHandler.runDelayed(() -> robotRemainingMeld(teamState(seat), hand(seat), seat), 700);
    }

    /** The robot's melds are down: next step is the discard. */
    public void showMelds(ArrayList<Card> hand, int seat) {
        if (roundOver || turnSeat != seat) return;
        int index = networkSeat(seat);
        // Step 11 makes onRobotAnimationEnd choose and play the discard.
        pendingMeldIndexes[index] = 11;
        mainHandler.postDelayed(new Playing_Multiplayer$RobotTurnRunnable(this, index, seat), 800);
    }

    public Card pickRobotCardToThrow(int seat, ArrayList<Card> hand, ArrayList<HandView> melds) {
        // null only for an empty hand.
        if (hand.isEmpty()) return null;
        HandAnalyzer analyzer = new HandAnalyzer(this, seat, hand, melds);
        // Each analyzer choice is tried in turn, and the hand's first card is used when none gives
        // a card.
        Card card = analyzer.getThree();
        if (card == null) card = analyzer.getCardToThrow();
        if (card == null) card = analyzer.peekRobotCard();
        if (card == null) card = analyzer.getFirstPair();
        if (card == null) card = analyzer.getWildCard();
        return card != null ? card : hand.get(0);
    }

    // ------------------------------------------------------------------
    // Sorting and counting (used by the planners)
    // ------------------------------------------------------------------

    public void sortCardsByRank(ArrayList<Card> cards) {
        // Sorts in place from the lowest rank; Collections.sort is stable, so equal ranks keep
        // their order.
        Collections.sort(cards, (a, b) -> Integer.compare(a.getRank(), b.getRank()));
    }

    public void sortCardsDescending(ArrayList<Card> cards) {
        Collections.sort(cards, (a, b) -> Integer.compare(b.getRank(), a.getRank()));
    }

    public void sortMeldsByPoints(ArrayList<HandView> melds) {
        // Highest point total first.
        Collections.sort(melds, (a, b) -> Integer.compare(b.getPointTotal(), a.getPointTotal()));
    }

    public int countWildCards(ArrayList<Card> cards) {
        int count = 0;
        for (Card card : cards) if (card.getProperty() == CardProperty.WildCard) count++;
        return count;
    }

    private static int rankOf(ArrayList<Card> cards) {
        // The first non-wild card gives the rank. An all-wild or empty list gives 0, which
        // meldError treats as a wild-card meld.
        for (Card card : cards) if (card.getProperty() != CardProperty.WildCard) return card.getRank();
        return 0;
    }

    // ------------------------------------------------------------------
    // Round end and results
    // ------------------------------------------------------------------

    /** The seat whose turn it is went out, or the stock ran out: the others are told and the round is scored. */
    public void finishRound() {
        // Runs once per dealt round; a second call after scoring does nothing.
        if (roundOver || !cardsDealt) return;
        // The turn seat counts as out if its hand is empty or a going-out flag is set; otherwise
        // nobody went out, as when the stock ran out.
        int out = hand(turnSeat).isEmpty() || evenTeamWentOut || oddTeamWentOut ? turnSeat : -1;
        // Receivers call roundEnd directly, so the round-end event is never sent twice.
        connection.send(EVENT_ROUND_END, body(networkSeat(turnSeat), "o", out >= 0));
        roundEnd(out);
    }

    private void roundEnd(int outSeat) {
        if (roundOver) return;
        roundOver = true;
        for (TurnIndicator indicator : indicators) indicator.stop();
        // Each team's row has slots for: going-out bonus, natural or wild canasta bonus, mixed
        // canasta bonus, meld card points, hand penalty, red threes, round total and game total.
        int[][] rows = new int[2][8];
        for (int team = 0; team < 2; team++) {
            int[] row = rows[team];
            row[0] = outSeat >= 0 && outSeat % 2 == team ? 100 : 0;
            // A natural canasta earns 500, an all-wild one 1000 and a mixed one 300. For example,
            // 7 natural kings earn 500 plus their card points.
            for (HandView meld : getMeldsFor(team)) {
                int wilds = countWildCards(meld.getCards());
                for (Card card : meld.getCards()) row[3] += card.getPoint();
                if (meld.getCards().size() >= 7) {
                    if (wilds == 0) row[1] += 500;
                    else if (wilds == meld.getCards().size()) row[1] += 1000;
                    else row[2] += 300;
                }
            }
            // Each team is charged for the cards left in the hands of its seats (team and team +
            // 2).
            for (int seat = team; seat < seats; seat += 2) {
                for (Card card : hand(seat)) row[4] -= card.getPoint();
            }
            int threes = redThrees(team).size();
            // Red threes score 100 each, or 800 for all four, and count against a team that has
            // not melded. For example, two threes and no melds give −200.
            row[5] = (threes == 4 ? 800 : threes * 100) * (getMeldsFor(team).isEmpty() ? -1 : 1);
            // For example, going out (100) plus a natural canasta (500) plus meld points 250, a
            // hand penalty of −30 and two threes (200) make 1020 for the round.
            for (int i = 0; i < 6; i++) row[6] += row[i];
            grandTotal[team] += row[6];
            row[7] = grandTotal[team];
        }
        PairList round = new PairList();
        // Both teams' rows become one PairList entry, slot by slot, for the score board.
        for (int i = 0; i < 8; i++) round.add(rows[0][i], rows[1][i]);
        GameState.rounds.add(round);
        gameOver = grandTotal[0] >= AppUtils.targetScore || grandTotal[1] >= AppUtils.targetScore;
        // When the game is over, the game totals decide the winner; otherwise the round totals do.
        // A tie counts as not a win for this player.
        boolean userWin = gameOver ? grandTotal[0] > grandTotal[1] : rows[0][6] > rows[1][6];
        GameState.userWon = userWin ? 1 : 0;
        if (gameOver) {
            // The boot value is won from, or lost to, the other team.
            UserData me = GameState.players.get(0);
            me.updateCoins(me.getCoins() + (userWin ? AppUtils.bootValue : -AppUtils.bootValue));
            // XP as at a single-player table: half the level bar for a win, a quarter for a loss.
            GamePreferences.setLevel(GamePreferences.getLevel() + (userWin ? 0.5f : 0.25f));
        }
        updateScores();
        Log.d(AppUtils.logTag, "roundEnd: " + grandTotal[0] + " / " + grandTotal[1] + " gameOver " + gameOver);
        findViewById(R.id.frmOverAnim).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tvWinner)).setText(gameOver ? (userWin ? "Your team wins the game" : "Your team loses the game")
                : (userWin ? "Your team wins the round" : "The other team wins the round"));
        View banner = findViewById(R.id.linWinner);
        banner.setVisibility(View.VISIBLE);
        ObjectAnimator show = ObjectAnimator.ofFloat(banner, View.ALPHA, 0f, 1f);
        show.setDuration(400);
        ImageView bottomCrown = findViewById(R.id.imgCrownBottom);
        ImageView topCrown = findViewById(R.id.imgCrownTop);
        // A drawn round drops both crowns.
        show.addListener(rows[0][6] == rows[1][6] && !gameOver
                ? new Playing_Multiplayer$CrownDropListener(this, new ImageView[]{bottomCrown, topCrown})
                : new Playing_Multiplayer$SingleCrownDropListener(this, userWin ? bottomCrown : topCrown));
        show.start();
        // The winner animation follows after 2.5 seconds.
        mainHandler.postDelayed(new Playing_Multiplayer$WinnerAnimation(this, userWin, gameOver), 2500);
    }

    private void updateScores() {
        ((TextView) findViewById(R.id.tvMyScore)).setText("Us " + AppUtils.formatWithCommas(grandTotal[0]));
        ((TextView) findViewById(R.id.tvOppScore)).setText("Them " + AppUtils.formatWithCommas(grandTotal[1]));
        // The meld point counters are shown under this team's and the other team's labels.
        scoreText.setText(AppUtils.formatWithCommas(meldPoints));
        leftLabel.setText(AppUtils.formatWithCommas(opponentMeldPoints));
    }

    public void clearWinnerAnimations() {
        findViewById(R.id.linWinner).setVisibility(View.GONE);
    }

    /** The score board counts down to the next round; the table waits for its result (message 23). */
    public void startRoundCountdown() {
        // Clearing the flag makes a deal that arrives during the countdown wait in pendingDeal.
        waitingNextRound = false;
        for (TurnIndicator indicator : indicators) indicator.stop();
    }

    private void nextRound() {
        // After the last round the table closes. The host deals the next round, a client applies a
        // deal it already received, or it marks itself ready so the next deal applies as soon as
        // it arrives.
        if (gameOver) {
            leaveGame();
        } else if (Multiplayer.isServer) {
            dealRound();
        } else if (pendingDeal != null) {
            waitingNextRound = true;
            applyDeal(pendingDeal);
        } else {
            waitingNextRound = true;
        }
    }
}
