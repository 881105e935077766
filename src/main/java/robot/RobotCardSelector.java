/*
 * Picks moves for computer-controlled seats in a canasta game: whether a seat takes the discard
 * pile or draws, and which card it discards. selectCard is the drawing entry point. When the
 * pile's top card is pure it runs an ordered rule chain through MeldMatcher or MeldPlanner;
 * otherwise it hands off to matchLastCardWithOpenDeck, which has its own chain and may still draw.
 * chooseCardToThrow runs a separate priority chain over a HandPlanner to pick a discard. All three
 * read counts from the shared Playing object and from AppUtils static settings (playerCount,
 * pileAlwaysFrozen, cardDealtLevel). selectCard writes userInitialMeld and robotInitialMeld, which
 * chooseCardToThrow later reads.
 */
package robot;

import android.util.Log;

import com.dorlario.canasta.Playing;

import java.util.ArrayList;
import java.util.Random;

import utility.AppUtils;
import utility.Card;
import utility.CardProperty;
import utility.FrameOfCards;

/**
 * Keeps no state besides the Playing reference, so one instance can serve every robot seat. Each
 * call derives its hand and meld counts fresh from player, and seatId 2 maps to topHand, 1 to
 * leftHand and any other id to rightHand.
 */
public class RobotCardSelector {

    /**
     * Shared game state. The selector reads hands and piles from it and writes cannotPickup,
     * userInitialMeld and robotInitialMeld.
     */
    private final Playing player;

    public RobotCardSelector(Playing player) {
        this.player = player;
    }

