/*
 * Runs a single-player Canasta match on one screen. It deals two shuffled decks, moves turns along
 * through delayed steps on animationScheduler, checks the user's taps against the meld rules, and
 * hands robot turns to the robot planner classes. Those classes call back into the public methods
 * here. A robot turn runs startTurn, then the robot draw and hand layout, then
 * onRobotCardsArranged, robotMeldPhase, addPickedCards or robotRemainingMeld, and finally
 * throwCard, which starts the next seat. Every round ends in openScoreCard, which scores both
 * teams and appends a row set to GameState.rounds; message 23 later deals the next round or a new
 * game. onPause saves the table through GameStateManager, and onCreate restores it from
 * SavedGameReader when a game was saved.
 */
package com.dorlario.canasta;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import app.callback.TurnIndicator;
import app.game.PairList;
import app.handler.DelayedRunner;
import app.notification.NotificationToaster;
import popup2.MagicCoinsDialog;
import popup2.ScoreBoardPopup;
import popup2.TableInfoDialog;
import robot.MeldPlanner;
import robot.RobotCardLayout;
import robot.RobotCardSelector;
import robot.RobotGoingOut;
import robot.WildMeldPlanner;
import savegame.GamePhase;
import savegame.GameStateManager;
import savegame.SavedGameReader;
import utility.AppUtils;
import utility.Card;
import utility.CardProperty;
import utility.FrameOfCards;
import utility.GamePreferences;
import utility.GameState;
import utility.ProgressPieView;
import utility.TurnAnimationController;
import utility.UserData;

/**
 * The single-player table: the user (seat 0, bottom) against robots. Seats 1 (left), 2 (top, the
 * user's partner) and 3 (right) in a four-player game; seats 0 and 1 in a two-player game. Seats
 * 0 and 2 are the user team (userMelds), seats 1 and 3 the robot team (robotMelds).
 */
public class Playing extends Activity {

    /**
     * Name given to both runners created in onCreate.
     */
    public static final String LOG_TAG = "__Playing__";
    /** Main-thread handler for the resume chain and the screen's messages (13, 22, 23, 28). */
    public static DelayedRunner handler;
    /** Pausable runner of the table's timed steps; the three names are one runner. */
    public static DelayedRunner animationScheduler, gameTimerTask, gameTimer;

    /**
     * Shuffled for each game. Seat s takes the name at shuffled index s, so index 0 goes unused
     * and at most three names appear per game.
     */
    private static final String[] ROBOT_NAMES = {"Oliver", "Emma", "Lucas", "Mia", "Noah", "Sofia", "Leo", "Clara"};

    /**
     * Looked up once in onCreate. Cards live in cardContainer and melds are added to bottomFrame;
     * both are emptied at each deal.
     */
    public FrameLayout bottomFrame, cardFrame, overlayLayer, cardContainer;
    /**
     * playerScoreText is the view tvRobotTeamScore and shows the robot team's meld points;
     * roundScoreText is tvUserTeamScore and shows the user team's.
     */
    public TextView playerScoreText, roundScoreText;
    public ConfettiView confettiView;
    /**
     * One profile per seat, 0 to 3, all built even in a two-player game.
     */
    public TurnIndicator bottomPlayerProfile, leftPlayerProfile, topPlayerProfile, rightPlayerProfile;
    /**
     * Set when a restored game is already at ROUND_OVER, and cleared at the next deal.
     */
    public ScoreBoardPopup dialog;
    public RobotCardLayout cardLayout;
    public GameStateManager boardHelper;

    /**
     * The stock. Its top is the last element, which drawCardFromDeck removes.
     */
    public ArrayList<Card> deckCards = new ArrayList<>();
    /**
     * The discard pile, with its top as the last element. Only that top card takes taps, as set in
     * layoutPile.
     */
    public ArrayList<Card> currentDiscards = new ArrayList<>();
    /**
     * After bindHands, these four fields are the same list objects the players in GameState hold.
     * Clearing or adding here changes the players' cards too.
     */
    public ArrayList<Card> bottomCards = new ArrayList<>();
    public ArrayList<Card> leftHand = new ArrayList<>();
    public ArrayList<Card> topHand = new ArrayList<>();
    public ArrayList<Card> rightHand = new ArrayList<>();
    /**
     * The user's selected cards in tap order. During a meld tap it can also hold the pile's top
     * card.
     */
    public ArrayList<Card> selectedCards = new ArrayList<>();
    /** The top of the pile while the user is taking it; it joins the selection on the next meld tap. */
    public ArrayList<Card> extraCards = new ArrayList<>();
    /**
     * A team's red-three meld, when it exists, sits at index 0, because setMeldImage inserts it
     * there.
     */
    public ArrayList<FrameOfCards> userMelds = new ArrayList<>();
    public ArrayList<FrameOfCards> robotMelds = new ArrayList<>();

    /** Initial-meld state of the user team / robot team: 1 = not opened yet, 2 = opened. */
    public int userInitialMeld = 1, robotInitialMeld = 1;
    /**
     * Recomputed from each team's grand total at every deal by initialMeldPoints.
     */
    public int initialMeldPointsUser = 50, initialMeldPointsRobot = 50;
    public int userTotalScore, robotTotalScore;
    /** The pile is frozen (a wild card was discarded onto it). */
    public boolean cannotPickup;
    /** Step of the current turn: 0 = nothing drawn yet, 1 = drawn or pile taken. */
    public int turnStep;
    /** Seat whose turn it is. */
    public int turnSeat;
    /** Game phase, a GamePhase value. */
    public int gamePhase = GamePhase.PLAYING;
    /**
     * goingOutCount is reset to 0 at every deal.
     */
    public int goingOutCount, pendingRobotAction;
    /**
     * extraJokerAdded records whether the stored extra joker count was above 0 at the deal.
     * isBottomTurn gates every user tap through checkTurn, and throwCard clears it as soon as any
     * discard happens.
     */
    public boolean extraJokerAdded, isBottomTurn;
    /** Meld points and canastas of the user team (userMeldPoints, userCanastas) and the robot team. */
    public int userMeldPoints, robotMeldPoints, userCanastas, robotCanastas;
    /**
     * Copied from AppUtils.speedMode at creation and passed as the first argument of each
     * ScoreBoardPopup.
     */
    public boolean isMatchStopped;
    /** Set when the user team (gameOver) or the robot team (isUserStuck) went out. */
    public boolean gameOver, isUserStuck;

    /**
     * Indexed by seat.
     */
    private TurnAnimationController[] turnAnimations;
    /**
     * Becomes true once a game is dealt or a saved one is found. onPause saves only then, so a
     * pause before the posted setup below has run saves no empty table.
     */
    private boolean started;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Card views are sized in pixels from an 80 x 103 base. They are drawn at 0.67 scale on
        // the stock and pile, and at 0.5 scale in the user's hand.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_playing);
        AppUtils.currentActivity = this;
        GameState.cardWidth = AppUtils.scaleToScreen(80);
        GameState.cardHeight = AppUtils.scaleToScreen(103);

        // Every message on this handler goes to onMessage; Runnables posted to it simply run.
        handler = new DelayedRunner(this, LOG_TAG) {
            @Override
            public void handleMessage(Message msg) {
                onMessage(msg);
            }
        };
        // One runner stored under three static names, so code using any of the names is paused,
        // resumed and cleared together.
        animationScheduler = new DelayedRunner(this, LOG_TAG);
        gameTimerTask = animationScheduler;
        gameTimer = animationScheduler;
        // GameState's static handlers point at this screen. onDestroy clears them only if they
        // still point at this handler.
        GameState.scheduler = handler;
        GameState.handler = handler;

