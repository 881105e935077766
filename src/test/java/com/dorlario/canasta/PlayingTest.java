/*
 * Robolectric tests of the single-player table. Each test opens the app as a returning player with
 * 50000 coins, enters a room through play, and drives the game by taps and touches or by setting
 * the Playing object's lists and fields directly. give and take rig the user's hand by moving
 * existing Card views out of the stock, the pile or a robot hand, and each gap is refilled from
 * the stock, so the 108-card total holds. select, touch and discard stand in for fingers, and the
 * wait helpers poll turnSeat, isBottomTurn and turnStep while a robot plays. Static rule and score
 * state is put back after each test.
 */
package com.dorlario.canasta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.File;
import java.util.ArrayList;

import launcher.AppSession;
import launcher.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.game.PairList;
import savegame.GamePhase;
import utility.AppUtils;
import utility.Card;
import utility.CardProperty;
import utility.GamePreferences;
import utility.GameState;

/** The single-player table, from the room picker to the end of a game. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppSession.PHONE_LANDSCAPE)
public class PlayingTest {
    private Device device;

    @Before
    public void start() {
        // returningPlayer runs before launch, so the app opens on the home screen, and the 3 s
        // wait lets it settle.
        HomeFixture.returningPlayer();
        device = Device.launch();
        GamePreferences.setCoins(50000);
        device.waitMs(3000);
    }

    @After
    public void resetStatics() {
        // Puts back the static state the tests change, among it the magic coin slot and its 120000
        // ms wait, so that each test starts from the same rules.
        HomeFixture.resetStatics();
        GameState.rounds = new ArrayList<>();
        GameState.players.clear();
        AppUtils.pileAlwaysFrozen = false;
        AppUtils.speedMode = false;
        AppUtils.playerCount = 4;
        AppUtils.magicCoinSlot = 0;
        AppUtils.magicCoinWaitMillis = 120 * 1000L;
    }

    private void tap(String ref) {
        // Waits before and after each tap so the screen has settled on both sides of it.
        device.waitMs(600);
        device.tap(device.find(ref));
        device.waitMs(600);
    }

    /** A finger on the view at a fraction of its size. */
    private void touch(View view, float fx, float fy) {
        // Fractions keep the point independent of screen size: 0.06 and 0.5 on the overlay layer
        // mean 6% in from its left edge at half its height. A one-step swipe with equal ends acts
        // as a single touch.
        float x = view.getWidth() * fx, y = view.getHeight() * fy;
        device.swipe(view, x, y, x, y, 1);
        device.waitMs(600);
    }

    private void touch(View view) {
        device.tap(view);
        device.waitMs(600);
    }

    /** Mode button, first room, play; the user (seat 0) has the first turn. */
    private Playing play(String mode) {
        tap(mode);
        tap("btnRoom");
        device.waitMs(1000);
        tap("playroom");
        device.waitMs(4000);
        assertTrue(device.top() instanceof Playing);
        Playing game = (Playing) device.top();
        assertTrue(game.isBottomTurn);
        return game;
    }

    /** Takes a card of that name from the stock, or from a robot's hand (which gets a stock card instead). */
    private Card take(Playing game, String name) {
        // A face-down stock card reads as its name plus "-", so the stock match is exact, while
        // pile and hand cards are matched by prefix.
        for (Card card : game.deckCards) {
            if (card.toString().equals(name + "-")) {
                game.deckCards.remove(card);
                card.setVisibility(View.VISIBLE);
                return card;
            }
        }
        for (int i = 0; i < game.currentDiscards.size(); i++) {
            Card card = game.currentDiscards.get(i);
            if (card.toString().startsWith(name)) {
                // The taken pile card is replaced by the stock's first card, shown face up, so the
                // pile keeps its size.
                game.currentDiscards.set(i, game.deckCards.remove(0));
                game.currentDiscards.get(i).showFace();
                game.layoutPile();
                return card;
            }
        }
        // Seats 1 and up are robots; the taken card's place in their hand is filled from the
        // stock, so the hand keeps its size.
        for (int seat = 1; seat < AppUtils.playerCount; seat++) {
            ArrayList<Card> hand = game.hand(seat);
            for (int i = 0; i < hand.size(); i++) {
                if (hand.get(i).toString().startsWith(name)) {
                    Card card = hand.get(i);
                    hand.set(i, game.deckCards.remove(0));
                    hand.get(i).setVisibility(View.VISIBLE);
                    return card;
                }
            }
        }
        // Thrown when no free card of that name is left in any of the three sources.
        throw new AssertionError("no free " + name);
    }

    /** The user's hand becomes these cards (the old ones go back into the stock). */
    private void give(Playing game, String... names) {
        // The old cards go back hidden and face down, so the stock grows by the hand's size before
        // the new cards are taken from it.
        for (Card card : game.bottomCards) {
            card.setVisibility(View.GONE);
            card.showBack();
            game.deckCards.add(card);
        }
        game.bottomCards.clear();
        game.selectedCards.clear();
        // Each name takes a separate card, so a repeated name such as KH twice takes two kings.
        for (String name : names) {
            Card card = take(game, name);
            card.showFace();
            game.bottomCards.add(card);
        }
        game.arrangeCards(true);
        device.waitMs(600);
    }

    private Card inHand(Playing game, String name, int nth) {
        for (Card card : game.bottomCards) {
            // nth counts from 0 among cards with that prefix, so nth 1 for 3S is the second 3S.
            if (card.toString().startsWith(name) && nth-- == 0) return card;
        }
        throw new AssertionError(name);
    }

    private void select(Playing game, String... names) {
        ArrayList<Card> picked = new ArrayList<>();
        for (String name : names) {
            int nth = 0;
            // Counts earlier picks of the same name so duplicates resolve to different cards;
            // every card is found before any touch.
            for (Card c : picked) if (c.toString().startsWith(name)) nth++;
            picked.add(inHand(game, name, nth));
        }
        // Each touch toggles a card's selection, as the double select in newMeldThenAnAddToIt
        // shows.
        for (Card card : picked) touch(card);
    }

    /** A robot's whole turn may run within one long wait, so the discard's result is read right after the tap. */
    private void discard() {
        device.waitMs(600);
        device.tap(device.find("ivopendeck"));
    }

    /** Short steps until a robot has the turn (it keeps it at least 800 ms after its discard). */
    private void waitForRobotTurn(Playing game) {
        // At most 40 × 100 ms = 4 s.
        for (int i = 0; i < 40 && game.turnSeat == 0; i++) device.waitMs(100);
    }

    private void waitForUserTurn(Playing game) {
        // Up to 120 one-second steps, until seat 0 holds the turn at its first step.
        for (int i = 0; i < 120 && !(game.isBottomTurn && game.turnStep == 0); i++) device.waitMs(1000);
        assertTrue(game.isBottomTurn);
    }

    @Test
    public void teamGameDealsRedThreesLaidAndTheUserDraws() {
        Playing game = play("btnTeam");
        assertEquals(4, GameState.players.size());
        for (int seat = 0; seat < 4; seat++) {
            // Each hand holds 11 plus the room's dealt-card level, and no red three stays in a
            // hand.
            assertEquals(11 + AppUtils.cardDealtLevel, game.hand(seat).size());
            for (Card card : game.hand(seat)) assertFalse(card.getProperty() == CardProperty.RedThree);
        }
        int laid = 0;
        for (utility.FrameOfCards meld : game.userMelds) laid += meld.getCards().size();
        for (utility.FrameOfCards meld : game.robotMelds) laid += meld.getCards().size();
        // All 108 cards are counted: 44 in four hands, the laid melds, and the stock with the
        // pile. This balance holds only for hands of 11 each.
        assertEquals(108 - 44 - laid, game.deckCards.size() + game.currentDiscards.size());

        // Drawing takes the hand from 11 to 12 cards and moves the turn to step 1.
        tap("ivdeck");
        assertEquals(12, game.bottomCards.size());
        assertEquals(1, game.turnStep);
        // A second draw in the same turn is refused.
        tap("ivdeck");
        assertEquals(12, game.bottomCards.size());
        // One discard ends the turn: another card and the pile tapped before the next seat starts are refused.
        int pile = game.currentDiscards.size();
        touch(game.bottomCards.get(0));
        discard();
        device.tap(game.bottomCards.get(0));
        device.waitMs(300);
        device.tap(device.find("ivopendeck"));
        // Only the single discard counted: the hand is down by one and the pile is up by one.
        assertEquals(11, game.bottomCards.size());
        assertEquals(pile + 1, game.currentDiscards.size());
    }

    @Test
    public void pileTakeIsRefusedBelowTheInitialMeldThenAllowed() {
        Playing game = play("btnTeam");
        // The hand holds two 7s, a joker and two odd cards. The old pile goes back into the stock,
        // and the new pile is 7S, 4C and 7C, with 7C on top.
        give(game, "7H", "7D", "JK", "9C", "QS");
        for (Card card : game.currentDiscards) game.deckCards.add(card);
        game.currentDiscards.clear();
        game.currentDiscards.add(take(game, "7S"));
        game.currentDiscards.add(take(game, "4C"));
        game.currentDiscards.add(take(game, "7C"));
        for (Card card : game.currentDiscards) card.showFace();
        game.layoutPile();

        // 7 7 + 7 from the pile is 15 points: under the 50 the first meld needs.
        select(game, "7H", "7D");
        // Tapping the pile marks its top card for the meld; touching the overlay near its left
        // edge asks to lay the selection as a new meld.
        touch(device.find("ivopendeck"));
        touch(game.overlayLayer, 0.06f, 0.5f);
        // Refused: the pile keeps its three cards, and userInitialMeld reads 1.
        assertEquals(3, game.currentDiscards.size());
        assertEquals(1, game.userInitialMeld);
        // The pile's top stays marked; with the joker: 65 points and a natural pair for the frozen pile.
        select(game, "JK");
        touch(game.overlayLayer, 0.06f, 0.5f);
        // Accepted: 7H, 7D, JK and the 7C top form a four-card meld and the other two pile cards
        // join the hand, which leaves 5 − 3 + 2 = 4. The take counts as the turn's draw, so the
        // step is 1.
        assertEquals(0, game.currentDiscards.size());
        assertEquals(2, game.userInitialMeld);
        assertEquals(4, game.userMelds.get(game.userMelds.size() - 1).getCards().size());
        assertEquals(4, game.bottomCards.size());
        assertEquals(1, game.turnStep);
    }

    @Test
    public void newMeldThenAnAddToIt() {
        Playing game = play("btnTeam");
        tap("ivdeck");
        // Nine cards are given; after three aces are laid, six remain.
        give(game, "KH", "KD", "KS", "AH", "AD", "AS", "AC", "9C", "5D");
        // Tapped twice, the kings leave the selection.
        select(game, "KH", "KD", "KS");
        select(game, "KH", "KD", "KS");
        assertEquals(0, game.selectedCards.size());
        select(game, "AH", "AD", "AS");
        touch(game.overlayLayer, 0.06f, 0.5f);
        assertEquals(6, game.bottomCards.size());
        utility.FrameOfCards aces = game.userMelds.get(game.userMelds.size() - 1);
        // A meld of aces has rank 14.
        assertEquals(14, aces.getMeldRank());
        device.waitMs(1000);
        select(game, "AC");
        touch(aces);
        assertEquals(4, aces.getCards().size());
        // Four aces at 20 points each give 80.
        assertEquals(80, game.userMeldPoints);
        // A king does not go onto the aces.
        select(game, "KH");
        touch(aces);
        assertEquals(4, aces.getCards().size());
    }

    @Test
    public void soloRobotTurnEndsWithADiscard() {
        Playing game = play("btnSolo");
        // Solo mode has two players, so the top seat's profile is hidden.
        assertEquals(2, GameState.players.size());
        assertEquals(View.GONE, game.findViewById(R.id.llUserProfileTop).getVisibility());
        tap("ivdeck");
        Card discard = game.bottomCards.get(0);
        touch(discard);
        discard();
        assertEquals(discard, game.currentDiscards.get(game.currentDiscards.size() - 1));
        waitForRobotTurn(game);
        // The robot plays from seat 1.
        assertEquals(1, game.turnSeat);
        waitForUserTurn(game);
        // The pile's top once the user's turn is back is the robot's discard: a new card, face up
        // and not in leftHand.
        Card robotDiscard = game.currentDiscards.get(game.currentDiscards.size() - 1);
        assertTrue(robotDiscard != discard);
        assertFalse(game.leftHand.contains(robotDiscard));
        assertTrue(robotDiscard.isFaceUp());
    }

    /** Seven kings make a canasta; without one, going out is refused. */
    private void goOut(Playing game) {
        tap("ivdeck");
        // The three kings alone are not laid, so the hand stays at four cards. The selection is
        // then cleared before the real hand is given.
        give(game, "KH", "KD", "KC", "9C");
        select(game, "KH", "KD", "KC");
        touch(game.overlayLayer, 0.06f, 0.5f);
        assertEquals(4, game.bottomCards.size());
        game.selectedCards.clear();
        // Fifteen cards: seven kings and seven aces make two canastas, and the leftover 9C is
        // discarded to go out with an empty hand.
        give(game, "KH", "KH", "KD", "KD", "KC", "KC", "KS", "AH", "AD", "AS", "AC", "AH", "AD", "AS", "9C");
        select(game, "KH", "KH", "KD", "KD", "KC", "KC", "KS");
        touch(game.overlayLayer, 0.06f, 0.5f);
        assertEquals(1, game.userCanastas);
        select(game, "AH", "AD", "AS", "AC", "AH", "AD", "AS");
        touch(game.overlayLayer, 0.06f, 0.5f);
        assertEquals(2, game.userCanastas);
        select(game, "9C");
        touch(device.find("ivopendeck"));
        assertTrue(game.gameOver);
    }

    @Test
    public void goingOutScoresTheRoundAndContinueDealsANewOne() {
        Playing game = play("btnTeam");
        goOut(game);
        assertEquals(GamePhase.ROUND_OVER, game.gamePhase);
        assertEquals(1, GameState.rounds.size());
        // Rows 0 to 5 are the score parts, row 6 is their sum and row 7 the running total. In this
        // round row 0 is the 100 for going out and row 1 the 1000 for two natural canastas.
        ArrayList<PairList.Pair> rows = GameState.rounds.get(0).getPairs();
        assertEquals(8, rows.size());
        assertEquals(100, rows.get(0).first);
        assertEquals(1000, rows.get(1).first);
        // The robot team did not go out, so its row 0 is 0.
        assertEquals(0, rows.get(0).second);
        int user = 0, robot = 0;
        for (int i = 0; i < 6; i++) {
            user += rows.get(i).first;
            robot += rows.get(i).second;
        }
        assertEquals(user, rows.get(6).first);
        assertEquals(robot, rows.get(6).second);
        // After a single round the running total equals that round's sum.
        assertEquals(user, rows.get(7).first);
        assertEquals(user, game.userTotalScore);
        // The user's two canastas and going out advance their achievement and quest.
        assertEquals(2, GamePreferences.getCanastaProgress());
        assertEquals(1, GamePreferences.getGoOutProgress());

        device.waitMs(4000);
        // Continue deals a fresh hand and keeps the scores; no round is added.
        tap("btnCloseScorecard");
        device.waitMs(1500);
        assertEquals(GamePhase.PLAYING, game.gamePhase);
        assertEquals(11 + AppUtils.cardDealtLevel, game.bottomCards.size());
        assertEquals(1, GameState.rounds.size());
        assertEquals(user, game.userTotalScore);
    }

    @Test
    public void aWonSpeedGamePaysTheBetRaisesTheLevelAndHomeScreenShowsIt() {
        // Level 1 with half the bar: the won game's XP crosses into level 2.
        GamePreferences.setLevel(1.5f);
        Playing game = play("btnSpeed");
        // The speed room's bet, added to the starting coins when the game is won.
        long bet = AppUtils.bootValue;
        assertTrue(bet > 0);
        goOut(game);
        assertEquals(GamePhase.GAME_OVER, game.gamePhase);
        assertEquals(50000 + bet, GamePreferences.getCoins());
        assertTrue(HomeScreen.gameFinished);
        assertEquals(bet, HomeScreen.resultCoins);
        assertEquals(1, GamePreferences.getPointsLevel());
        // A finished game leaves nothing to resume.
        assertFalse(GamePreferences.isGameSaved());
        // From 1.5, the win's XP reaches exactly 2.0.
        assertEquals(2.0f, GamePreferences.getLevel(), 0f);
        device.waitMs(4000);
        // The level-up dialog opens over the score board; COLLECT pays level x 100 coins.
        tap("btnLevelUpCollect");
        device.waitMs(3000);
        // 50000 plus the bet, plus 2 × 100 for reaching level 2.
        assertEquals(50000 + bet + 200, GamePreferences.getCoins());
        tap("btnHomeScorecard");
        device.waitMs(2000);
        assertTrue(device.top() instanceof HomeScreen);
        assertEquals("2", ((android.widget.TextView) device.find("tvUserLevel")).getText().toString());
        assertEquals("congrats", ((android.widget.TextView) device.find("img_text")).getText().toString().toLowerCase());

        // The result closed, and at each later start: one time in three the remove-ads popup first, then
        // follow us, which the win enabled.
        tap("iv_close");
        boolean removeAdsSeen = false;
        // Up to 30 app starts, each one after the first following a 1 s trip to the background,
        // until the remove-ads popup has shown once.
        for (int start = 0; start < 30 && !removeAdsSeen; start++) {
            if (start > 0) device.background(1000);
            removeAdsSeen = HomeFixture.onScreen(device, "btnBuy");
            if (removeAdsSeen) tap("btnClose");
            device.drainEvents();
            tap("btn_fb");
            // Follow us fires an intent to a page address, and closing it leaves the home screen
            // without the button.
            assertTrue(device.drainEvents().toString().contains("fb://page/"));
            tap("iv_follwus_close");
            assertFalse(HomeFixture.onScreen(device, "btn_fb"));
        }
        assertTrue(removeAdsSeen);
    }

    @Test
    public void leavingSavesAndResumeRestoresTheTable() {
        Playing game = play("btnTeam");
        tap("ivdeck");
        // A snapshot of the table after the draw, plus a set score and a round, to compare against
        // after the resume.
        String hand = game.bottomCards.toString();
        String pile = game.currentDiscards.toString();
        int deck = game.deckCards.size();
        int melds = game.userMelds.size() + game.robotMelds.size();
        game.userTotalScore = 1234;
        PairList round = new PairList();
        round.add(10, 20);
        GameState.rounds.add(round);
        device.back();
        // Left before its end: the home screen offers a video, which pays 100 coins.
        assertEquals(device.app().getString(R.string.hm_watchadtoget), ((android.widget.TextView) device.find("message")).getText().toString());
        device.waitMs(5000);
        // The video pays 100: 50000 + 100 = 50100.
        assertEquals(50100, GamePreferences.getCoins());
        assertTrue(device.top() instanceof HomeScreen);
        assertTrue(GamePreferences.isGameSaved());

        tap("btnTeam");
        tap("\"Resume\"");
        device.waitMs(3000);
        Playing resumed = (Playing) device.top();
        // Resume builds a new screen and fills it from the save.
        assertTrue(resumed != game);
        assertEquals(hand, resumed.bottomCards.toString());
        assertEquals(pile, resumed.currentDiscards.toString());
        assertEquals(deck, resumed.deckCards.size());
        assertEquals(melds, resumed.userMelds.size() + resumed.robotMelds.size());
        assertEquals(0, resumed.turnSeat);
        // It is still the user's turn at step 1, since the draw was made before leaving.
        assertEquals(1, resumed.turnStep);
        assertTrue(resumed.isBottomTurn);
        assertEquals(1234, resumed.userTotalScore);
        assertEquals(1, GameState.rounds.size());
        assertEquals(20, GameState.rounds.get(0).getPairs().get(0).second);
        // The turn goes on: one card discarded ends it.
        touch(resumed.bottomCards.get(0));
        discard();
        waitForRobotTurn(resumed);
        assertEquals(1, resumed.turnSeat);
        // A save that cannot be written offers no resume.
        File file = new File(resumed.getFilesDir(), AppUtils.dataFileName + ".json");
        // Replacing the save file with a directory of the same name makes the next write fail. The
        // delete must succeed, so a save file existed.
        assertTrue(file.delete() && file.mkdir());
        device.back();
        device.waitMs(5000);
        // The failed write leaves no game marked as saved.
        assertFalse(GamePreferences.isGameSaved());
    }

    @Test
    public void theScoreCardStepsBackAndForthThroughTheRounds() {
        play("btnTeam");
        // The user scores 0, 10 and 20 and the robots 20 each, so the score card has three rounds
        // to step through.
        for (int i = 0; i < 3; i++) {
            PairList round = new PairList();
            round.add(10 * i, 20);
            GameState.rounds.add(round);
        }
        tap("llscorecard");
        // The four taps (previous, previous, next, previous) must end on round 1.
        for (String arrow : new String[] {"btn_previous", "btn_previous", "btn_next", "btn_previous"}) tap(arrow);
        assertEquals("ROUND NO.1", ((android.widget.TextView) device.find("tvRoundNoText")).getText().toString());
    }

    @Test
    public void tableInfoShowsTheRulesAndAMagicCoinSlotPays() {
        Playing game = play("btnTeam");
        tap("btnTableInfo");
        assertEquals("Team", ((android.widget.TextView) device.find("tvTeamDetails")).getText().toString());
        // The table info reads back the room's rules: the mode, the cards dealt (11 plus the
        // level) and the canastas needed to go out.
        assertEquals(String.valueOf(11 + AppUtils.cardDealtLevel), ((android.widget.TextView) device.find("tvCardDelta")).getText().toString());
        assertEquals(String.valueOf(AppUtils.canastaNeeded), ((android.widget.TextView) device.find("tvCanstaGout")).getText().toString());
        tap("btnok");

        // Slot 0 with no wait makes the first claim available at once; it pays 100 and moves to
        // slot 1.
        AppUtils.magicCoinSlot = 0;
        AppUtils.magicCoinWaitMillis = 0;
        tap("btnMagicCoins");
        tap("btnClaim1");
        device.waitMs(1000);
        assertEquals(50100, GamePreferences.getCoins());
        assertEquals(1, AppUtils.magicCoinSlot);
        assertNotNull(game);
    }

    @Test
    public void meldAndPileRules() {
        Playing game = play("btnTeam");
        tap("ivdeck");
        // Eleven cards after the draw: three queens, four twos, a joker and three black threes.
        give(game, "QH", "QD", "QS", "2C", "2D", "2H", "2S", "JK", "3S", "3C", "3S");
        ArrayList<Card> cards = new ArrayList<>();
        // Two naturals, at most three wilds; one rank only.
        cards.add(inHand(game, "QH", 0));
        cards.add(inHand(game, "2C", 0));
        cards.add(inHand(game, "2D", 0));
        assertNotNull(game.checkNewMeld(cards, false));
        cards.add(inHand(game, "QD", 0));
        // Two queens and two twos are accepted once userInitialMeld is 2, the value it took after
        // the accepted initial meld in the pile test.
        game.userInitialMeld = 2;
        assertEquals(null, game.checkNewMeld(cards, false));
        // Four wilds to two naturals are refused.
        cards.add(inHand(game, "2H", 0));
        cards.add(inHand(game, "2S", 0));
        assertNotNull(game.checkNewMeld(cards, false));
        // Black threes only when going out.
        ArrayList<Card> threes = new ArrayList<>();
        threes.add(inHand(game, "3S", 0));
        threes.add(inHand(game, "3C", 0));
        threes.add(inHand(game, "3S", 1));
        // Three black threes are refused when the user is not going out.
        assertNotNull(game.checkNewMeld(threes, false));
        // Initial-meld points by the team's total.
        assertEquals(15, Playing.initialMeldPoints(-10));
        assertEquals(50, Playing.initialMeldPoints(1495));
        assertEquals(90, Playing.initialMeldPoints(1500));
        assertEquals(120, Playing.initialMeldPoints(3000));
        // A wild discarded freezes the pile; a frozen pile is taken only with a natural pair.
        select(game, "JK");
        discard();
        assertTrue(game.cannotPickup);
        // The discarded joker is now the pile's top.
        Card top = game.currentDiscards.get(game.currentDiscards.size() - 1);
        assertEquals(CardProperty.WildCard, top.getProperty());
        ArrayList<Card> withPile = new ArrayList<>();
        withPile.add(inHand(game, "QH", 0));
        withPile.add(inHand(game, "2C", 0));
        // QC is added as the new top. With a queen and a two from the hand, the pile's frozen
        // state decides: refused while cannotPickup is set, accepted once it is cleared, and
        // refused again when pileAlwaysFrozen holds.
        game.currentDiscards.add(take(game, "QC"));
        withPile.add(game.currentDiscards.get(game.currentDiscards.size() - 1));
        assertNotNull(game.checkNewMeld(withPile, true));
        game.cannotPickup = false;
        assertEquals(null, game.checkNewMeld(withPile, true));
        AppUtils.pileAlwaysFrozen = true;
        assertNotNull(game.checkNewMeld(withPile, true));
        // Reset here as well as in resetStatics.
        AppUtils.pileAlwaysFrozen = false;
    }

    private Card card(Playing game, String name) {
        // A loose card on the game screen, for rule checks that need no place at the table.
        Card card = new Card(game);
        card.setCard(name);
        return card;
    }

    private ArrayList<Card> cards(Playing game, String... names) {
        ArrayList<Card> list = new ArrayList<>();
        for (String name : names) list.add(card(game, name));
        return list;
    }

    private utility.FrameOfCards meld(Playing game, int rank, String... names) {
        utility.FrameOfCards meld = new utility.FrameOfCards(game, false);
        meld.getCards().addAll(cards(game, names));
        meld.setMeldRank(rank);
        // Counts each wild into the meld so that its wild count matches its cards.
        for (Card card : meld.getCards()) if (card.getProperty() == CardProperty.WildCard) meld.setWildCardCount(meld.getWildCardCount() + 1);
        return meld;
    }

    @Test
    public void aRobotGoesOutOnlyWithTheCanastasTheLevelAsks() {
        Playing game = play("btnTeam");
        // Zero canastas and a zero robot initial-meld value, so only the melds and the hand vary.
        game.robotCanastas = 0;
        game.initialMeldPointsRobot = 0;
        // A natural and a wild both finish the same six-card meld: one canasta, not two.
        for (int level = 1; level <= 2; level++) {
            AppUtils.canastaNeeded = level;
            ArrayList<utility.FrameOfCards> melds = new ArrayList<>();
            melds.add(meld(game, 9, "9H", "9D", "9S", "9C", "9H", "9D"));
            // With hand 9S, KC, JK and six 9s laid, going out is allowed only when one canasta is
            // needed.
            assertEquals(level == 1, new robot.RobotGoingOut(game, 1, cards(game, "9S", "KC", "JK"), melds).canGoOut());
        }
        // A five-card meld holding a wild takes two more wilds and becomes the canasta.
        AppUtils.canastaNeeded = 1;
        ArrayList<utility.FrameOfCards> melds = new ArrayList<>();
        // Four 9s and one wild, with 2C and JK in the hand, become a seven-card meld.
        melds.add(meld(game, 9, "9H", "9D", "9S", "9C", "2D"));
        game.leftHand.clear();
        game.leftHand.addAll(cards(game, "2C", "JK", "KC"));
        assertTrue(new robot.RobotGoingOut(game, 1, game.leftHand, melds).isReadyForGoingOut());
    }

    @Test
    public void roundScoring() {
        Playing game = play("btnTeam");
        // Three team melds: four red threes, a natural canasta of 8s, and a mixed canasta of 9s
        // with 2D and JK.
        ArrayList<utility.FrameOfCards> melds = new ArrayList<>();
        for (ArrayList<Card> list : java.util.Arrays.asList(cards(game, "3H", "3D", "3H", "3D"),
                cards(game, "8H", "8D", "8S", "8C", "8H", "8D", "8S"), cards(game, "9H", "9D", "9S", "9C", "9H", "2D", "JK"))) {
            utility.FrameOfCards meld = new utility.FrameOfCards(game, false);
            meld.getCards().addAll(list);
            melds.add(meld);
        }
        // Row parts: 100 for going out, 500 for the natural canasta, 300 for the mixed one, card
        // points 70 + 50 + 20 + 50 from the 8s, the 9s, the two and the joker, and 800 for four
        // red threes.
        int[] row = game.scoreTeam(melds, true, cards(game, "AC", "5C"), cards(game, "JK"));
        assertEquals(100, row[0]);
        assertEquals(500, row[1]);
        assertEquals(300, row[2]);
        assertEquals(70 + 50 + 20 + 50, row[3]);
        // Both lists of left cards count against the team: AC 20, 5C 5 and JK 50 make −75.
        assertEquals(-75, row[4]);
        assertEquals(800, row[5]);
        // The red threes alone, without going out, get no going-out bonus but still score 800.
        row = game.scoreTeam(new ArrayList<>(melds.subList(0, 1)), false, new ArrayList<>(), new ArrayList<>());
        assertEquals(0, row[0]);
        assertEquals(800, row[5]);
        melds.get(0).getCards().remove(0);
        // With one red three removed, the three left score 300.
        assertEquals(300, game.scoreTeam(melds, false, new ArrayList<>(), new ArrayList<>())[5]);
        // Two black threes at 5 each give 10, and the 9C adds nothing.
        assertEquals(10, game.getBlackThreePoints(cards(game, "3S", "3C", "9C")));
    }
}