    // Tries to take the open deck when its top card is pure; otherwise draws from the deck
    void matchLastCardWithOpenDeck(int seatId, ArrayList<Card> seatCards, boolean allowHighPoints) {
        if (player.currentDiscards.size() > 0) {
            ArrayList<Card> discardPile = player.currentDiscards;
            Card topCard = discardPile.get(discardPile.size() - 1);

            if (allowHighPoints && topCard.getProperty() == CardProperty.PureCard) {
                // The meld list given to the matcher depends on the seat: userMelds for seat 2 and
                // robotMelds for every other seat.
                MeldMatcher matcher = new MeldMatcher(player,
                        seatId,
                        seatCards,
                        player.currentDiscards,
                        seatId == 2 ? player.userMelds : player.robotMelds);

                int minOpponentCards;
                // In two-player mode this is always the size of bottomCards. In four-player mode
                // seat 2 takes the smaller of the left and right hands, and other seats take the
                // smaller of topHand and bottomCards. For example, left 5 and right 2 gives 2 for
                // seat 2.
                if (AppUtils.playerCount == 2) {
                    minOpponentCards = player.bottomCards.size();
                } else {
                    minOpponentCards = seatId == 2
                            ? Math.min(player.leftHand.size(), player.rightHand.size())
                            : Math.min(player.topHand.size(), player.bottomCards.size());
                }

                int opponentTeamMelds;
                int myTeamMelds;

                // Seat 2 counts robotCanastas as the opposing total. All other seats count
                // userCanastas.
                if (seatId != 2) {
                    opponentTeamMelds = player.userCanastas;
                } else {
                    opponentTeamMelds = player.robotCanastas;
                }

                // Only seat 2 in a four-player game reads userCanastas here. Every other case,
                // including seat 2 in two-player mode, reads robotCanastas.
                if (AppUtils.playerCount == 2 || seatId != 2) {
                    myTeamMelds = player.robotCanastas;
                } else {
                    myTeamMelds = player.userCanastas;
                }

                int mySeatCards;
                // In two-player mode, seat 1 uses leftHand and any other seat uses rightHand. In
                // four-player mode, seat 2 uses topHand instead.
                if (AppUtils.playerCount == 2) {
                    if (seatId == 1) {
                        mySeatCards = player.leftHand.size();
                    } else {
                        mySeatCards = player.rightHand.size();
                    }
                } else {
                    mySeatCards = seatId == 2 ? player.topHand.size()
                            : (seatId == 1 ? player.leftHand.size() : player.rightHand.size());
                }

                int deckCardsLeft = player.deckCards.size();
                int opendeckCards = player.currentDiscards.size();

                // First rule: the opposing team already has a canasta, this team has none, and the
                // pile holds 10 or more cards.
                if (opponentTeamMelds > 0 && myTeamMelds <= 0 &&
                        player.currentDiscards.size() >= 10 &&
                        matcher.tryMatchWithHand(0.1f)) {

                    Log.d(AppUtils.logTag, "RobotcardmatchWithOpandeckLastcard: opponentCansta > 0 && robotCansta <= 0 && Opendeck.size() >= 10     ----->     10% ");
                    player.cannotPickup = false;
                    return;
                }

                // Own hand is down to three cards or fewer with no canasta, and either an opponent
                // still holds three or more cards or the pile has grown to 10.
                if (mySeatCards <= 3 &&
                        myTeamMelds <= 0 &&
                        (minOpponentCards >= 3 || player.currentDiscards.size() >= 10) &&
                        matcher.tryMatchWithHand(0.1f)) {

                    Log.d(AppUtils.logTag, "RobotcardmatchWithOpandeckLastcard:  robotCardSize <= 3 && robotCansta <= 0 && (opponent2CardSize >= 3 || Opendeck.size() >= 10)     ----->     10% ");
                    player.cannotPickup = false;
                    return;
                }

                // An opponent is at three cards or fewer and the opposing team has a canasta, so
                // the matcher gets a larger argument (0.5f) than any other rule here.
                if (minOpponentCards <= 3 &&
                        opponentTeamMelds > 0 &&
                        matcher.tryMatchWithHand(0.5f)) {

                    Log.d(AppUtils.logTag, "RobotcardmatchWithOpandeckLastcard:  opponent2CardSize <= 3 && opponentCansta > 0    ----->    50% ");
                    player.cannotPickup = false;
                    return;
                }

                // This rule depends only on the userInitialMeld flag being exactly 1, not on pile
                // size. A value of 2 does not qualify.
                if (player.userInitialMeld == 1 && matcher.tryMatchWithHand(0.0f)) {
                    Log.d(AppUtils.logTag, "RobotcardmatchWithOpandeckLastcard:  InitialUser == 1    ----->   0% ");
                    player.cannotPickup = false;
                    return;
                }

                // Pile of 8 or more while the opposing team has no canasta.
                if (player.currentDiscards.size() >= 8 && opponentTeamMelds <= 0 && matcher.tryMatchWithHand(0.0f)) {
                    Log.d(AppUtils.logTag, "RobotcardmatchWithOpandeckLastcard:  Opendeck.size() >= 10 && opponentCansta <= 0    ----->   0% ");
                    player.cannotPickup = false;
                    return;
                }

                // Last pile rule: 5 or more cards, with argument 0.2f. Below this point the seat
                // always draws.
                if (player.currentDiscards.size() >= 5 && matcher.tryMatchWithHand(0.2f)) {
                    Log.d(AppUtils.logTag, "RobotcardmatchWithOpandeckLastcard:  Opendeck.size() >= 5    ----->   20% ");
                    player.cannotPickup = false;
                    return;
                }

                // No rule fired, so cannotPickup is left unchanged and the seat draws.
                player.dealCardToSeat(seatId, 0);
                Log.d(AppUtils.logTag, "RobotcardmatchWithOpandeckLastcard:  DeckToUseranimatoin ");
            } else {
                player.dealCardToSeat(seatId, 0);
            }
        } else {
            player.dealCardToSeat(seatId, 0);
        }
    }