        bottomFrame = findViewById(R.id.bottomFrame);
        cardFrame = findViewById(R.id.cardFrame);
        overlayLayer = findViewById(R.id.overlayLayer);
        cardContainer = findViewById(R.id.cardContainer);
        playerScoreText = findViewById(R.id.tvRobotTeamScore);
        roundScoreText = findViewById(R.id.tvUserTeamScore);
        confettiView = findViewById(R.id.confettiView);
        bottomPlayerProfile = profile(0, R.id.pieBottom, R.id.ivProfileBottom, R.id.lottieBottom);
        leftPlayerProfile = profile(1, R.id.pieLeft, R.id.ivProfileLeft, R.id.lottieLeft);
        topPlayerProfile = profile(2, R.id.pieTop, R.id.ivProfileTop, R.id.lottieTop);
        rightPlayerProfile = profile(3, R.id.pieRight, R.id.ivProfileRight, R.id.lottieRight);
        // The profile picture is the Base64 JPEG that EditProfile stores through
        // setSelectedPlayerSound, decoded with the same DEFAULT flag.
        Glide.with(this).load(Base64.decode(GamePreferences.getSelectedPlayerSound(), Base64.DEFAULT)).into((ImageView) findViewById(R.id.ivProfileBottom));
        // One controller per seat, each driving that seat's profile animation view.
        turnAnimations = new TurnAnimationController[]{
                new TurnAnimationController(this, bottomPlayerProfile.getAnimationView()),
                new TurnAnimationController(this, leftPlayerProfile.getAnimationView()),
                new TurnAnimationController(this, topPlayerProfile.getAnimationView()),
                new TurnAnimationController(this, rightPlayerProfile.getAnimationView())};
        cardLayout = new RobotCardLayout(this);
        boardHelper = new GameStateManager(this);
        isMatchStopped = AppUtils.speedMode;

        findViewById(R.id.ivdeck).setOnClickListener(v -> onDeckTap());
        findViewById(R.id.ivopendeck).setOnClickListener(v -> onPileTap());
        overlayLayer.setOnClickListener(v -> onTableTap());
        findViewById(R.id.llscorecard).setOnClickListener(v -> new ScoreBoardPopup(isMatchStopped, false, false, true, false, this));
        findViewById(R.id.btnTableInfo).setOnClickListener(v -> new TableInfoDialog(this, AppUtils.playerCount));
        findViewById(R.id.btnMagicCoins).setOnClickListener(v -> new MagicCoinsDialog(this).show());

