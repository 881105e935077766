/*
 * Plans and plays out a robot seat's attempt to go out in one turn. The constructor copies the
 * hand, moves wild cards into their own list and sorts the seat's melds into buckets by size.
 * canGoOut gathers the hand cards that can be melded. If at most one card is left over, it runs a
 * cascade from six-card down to three-card melds that assigns wilds to melds, counts completed
 * canastas and finally sets goingOut. animateMatchCards relies on the state canGoOut builds; it
 * plays everything out through delayHandler callbacks and ends by discarding the last card or
 * finishing the round.
 */
package app.game;

import android.util.Log;

import com.dorlario.canasta.Playing_Multiplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import utility.AppUtils;
import utility.Card;
import utility.CardProperty;
import utility.GameState;
import utility.SoundManager;

public class RobotGoingOutPlanner {

    private final Playing_Multiplayer game;
    private final int seat;
    /**
     * Private copy of the seat's cards. The constructor strips out the wilds, and a successful
     * checkGoingOut strips black threes and match cards, so in the end it holds only the leftover
     * cards.
     */
    private final ArrayList<Card> handCards;
    /**
     * The caller's meld list, stored as given rather than copied.
     */
    private ArrayList<HandView> myMelds;
    /**
     * Wilds not yet assigned to a meld; every planning step takes the first one and removes it
     * from this list.
     */
    private ArrayList<Card> wildCards;
    /**
     * Holds the six-card melds. This bucket and the three below it are consumed from the front as
     * the cascade works through them.
     */
    private ArrayList<HandView> canastaMelds;
    private ArrayList<HandView> fiveCardMelds;
    private ArrayList<HandView> fourCardMelds;
    private ArrayList<HandView> threeCardMelds;
    /**
     * Null until checkGoingOut runs; animateMatchCards and findMatchingCards read it.
     */
    private ArrayList<Card> matchCards;
    private ArrayList<Card> blackThrees;
    /**
     * Each entry pairs one wild with the meld it will join; throwPendingCards plays them in list
     * order.
     */
    private ArrayList<PlannedMeld> pendingThrows;
    private boolean goingOut;
    /**
     * A running total rather than an extra count: the constructor starts it at the seat's current
     * canasta count, and each planned meld completion adds one.
     */
    private int extraCanastas = 0;
    /**
     * Six-card melds already counted, shared by checkGoingOut and playSixCardMelds so that a meld
     * counted by one is not counted again by the other.
     */
    private final HashSet<HandView> countedSixes = new HashSet<>();
    public boolean finished = false;
    ArrayList<?> reservedList = new ArrayList<>();
    public int roundCount = 0;

    public RobotGoingOutPlanner(Playing_Multiplayer game, int seat,
                                 ArrayList<Card> cards, ArrayList<HandView> melds) {
        this.game = game;
        this.seat = seat;
        this.handCards = new ArrayList<>();
        this.handCards.addAll(cards);
        this.myMelds = melds;
        this.wildCards = new ArrayList<>();
        this.extraCanastas = 0;

        // Seat 2 reads game.canastaCount and every other seat reads opponentCanastaCount; getMelds
        // and throwPendingCards use the same seat 2 split.
        extraCanastas = (seat == 2 ? game.canastaCount : game.opponentCanastaCount);
        finished = false;

        // Must run before groupMeldsBySize, which removes the collected wilds from handCards.
        collectWildCards();
        groupMeldsBySize();
    }

    private void collectWildCards() {
        wildCards.clear();
        for (Card c : handCards) {
            if (c.getProperty() == CardProperty.WildCard)
                wildCards.add(c);
        }
    }

    private ArrayList<HandView> getMelds() {
        return (seat == 2) ? game.userMelds : game.robotMelds;
    }