    // Decides whether the robot takes the open deck or draws from the deck
    public void selectCard(int seatId, ArrayList<Card> seatCards, boolean allowHighPoints) {
        // selectCard takes one of three paths. The first runs when allowHighPoints is set, the top
        // card is pure and pickup is open; it goes through the decision tree below. The second
        // runs when the top card is pure and allowHighPoints is false; it attempts an initial meld
        // through MeldPlanner. Every other case goes to matchLastCardWithOpenDeck. An empty pile
        // always draws.
        Log.d(AppUtils.logTag, "  ");
        Log.d(AppUtils.logTag, "Selectcard: ");

        if (player.currentDiscards.size() > 0) {
            Log.d(AppUtils.logTag, "Selectcard:  OpenDeck    ---->     " + player.currentDiscards);
            ArrayList<Card> discards = player.currentDiscards;

            Card topCard = discards.get(discards.size() - 1);

            // Matching the pile here needs all four conditions: allowHighPoints, a pure top card,
            // pickup not blocked and AppUtils.pileAlwaysFrozen clear.
            if (allowHighPoints &&
                    topCard.getProperty() == CardProperty.PureCard &&
                    !player.cannotPickup &&
                    !AppUtils.pileAlwaysFrozen) {

                Log.d(AppUtils.logTag, "Selectcard:   isMelded && lastcard.getProperty() == CardProperty.PureCard && !isPileFrozenWithWild && !PileFrozen");

                int deckCardsLeft = player.deckCards.size();
                int opendeckCards = player.currentDiscards.size();

                MeldMatcher matcher;
                int opponentTeamMelds;
                int myTeamMelds;
                int mySeatCards;
                int minOpponentCards;
                int minTeamCards;

                // Seat 2 builds its matcher over userMelds, treats userCanastas as the opposing
                // count and robotCanastas as its own. Other seats mirror this. minTeamCards is the
                // smaller hand on the seat's own side. For a four-player seat 1 with left 7 and
                // right 4 cards, it is 4.
                if (seatId == 2) {
                    matcher = new MeldMatcher(player, seatId, seatCards, player.currentDiscards, player.userMelds);
                    opponentTeamMelds = player.userCanastas;
                    myTeamMelds = player.robotCanastas;
                    mySeatCards = player.topHand.size();
                    minOpponentCards = Math.min(player.rightHand.size(), player.leftHand.size());
                    minTeamCards = Math.min(player.topHand.size(), player.bottomCards.size());
                } else {
                    matcher = new MeldMatcher(player, seatId, seatCards, player.currentDiscards, player.robotMelds);
                    opponentTeamMelds = player.robotCanastas;
                    myTeamMelds = player.userCanastas;
                    mySeatCards = (seatId == 1 ? player.leftHand.size() : player.rightHand.size());
                    int otherHalf = player.topHand.size();
                    int currentHalf = player.bottomCards.size();
                    // With two players the only opponent hand is bottomCards, so no minimum is
                    // taken.
                    if (AppUtils.playerCount != 2) {
                        minOpponentCards = Math.min(otherHalf, currentHalf);
                    } else {
                        minOpponentCards = currentHalf;
                    }
                    if (AppUtils.playerCount == 2) minTeamCards = mySeatCards;
                    else minTeamCards = Math.min(player.rightHand.size(), player.leftHand.size());
                }

                // ------------------- AI decision block -------------------

                if (matcher.tryMakeCanasta()) {
                    // 1) Check for makes canasta
                    Log.d(AppUtils.logTag, "Selectcard: Check_Makes_Canasta");

                } else if (topCard.getRank() <= 10 &&
                        player.currentDiscards.size() < 6 &&
                        minOpponentCards >= 3 &&
                        matcher.hasCanastaOfRank()) {
                    // 2) Draw from the deck when the top card is low, the pile is small and opponents hold three or more cards
                    Log.d(AppUtils.logTag, "Selectcard:  lastcard.getRank() <= 10 && Opendeck.size() >= 10 && opponentCardSize >= 3 && RemainCard_Throw_canastaMelds()");
                    // Rule 2 draws even though the top card is pure. hasCanastaOfRank is tested
                    // last, so it only runs once the rank, pile-size and opponent-hand tests pass.
                    // When tryMakeCanasta succeeds in rule 1, only a log line follows, so the
                    // matcher's own action is the whole move.
                    player.dealCardToSeat(seatId, 0);

                } else if (AppUtils.playerCount == 2) {
                    // 2-player decision block
                    if (seatCards.size() <= 3 && matcher.tryWildsThenMeld(0.00f)) {
                        // Two-player chain. Each else-if puts its matcher call last, so the
                        // matcher runs only when the count tests hold. On success only a log line
                        // follows. If every rule fails, the final else draws.
                        Log.d(AppUtils.logTag, "Selectcard:  RobotCards.size() <= 3    ----->   0% ");

                    } else if (myTeamMelds > 0 &&
                            opponentTeamMelds <= 0 &&
                            player.currentDiscards.size() >= 8 &&
                            matcher.tryAllMatches(0.1f)) {
                        Log.d(AppUtils.logTag, "Selectcard: opponentCansta > 0 && robotCansta <= 0 && Opendeck.size() >= 10     ----->     10% ");

                    } else if (mySeatCards <= 3 &&
                            opponentTeamMelds <= 0 &&
                            (minOpponentCards >= 3 || player.currentDiscards.size() >= 8) &&
                            matcher.tryAllMatches(0.1f)) {
                        Log.d(AppUtils.logTag, "Selectcard:  robotCardSize <= 3 && robotCansta <= 0 && (opponentCardSize >= 3 || Opendeck.size() >= 10)     ----->     10% ");

                    } else if (minOpponentCards <= 3 && myTeamMelds > 0 && matcher.tryAllMatches(0.6f)) {
                        Log.d(AppUtils.logTag, "Selectcard:  opponentCardSize <= 3 && opponentCansta > 0    ----->    50% ");

                    } else if (minOpponentCards > 6 &&
                            mySeatCards <= 5 &&
                            player.currentDiscards.size() > 1 &&
                            matcher.tryAllMatches(0.0f)) {
                        Log.d(AppUtils.logTag, "Selectcard:  opponentCardSize > 6 && robotCardSize <= 5 && Opendeck.size() > 1    ----->   0% ");

                    } else if ((player.currentDiscards.size() > 2 || (mySeatCards >= 8 && new Random().nextBoolean())) &&
                            player.currentDiscards.size() <= 5 &&
                            !matcher.hasCanastaOfRank() &&
                            matcher.tryWildsThenMeld(0.0f)) {
                        // The coin flip is evaluated only when the pile has at most 2 cards and
                        // the hand has 8 or more. Combined with the size cap, this rule covers
                        // piles of 3 to 5 cards, or smaller piles on a heads result.
                        Log.d(AppUtils.logTag, "Selectcard:  (Opendeck.size() > 1 || robotCardSize >= 8) && Opendeck.size() <= 5 && !RemainCard_Throw_canastaMelds()    ----->   0% ");

                    } else if (player.userMeldPoints <= player.initialMeldPointsUser *
                            (player.initialMeldPointsUser == 120 ? 1.5f : 2f) &&
                            (!matcher.hasCanastaOfRank() || player.currentDiscards.size() >= 5) &&
                            matcher.tryAllMatches(0.0f)) {
                        // The bar on userMeldPoints is 1.5 times initialMeldPointsUser when that
                        // value is 120, and twice it otherwise. So 120 gives 180 and 50 gives 100.
                        Log.d(AppUtils.logTag, "Selectcard:  UserPoint <= UserInitPoint * (UserInitPoint == 120 ? 1.5f : 2f) && (!RemainCard_Throw_canastaMelds() || Opendeck.size() >= 5)    ----->   0% ");

                    } else if (player.currentDiscards.size() >= 5 &&
                            matcher.tryAllMatches((myTeamMelds > 0 || minOpponentCards < 5) ? 0.3f : 0.0f)) {
                        // The argument is 0.3f when this team has a canasta or an opponent holds
                        // fewer than 5 cards, and 0.0f otherwise. For example, minOpponentCards of
                        // 4 gives 0.3f.
                        Log.d(AppUtils.logTag, "Selectcard:  Opendeck.size() >= 10 && opponentCansta <= 0    ----->   0% ");

                    } else {
                        // Every two-player rule failed, so the seat draws from the deck.
                        player.dealCardToSeat(seatId, 0);
                        Log.d(AppUtils.logTag, "Selectcard:  DeckToUseranimatoin ");
                    }

                } else {
                    // 4-player decision block
                    if (seatCards.size() <= 3 && matcher.tryWildsThenMeld(0.00f)) {
                        // Four-player chain. Compared with the two-player one, it adds a
                        // tryMeldOnly rule and a rule based on the team's shortest hand
                        // (minTeamCards), and it uses no coin flip.
                        Log.d(AppUtils.logTag, "Selectcard:  RobotCards.size() <= 3    ----->   0% ");

                    } else if (myTeamMelds > 0 &&
                            opponentTeamMelds <= 0 &&
                            player.currentDiscards.size() >= 8 &&
                            matcher.tryAllMatches(0.1f)) {
                        Log.d(AppUtils.logTag, "Selectcard: opponentCansta > 0 && robotCansta <= 0 && Opendeck.size() >= 10     ----->     10% ");

                    } else if (myTeamMelds <= 0 && player.currentDiscards.size() > 2 && matcher.tryMeldOnly(0.0f)) {
                        // tryMeldOnly is attempted before tryAllMatches under almost the same
                        // condition. The following rule widens it to hands of more than 8 cards.
                        Log.d(AppUtils.logTag, "Selectcard:  Opendeck.size() > 2 && opponentCansta <= 0");

                    } else if (myTeamMelds <= 0 && (player.currentDiscards.size() > 2 || (mySeatCards > 8)) && matcher.tryAllMatches(0.0f)) {
                        Log.d(AppUtils.logTag, "Selectcard:  opponentCansta <= 0");

                    } else if (minTeamCards <= 3 && opponentTeamMelds > 0 && matcher.tryAllMatches(0.6f)) {
                        // Fires when this seat or its partner is at three cards or fewer while the
                        // opposing count is nonzero.
                        Log.d(AppUtils.logTag, "Selectcard:  robotCardSize <= 3 && robotCansta > 0");

                    } else if (minOpponentCards <= 3 && myTeamMelds > 0 && matcher.tryAllMatches(0.6f)) {
                        Log.d(AppUtils.logTag, "Selectcard:  (opponentCardSize <= 3) && opponentCansta > 0");

                    } else if ((player.currentDiscards.size() > 2 || (minTeamCards >= 8)) &&
                            player.currentDiscards.size() <= 5 &&
                            !matcher.hasCanastaOfRank() &&
                            matcher.tryWildsThenMeld(0.0f)) {
                        // With no coin flip, piles of 1 or 2 cards qualify only when both team
                        // hands hold 8 or more cards.
                        Log.d(AppUtils.logTag, "Selectcard:  (Opendeck.size() > 1 || robotCardSize >= 8) && Opendeck.size() <= 5 && !RemainCard_Throw_canastaMelds()    ----->   0% ");

                    } else if (player.currentDiscards.size() >= 5 &&
                            matcher.tryAllMatches((myTeamMelds > 0 || minOpponentCards < 5) ? 0.3f : 0.0f)) {
                        Log.d(AppUtils.logTag, "Selectcard:  Opendeck.size() >= 10 && opponentCansta <= 0    ----->   0% ");

                    } else {
                        // Every four-player rule failed, so the seat draws.
                        player.dealCardToSeat(seatId, 0);
                        Log.d(AppUtils.logTag, "Selectcard:  DeckToUseranimatoin_2");
                    }
                }

            } else if (!allowHighPoints && topCard.getProperty() == CardProperty.PureCard) {

                // seatId must be 1, 2 or 3 here. Any other value leaves meldPlanner null, and the
                // following call then throws NullPointerException once the pile has three or more
                // cards. Seats 1 and 3 use initialMeldPointsRobot; seat 2 uses
                // initialMeldPointsUser.
                Log.d(AppUtils.logTag, "Selectcard:   !isMelded && lastcard.getProperty() == CardProperty.PureCard");

                MeldPlanner meldPlanner = null;

                if (seatId == 1) {
                    meldPlanner = new MeldPlanner(player, seatId, player.leftHand, player.initialMeldPointsRobot, true);
                } else if (seatId == 2) {
                    meldPlanner = new MeldPlanner(player, seatId, player.topHand, player.initialMeldPointsUser, true);
                } else if (seatId == 3) {
                    meldPlanner = new MeldPlanner(player, seatId, player.rightHand, player.initialMeldPointsRobot, true);
                }

                // All three attempts need a pile of at least three cards. The generic initial meld
                // is tried first, then the player-count-specific pile play.
                if (player.currentDiscards.size() >= 3 && meldPlanner.tryOpenDeckInitialMeld()) {
                    Log.d(AppUtils.logTag, "Selectcard: MakeInitMeldWithoutWildCard");
                    // Seat 2 records its team's state in userInitialMeld and the other seats in
                    // robotInitialMeld. chooseCardToThrow reads these same fields as currentTeamPair
                    // and currentTeamSingle.
                    if (seatId == 2) {
                        player.userInitialMeld = 2;
                    } else {
                        player.robotInitialMeld = 2;
                    }
                    player.cannotPickup = false;

                } else if (AppUtils.playerCount == 2 &&
                        player.currentDiscards.size() >= 3 &&
                        meldPlanner.playOpenDeckCardTwoPlayer()) {
                    // This branch sets robotInitialMeld whatever the seat, unlike the branches
                    // around it.
                    Log.d(AppUtils.logTag, "Selectcard: OpendeckCard2player");
                    player.robotInitialMeld = 2;
                    player.cannotPickup = false;

                } else if (AppUtils.playerCount == 4 &&
                        player.currentDiscards.size() >= 3 &&
                        meldPlanner.playOpenDeckCard()) {
                    Log.d(AppUtils.logTag, "Selectcard: OpendeckCard");

                    if (seatId == 2) {
                        player.userInitialMeld = 2;
                    } else {
                        player.robotInitialMeld = 2;
                    }
                    player.cannotPickup = false;

                } else {
                    // No initial meld could be made from the pile, so the seat draws and the
                    // initial-meld flags stay unchanged.
                    player.dealCardToSeat(seatId, 0);
                }

            } else {
                Log.d(AppUtils.logTag, "Selectcard:   RobotcardmatchWithOpandeckLastcard");
                // This is reached when the top card is not pure, or when it is pure but pickup is
                // blocked or AppUtils.pileAlwaysFrozen is set. matchLastCardWithOpenDeck retries the pile
                // only when allowHighPoints is true and the top card is pure. Otherwise it draws
                // from the deck.
                matchLastCardWithOpenDeck(seatId, seatCards, allowHighPoints);
            }

        } else {
            // An empty pile leaves drawing as the only option.
            player.dealCardToSeat(seatId, 0);
        }
    }