        // The table is dealt or restored once the views have their sizes.
        cardContainer.post(() -> {
            View top = findViewById(R.id.llUserProfileTop);
            // Centres the top profile horizontally over the card area.
            top.setX((cardContainer.getWidth() - top.getWidth()) / 2f);
            // Without a saved game, or when the reader returns null, a new game is dealt instead.
            JSONObject json = GamePreferences.isGameSaved() ? new SavedGameReader().loadGameJson(this) : null;
            if (json != null) {
                // Set before the restore runs, so a pause during the restore still saves.
                started = true;
                new JsonResultTask(this, json).run();
            } else {
                newGame();
            }
        });
    }

    /**
     * Builds a seat's turn indicator from its pie, picture and Lottie views; the fifth argument is
     * passed as null.
     */
    private TurnIndicator profile(int seat, int pieId, int imageId, int lottieId) {
        return new TurnIndicator(this, (ProgressPieView) findViewById(pieId), seat, (ImageView) findViewById(imageId),
                null, (LottieAnimationView) findViewById(lottieId));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points the statics back at this screen and resumes both runners, which onPause paused.
        AppUtils.currentActivity = this;
        GameState.scheduler = handler;
        GameState.handler = handler;
        handler.resume();
        animationScheduler.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (started) {
            // A finished game is saved as GamePhase.ended; any other phase is saved as it is.
            boardHelper.saveState(gamePhase == GamePhase.GAME_OVER ? GamePhase.ended : gamePhase);
        }
        // A game left before its end has no result to show: the home screen offers a video for 100 coins.
        if (started && isFinishing() && gamePhase != GamePhase.GAME_OVER) HomeScreen.offerWatchAd = true;
        // Paired with resume() in onResume.
        handler.pause();
        animationScheduler.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending message and timed step, so nothing runs against the destroyed views.
        handler.removeCallbacksAndMessages(null);
        animationScheduler.removeCallbacksAndMessages(null);
        turnAnimations[0].stopAllAnimations();
        confettiView.stop();
        // Cleared only when GameState still holds this screen's handler.
        if (handler == GameState.handler) {
            GameState.handler = null;
            GameState.scheduler = null;
        }
        handler = null;
        animationScheduler = gameTimerTask = gameTimer = null;
    }

    /**
     * Messages: 13 adds msg.obj (a long) in coins; 22 closes the screen; 23 moves on after a
     * round; 28 closes the screen with the out-of-coins flag set for HomeScreen.
     */
    void onMessage(Message msg) {
        if (msg.what == 13) {
            // Magic chest coins.
            UserData user = GameState.players.get(0);
            // Before createPlayers has run there is no seat-0 player, so the coins go straight to
            // the preferences.
            if (user != null) user.updateCoins(GamePreferences.getCoins() + (long) msg.obj);
            else GamePreferences.setCoins(GamePreferences.getCoins() + (long) msg.obj);
        } else if (msg.what == 22) {
            finish();
        } else if (msg.what == 23) {
            // Game over deals a new game, round over deals the next round, and any other phase
            // ignores the message.
            if (gamePhase == GamePhase.GAME_OVER) {
                newGame();
            } else if (gamePhase == GamePhase.ROUND_OVER) {
                startRound();
            }
        } else if (msg.what == 28) {
            HomeScreen.outOfCoinsPending = true;
            finish();
        }
    }

    // ---------------------------------------------------------------- new game and deal

    /** Rules from the stored settings (the mapping the multiplayer settings use), players, then the first round. */
    void newGame() {
        // The stored levels are turned into rule values in AppUtils' statics. For example, stored
        // score level 1 sets targetScore to 10000.
        AppUtils.cardDealtLevel = GamePreferences.getCardDealtListPosition();
        AppUtils.canastaNeeded = HomeScreenSetting.canastaNeededValues[GamePreferences.getCanstaGoutListLevel()];
        AppUtils.cardsDrawn = HomeScreenSetting.cardDrawnValues[GamePreferences.getCardDrawnListPosition()];
        AppUtils.targetScore = HomeScreenSetting.targetScores[GamePreferences.getFinalScoreListPosition()];
        AppUtils.jokerCanasta = GamePreferences.isJokerCanstaListOn();
        AppUtils.pileAlwaysFrozen = GamePreferences.isPileFrozenListOn();
        AppUtils.ontoCanasta = GamePreferences.isCanstaListOnto();
        // An empty rounds list also makes seat 0 play first, since startRound picks the first seat
        // from the number of rounds.
        GameState.rounds = new ArrayList<>();
        userTotalScore = 0;
        robotTotalScore = 0;
        createPlayers();
        started = true;
        // The profiles may have moved (two players): the hands are laid out after the next layout pass.
        handler.postDelayed(this::startRound, 100);
    }

    private void createPlayers() {
        // Parallel arrays indexed by seat.
        int[] avatars = {R.id.ivProfileBottom, R.id.ivProfileLeft, R.id.ivProfileTop, R.id.ivProfileRight};
        int[] names = {R.id.tvBottomUsername, R.id.tvLeftUsername, R.id.tvTopUsername, R.id.tvRightUsername};
        int[] coins = {R.id.tvBottomUsercoin, R.id.tvLeftUsercoin, R.id.tvTopUsercoin, R.id.tvRightUsercoin};
        GameState.players.clear();
        Random random = new Random();
        ArrayList<String> robotNames = new ArrayList<>();
        Collections.addAll(robotNames, ROBOT_NAMES);
        Collections.shuffle(robotNames, random);
        // Seats 0 to playerCount - 1 get a player, so a two-player game has seats 0 and 1 only.
        for (int seat = 0; seat < AppUtils.playerCount; seat++) {
            UserData user = new UserData(seat, findViewById(avatars[seat]), findViewById(names[seat]), findViewById(coins[seat]));
            if (seat == 0) {
                // The user's name and coins come from the preferences.
                user.setUserName(GamePreferences.getDeviceKey());
                user.updateCoins(GamePreferences.getCoins());
            } else {
                user.setUserName(robotNames.get(seat));
                // A robot gets bootValue times a number from 10 to 49. For example, a boot value
                // of 100 gives between 1000 and 4900 coins.
                user.updateCoins(AppUtils.bootValue * (10 + random.nextInt(40)));
                // Builds one of a_man_1..3 or a_female_1..3, the same drawables EditProfile
                // offers, and looks it up by name.
                String avatar = (random.nextBoolean() ? "a_man_" : "a_female_") + (random.nextInt(3) + 1);
                user.setAvatarBackground(getResources().getIdentifier(avatar, "drawable", getPackageName()));
            }
            GameState.players.put(seat, user);
        }
        // Hands can only be bound once the players exist.
        bindHands();
        // In a two-player game the left profile takes the top profile's layout params and X
        // position, so the single opponent sits at the top, while the top and right profiles are
        // hidden.
        if (AppUtils.playerCount == 2) {
            View left = findViewById(R.id.llUserProfileLeft);
            left.setLayoutParams(findViewById(R.id.llUserProfileTop).getLayoutParams());
            left.setX(findViewById(R.id.llUserProfileTop).getX());
            findViewById(R.id.llUserProfileTop).setVisibility(View.GONE);
            findViewById(R.id.llUserProfileRight).setVisibility(View.GONE);
        } else if (AppUtils.speedMode) {
            findViewById(R.id.lin_RobotTeamFinalScore).setVisibility(View.INVISIBLE);
            findViewById(R.id.lin_UserTeamFinalScore).setVisibility(View.INVISIBLE);
            findViewById(R.id.llscorecard).setVisibility(View.GONE);
        }
    }

    /** The hand fields are the players' own card lists. */
    private void bindHands() {
        bottomCards = GameState.players.get(0).getCards();
        leftHand = GameState.players.get(1).getCards();
        // Seats that do not exist get an empty list of their own, so hand(seat) and the clears in
        // startRound never meet null.
        topHand = GameState.players.containsKey(2) ? GameState.players.get(2).getCards() : new ArrayList<>();
        rightHand = GameState.players.containsKey(3) ? GameState.players.get(3).getCards() : new ArrayList<>();
    }

    /** Initial-meld points a team needs, by its grand total. */
    static int initialMeldPoints(int total) {
        // For example, a total of -200 needs 15 points, 0 needs 50, 1500 or 2999 need 90, and 3000
        // or more need 120.
        return total < 0 ? 15 : total < 1500 ? 50 : total < 3000 ? 90 : 120;
    }

    /** Deals a new round: two decks with their jokers, 11 + AppUtils.cardDealtLevel cards each, the opened pile, red threes laid. */
    public void startRound() {
        if (dialog != null) dialog = null;
        // Because the hand fields are the players' own lists, this also empties the players'
        // cards.
        for (ArrayList<Card> list : new ArrayList[]{deckCards, currentDiscards, bottomCards, leftHand, topHand, rightHand}) {
            list.clear();
        }
        selectedCards.clear();
        extraCards.clear();
        userMelds.clear();
        robotMelds.clear();
        // Removes every card and meld view from the last round; a fresh set of Card views is
        // created below.
        cardContainer.removeAllViews();
        bottomFrame.removeAllViews();
        userInitialMeld = 1;
        robotInitialMeld = 1;
        cannotPickup = false;
        gameOver = false;
        isUserStuck = false;
        userMeldPoints = robotMeldPoints = userCanastas = robotCanastas = 0;
        goingOutCount = 0;
        initialMeldPointsUser = initialMeldPoints(userTotalScore);
        initialMeldPointsRobot = initialMeldPoints(robotTotalScore);
        gamePhase = GamePhase.PLAYING;
        updateScoreTexts();

        // The stored extra joker count is read at each deal.
        int jokers = GamePreferences.getExtraJokerCount();
        extraJokerAdded = jokers > 0;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(GameState.cardWidth, GameState.cardHeight);
        float[] deckPosition = deckPosition();
        for (int deck = 0; deck < 2; deck++) {
            // Every name but the last is added once per deck. Indexes from length - 1 upward are
            // clamped by Math.min to the last name, so that card is added jokers times per deck.
            // For example, 2 extra jokers put 4 such cards in the stock, and 0 puts none.
            for (int i = 0; i < Card.CARD_NAMES.length - 1 + jokers; i++) {
                Card card = new Card(this);
                card.setCard(Card.CARD_NAMES[Math.min(i, Card.CARD_NAMES.length - 1)]);
                // Each card starts face down at the stock slot at 0.67 scale and stays hidden
                // until drawCardFromDeck shows it.
                card.showBack();
                card.setX(deckPosition[0]);
                card.setY(deckPosition[1]);
                card.setScaleX(0.67f);
                card.setScaleY(0.67f);
                card.setVisibility(View.GONE);
                cardContainer.addView(card, params);
                deckCards.add(card);
            }
        }
        Collections.shuffle(deckCards);

        int seats = AppUtils.playerCount;
        // Deals one card per seat per pass, for 11 + level passes; level 2 gives 13 cards each.
        // Only the user's cards are turned face up.
        for (int i = 0; i < 11 + AppUtils.cardDealtLevel; i++) {
            for (int seat = 0; seat < seats; seat++) {
                Card card = drawCardFromDeck();
                if (seat == 0) card.showFace();
                hand(seat).add(card);
            }
        }
        Card up = drawCardFromDeck();
        up.showFace();
        currentDiscards.add(up);
        // A wild or red three turned up freezes the pile and another card is turned.
        while (up.getProperty() == CardProperty.WildCard || up.getProperty() == CardProperty.RedThree) {
            cannotPickup = true;
            up = drawCardFromDeck();
            up.showFace();
            currentDiscards.add(up);
        }
        // Red threes dealt to any seat are laid and replaced before play starts.
        for (int seat = 0; seat < seats; seat++) {
            layRedThrees(seat);
        }
        layoutPile();
        arrangeCards(true);
        for (int seat = 1; seat < seats; seat++) {
            cardLayout.rearrangeRobotCards(seat, false, false);
        }
        // The first seat rotates with the number of rounds played. For example, after two rounds
        // in a four-player game, seat 2 starts.
        int first = GameState.rounds.size() % seats;
        animationScheduler.runDelayed(() -> startTurn(first), 1000);
    }

    /**
     * A view scales about its centre, so at 0.67 scale a card's visible left edge sits (w - 0.67w)
     * / 2 to the right of its X. Subtracting that offset puts the visible card on the ivdeck slot;
     * for w = 100 the offset is 16.5 px.
     */
    private float[] deckPosition() {
        int[] location = new int[2];
        findViewById(R.id.ivdeck).getLocationInWindow(location);
        return new float[]{location[0] - (GameState.cardWidth - GameState.cardWidth * 0.67f) / 2,
                location[1] - (GameState.cardHeight - GameState.cardHeight * 0.67f) / 2};
    }

    /** Lays the seat's red threes into its team's red-three meld and draws a card for each. */
    private void layRedThrees(int seat) {
        ArrayList<Card> hand = hand(seat);
        // setMeldImage removes the red three from the hand, and the replacement is appended to the
        // end. Setting i to -1 restarts the scan, which also catches a replacement that is itself
        // a red three. With an empty stock there is no replacement, and the hand shrinks.
        for (int i = 0; i < hand.size(); i++) {
            Card card = hand.get(i);
            if (card.getProperty() == CardProperty.RedThree) {
                setMeldImage(seat, null, card);
                Card replacement = drawCardFromDeck();
                if (replacement != null) {
                    if (seat == 0) replacement.showFace();
                    hand.add(replacement);
                }
                i = -1;
            }
        }
    }

    /**
     * Any seat other than 0, 1 or 2 maps to rightHand.
     */
    public ArrayList<Card> hand(int seat) {
        return seat == 0 ? bottomCards : seat == 1 ? leftHand : seat == 2 ? topHand : rightHand;
    }

    /**
     * Seats 0 and 2 form the user team; every other seat is on the robot team.
     */
    public ArrayList<FrameOfCards> teamMelds(int seat) {
        return seat == 0 || seat == 2 ? userMelds : robotMelds;
    }

    private int teamState(int seat) {
        return seat == 0 || seat == 2 ? userInitialMeld : robotInitialMeld;
    }

    private int teamCanastas(int seat) {
        return seat == 0 || seat == 2 ? userCanastas : robotCanastas;
    }

    /**
     * For example, in a two-player game seat 1 is followed by seat 0.
     */
    private int nextSeat(int seat) {
        return (seat + 1) % AppUtils.playerCount;
    }

    /** Takes the top of the stock, shown; null when the stock is empty. */
    public Card drawCardFromDeck() {
        // Callers that may reach an empty stock check for null.
        if (deckCards.isEmpty()) return null;
        Card card = deckCards.remove(deckCards.size() - 1);
        card.setVisibility(View.VISIBLE);
        return card;
    }

    // ---------------------------------------------------------------- turn loop

    void startTurn(int seat) {
        // Delayed calls that arrive after the round ended or the screen began closing do nothing.
        if (gamePhase != GamePhase.PLAYING || isFinishing()) return;
        turnSeat = seat;
        turnStep = 0;
        isBottomTurn = seat == 0;
        turnAnimations[seat].playTurnAnimation();
        if (seat != 0) {
            // After 700 ms the selector decides the robot's draw. It is told whether the robot's
            // team has already opened.
            animationScheduler.runDelayed(() -> new RobotCardSelector(this).selectCard(seat, hand(seat), teamState(seat) != 1), 700);
        }
    }

    /** A robot draws AppUtils.cardsDrawn cards from the stock; its hand is laid out and its turn goes on. */
    public void dealCardToSeat(int seat, int delay) {
        // An empty stock ends the round instead of the turn.
        if (deckCards.isEmpty()) {
            openScoreCard();
            return;
        }
        // Draws AppUtils.cardsDrawn cards face down, for example 2 under the two-card rule, and
        // stops early if the stock runs dry.
        for (int i = 0; i < AppUtils.cardsDrawn; i++) {
            Card card = drawCardFromDeck();
            if (card == null) break;
            card.showBack();
            card.bringToFront();
            hand(seat).add(card);
        }
        animationScheduler.runDelayed(() -> cardLayout.rearrangeRobotCards(seat, true, true), 300 + delay);
    }

    /** End of a robot hand layout after its draw or pile take: the robot melds. */
    public void onRobotCardsArranged(int seat) {
        // The turnStep check lets this run once per turn. A second layout callback, a seat whose
        // turn it is not, or a round that has ended is ignored.
        if (gamePhase != GamePhase.PLAYING || turnSeat != seat || turnStep != 0) return;
        turnStep = 1;
        robotMeldPhase(seat);
    }

    private void robotMeldPhase(int seat) {
        ArrayList<Card> hand = hand(seat);
        ArrayList<FrameOfCards> melds = teamMelds(seat);
        // Only a team that has opened tries to go out.
        boolean opened = teamState(seat) != 1;
        if (opened) {
            RobotGoingOut goingOut = new RobotGoingOut(this, seat, hand, melds);
            if (goingOut.canGoOut()) {
                goingOut.playMatchCards();
                return;
            }
            if (goingOut.isReadyForGoingOut()) {
                goingOut.makeMeldsForGoingOut(true);
                return;
            }
        }
        // The planner's own "opened" flag means the pile was taken, so melds from the hand use false.
        MeldPlanner planner = new MeldPlanner(this, seat, hand, seat == 2 ? initialMeldPointsUser : initialMeldPointsRobot, false);
        // An opened team plays its usual melds. An unopened team needs an initial meld, which in a
        // two-player game is found by makeMeldTwoPlayer.
        if (opened ? planner.makeRobotMeld()
                : AppUtils.playerCount == 2 ? planner.makeMeldTwoPlayer() : planner.canMakeInitialMeld(false)) {
            // The team is marked as opened before playMelds lays the cards.
            if (seat == 2) userInitialMeld = 2;
            else robotInitialMeld = 2;
            planner.playMelds();
            return;
        }
        // With no meld to make, the robot goes on to adding cards or discarding.
        addPickedCards(hand, seat);
    }

    /** After the robot's melds: wilds and pairs onto the team's melds, once the team has opened. */
    public void addPickedCards(ArrayList<Card> hand, int seat) {
        if (gamePhase != GamePhase.PLAYING) return;
        // An opened team moves on to WildMeldPlanner. An unopened team goes to robotRemainingMeld
        // with state 1, which lays nothing and only discards.
        if (teamState(seat) != 1) {
            new WildMeldPlanner(this, seat, hand, teamMelds(seat)).setWildsAndAdd(true);
        } else {
            robotRemainingMeld(teamState(seat), hand, seat);
        }
    }

    /** After the going-out melds of a seat that did not go out. */
    public void addPickedCardsWithFlag(ArrayList<Card> hand, int seat, boolean flag) {
        // Goes straight to addPickedCards with the same hand and seat.
        addPickedCards(hand, seat);
    }

    /** The partner (seat 2) after its going-out melds. */
    public void tryMeld(int seat, boolean flag) {
        // Continues with the seat's own hand through addPickedCards.
        addPickedCards(hand(seat), seat);
    }

    /** The robot's last step: natural cards onto its team's melds, keeping two in hand, then the discard. */
    public void robotRemainingMeld(int teamOpenState, ArrayList<Card> hand, int seat) {
        if (gamePhase != GamePhase.PLAYING) return;
        if (teamOpenState != 1) {
            // Iterates over a copy because setMeldImage removes each laid card from the hand. Once
            // the hand is down to two cards nothing more is laid; for example, from 3 cards one
            // natural can be laid, leaving 2 for the discard.
            for (Card card : new ArrayList<>(hand)) {
                if (hand.size() <= 2 || card.getProperty() != CardProperty.PureCard) continue;
                for (FrameOfCards meld : teamMelds(seat)) {
                    // A natural card goes only onto a meld of its rank, and onto a canasta (7 or
                    // more cards) only under the ontoCanasta rule.
                    if (meld.getMeldRank() == card.getRank() && (meld.getCards().size() < 7 || AppUtils.ontoCanasta)) {
                        setMeldImage(seat, null, card);
                        break;
                    }
                }
            }
        }
        // After 600 ms, an empty hand means the robot went out; otherwise it discards the card the
        // selector picks.
        animationScheduler.runDelayed(() -> {
            if (gamePhase != GamePhase.PLAYING) return;
            if (hand.isEmpty()) {
                wentOut(seat);
            } else {
                throwCard(seat, chooseRobotCard(seat, hand, teamMelds(seat)));
            }
        }, 600);
    }

    public Card chooseRobotCard(int seat, ArrayList<Card> cards, ArrayList<FrameOfCards> melds) {
        return new RobotCardSelector(this).chooseCardToThrow(seat, cards, melds);
    }

    /** Discards the card onto the pile; the turn passes on, or the round ends when the hand is empty. */
    public void throwCard(int seat, Card card) {
        // A null card, or a round that has already ended, does nothing.
        if (card == null || gamePhase != GamePhase.PLAYING) return;
        // Cleared at once so the user's taps are refused until the next startTurn.
        isBottomTurn = false;
        hand(seat).remove(card);
        selectedCards.remove(card);
        card.resetState();
        card.showFace();
        currentDiscards.add(card);
        // A discarded wild card freezes the pile for everyone.
        if (card.getProperty() == CardProperty.WildCard) cannotPickup = true;
        // The update call returns whether the user's discard quest reached its goal, which decides
        // whether its toast shows.
        if (seat == 0) advance(GamePreferences.updateDiscardProgress(GamePreferences.getDiscardProgress() + 1), "q-" + getString(R.string.dq_txt_4));
        layoutPile();
        if (seat == 0) arrangeCards(false);
        else cardLayout.rearrangeRobotCards(seat, false, false);
        turnAnimations[0].stopAllAnimations();
        // Discarding the last card means the seat went out, so the turn does not pass.
        if (hand(seat).isEmpty()) {
            wentOut(seat);
            return;
        }
        // The next seat starts after 800 ms.
        animationScheduler.runDelayed(() -> startTurn(nextSeat(seat)), 800);
    }

    /**
     * Sets the flag for the seat's team; openScoreCard then gives that team the 100-point
     * going-out bonus.
     */
    private void wentOut(int seat) {
        if (seat == 0) advance(GamePreferences.updateGoOutProgress(GamePreferences.getGoOutProgress() + 1), "q-" + getString(R.string.dq_txt_5));
        if (seat == 0 || seat == 2) gameOver = true;
        else isUserStuck = true;
        openScoreCard();
    }

    /**
     * Lays a new meld for the seat's team (cards) or adds one card to its meld of that rank (single;
     * a red three goes to the red-three meld). The cards leave the seat's hand.
     */
    public void setMeldImage(int seat, ArrayList<Card> cards, Card single) {
        boolean user = seat == 0 || seat == 2;
        ArrayList<FrameOfCards> melds = teamMelds(seat);
        ArrayList<Card> hand = hand(seat);
        FrameOfCards frame = null;
        // For a single card, the first fitting meld is used: a red three goes to the team's
        // red-three meld, and any other card to a non-red meld of the same rank. When nothing
        // fits, a new meld is made.
        if (cards == null) {
            for (FrameOfCards meld : melds) {
                boolean redMeld = meld.getCards().size() > 0 && meld.getCards().get(0).getProperty() == CardProperty.RedThree;
                if (single.getProperty() == CardProperty.RedThree ? redMeld : !redMeld && meld.getMeldRank() == single.getRank()) {
                    frame = meld;
                    break;
                }
            }
            cards = new ArrayList<>();
            cards.add(single);
        }
        // Every moved card leaves the hand and the selection and is shown face up.
        for (Card card : cards) {
            hand.remove(card);
            selectedCards.remove(card);
            card.resetState();
            card.showFace();
            card.setVisibility(View.VISIBLE);
        }
        if (frame == null) {
            frame = new FrameOfCards(this, user);
            bottomFrame.addView(frame);
            frame.getCards().addAll(cards);
            // Ranks sort ascending with wild cards first, so the last card carries the natural
            // rank; [2, 7, 7] gives meld rank 7. A last wild card means every card is wild, and
            // under the joker-canasta rule that meld gets rank -1.
            sortCards(frame.getCards());
            Card last = frame.getCards().get(frame.getCards().size() - 1);
            frame.setMeldRank(last.getProperty() == CardProperty.WildCard && AppUtils.jokerCanasta ? -1 : last.getRank());
            // The red-three meld goes first in the team's list.
            if (cards.get(0).getProperty() == CardProperty.RedThree) melds.add(0, frame);
            else melds.add(frame);
        } else {
            for (Card card : cards) frame.addCard(card);
        }
        // User-team and robot-team melds are laid out by different frame methods.
        if (user) frame.arrangeMeldFrame(seat, 0);
        else frame.arrangeRobotFrame(seat, 0);
    }

    // ---------------------------------------------------------------- the user's actions

    /** True when the user may act now. */
    public boolean checkTurn(boolean showMessage) {
        boolean mine = isBottomTurn && gamePhase == GamePhase.PLAYING;
        if (!mine && showMessage) say("Wait for your turn");
        return mine;
    }

    private void say(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /** An achievement or quest of the user's play: its toast shows when it reaches its goal. */
    private void advance(boolean reached, String message) {
        if (reached) new NotificationToaster(this, null, new ArrayList<>(Collections.singletonList(message)));
    }

    /**
     * Toggles a card of the user's hand, but only on the user's turn. A selected card is tinted; a
     * deselected one is reset.
     */
    private final View.OnClickListener handCardClick = v -> {
        Card card = (Card) v;
        if (!checkTurn(true) || !bottomCards.contains(card)) return;
        if (selectedCards.remove(card)) {
            card.resetState();
        } else {
            selectedCards.add(card);
            card.setSelected(true);
            card.setColorFilter(0x553388FF);
        }
        // The relayout raises selected cards and lowers deselected ones.
        arrangeCards(false);
    };

    /** Stock tap: the user draws AppUtils.cardsDrawn cards (red threes are laid and replaced). */
    void onDeckTap() {
        // Drawing is allowed only before anything was drawn or taken this turn.
        if (!checkTurn(true) || turnStep != 0) return;
        // Drawing replaces any pile take the user had marked.
        cancelPileTake();
        if (deckCards.isEmpty()) {
            openScoreCard();
            return;
        }
        for (int i = 0; i < AppUtils.cardsDrawn && !deckCards.isEmpty(); i++) {
            Card card = drawCardFromDeck();
            card.showFace();
            bottomCards.add(card);
        }
        // Red threes among the drawn cards are laid and replaced at once.
        layRedThrees(0);
        // From now on a pile tap discards instead of taking.
        turnStep = 1;
        arrangeCards(true);
    }

    /** Pile tap: before drawing it starts taking the pile; after drawing it discards the one selected card. */
    void onPileTap() {
        if (!checkTurn(true)) return;
        if (turnStep == 1) {
            if (selectedCards.size() != 1) {
                say("Select one card to discard");
                return;
            }
            // Discarding the last card is going out, so it needs the team's canastas. For example,
            // with 2 needed and 1 made, the discard is refused.
            if (bottomCards.size() == 1 && userCanastas < AppUtils.canastaNeeded) {
                say("You need " + AppUtils.canastaNeeded + " canasta(s) to go out");
                return;
            }
            throwCard(0, selectedCards.get(0));
            return;
        }
        if (currentDiscards.isEmpty()) return;
        Card top = currentDiscards.get(currentDiscards.size() - 1);
        // A second tap on the marked top card cancels the take.
        if (extraCards.contains(top)) {
            cancelPileTake();
        } else if (top.getProperty() != CardProperty.PureCard) {
            say("This pile cannot be taken");
        } else {
            extraCards.add(top);
            top.setColorFilter(0x553388FF);
        }
    }

    private void cancelPileTake() {
        for (Card card : extraCards) card.resetState();
        extraCards.clear();
    }

    /** Tap on the user team's table: a new meld from the selection. */
    void onTableTap() {
        if (!checkTurn(true)) return;
        // The marked pile card joins the selection, so the meld rules see it as one of the meld's
        // cards.
        selectedCards.addAll(extraCards);
        extraCards.clear();
        if (!rejectEarlyGoOut(null)) {
            handleMeld(null);
        }
    }

    /**
     * True (the tap is refused) when the meld would leave the user fewer than two cards, i.e. going
     * out, while the team has fewer canastas than AppUtils.canastaNeeded.
     */
    public boolean rejectEarlyGoOut(FrameOfCards frame) {
        int fromHand = 0;
        // Counts the selected cards that come from the hand; a pile card in the selection is not
        // counted.
        for (Card card : selectedCards) if (bottomCards.contains(card)) fromHand++;
        int left = bottomCards.size() - fromHand;
        // Taking the pile brings the rest of it into the hand, so its size minus the top card is
        // added to what the user keeps.
        if (!currentDiscards.isEmpty() && selectedCards.contains(currentDiscards.get(currentDiscards.size() - 1))) {
            left += currentDiscards.size() - 1;
        }
        int size = frame == null ? selectedCards.size() : frame.getCards().size() + selectedCards.size();
        // A meld that reaches 7 cards, and was not already a canasta, counts as one more canasta.
        // For example, hand 3 with 3 selected leaves 0 cards; with 1 canasta needed and 0 made,
        // the meld is refused.
        int canastas = userCanastas + (size >= 7 && (frame == null || frame.getCards().size() < 7) ? 1 : 0);
        if (left < 2 && canastas < AppUtils.canastaNeeded) {
            say("You need " + AppUtils.canastaNeeded + " canasta(s) to go out");
            // The pile card goes back to extraCards, so it stays marked for another try.
            returnPileCard();
            return true;
        }
        return false;
    }

    private void returnPileCard() {
        if (!currentDiscards.isEmpty()) {
            Card top = currentDiscards.get(currentDiscards.size() - 1);
            if (selectedCards.remove(top)) extraCards.add(top);
        }
    }

    /** Lays the selection as a new meld (frame null) or adds it to the tapped meld, under the rules. */
    public void handleMeld(FrameOfCards frame) {
        Card top = currentDiscards.isEmpty() ? null : currentDiscards.get(currentDiscards.size() - 1);
        boolean takesPile = top != null && selectedCards.contains(top);
        ArrayList<Card> cards = new ArrayList<>(selectedCards);
        String refusal = frame == null ? checkNewMeld(cards, takesPile) : checkAdd(frame, cards, takesPile);
        // A meld before the turn's draw is allowed only when it takes the pile, which stands in
        // for the draw.
        if (refusal == null && !takesPile && turnStep == 0) refusal = "Draw a card or take the pile first";
        if (refusal != null) {
            say(refusal);
            // After a refusal the pile card goes back to being marked instead of selected.
            returnPileCard();
            return;
        }
        selectedCards.clear();
        // Canasta progress counts only when the meld crosses 7. For example, 5 + 2 counts, but 7 +
        // 1 does not.
        int before = frame == null ? 0 : frame.getCards().size();
        if (frame == null) advance(GamePreferences.updateMeldProgress(GamePreferences.getMeldProgress() + 1), "a-" + getString(R.string.ac_txt_8));
        if (before < 7 && before + cards.size() >= 7) advance(GamePreferences.updateCanastaProgress(GamePreferences.getCanastaProgress() + 1), "a-" + getString(R.string.ac_txt_9));
        if (takesPile) advance(GamePreferences.updatePileProgress(GamePreferences.getPileProgress() + 1), "a-" + getString(R.string.ac_txt_10));
        // The top card is removed from the pile first, so it goes into the meld and is not among
        // the pile cards moved into the hand below.
        if (takesPile) currentDiscards.remove(top);
        // Any user meld opens the user team.
        if (userInitialMeld == 1) userInitialMeld = 2;
        if (frame == null) {
            setMeldImage(0, cards, null);
        } else {
            for (Card card : cards) {
                bottomCards.remove(card);
                card.resetState();
                card.showFace();
                frame.addCard(card);
            }
            frame.arrangeMeldFrame(0, 0);
        }
        // The rest of the pile joins the hand, with red threes laid at once. The pile is no longer
        // frozen, and the take counts as this turn's draw.
        if (takesPile) {
            for (Card card : new ArrayList<>(currentDiscards)) {
                card.resetState();
                bottomCards.add(card);
                if (card.getProperty() == CardProperty.RedThree) setMeldImage(0, null, card);
            }
            currentDiscards.clear();
            cannotPickup = false;
            turnStep = 1;
            layoutPile();
        }
        arrangeCards(true);
        // Melding the last card means going out without a discard.
        if (bottomCards.isEmpty()) wentOut(0);
    }

    private boolean pileFrozen() {
        // The pile is treated as frozen after a wild card discard, under the always-frozen rule,
        // or while the user team has not opened.
        return cannotPickup || AppUtils.pileAlwaysFrozen || userInitialMeld == 1;
    }

    String checkNewMeld(ArrayList<Card> cards, boolean takesPile) {
        // Naturals must all share one rank, and a red three is never melded. The first natural
        // sets the rank that the others must match.
        int naturals = 0, wilds = 0, rank = -1;
        for (Card card : cards) {
            if (card.getProperty() == CardProperty.WildCard) {
                wilds++;
            } else if (card.getProperty() == CardProperty.RedThree || (rank != -1 && card.getRank() != rank)) {
                return "A meld is made of cards of one rank";
            } else {
                rank = card.getRank();
                naturals++;
            }
        }
        if (cards.size() < 3) return "A meld needs three cards";
        // A meld with no naturals passes only under the joker-canasta rule; otherwise it needs at
        // least two naturals and at most three wild cards. For example, [7, 7, 2, 2, joker, joker]
        // has four wilds and is refused.
        if (naturals == 0 ? !AppUtils.jokerCanasta : naturals < 2 || wilds > 3) return "A meld needs two natural cards and at most three wild cards";
        // Rank 3 naturals here are black threes. They take no wild cards and may leave at most one
        // card in hand; for example, 4 cards with 3 threes melded leaves 1 and passes.
        if (rank == 3 && (wilds > 0 || bottomCards.size() - cards.size() > 1)) return "Black threes are melded only when going out";
        // From a frozen pile, two natural cards other than the top card are needed.
        if (takesPile && pileFrozen()) {
            int pair = 0;
            for (Card card : cards) {
                if (card != currentDiscards.get(currentDiscards.size() - 1) && card.getProperty() == CardProperty.PureCard) pair++;
            }
            if (pair < 2) return "The pile is frozen: take it with a natural pair";
        }
        // The first meld's card points must reach the threshold; for example, with 50 needed, 45
        // points are refused.
        if (userInitialMeld == 1) {
            int points = 0;
            for (Card card : cards) points += card.getPoint();
            if (points < initialMeldPointsUser) return "The first meld needs " + initialMeldPointsUser + " points";
        }
        return null;
    }

    String checkAdd(FrameOfCards frame, ArrayList<Card> cards, boolean takesPile) {
        if (cards.isEmpty()) return "Select cards first";
        // A rank-3 meld takes no more cards.
        if (frame.getMeldRank() == 3) return "Nothing can be added to this meld";
        if (frame.getCards().size() >= 7 && !AppUtils.ontoCanasta) return "Cards cannot be added to a canasta";
        // From a frozen pile, the pile cannot be taken onto an existing meld at all.
        if (takesPile && pileFrozen()) return "The pile is frozen: take it with a natural pair";
        int wilds = frame.getWildCardCount();
        for (Card card : cards) {
            if (card.getProperty() == CardProperty.WildCard) {
                wilds++;
            } else if (card.getRank() != frame.getMeldRank()) {
                return "These cards do not fit this meld";
            }
        }
        // The count includes the meld's own wild cards. A wild-only meld (rank -1) has no limit.
        if (frame.getMeldRank() != -1 && wilds > 3) return "A meld holds at most three wild cards";
        return null;
    }

    // ---------------------------------------------------------------- layout

    /** X or Y of each of the user's cards, centred along the bottom at half scale. */
    public float[] getCardPositions(int count, boolean isX) {
        float[] positions = new float[count];
        float width = GameState.cardWidth, height = GameState.cardHeight;
        // Spacing is the smaller of 40% of a card's width and the width left over per card. For
        // example, with a container of 1000, a card width of 100 and 10 cards, the spacing is
        // min(40, 90) = 40 and the row starts at (1000 - 360 - 100) / 2 = 270.
        float spacing = Math.min(width * 0.4f, (cardContainer.getWidth() - width) / Math.max(1, count));
        float start = (cardContainer.getWidth() - spacing * (count - 1) - width) / 2;
        for (int i = 0; i < count; i++) {
            // At 0.5 scale about the centre, a card's visible bottom is at Y + 0.75 of its height.
            // This Y puts that bottom 4 scaled px above the container's bottom.
            positions[i] = isX ? start + spacing * i : cardContainer.getHeight() - height * 0.75f - AppUtils.scaleToScreen(4);
        }
        return positions;
    }

    /** Lays out the user's hand (sorted by rank when asked); selected cards stand higher. */
    public void arrangeCards(boolean sort) {
        if (sort) sortCards(bottomCards);
        float[] x = getCardPositions(bottomCards.size(), true);
        float[] y = getCardPositions(bottomCards.size(), false);
        for (int i = 0; i < bottomCards.size(); i++) {
            Card card = bottomCards.get(i);
            // Raising the cards in hand order makes each card overlap the one before it.
            card.bringToFront();
            card.setVisibility(View.VISIBLE);
            // Set again on each layout, because cards taken from the pile still carry the pile's
            // listener.
            card.setOnClickListener(handCardClick);
            // Selected cards stand 12% of a card's height higher.
            float lift = selectedCards.contains(card) ? GameState.cardHeight * 0.12f : 0;
            AnimatorSet set = new AnimatorSet();
            set.playTogether(ObjectAnimator.ofFloat(card, View.X, x[i]), ObjectAnimator.ofFloat(card, View.Y, y[i] - lift),
                    ObjectAnimator.ofFloat(card, View.SCALE_X, 0.5f), ObjectAnimator.ofFloat(card, View.SCALE_Y, 0.5f),
                    ObjectAnimator.ofFloat(card, View.ROTATION, 0f));
            set.setDuration(200);
            set.start();
        }
    }

    /** Lays out every hand. After the round the robots' cards are shown. */
    public void layoutCards() {
        arrangeCards(false);
        for (int seat = 1; seat < AppUtils.playerCount; seat++) {
            // Once the round is over, the robots' hands are turned face up.
            if (gamePhase != GamePhase.PLAYING) {
                for (Card card : hand(seat)) card.showFace();
            }
            cardLayout.rearrangeRobotCards(seat, false, false);
        }
    }

    /** The discard pile on its slot; only the top card takes taps. */
    void layoutPile() {
        int[] location = new int[2];
        findViewById(R.id.ivopendeck).getLocationInWindow(location);
        // Uses the same centre-scale offset as deckPosition, for the ivopendeck slot.
        float x = location[0] - (GameState.cardWidth - GameState.cardWidth * 0.67f) / 2;
        float y = location[1] - (GameState.cardHeight - GameState.cardHeight * 0.67f) / 2;
        for (int i = 0; i < currentDiscards.size(); i++) {
            Card card = currentDiscards.get(i);
            card.bringToFront();
            card.setVisibility(View.VISIBLE);
            card.setRotation(0);
            card.setScaleX(0.67f);
            card.setScaleY(0.67f);
            card.setX(x);
            card.setY(y);
            if (i == currentDiscards.size() - 1) {
                card.setOnClickListener(v -> onPileTap());
            } else {
                card.setOnClickListener(null);
                // setOnClickListener marks a view clickable even when given null, so clickable is
                // cleared afterwards.
                card.setClickable(false);
            }
        }
    }

    private void updateScoreTexts() {
        roundScoreText.setText(AppUtils.formatWithCommas(userMeldPoints));
        playerScoreText.setText(AppUtils.formatWithCommas(robotMeldPoints));
        ((TextView) findViewById(R.id.tvUserTeamFinalScore)).setText(AppUtils.formatWithCommas(userTotalScore));
        ((TextView) findViewById(R.id.tvRobotTeamFinalScore)).setText(AppUtils.formatWithCommas(robotTotalScore));
    }

    /** After a restore: the hands, pile and scores on screen, then the turn goes on where it was left. */
    public void updateGameView() {
        // The hand fields are bound to the players' lists before anything reads them.
        bindHands();
        for (int seat = 0; seat < AppUtils.playerCount; seat++) {
            for (Card card : hand(seat)) {
                if (seat == 0) card.showFace();
                else card.showBack();
            }
        }
        layoutPile();
        updateScoreTexts();
        layoutCards();
        // A restored round-over state shows the score board and starts no turn.
        if (gamePhase == GamePhase.ROUND_OVER) {
            dialog = new ScoreBoardPopup(isMatchStopped, GameState.userWon == 1, false, false, false, this);
            return;
        }
        int seat = turnSeat;
        isBottomTurn = seat == 0;
        turnAnimations[seat].playTurnAnimation();
        if (seat != 0) {
            // A robot that had not drawn restarts its turn; one that had drawn resumes melding
            // after 1 s. For the user nothing is scheduled, and taps drive the turn.
            if (turnStep == 0) {
                startTurn(seat);
            } else {
                animationScheduler.runDelayed(() -> robotMeldPhase(seat), 1000);
            }
        }
    }

    public float scaledPx(int value) {
        return AppUtils.scaleToScreen(value);
    }

    // ---------------------------------------------------------------- rank sorts and counts

    /** Sorts by rank, ascending (jokers, twos, ... aces); equal ranks stay together. */
    public void sortCards(ArrayList<Card> cards) {
        // Collections.sort is stable, so cards of equal rank keep their current order.
        Collections.sort(cards, (a, b) -> Integer.compare(a.getRank(), b.getRank()));
    }

    public void sortByScoreDescending(ArrayList<FrameOfCards> melds) {
        // The meld with the highest point total comes first.
        Collections.sort(melds, (a, b) -> Integer.compare(b.getPointTotal(), a.getPointTotal()));
    }

    public int countWildCards(ArrayList<Card> cards) {
        int count = 0;
        for (Card card : cards) if (card.getProperty() == CardProperty.WildCard) count++;
        return count;
    }

    /** Points of the black threes in the list. */
    public int getBlackThreePoints(ArrayList<Card> cards) {
        int points = 0;
        for (Card card : cards) if (card.getProperty() == CardProperty.BlackThree) points += card.getPoint();
        return points;
    }

    // ---------------------------------------------------------------- round end

    /** One team's row values: going out, natural canastas, mixed canastas, melded, on hands, red threes. */
    int[] scoreTeam(ArrayList<FrameOfCards> melds, boolean wentOut, ArrayList<Card> handA, ArrayList<Card> handB) {
        // Row order: 0 going out, 1 natural canastas, 2 mixed canastas, 3 melded points, 4 cards
        // left in hand, 5 red threes.
        int[] row = new int[6];
        row[0] = wentOut ? 100 : 0;
        for (FrameOfCards meld : melds) {
            ArrayList<Card> cards = meld.getCards();
            if (cards.isEmpty()) continue;
            if (cards.get(0).getProperty() == CardProperty.RedThree) {
                // Each red three is worth 100, or 200 when the team holds all four; for example 2
                // give 200 and 4 give 800.
                row[5] += cards.size() * (cards.size() == 4 ? 200 : 100);
                continue;
            }
            // A canasta earns 500 with no wild cards or 300 with some, on top of its cards' own
            // points in row 3.
            if (cards.size() >= 7) {
                if (countWildCards(cards) == 0) row[1] += 500;
                else row[2] += 300;
            }
            for (Card card : cards) row[3] += card.getPoint();
        }
        // Cards left in both partners' hands count against the team; in a two-player game topHand
        // and rightHand are empty.
        for (Card card : handA) row[4] -= card.getPoint();
        for (Card card : handB) row[4] -= card.getPoint();
        return row;
    }

    /** Ends the round: the score rows, then the winner banner or the plain end, then the score board. */
    public void openScoreCard() {
        if (gamePhase != GamePhase.PLAYING) return;
        turnAnimations[0].stopAllAnimations();
        cancelPileTake();
        int[] user = scoreTeam(userMelds, gameOver, bottomCards, topHand);
        int[] robot = scoreTeam(robotMelds, isUserStuck, leftHand, rightHand);
        PairList rows = new PairList();
        int userRound = 0, robotRound = 0;
        // Six score rows, then the round totals, then the grand totals: eight pairs per round.
        for (int i = 0; i < 6; i++) {
            rows.add(user[i], robot[i]);
            userRound += user[i];
            robotRound += robot[i];
        }
        userTotalScore += userRound;
        robotTotalScore += robotRound;
        rows.add(userRound, robotRound);
        rows.add(userTotalScore, robotTotalScore);
        GameState.rounds.add(rows);
        // The round score decides the winner. Once the game is finished outside speed mode, the
        // grand totals decide instead.
        boolean userWin = userRound > robotRound;
        GameState.userWon = userWin ? 1 : 0;
        // In speed mode every round ends the game.
        boolean finished = AppUtils.speedMode || userTotalScore >= AppUtils.targetScore || robotTotalScore >= AppUtils.targetScore;
        if (finished && !AppUtils.speedMode) userWin = userTotalScore > robotTotalScore;
        gamePhase = finished ? GamePhase.GAME_OVER : GamePhase.ROUND_OVER;
        updateScoreTexts();
        // The bet is settled before any end animation starts.
        if (finished) settleGame(userWin);

        View over = findViewById(R.id.frmOverAnim);
        over.setVisibility(View.VISIBLE);
        View banner = findViewById(R.id.linWinner);
        if (userWin) {
            banner.setVisibility(View.VISIBLE);
            confettiView.start();
            ObjectAnimator pop = ObjectAnimator.ofFloat(banner, View.ALPHA, 0f, 1f).setDuration(400);
            ImageView crownBottom = findViewById(R.id.imgCrownBottom);
            ImageView crownTop = findViewById(R.id.imgCrownTop);
            // Four-player games bounce two crowns (the user and the partner); two-player games
            // bounce one.
            pop.addListener(AppUtils.playerCount == 4 ? new CrownsBounceListener(this, new ImageView[]{crownBottom, crownTop})
                    : new CrownBounceListener(this, crownBottom));
            pop.start();
            // The winner task runs 2.5 s after the banner appears.
            handler.postDelayed(new WinnerAnimationTask(this, true, finished), 2500);
        } else {
            banner.setVisibility(View.GONE);
            // Without a win, the overlay fades in and RoundEndListener carries on from there.
            ObjectAnimator fade = ObjectAnimator.ofFloat(over, View.ALPHA, 0f, 1f).setDuration(300);
            fade.addListener(new RoundEndListener(this, false, finished));
            fade.start();
        }
    }

    /** The bet (AppUtils.bootValue) is won or lost; HomeScreen shows the result; nothing is left to resume. */
    private void settleGame(boolean userWin) {
        long bet = AppUtils.bootValue;
        // Coins never go below 0. For example, 300 coins and a lost bet of 500 leave 0, not -200.
        long coins = Math.max(0, GamePreferences.getCoins() + (userWin ? bet : -bet));
        GameState.players.get(0).updateCoins(coins);
        HomeScreen.gameFinished = userWin;
        HomeScreen.gameLost = !userWin;
        HomeScreen.resultCoins = userWin ? bet : -bet;
        // Games played per mode: Solo, Team, Speed.
        if (AppUtils.playerCount == 2) GamePreferences.setFrameCount(GamePreferences.getFrameCount() + 1);
        else if (!AppUtils.speedMode) GamePreferences.setBonusCount(GamePreferences.getBonusCount() + 1);
        else GamePreferences.setSpinLevel(GamePreferences.getSpinLevel() + 1);
        // Games won per mode, in the same order.
        if (userWin && AppUtils.playerCount == 2) GamePreferences.setChipLevel(GamePreferences.getChipLevel() + 1);
        else if (userWin && !AppUtils.speedMode) GamePreferences.setSpinnerFlag(GamePreferences.getSpinnerFlag() + 1);
        else if (userWin) GamePreferences.setPointsLevel(GamePreferences.getPointsLevel() + 1);
        // XP: a won game fills half the level bar, a lost one a quarter; a full bar is the next level.
        GamePreferences.setLevel(GamePreferences.getLevel() + (userWin ? 0.5f : 0.25f));
        boardHelper.saveState(GamePhase.ended);
    }

    /** After the winner banner has faded. */
    public void onWinnerDismissed() {
        confettiView.stop();
        findViewById(R.id.imgCrownBottom).setVisibility(View.GONE);
        findViewById(R.id.imgCrownTop).setVisibility(View.GONE);
    }

    /** Falling paper pieces over the winner banner. */
    public static class ConfettiView extends View {
        /**
         * Holds 30 pieces as pairs of fractions: an x position and a starting y position.
         */
        private final Paint paint = new Paint();
        private final Random random = new Random();
        private final float[] pieces = new float[60];
        private ValueAnimator animator;

        public ConfettiView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void start() {
            stop();
            // New random positions are drawn on each start.
            for (int i = 0; i < pieces.length; i++) pieces[i] = random.nextFloat();
            setVisibility(VISIBLE);
            animator = ValueAnimator.ofFloat(0f, 1f).setDuration(2000);
            // Repeats until stop() cancels it, and each frame redraws the view.
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(a -> invalidate());
            animator.start();
        }

        public void stop() {
            if (animator != null) animator.cancel();
            animator = null;
            setVisibility(GONE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Nothing is drawn after stop().
            if (animator == null) return;
            float t = (float) animator.getAnimatedValue();
            int[] colors = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.MAGENTA};
            // Each piece is 1/80 of the view's width wide and 1.6 times that tall.
            float size = getWidth() / 80f;
            for (int i = 0; i < pieces.length; i += 2) {
                paint.setColor(colors[i / 2 % colors.length]);
                float x = pieces[i] * getWidth();
                // y moves down with t and wraps modulo 1, so a piece leaving the bottom comes back
                // in at the top. For example, a start of 0.8 at t = 0.5 draws at 0.3 of the
                // height.
                float y = ((pieces[i + 1] + t) % 1f) * getHeight();
                canvas.drawRect(x, y, x + size, y + size * 1.6f, paint);
            }
        }
    }
}