    /**
     * Returns true when the non-wild hand, after setting aside black threes, is fully meldable or
     * leaves one card over, or when extraCanastas is above zero. Because extraCanastas starts at
     * the seat's canasta count, any existing canasta passes that last test whatever the hand size.
     * On success it also runs the wild-planning cascade.
     */
    private boolean checkGoingOut() {
        Log.d(AppUtils.logTag, "  RobotCards   ----------------->     : " + handCards);
        Log.d(AppUtils.logTag, "  MatchCards   ----------------->     : " + matchCards);
        matchCards = new ArrayList<Card>();
        ArrayList<Card> cards = new ArrayList<Card>();
        this.blackThrees = new ArrayList<Card>();
        // Grouping below only works on a rank-sorted hand, where same-rank cards sit next to each
        // other.
        game.sortCardsByRank(handCards);
        Card previousCard = null;

        for (int i = 0; i < handCards.size(); i++) {
            if (handCards.get(i).getProperty() == CardProperty.BlackThree)
                blackThrees.add(handCards.get(i));

            if (i == 0) {
                previousCard = handCards.get(i);
                cards.add(previousCard);
            } else if (previousCard.getRank() == handCards.get(i).getRank()) {
                cards.add(handCards.get(i));
            } else {
                // A run of three or more same-rank cards, threes excluded, becomes a new meld. The
                // run is skipped if its first card is already in matchCards from a meld match.
                // That card's same-rank neighbours were matched to the meld one by one too, so
                // nothing is lost or counted twice.
                if (cards.size() >= 3 && !(matchCards.contains(cards.get(0)))) {
                    if (cards.get(0).getRank() != 3)
                        matchCards.addAll(cards);
                }
                cards.clear();
                previousCard = handCards.get(i);
                cards.add(previousCard);
            }

            // Black threes are never matched to an existing meld; they can only go down as a group
            // of three or more.
            if (handCards.get(i).getProperty() != CardProperty.BlackThree) {
                for (int k = 0; k < myMelds.size(); k++) {
                    if (handCards.get(i).getRank() == myMelds.get(k).getMeldRank() &&
                            !(matchCards.contains(handCards.get(i)))) {
                        matchCards.add(handCards.get(i));
                        // A six-card meld that a hand card matches counts as one more canasta, once.
                        if (myMelds.get(k).getCards().size() == 6 && countedSixes.add(myMelds.get(k))) {
                            extraCanastas++;
                        }
                    }
                }
            }
        }

        // Flushes the last run, since the loop only flushes when the rank changes.
        if (cards.size() >= 3 && !(matchCards.contains(cards.get(0)))) {
            if (cards.get(0).getRank() != 3)
                matchCards.addAll(cards);
        }

        // Example: hand 5,5,5,9 plus three black threes and no melds. The threes are set aside,
        // matchCards is 5,5,5, and 4 = 3 + 1, so the check passes with the 9 left over.
        if (blackThrees.size() >= 3) {
            handCards.removeAll(blackThrees);
            if (handCards.size() == matchCards.size()
                    || handCards.size() == matchCards.size() + 1
                    || extraCanastas > 0) {
                handCards.removeAll(matchCards);
                playSixCardMelds();
                return true;
            } else {
                // On failure the black threes go back, so a failed check leaves the same cards in
                // handCards, though in a different order.
                handCards.addAll(blackThrees);
                return false;
            }
        } else if (blackThrees.size() == 2) {
            return false;
        } else {
            // With zero or one black three, a single black three stays in handCards and can be the
            // one card left over.
            if (handCards.size() == matchCards.size()
                    || handCards.size() == matchCards.size() + 1
                    || extraCanastas > 0) {
                // After this removal handCards holds only the leftover cards, which the goingOut
                // test counts.
                handCards.removeAll(matchCards);
                playSixCardMelds();
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Melds with fewer than three or more than six cards go into no bucket, so the cascade never
     * touches them.
     */
    private void groupMeldsBySize() {
        canastaMelds = new ArrayList<HandView>();
        fiveCardMelds = new ArrayList<HandView>();
        fourCardMelds = new ArrayList<HandView>();
        threeCardMelds = new ArrayList<HandView>();
        handCards.removeAll(wildCards);
        pendingThrows = new ArrayList<PlannedMeld>();

        for (int i = 0; i < myMelds.size(); i++) {
            if (myMelds.get(i).getCards().size() == 6)
                canastaMelds.add(myMelds.get(i));
            else if (myMelds.get(i).getCards().size() == 5)
                fiveCardMelds.add(myMelds.get(i));
            else if (myMelds.get(i).getCards().size() == 4)
                fourCardMelds.add(myMelds.get(i));
            else if (myMelds.get(i).getCards().size() == 3)
                threeCardMelds.add(myMelds.get(i));
        }
    }

    /**
     * Last stage of the cascade. A clean meld that is not threes is planned two wilds (three to
     * five cards) and a one-wild meld is planned one. Neither counts a canasta, and all other
     * melds are skipped. If a clean meld finds only one wild, that wild stays planned and the
     * stage stops.
     */
    private void playThreeCardMelds() {
        boolean goDown = false;
        boolean next = false;

        if (threeCardMelds.size() > 0) {
            sortMeldsByValue(threeCardMelds);
            int wildCount = threeCardMelds.get(0).getWildCount();
            if (wildCount == 0
                    && threeCardMelds.get(0).getMeldRank() != 3) {
                if (wildCards.size() > 0) {
                    pendingThrows.add(new PlannedMeld(wildCards.get(0), threeCardMelds.get(0)));
                    wildCards.remove(wildCards.get(0));
                    if (wildCards.size() > 0) {
                        pendingThrows.add(new PlannedMeld(wildCards.get(0), threeCardMelds.get(0)));
                        wildCards.remove(wildCards.get(0));
                        next = true;
                    } else {
                        goDown = true;
                    }
                } else {
                    goDown = true;
                }
            } else if (wildCount == 1) {
                if (wildCards.size() > 0) {
                    pendingThrows.add(new PlannedMeld(wildCards.get(0), threeCardMelds.get(0)));
                    wildCards.remove(wildCards.get(0));
                    next = true;
                } else {
                    goDown = true;
                }
            } else {
                next = true;
            }
        }

        // goingOut is set only here, once three-card melds are used up or wilds run out; every
        // successful checkGoingOut reaches this point. && binds before ||, so it reads: either
        // canasta count reaches AppUtils.canastaNeeded, and at most one card is left in hand and wilds
        // together. Example: level 2, extraCanastas 2, one card in hand and no wilds gives true.
        if (threeCardMelds.size() > 0 && !goDown) {

        } else {
            // going out needs enough canastas and at most one card left over
            goingOut = !((seat == 2 ? game.canastaCount : game.opponentCanastaCount) < AppUtils.canastaNeeded
                    && extraCanastas < AppUtils.canastaNeeded
                    || handCards.size() + wildCards.size() > 1);
        }
        // Drops the meld just handled. The recursive call sorts the remaining list again before
        // taking the next one.
        if (next) {
            threeCardMelds.remove(threeCardMelds.get(0));
            playThreeCardMelds();
        }
    }

    /**
     * A clean meld that is not threes needs three wilds to reach seven cards, which counts a
     * canasta. A one-wild meld gets two (to six) without a count, and any other meld is skipped.
     * When wilds run out partway, the ones already planned stay in pendingThrows.
     */
    private void playFourCardMelds() {
        boolean goDown = false;
        boolean next = false;

        if (fourCardMelds.size() > 0) {
            sortMeldsByValue(fourCardMelds);
            int wildCount = fourCardMelds.get(0).getWildCount();
            if (wildCount == 0
                    && fourCardMelds.get(0).getMeldRank() != 3) {
                if (wildCards.size() > 0) {
                    pendingThrows.add(new PlannedMeld(wildCards.get(0), fourCardMelds.get(0)));
                    wildCards.remove(wildCards.get(0));
                    if (wildCards.size() > 0) {
                        pendingThrows.add(new PlannedMeld(wildCards.get(0), fourCardMelds.get(0)));
                        wildCards.remove(wildCards.get(0));
                        if (wildCards.size() > 0) {
                            pendingThrows.add(new PlannedMeld(wildCards.get(0), fourCardMelds.get(0)));
                            wildCards.remove(wildCards.get(0));
                            extraCanastas++;
                            next = true;
                        } else {
                            goDown = true;
                        }
                    } else {
                        goDown = true;
                    }
                } else {
                    goDown = true;
                }
            } else if (wildCount == 1) {
                if (wildCards.size() > 0) {
                    pendingThrows.add(new PlannedMeld(wildCards.get(0), fourCardMelds.get(0)));
                    wildCards.remove(wildCards.get(0));
                    if (wildCards.size() > 0) {
                        pendingThrows.add(new PlannedMeld(wildCards.get(0), fourCardMelds.get(0)));
                        wildCards.remove(wildCards.get(0));
                        next = true;
                    } else {
                        goDown = true;
                    }
                } else {
                    goDown = true;
                }
            } else {
                next = true;
            }
        } else {
            goDown = true;
            next = false;
        }

        // While melds remain and wilds last, the step is left to the recursive call. Only the call
        // that runs out of melds or wilds drops to the next stage, so playThreeCardMelds is
        // entered once per cascade.
        if (fourCardMelds.size() > 0 && !goDown) {

        } else {
            playThreeCardMelds();
        }
        if (next) {
            fourCardMelds.remove(fourCardMelds.get(0));
            playFourCardMelds();
        }
    }

    /**
     * A meld with exactly two wilds gets one more (to six) without a count, and three or more
     * wilds means it is skipped. With zero or one wild and a rank other than threes, it gets two
     * wilds to reach seven and counts a canasta.
     */
    private void playFiveCardMelds() {
        boolean goDown = false;
        boolean repeat = false;

        if (fiveCardMelds.size() > 0) {
            sortMeldsByValue(fiveCardMelds);
            int wildCount = fiveCardMelds.get(0).getWildCount();
            if (wildCount == 2) {
                if (wildCards.size() > 0) {
                    pendingThrows.add(new PlannedMeld(wildCards.get(0), fiveCardMelds.get(0)));
                    wildCards.remove(wildCards.get(0));
                    repeat = true;
                } else {
                    goDown = true;
                }
            } else if (wildCount > 1) {
                repeat = true;
            } else {
                if (fiveCardMelds.get(0).getMeldRank() != 3) {
                    if (wildCards.size() > 0) {
                        pendingThrows.add(new PlannedMeld(wildCards.get(0), fiveCardMelds.get(0)));
                        wildCards.remove(wildCards.get(0));
                        if (wildCards.size() > 0) {
                            pendingThrows.add(new PlannedMeld(wildCards.get(0), fiveCardMelds.get(0)));
                            wildCards.remove(wildCards.get(0));
                            extraCanastas++;
                            repeat = true;
                        } else {
                            goDown = true;
                        }
                    } else {
                        goDown = true;
                    }
                } else {
                    repeat = true;
                }
            }
        } else {
            goDown = true;
            repeat = false;
        }

        if (fiveCardMelds.size() > 0 && !goDown) {

        } else {
            playFourCardMelds();
        }
        if (repeat) {
            fiveCardMelds.remove(fiveCardMelds.get(0));
            playFiveCardMelds();
        }
    }

    /**
     * Entry of the cascade, called from checkGoingOut only when the check succeeds. Melds with
     * more than two wilds or of threes are skipped. Otherwise one wild brings the meld to seven,
     * and it is counted through countedSixes so a meld already counted in checkGoingOut is not
     * counted twice.
     */
    private void playSixCardMelds() {
        boolean goDown = false;
        boolean again = false;

        if (canastaMelds.size() > 0) {
            sortMeldsByValue(canastaMelds);
            if (canastaMelds.get(0).getWildCount() > 2
                    || canastaMelds.get(0).getMeldRank() == 3) {
                again = true;
            } else {
                if (wildCards.size() > 0) {
                    pendingThrows.add(new PlannedMeld(wildCards.get(0), canastaMelds.get(0)));
                    wildCards.remove(wildCards.get(0));
                    if (countedSixes.add(canastaMelds.get(0))) {
                        extraCanastas++;
                    }
                    again = true;
                } else {
                    goDown = true;
                }
            }
        } else {
            goDown = true;
            again = false;
        }

        if (canastaMelds.size() > 0 && !goDown) {

        } else {
            playFiveCardMelds();
        }
        if (again) {
            canastaMelds.remove(canastaMelds.get(0));
            playSixCardMelds();
        }
    }

    /**
     * Sorts by ascending wild count so each stage handles the meld with the fewest wilds first.
     * Collections.sort is stable, so ties keep their order. Any exception is only printed, and the
     * list keeps its order.
     */
    private void sortMeldsByValue(ArrayList<HandView> melds) {
        try {
            Collections.sort(melds, new Comparator<HandView>() {
                @Override
                public int compare(HandView first, HandView second) {
                    return first.getWildCount() > second.getWildCount() ? 1
                            : first.getWildCount() < second.getWildCount() ? -1 : 0;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays one planned wild per step: the card joins its meld, leaves both handCards and the
     * seat's live hand, and is sent. After 800 ms the entry is dropped and the method recurses.
     * Once nothing is planned, it either discards the one leftover card or marks the team as out
     * and finishes the round.
     */
    private void throwPendingCards(final ArrayList<Card> cards) {
        if (pendingThrows.size() > 0) {
            Log.d(AppUtils.logTag, "ThrowGoingOutCard:     ---->     "
                    + pendingThrows.get(0).getMeld().getMeldRank()
                    + "         |          " + pendingThrows.get(0).getCard());

            pendingThrows.get(0).getMeld().addCard(pendingThrows.get(0).getCard());
            handCards.remove(pendingThrows.get(0).getCard());
            cards.remove(pendingThrows.get(0).getCard());
            SoundManager.getInstance(game.getApplicationContext())
                    .playSound(SoundManager.winnerSoundId);

            Log.d(AppUtils.logTag, "ThrowGoingOutCard: ReArrangeMyFrm  --> true");
            pendingThrows.get(0).getMeld().rearrange(seat, true);
            game.sendThrowCard(seat, pendingThrows.get(0).getCard(),
                    pendingThrows.get(0).getMeld(), false);

            Playing_Multiplayer.delayHandler.runDelayed(new Runnable() {
                @Override
                public void run() {
                    // The entry is removed only inside the delayed callback, so
                    // pendingThrows.get(0) refers to the same pair throughout the step.
                    pendingThrows.remove(pendingThrows.get(0));
                    throwPendingCards(cards);
                }
            }, 800);
        } else {
            Playing_Multiplayer.delayHandler.runDelayed(new Runnable() {
                @Override
                public void run() {
                    // If handCards has exactly one card, the card to discard is chosen from the
                    // seat's full hand via getSeatHand; otherwise it is chosen from the single
                    // remaining wild.
                    if (handCards.size() == 1 || wildCards.size() == 1) {
                        Card card = null;
                        if (handCards.size() == 1)
                            card = game.pickRobotCardToThrow(seat, getSeatHand(), getMelds());
                        else
                            card = game.pickRobotCardToThrow(seat, wildCards, getMelds());

                        game.animateCardToPile(seat, card);

                        game.sendThrowCard(game.seatOrder[seat], card);
                    } else {
                        // Seat 2 marks the even team; every other seat marks the odd team.
                        if (seat == 2) {
                            game.evenTeamWentOut = true;
                        } else {
                            game.oddTeamWentOut = true;
                        }
                        game.finishRound();
                        Log.d(AppUtils.logTag, "ThrowGoingOutCard: openscorecard");
                    }
                }
            }, 800);
        }
    }

    /**
     * Returns the first run of three or more adjacent same-rank cards in matchCards, or null if
     * there is none. Example: 7,7,7,K gives 7,7,7; 7,7,K gives null.
     */
    private ArrayList<Card> findMatchingCards() {
        ArrayList<Card> cards = new ArrayList<Card>();
        Card previousCard = null;

        for (int i = 0; i < matchCards.size(); i++) {
            if (i == 0) {
                previousCard = matchCards.get(i);
                cards.add(previousCard);
            } else if (previousCard.getRank() == matchCards.get(i).getRank()) {
                cards.add(matchCards.get(i));
            } else {
                if (cards.size() >= 3) {
                    return cards;
                } else {
                    cards.clear();
                    previousCard = matchCards.get(i);
                    cards.add(previousCard);
                }
            }
        }

        if (cards.size() >= 3)
            return cards;
        else
            return null;
    }

    /**
     * Seat 2 maps to player 2, seat 3 to player 3, and any other seat to player 1.
     */
    private ArrayList<Card> getSeatHand() {
        if (seat == 2)
            return GameState.players.get(2).getCards();
        else if (seat == 3)
            return GameState.players.get(3).getCards();
        else
            return GameState.players.get(1).getCards();
    }

    /**
     * When checkGoingOut fails, false is returned and goingOut is not touched. Otherwise the
     * result is the value the cascade just computed.
     */
    public boolean canGoOut() {
        if (!checkGoingOut()) {
            return false;
        }
        return goingOut;
    }

    /**
     * Only valid after canGoOut has returned true, since it reads matchCards, blackThrees and
     * pendingThrows. It lays down runs as new melds, then the remaining match cards one at a time,
     * then three or more black threes, and finally calls throwPendingCards. Each step waits 650
     * ms, and each step shrinks its list, so the recursion ends.
     */
    public void animateMatchCards() {
        final ArrayList<Card> cards = findMatchingCards();
        if (cards != null) {
            Playing_Multiplayer.delayHandler.runDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(AppUtils.logTag, "SetMatchCards:  (cardImglist != null) ");
                    game.throwMeld(seat, cards, false);
                    // Removing the played run lets the next findMatchingCards call find the
                    // following run.
                    matchCards.removeAll(cards);
                    animateMatchCards();
                }
            }, 650);
        } else if (matchCards.size() > 0) {
            Playing_Multiplayer.delayHandler.runDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(AppUtils.logTag, "SetMatchCards:  (MatchCards.size() > 0) ");
                    game.throwMeld(seat, matchCards.get(0), false);
                    matchCards.remove(0);
                    animateMatchCards();
                }
            }, 650);
        } else if (blackThrees.size() >= 3) {
            Playing_Multiplayer.delayHandler.runDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(AppUtils.logTag, "SetMatchCards:  (Blackthrees.size() >= 3) ");
                    game.throwMeld(seat, blackThrees, false);
                    blackThrees.clear();
                    animateMatchCards();
                }
            }, 650);
        } else {
            Playing_Multiplayer.delayHandler.runDelayed(new Runnable() {
                @Override
                public void run() {
                    if (seat == 2) {
                        throwPendingCards(GameState.players.get(2).getCards());
                    } else if (seat == 3) {
                        throwPendingCards(GameState.players.get(3).getCards());
                    } else {
                        throwPendingCards(GameState.players.get(1).getCards());
                    }
                }
            }, 650);
        }
    }
}