    // Picks the card the robot discards
    public Card chooseCardToThrow(int seatId, ArrayList<Card> seatCards, ArrayList<FrameOfCards> frameOfCardsList) {

        // An empty hand returns null. Otherwise the result is never null, because the final
        // fallback always takes a card from seatCards. Each later step runs only while chosenCard
        // is null. The exceptions are the three wild-card rules, which can overwrite each other,
        // and the two late swaps to getFirstThree.
        if (seatCards.size() <= 0) return null;

        Log.d(AppUtils.logTag, "   ");
        Log.d(AppUtils.logTag, "cardtothrow: -----------------  ");
        Log.d(AppUtils.logTag, "cardtothrow:  RobotAllCards   --->    " + seatCards.toString());

        HandPlanner handPlanner;

        int currentTeamPair;
        int currentTeamSingle;
        int myMelds;
        int opponentMelds;
        int myPoints;
        int opponentPoints;
        int opponentTeamMelds;
        int myTeamMelds;
        int minMyTeamCards;
        int minOpponentCards;

        if (seatId == 2) {

            // For seat 2 the HandPlanner receives robotMelds and other seats receive userMelds.
            // currentTeamPair and currentTeamSingle read the two initial-meld flags, swapped by
            // seat.
            handPlanner = new HandPlanner(player, seatId, seatCards, player.robotMelds);

            currentTeamPair = player.userInitialMeld;
            currentTeamSingle = player.robotInitialMeld;

            opponentMelds = player.userMelds.size();
            myMelds = player.robotMelds.size();

            myPoints = player.userMeldPoints;
            opponentPoints = player.robotMeldPoints;

            opponentTeamMelds = player.userCanastas;
            myTeamMelds = player.robotCanastas;
            minMyTeamCards = Math.min(player.topHand.size(), player.bottomCards.size());
            minOpponentCards = Math.min(player.rightHand.size(), player.leftHand.size());

        } else {

            handPlanner = new HandPlanner(player, seatId, seatCards, player.userMelds);

            currentTeamPair = player.robotInitialMeld;
            currentTeamSingle = player.userInitialMeld;

            opponentMelds = player.robotMelds.size();
            myMelds = player.userMelds.size();

            myPoints = player.robotMeldPoints;
            opponentPoints = player.userMeldPoints;

            opponentTeamMelds = player.robotCanastas;
            myTeamMelds = player.userCanastas;
            // In two-player mode the sides collapse to single hands: leftHand for this side and
            // bottomCards for the opponent.
            minMyTeamCards = AppUtils.playerCount == 2
                    ? player.leftHand.size()
                    : Math.min(player.rightHand.size(), player.leftHand.size());

            minOpponentCards = AppUtils.playerCount == 2
                    ? player.bottomCards.size()
                    : Math.min(player.topHand.size(), player.bottomCards.size());
        }

        // These log lines read HandPlanner's robotCards, threes, wildCards and pairs lists
        // directly, so the constructor must have filled them.
        Log.d(AppUtils.logTag, "cardtothrow:  RobotCards   --->    " + handPlanner.robotCards.toString());
        Log.d(AppUtils.logTag, "cardtothrow:  BlackThree   --->    " + handPlanner.threes.toString());
        Log.d(AppUtils.logTag, "cardtothrow:  Card2andJoker   --->    " + handPlanner.wildCards.toString());
        Log.d(AppUtils.logTag, "cardtothrow:  TwoPaireCards   --->    " + handPlanner.pairs.toString());
        Log.d(AppUtils.logTag, "      ");

        Card chosenCard = null;

        // ------------------- AI decision block -------------------

        if (!player.cannotPickup) {
            // The wild-card rules apply only while pickup is open. They are separate ifs, not
            // else-ifs, so a later match replaces an earlier choice, even with null. Here
            // opponentPoints must be at least three times myPoints: myPoints 100 needs 300, and
            // myPoints 0 always passes.
            if (myMelds >= 5 &&
                    currentTeamPair == 2 &&
                    opponentPoints >= myPoints * 3 &&
                    minOpponentCards <= 5 &&
                    handPlanner.countMeldGroups() > 2) {

                chosenCard = handPlanner.getFirstWild();
                if (chosenCard != null) {
                    Log.d(AppUtils.logTag, "cardtothrow: GetWild_1  (oppMeldSize >= 5 && thierInitMeld == 2 && oppTeamPoint >= thierTeamPoint * 3 && oppTeamCardSize <= 5 && robotCardThrow.totalAvailableMelds() > 2)");
                }
            }

            // Unlike the previous rule, this needs currentTeamPair to be exactly 1, with no points
            // comparison.
            if (myMelds >= 5 && minOpponentCards <= 3 && currentTeamPair == 1) {

                chosenCard = handPlanner.getFirstWild();
                if (chosenCard != null) {
                    Log.d(AppUtils.logTag, "cardtothrow: GetWild_2  (oppMeldSize >= 5 && oppTeamCardSize <= 3 && thierInitMeld == 1)");
                }
            }

            // The coin flip is evaluated first, so this rule is skipped on about half of the calls
            // whatever the state. The hand bar is (11 + AppUtils.cardDealtLevel) * 1.5. With mode 4 it is
            // 22.5, so 23 or more cards are needed.
            if (new Random().nextBoolean() && myTeamMelds > 0 && minOpponentCards <= 4 &&
                    minMyTeamCards >= (11 + AppUtils.cardDealtLevel) * 1.5f) {

                // getFirstWild's result replaces any card the two earlier rules chose.
                chosenCard = handPlanner.getFirstWild();
                if (chosenCard != null) {
                    Log.d(AppUtils.logTag, "cardtothrow: GetWild_3  (new Random().nextBoolean() && oppTeamCanasta > 0 && oppTeamCardSize <= 4 && thierTeamCardSize >= ((11 + CardDealt) * 1.5f))");
                }
            }
        }

        // getFirstThree is called once to test and again to assign, so it must return the same
        // card on both calls.
        if (chosenCard == null && player.currentDiscards.size() >= 5 && handPlanner.getFirstThree() != null) {

            chosenCard = handPlanner.getFirstThree();
            if (chosenCard != null) {
                Log.d(AppUtils.logTag, "cardtothrow: Opendeck.size() >= 5 (ThrowBlackThree)   ---->   " + chosenCard);
            }
        }

        // The half uses integer division. A 7-card hand gives 3, so 4 wilds are needed before a
        // three, then a wild, is thrown.
        if (player.countWildCards(seatCards) > seatCards.size() / 2) {

            if (chosenCard == null) {
                chosenCard = handPlanner.getFirstThree();
                if (chosenCard != null) {
                    Log.d(AppUtils.logTag, "cardtothrow: getTotalWildCards(robotCards) > robotCards.size() / 2     ---->    ThrowBlackThree ");
                }
            }

            if (chosenCard == null) {
                chosenCard = handPlanner.getFirstWild();
                if (chosenCard != null) {
                    Log.d(AppUtils.logTag, "cardtothrow: getTotalWildCards(robotCards) > robotCards.size() / 2     ---->    GetWild ");
                }
            }
        }

        if (chosenCard == null) {
            // getCardToAddToMeld is tried before the pile-size rules.
            chosenCard = handPlanner.getCardToAddToMeld();
            if (chosenCard != null) {
                Log.d(AppUtils.logTag, "cardtothrow: ThrowCanastaCard    --->    " + chosenCard);
            }
        }

        // A small pile (fewer than 3 cards) or blocked pickup lets getCardToThrow choose.
        if (chosenCard == null && (player.currentDiscards.size() < 3 || player.cannotPickup)) {
            chosenCard = handPlanner.getCardToThrow();
            if (chosenCard != null) {
                Log.d(AppUtils.logTag, "cardtothrow: (Opendeck.size() < 3 || isPileFrozenWithWild)    --->    " + chosenCard);
            }
        }

        if (chosenCard == null) {
            chosenCard = handPlanner.getThreeForCanasta();
            if (chosenCard != null) {
                Log.d(AppUtils.logTag, "cardtothrow: isMoreThanThree   ---->   " + chosenCard);
            }
        }

        // Needs the other initial-meld flag at 2, an opponent with 6 or fewer cards and a pile of
        // at least 8.
        if (chosenCard == null && currentTeamSingle == 2 && minOpponentCards <= 6 && player.currentDiscards.size() >= 8) {

            chosenCard = handPlanner.getThreePairCard();
            if (chosenCard != null) {
                Log.d(AppUtils.logTag, "cardtothrow: (opponentIniMeld == 2 && oppTeamCardSize <= 6 && Opendeck.size() >= 8)   ---->   " + chosenCard);
            }
        }
        if (chosenCard == null) {
            // peekRobotCard is asked before getRobotCard, and getFirstThree sits between them.
            chosenCard = handPlanner.peekRobotCard();
            if (chosenCard != null) {
                Log.d(AppUtils.logTag, "cardtothrow: ThrowSingalCard_LowRank   ---->   " + chosenCard);
            }
        }
        if (chosenCard == null) {
            chosenCard = handPlanner.getFirstThree();
            if (chosenCard != null) {
                Log.d(AppUtils.logTag, "cardtothrow: ThrowBlackThree   ---->   " + chosenCard);
            }
        }

        if (chosenCard == null) {
            chosenCard = handPlanner.getRobotCard();
            if (chosenCard != null) {
                Log.d(AppUtils.logTag, "cardtothrow: ThrowSingleCard   ---->   " + chosenCard);
            }
        }
        if (chosenCard == null) {
            // getPairCard is the last HandPlanner choice before the swap checks.
            chosenCard = handPlanner.getPairCard();
            if (chosenCard != null) {
                Log.d(AppUtils.logTag, "cardtothrow: ThrowTwoPairCards   ---->   " + chosenCard);
            }
        }
        // Throw a black three instead of a card matching a meld that has fewer than seven cards
        if (chosenCard != null && handPlanner.getFirstThree() != null) {
            // The card's rank is compared with each frame's getMeldRank value. The swap
            // happens at the first matching frame with fewer than seven cards, and the loop then
            // stops.
            for (int i = 0; i < frameOfCardsList.size(); i++) {

                if (chosenCard.getRank() == frameOfCardsList.get(i).getMeldRank() &&
                        frameOfCardsList.get(i).getCards().size() < 7) {
                    chosenCard = handPlanner.getFirstThree();
                    break;
                }
            }
        }

        // A chosen card whose getRank() is 14 is swapped for getFirstThree's card whenever one
        // exists. This runs after the frame check, so it can override that result too.
        if (chosenCard != null && chosenCard.getRank() == 14 && handPlanner.getFirstThree() != null) {
            chosenCard = handPlanner.getFirstThree();
            Log.d(AppUtils.logTag, "cardtothrow: ThrowBlackThree (CardtoReturn.getRank() == 14)   --->   black three");
        }

        // As a last resort, sort the hand with player.sortCards and take its first card. The hand
        // is non-empty because of the check at the top.
        if (chosenCard == null) {
            player.sortCards(seatCards);
            chosenCard = seatCards.get(0);
            Log.d(AppUtils.logTag, "cardtothrow: throw low card from robotcards ");
        }
        // chosenCard is non-null here, since the empty-hand case returned early and the fallback
        // always assigns.
        Log.d(AppUtils.logTag, "cardtothrow: " + chosenCard.toString());

        return chosenCard;
    }

}
