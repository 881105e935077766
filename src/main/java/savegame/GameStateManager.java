package savegame;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlario.canasta.HomeScreen;
import com.dorlario.canasta.Playing;
import com.dorlario.canasta.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.handler.DelayedRunner;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import utility.AppUtils;
import utility.Card;
import utility.CardProperty;
import utility.FrameOfCards;
import utility.GamePreferences;
import utility.GameState;
import utility.UserData;

/**
 * Saves the Playing table to two JSON files and restores it from them. Every key written in
 * saveState is read back in restoreState, so a new value needs matching code in both methods under
 * the same SaveKeys entry.
 */
public class GameStateManager {
    private final Playing playing;
    private final Gson gson;

    public GameStateManager(Playing playing) {
        this.playing = playing;
        gson = new Gson();
    }

    /**
     * Restores the game state (variables, discard pile, deck, players, melds, etc.) from the saved JSON object.
     * This method also handles scaling and visual reconstruction for restored cards and melds.
     * If restoring the table fails outside the per-section handlers, the melds are cleared
     * and a new round is scheduled.
     * @param gameDataJson The saved game state as a JSONObject
     */
    public void restoreState(JSONObject gameDataJson) {
        // A missing or mistyped key stops this block. That field and every later field in the
        // block keep their current values.
        try {
            // Set core game variables (from AppUtils)
            AppUtils.playerCount = gameDataJson.getInt(SaveKeys.playerKey);
            AppUtils.cardDealtLevel = gameDataJson.getInt(SaveKeys.cardsDealt);
            AppUtils.canastaNeeded = gameDataJson.getInt(SaveKeys.canastaNeeded);
            AppUtils.cardsDrawn = gameDataJson.getInt(SaveKeys.cardsDrawn);
            AppUtils.targetScore = gameDataJson.getInt(SaveKeys.finalScore);
            // This is read before the melds are built, because createCards checks AppUtils.jokerCanasta
            // when a meld ends in a wild card.
            AppUtils.jokerCanasta = gameDataJson.getBoolean(SaveKeys.jokerCanasta);
            AppUtils.pileAlwaysFrozen = gameDataJson.getBoolean(SaveKeys.pileAlwaysFrozen);
            AppUtils.ontoCanasta = gameDataJson.getBoolean(SaveKeys.ontoCanasta);
            AppUtils.speedMode = gameDataJson.getBoolean(SaveKeys.speedPlay);

            // Set gameplay state
            playing.pendingRobotAction = gameDataJson.getInt(SaveKeys.magicChestIndex);
            GameState.userWon = gameDataJson.getInt(SaveKeys.userWon);
            playing.turnSeat = gameDataJson.getInt(SaveKeys.currentTurn);
            playing.goingOutCount = gameDataJson.getInt(SaveKeys.userMoves);
            playing.cannotPickup = gameDataJson.getBoolean(SaveKeys.pileFrozen);
            playing.userInitialMeld = gameDataJson.getInt(SaveKeys.userInitialMeld);
            playing.robotInitialMeld = gameDataJson.getInt(SaveKeys.robotInitialMeld);
            playing.initialMeldPointsUser = gameDataJson.getInt(SaveKeys.userInitPoint);
            playing.initialMeldPointsRobot = gameDataJson.getInt(SaveKeys.robotInitPoint);
            playing.userTotalScore = gameDataJson.getInt(SaveKeys.userTeamGrandTotal);
            playing.robotTotalScore = gameDataJson.getInt(SaveKeys.robotTeamGrandTotal);
            AppUtils.bootValue = gameDataJson.getLong(SaveKeys.bootValue);
            HomeScreen.resultCoins = gameDataJson.getLong(SaveKeys.coinsStarted);
            playing.turnStep = gameDataJson.getInt(SaveKeys.resumeGameKey);
            playing.extraJokerAdded = gameDataJson.getBoolean(SaveKeys.jokerTaken);
            playing.isBottomTurn = gameDataJson.getBoolean(SaveKeys.isBottomTurn);
            playing.gamePhase = gameDataJson.getInt(SaveKeys.gamePhase);
            AppUtils.magicCoinSlot = gameDataJson.getInt(SaveKeys.chestIndex);
            AppUtils.magicCoinWaitMillis = gameDataJson.getInt(SaveKeys.chestTime);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each section below has its own catch, so one bad section does not stop the others. Only
        // failures outside them reach the outer catch, for example a null deck view.
        try {
            // Set up layout parameters for cards
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(GameState.cardWidth, GameState.cardHeight);

            // Restore open deck (discards)
            playing.currentDiscards.clear();
            // A bad entry ends this section. Discards restored before it stay on screen and in the
            // list.
            try {
                JSONArray diskeyArray = gameDataJson.getJSONArray(SaveKeys.openDeckArray);
                for (int i = 0; i < diskeyArray.length(); i++) {
                    Card card = new Card(playing);
                    card.parseString(diskeyArray.get(i).toString());
                    card.showFace();
                    playing.cardContainer.addView(card, params);
                    playing.currentDiscards.add(card);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Deck position used to place the restored deck cards
            int[] deckLocation = {0, 0};
            View deckView = playing.findViewById(R.id.ivdeck);
            deckView.getLocationInWindow(deckLocation);
            float deckX = deckLocation[0];
            // Lifts the deck position by two units, scaled to the screen by scaleDimension.
            float deckY = deckLocation[1] - scaleDimension(2);

            // Restore deck cards
            playing.deckCards.clear();
            try {
                JSONArray eldeckarry = gameDataJson.getJSONArray(SaveKeys.deckCardArray);
                for (int i = 0; i < eldeckarry.length(); i++) {
                    Card card = new Card(playing);
                    card.parseString(eldeckarry.get(i).toString());
                    // The card is scaled to 0.67 around its centre. Shifting it by (W - 0.67W) / 2
                    // lines its visible edge up with the deck. With cardWidth 100, the shift is
                    // 16.5 px.
                    card.setX(deckX - (GameState.cardWidth - (GameState.cardWidth * 0.67f)) / 2);
                    card.setY(deckY - (GameState.cardHeight - (GameState.cardHeight * 0.67f)) / 2);
                    card.setScaleX(0.67f);
                    card.setScaleY(0.67f);
                    card.setVisibility(View.GONE);
                    card.showBack();
                    playing.cardContainer.addView(card, params);
                    playing.deckCards.add(card);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Restore players and their hands
            try {
                JSONArray el_user_Arr = gameDataJson.getJSONArray(SaveKeys.userDetails);
                // Seat views are in the order bottom, left, top, right, and entry i of the saved
                // array goes to seat i. A fifth entry overflows these arrays and ends the player
                // section.
                ImageView[] imgUser = {
                        (ImageView) playing.findViewById(R.id.ivProfileBottom),
                        (ImageView) playing.findViewById(R.id.ivProfileLeft),
                        (ImageView) playing.findViewById(R.id.ivProfileTop),
                        (ImageView) playing.findViewById(R.id.ivProfileRight)
                };
                TextView[] tvUserName = {
                        (TextView) playing.findViewById(R.id.tvBottomUsername),
                        (TextView) playing.findViewById(R.id.tvLeftUsername),
                        (TextView) playing.findViewById(R.id.tvTopUsername),
                        (TextView) playing.findViewById(R.id.tvRightUsername)
                };
                TextView[] tvUserCoin = {
                        (TextView) playing.findViewById(R.id.tvBottomUsercoin),
                        (TextView) playing.findViewById(R.id.tvLeftUsercoin),
                        (TextView) playing.findViewById(R.id.tvTopUsercoin),
                        (TextView) playing.findViewById(R.id.tvRightUsercoin)
                };
                for (int i = 0; i < el_user_Arr.length(); i++) {
                    JSONObject userObject = el_user_Arr.getJSONObject(i);
                    UserData userData = new UserData(i, imgUser[i], tvUserName[i], tvUserCoin[i]);
                    userData.setUserName(userObject.getString(SaveKeys.userName));
                    // Player 0 takes coins from GamePreferences, not from the file. saveState does
                    // the same.
                    userData.updateCoins(i == 0 ? GamePreferences.getCoins() : userObject.getLong(SaveKeys.userCoins));
                    userData.setAvatarBackground(userObject.getInt(SaveKeys.userImage));
                    userData.setSeat(i);
                    // Restore player’s cards
                    JSONArray currentPlayerCardArray = userObject.getJSONArray(SaveKeys.userCardsKey);
                    for (int j = 0; j < currentPlayerCardArray.length(); j++) {
                        Card card = new Card(playing);
                        card.parseString(currentPlayerCardArray.get(j).toString());
                        playing.cardContainer.addView(card, params);
                        userData.getCards().add(card);
                    }
                    // Players are keyed by their index in the saved array.
                    GameState.players.put(i, userData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Restore player melds for the bottom (user)
            try {
                JSONArray userFrameArray = gameDataJson.getJSONArray(SaveKeys.centerUserFrame);
                for (int i = 0; i < userFrameArray.length(); i++) {
                    JSONObject userFrameArrayObject = userFrameArray.getJSONObject(i);
                    FrameOfCards userFrameOfCards = createMeld(
                            userFrameArrayObject.getJSONArray(SaveKeys.userCardsFrame),
                            true, params);
                    // The point total and wild count come from the file. Pending points were
                    // already set in createCards from the sorted cards.
                    userFrameOfCards.setPointTotal(userFrameArrayObject.getInt(SaveKeys.userPointsFrame));
                    userFrameOfCards.setWildCardCount(userFrameArrayObject.getInt(SaveKeys.userWildsFrame));
                    // Melds with pending points equal to 3 go to the front. If several have it,
                    // they end up in reverse saved order.
                    if (userFrameOfCards.getMeldRank() == 3) {
                        playing.userMelds.add(0, userFrameOfCards);
                    } else {
                        playing.userMelds.add(userFrameOfCards);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Restore player melds for the robot
            try {
                JSONArray robotFrameArray = gameDataJson.getJSONArray(SaveKeys.centerRobotFrame);
                for (int i = 0; i < robotFrameArray.length(); i++) {
                    JSONObject robotFrameArrayObject = robotFrameArray.getJSONObject(i);
                    FrameOfCards userFrameOfCards = createMeld(
                            robotFrameArrayObject.getJSONArray(SaveKeys.robotCardsFrame),
                            false, params);
                    userFrameOfCards.setPointTotal(robotFrameArrayObject.getInt(SaveKeys.robotPointsFrame));
                    userFrameOfCards.setWildCardCount(robotFrameArrayObject.getInt(SaveKeys.robotWildsFrame));
                    // Same ordering rule as the user melds.
                    if (userFrameOfCards.getMeldRank() == 3) {
                        playing.robotMelds.add(0, userFrameOfCards);
                    } else {
                        playing.robotMelds.add(userFrameOfCards);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Restore failed: clear the melds and schedule a new round
            e.printStackTrace();
            // Only the melds are cleared. The restored hands, deck and discard views are left in
            // place.
            GameState.rounds.clear();
            playing.userMelds.clear();
            playing.robotMelds.clear();
            DelayedRunner gameTimer = Playing.gameTimer;
            // If Playing.gameTimer is null, no round is scheduled. Otherwise startRound runs after
            // 2000 ms.
            if (gameTimer != null) {
                gameTimer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playing.startRound();
                    }
                }, 2000L);
            }
        }
    }

    /**
     * Builds and returns a FrameOfCards (a meld area for user or opponent) from a JSON array of cards.
     * @param el_userCardsGroup List of cards as strings (JSONArray)
     * @param isUser            True if meld belongs to the user, false if belongs to robot/opponent
     * @param params            Layout params for the card views
     * @return FrameOfCards object built from the restored cards
     */
    private FrameOfCards createMeld(JSONArray el_userCardsGroup, boolean isUser, FrameLayout.LayoutParams params) {
        FrameOfCards frame = new FrameOfCards(playing, isUser);
        frame.setVisibility(View.VISIBLE);

        int[] location = {0, 0};
        View userView = isUser ? playing.cardFrame : playing.overlayLayer;
        userView.getLocationInWindow(location);
        // Frame X is the horizontal centre of the anchor view: cardFrame for the user,
        // overlayLayer for the robot. The width uses integer division, so 301 gives 150. A view
        // that has not been laid out yet reports width 0.
        frame.setX(location[0] + (userView.getWidth() / 2));
        frame.setY(location[1]);

        playing.bottomFrame.addView(frame);

        frame.getCards().addAll(createCards(el_userCardsGroup, frame, params));

        return frame;
    }

    /**
     * Converts the cards of the player at the specified index in GameState.players to a JSON array of their string representations.
     * @param i Index of the player in GameState.players
     * @return JSONArray of card strings
     */
    private static JSONArray meldToJson(int i) {
        // Returns player i's hand. GameState.players must hold an entry for every index from 0 to
        // size() - 1.
        JSONArray userCards = new JSONArray();
        for (int j = 0; j < GameState.players.get(i).getCards().size(); j++) {
            userCards.put(GameState.players.get(i).getCards().get(j).toString());
        }
        return userCards;
    }

    /**
     * Converts a JSONArray of card strings to a sorted list of Card objects and sets the
     * frame's pending points from the last card.
     * @param el_userCards JSONArray of card strings
     * @param frameOfCards FrameOfCards to which cards belong
     * @param params       Layout params for card views
     * @return List of restored Card objects
     */
    private ArrayList<Card> createCards(JSONArray el_userCards, FrameOfCards frameOfCards, FrameLayout.LayoutParams params) {
        ArrayList<Card> userCards = new ArrayList<>();
        for (int j = 0; j < el_userCards.length(); j++) {
            Card card = new Card(playing);
            try {
                // A card string that fails to read is skipped, and its view is never added.
                card.parseString(el_userCards.get(j).toString());
                card.setVisibility(View.VISIBLE);
                playing.cardContainer.addView(card, params);
                userCards.add(card);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // An empty meld leaves the frame's pending points unchanged.
        if (userCards.size() > 0) {
            playing.sortCards(userCards);
            Card lastCard = userCards.get(userCards.size() - 1);
            // After sorting, the last card decides the pending points. A wild card gives -1 while
            // AppUtils.jokerCanasta is set. Any other card gives its rank.
            if (lastCard.getProperty() == CardProperty.WildCard && AppUtils.jokerCanasta) {
                frameOfCards.setMeldRank(-1);
            } else {
                frameOfCards.setMeldRank(lastCard.getRank());
            }
        }

        return userCards;
    }

    /**
     * Scales a dimension value based on current app screen scale.
     * Used for layout calculations during restore.
     * @param value Dimension in pixels
     * @return Scaled value
     */
    private int scaleDimension(int value) {
        // Multiplies before dividing so small values survive integer division. 1080 * 2 / 1920
        // gives 1, while 1080 / 1920 * 2 would give 0.
        return AppUtils.getInstance().screenWidth * value / AppUtils.getInstance().getAdjustedHeight();
    }

    /**
     * Saves the current game state (variables, deck, discards, players, melds, etc.) to storage.
     * In the phases GamePhase.ended and GamePhase.timedOut nothing is saved and the level flag in
     * GamePreferences is cleared. The work is done in a Thread object whose run() is called
     * directly, so it executes on the calling thread.
     * @param phase Phase of the game, used to determine if save is allowed
     */
    public void saveState(final int phase) {
        try {
            final Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    JSONObject gameDataJson = new JSONObject();

                    try {
                        Log.d("Time--->Staring", "" + SystemClock.currentThreadTimeMillis());

                        // No save in these phases
                        if (phase == GamePhase.ended || phase == GamePhase.timedOut) {
                            GamePreferences.setGameSavedFlag(false);
                            return;
                        }
                        // In every other phase the flag is set, unless AppUtils.levelUnlockBlocked
                        // is on.
                        if (!AppUtils.levelUnlockBlocked) {
                            GamePreferences.setGameSavedFlag(true);
                        }

                        // Save all relevant game settings and state
                        gameDataJson.put(SaveKeys.playerKey, AppUtils.playerCount);
                        gameDataJson.put(SaveKeys.cardsDealt, AppUtils.cardDealtLevel);
                        gameDataJson.put(SaveKeys.canastaNeeded, AppUtils.canastaNeeded);
                        gameDataJson.put(SaveKeys.cardsDrawn, AppUtils.cardsDrawn);
                        gameDataJson.put(SaveKeys.finalScore, AppUtils.targetScore);
                        gameDataJson.put(SaveKeys.jokerCanasta, AppUtils.jokerCanasta);
                        gameDataJson.put(SaveKeys.pileAlwaysFrozen, AppUtils.pileAlwaysFrozen);
                        gameDataJson.put(SaveKeys.ontoCanasta, AppUtils.ontoCanasta);
                        gameDataJson.put(SaveKeys.speedPlay, AppUtils.speedMode);

                        // Save game progress, state, and table card info
                        try {
                            // A failure in this block drops its remaining keys. restoreState's
                            // first block then stops at the first missing one.
                            gameDataJson.put(SaveKeys.userWon, GameState.userWon);
                            gameDataJson.put(SaveKeys.currentTurn, playing.turnSeat);
                            gameDataJson.put(SaveKeys.userMoves, playing.goingOutCount);
                            gameDataJson.put(SaveKeys.magicChestIndex, playing.pendingRobotAction);
                            gameDataJson.put(SaveKeys.jokerTaken, playing.extraJokerAdded);
                            gameDataJson.put(SaveKeys.userInitialMeld, playing.userInitialMeld);
                            gameDataJson.put(SaveKeys.robotInitialMeld, playing.robotInitialMeld);
                            gameDataJson.put(SaveKeys.pileFrozen, playing.cannotPickup);
                            gameDataJson.put(SaveKeys.userInitPoint, playing.initialMeldPointsUser);
                            gameDataJson.put(SaveKeys.robotInitPoint, playing.initialMeldPointsRobot);
                            gameDataJson.put(SaveKeys.userTeamGrandTotal, playing.userTotalScore);
                            gameDataJson.put(SaveKeys.robotTeamGrandTotal, playing.robotTotalScore);
                            gameDataJson.put(SaveKeys.bootValue, AppUtils.bootValue);
                            gameDataJson.put(SaveKeys.resumeGameKey, playing.turnStep);
                            gameDataJson.put(SaveKeys.isBottomTurn, playing.isBottomTurn);
                            gameDataJson.put(SaveKeys.gamePhase, playing.gamePhase);
                            gameDataJson.put(SaveKeys.coinsStarted, HomeScreen.resultCoins);

                            // Save open deck and deck cards
                            JSONArray diskeyArray = new JSONArray();
                            for (int i = 0; i < playing.currentDiscards.size(); i++) {
                                diskeyArray.put(playing.currentDiscards.get(i).toString());
                            }
                            gameDataJson.put(SaveKeys.openDeckArray, diskeyArray);

                            JSONArray eldeckarry = new JSONArray();
                            for (int i = 0; i < playing.deckCards.size(); i++) {
                                eldeckarry.put(playing.deckCards.get(i).toString());
                            }
                            gameDataJson.put(SaveKeys.deckCardArray, eldeckarry);

                            gameDataJson.put(SaveKeys.chestIndex, AppUtils.magicCoinSlot);
                            gameDataJson.put(SaveKeys.chestTime, AppUtils.magicCoinWaitMillis);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Save player hands and info
                        JSONArray el_user_Arr = new JSONArray();
                        for (int i = 0; i < GameState.players.size(); i++) {
                            JSONObject userObject = new JSONObject();
                            try {
                                userObject.put(SaveKeys.userName, GameState.players.get(i).getUserName());
                                // Player 0's coins come from GamePreferences, matching
                                // restoreState.
                                userObject.put(SaveKeys.userCoins, i == 0 ? GamePreferences.getCoins() : GameState.players.get(i).getCoins());
                                userObject.put(SaveKeys.userImage, GameState.players.get(i).getAvatarBackground());
                                userObject.put(SaveKeys.userCardsKey, meldToJson(i));
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // The object is added even when a put failed, so array positions
                                // still match the seat indexes used on restore.
                                el_user_Arr.put(userObject);
                            }
                        }
                        try {
                            gameDataJson.put(SaveKeys.userDetails, el_user_Arr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Save user and robot melds
                        JSONArray el_userFrame_Arr = new JSONArray();
                        for (int i = 0; i < playing.userMelds.size(); i++) {
                            FrameOfCards frameOfCards = playing.userMelds.get(i);
                            JSONObject userFrame = new JSONObject();
                            JSONArray userCards = new JSONArray();
                            for (int j = 0; j < frameOfCards.getCards().size(); j++) {
                                userCards.put(frameOfCards.getCards().get(j).toString());
                            }
                            try {
                                userFrame.put(SaveKeys.userCardsFrame, userCards);
                                userFrame.put(SaveKeys.userWildsFrame, frameOfCards.getWildCardCount());
                                userFrame.put(SaveKeys.userPointsFrame, frameOfCards.getPointTotal());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A meld is added even if a put failed. restoreState then stops at the
                            // missing key and drops that meld and all later user melds.
                            el_userFrame_Arr.put(userFrame);
                        }
                        try {
                            gameDataJson.put(SaveKeys.centerUserFrame, el_userFrame_Arr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        JSONArray el_robotFrame_Arr = new JSONArray();
                        for (int i = 0; i < playing.robotMelds.size(); i++) {
                            FrameOfCards frameOfCards = playing.robotMelds.get(i);
                            JSONObject userFrame = new JSONObject();
                            JSONArray userCards = new JSONArray();
                            for (int j = 0; j < frameOfCards.getCards().size(); j++) {
                                userCards.put(frameOfCards.getCards().get(j).toString());
                            }
                            try {
                                userFrame.put(SaveKeys.robotCardsFrame, userCards);
                                userFrame.put(SaveKeys.robotWildsFrame, frameOfCards.getWildCardCount());
                                userFrame.put(SaveKeys.robotPointsFrame, frameOfCards.getPointTotal());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            el_robotFrame_Arr.put(userFrame);
                        }

                        try {
                            gameDataJson.put(SaveKeys.centerRobotFrame, el_robotFrame_Arr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Persist all data to files
                        GameFileWriter gameFileWriter = new GameFileWriter();
                        // GameState.rounds goes to its own file, which is read back by
                        // SavedGameReader.loadMelds.
                        JsonArray elmledStr = gson.toJsonTree(GameState.rounds).getAsJsonArray();
                        boolean written = gameFileWriter.writeJson(playing, elmledStr, true); // GameState.rounds
                        // The two files are written one after the other. writeJson catches its own
                        // errors, so a failed first write does not stop the second. A file left
                        // partly written is not offered as a saved game.
                        written &= gameFileWriter.writeJson(playing, gameDataJson, false); // Game state
                        if (!written) GamePreferences.setGameSavedFlag(false);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            // run() executes on the calling thread. The thread is never started, so join() returns
            // at once, and the save has already finished.
            thread.run();
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }
}
