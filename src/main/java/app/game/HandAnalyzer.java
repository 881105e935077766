/*
 * Classifies a robot's hand once, at construction, into lists that the robot's strategy reads
 * through the getters. The constructor copies the given cards, sorts them and splits them into
 * threes, wild cards, runs of two (pairs) and runs of three or more (triples). It takes as throw
 * candidates the cards whose rank equals some group's getMeldRank and leaves the rest in
 * robotCards. It then prunes and orders the candidates and picks the meld list for the seat. The
 * lists are public and mutable and are only computed here, so a changed hand needs a new instance.
 */
package app.game;

import android.util.Log;

import com.dorlario.canasta.Playing_Multiplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import utility.AppUtils;
import utility.Card;
import utility.CardProperty;

/**
 * Splits a robot's hand into threes, wild cards, pairs, triples, throw candidates and leftovers.
 * The getMeldRank of each entry in groups is the rank that the throw logic matches against.
 */
public class HandAnalyzer {

    private final Playing_Multiplayer game;
    private final int seat;

    /**
     * A copy of the hand; after analyzeHand it holds only the leftover cards that were not placed
     * in any other list.
     */
    public ArrayList<Card> robotCards = new ArrayList<>();
    private final ArrayList<HandView> groups;
    /**
     * All five lists are built by analyzeHand, and a card can sit in more than one, e.g. a 3
     * inside a run is in both threes and pairs or triples.
     */
    public ArrayList<Card> threes, wildCards, pairs, triples, cardsToThrow;

    /**
     * The meld list picked by seat, used only by getGroupCard; groups is the list passed to the
     * constructor.
     */
    private final ArrayList<HandView> meldGroups;

    public HandAnalyzer(Playing_Multiplayer game, int seat, ArrayList<Card> cards, ArrayList<HandView> groups) {
        this.game = game;
        this.seat = seat;
        this.groups = groups;
        // Copying means the removals in analyzeHand leave the caller's list untouched.
        this.robotCards.addAll(cards);
        // Order matters: sortCardsToThrow works on the cardsToThrow list that analyzeHand builds.
        analyzeHand();
        sortCardsToThrow();
        meldGroups = selectMeldGroups();
    }
    /**
     * A card is added once for every group whose getMeldRank equals its rank, so two such groups
     * add it twice.
     */
    private ArrayList<Card> collectMatches(ArrayList<Card> cards) {
        ArrayList<Card> matched = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            for (int j = 0; j < cards.size(); j++) {
                    if (groups.get(i).getMeldRank() == cards.get(j).getRank()) {
                        matched.add(cards.get(j));
                    }
            }
        }
        game.sortCardsByRank(matched);
        return matched;
    }
    private void analyzeHand() {
        threes = new ArrayList<>();
        wildCards = new ArrayList<>();
        pairs = new ArrayList<>();
        triples = new ArrayList<>();
        cardsToThrow = new ArrayList<>();

        // Run detection below only joins adjacent cards of equal rank, so it depends on this sort
        // having grouped equal ranks together.
        game.sortCardsByRank(robotCards);

        // Buffer for consecutive same-rank cards
        ArrayList<Card> sameRankBuffer = new ArrayList<>();
        Card previousCard = null;

        for (int i = 0; i < robotCards.size(); i++) {

            // Categorize
            if (robotCards.get(i).getRank() == 3)
                threes.add(robotCards.get(i));

            if (robotCards.get(i).getProperty() == CardProperty.WildCard)
                wildCards.add(robotCards.get(i));

            // Identify sequences of duplicates
            if (i == 0) {
                previousCard = robotCards.get(i);
                sameRankBuffer.add(previousCard);
                continue;
            }

            Card currentCard = robotCards.get(i);

            // Example with ranks 5 5 5 7 9 9: the 5s reach the 7 with a buffer of three and go to
            // triples, the lone 7 is dropped when the 9 arrives, and the two 9s are left for the
            // flush after the loop.
            if (previousCard.getRank() == currentCard.getRank()) {
                sameRankBuffer.add(currentCard);
            } else {

                // Sequence ended, check buffer size
                if (sameRankBuffer.size() >= 3) {
                    triples.addAll(sameRankBuffer);
                    sameRankBuffer.clear();
                    previousCard=robotCards.get(i);
                    sameRankBuffer.add(previousCard);
                    continue;
                } else if (sameRankBuffer.size() == 2) {
                    pairs.addAll(sameRankBuffer);
                    sameRankBuffer.clear();
                    previousCard=robotCards.get(i);
                    sameRankBuffer.add(previousCard);
                    continue;
                } else {
                    // Only a single card, nothing to collect
                    sameRankBuffer.clear();
                    previousCard=robotCards.get(i);
                    sameRankBuffer.add(previousCard);
                    continue;
                }
            }
        }

        // End-of-loop flush
        if (sameRankBuffer.size() >= 3) {
            triples.addAll(sameRankBuffer);
        } else if (sameRankBuffer.size() == 2) {
            pairs.addAll(sameRankBuffer);
        }
        // ----------------------------------------------------------------------
        // Throw logic
        // ----------------------------------------------------------------------
        cardsToThrow = collectMatches(robotCards);
        Log.d(AppUtils.logTag,"cardtothrow:  MatchCards   --->    "+cardsToThrow);

        // Remove categorized cards from the remaining hand
        robotCards.removeAll(threes);
        robotCards.removeAll(wildCards);
        robotCards.removeAll(pairs);
        robotCards.removeAll(triples);
        // Wild cards leave the runs, but 3s stay in pairs and triples.
        pairs.removeAll(wildCards);
        triples.removeAll(wildCards);

        // Matched cards leave pairs before pairs is subtracted from cardsToThrow, so a matched
        // pair stays a throw candidate, while a matched triple stays in triples. With a group of
        // meld rank 8, two 8s become candidates and three 8s do not.
        pairs.removeAll(cardsToThrow);
        robotCards.removeAll(cardsToThrow);

        cardsToThrow.removeAll(threes);
        cardsToThrow.removeAll(triples);
        cardsToThrow.removeAll(pairs);
        Log.d(AppUtils.logTag,"cardtothrow:  threePaireCards   --->    "+triples);
        Log.d(AppUtils.logTag,"cardtothrow:  RobotCards   --->    "+robotCards);
    }

    private ArrayList<HandView> selectMeldGroups() {
        // Seat 2 reads the user's melds; every other seat reads the robot melds.
        return (seat == 2) ? game.userMelds : game.robotMelds;
    }

    // Strategy helpers
    public Card getWildCard() {
        // Returns the first wild card in sorted order, or null if there is none.
        return wildCards.size() > 0 ? wildCards.get(0) : null;
    }

    public Card getThree() {
        return threes.size() > 0 ? threes.get(0) : null;
    }

    public Card getGroupCard() {
        // Applies only when AppUtils.playerCount is 2, and only to meld groups of seven or more
        // cards. It returns a hand card of rank 10 or lower that matches that group's
        // getMeldRank.
        if(AppUtils.playerCount==2){
            // Scans groups and hand cards in list order and returns the first hit.
            for (int i = 0; i < meldGroups.size(); i++) {
                if(meldGroups.get(i).getCards().size()>=7){
                    for (int j = 0; j < robotCards.size(); j++) {
                        if (robotCards.get(j).getRank() <= 10) {
                            if (meldGroups.get(i).getMeldRank() == robotCards.get(j).getRank()) {
                                return robotCards.get(j);
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public Card  getTriple() {
        for (int i = 0; i < triples.size(); i++) {
            // A triples list of 3 to 5 cards holds exactly one run, since two runs need at least
            // six cards. It returns as soon as one group has a different getMeldRank, and returns
            // null when there are no groups.
            if (triples.size() >= 3&&triples.size()<=5) {
                for (int j = 0; j < groups.size(); j++) {
                    if(groups.get(j).getMeldRank() != triples.get(i).getRank()){
                        return triples.get(i);
                    }
                }
            }
        }
        return null;
    }

    public Card getCardToThrow() {
        // Candidates were ordered by sortCardsToThrow, so this returns the first after that
        // ordering, or null when none survived.
        if(cardsToThrow.isEmpty()){
            return null;
        }
        return cardsToThrow.get(0);
    }

    public Card peekRobotCard() {
        // Returns the first leftover card in sorted order, or null when every card went to another
        // list; peekHandCard returns the same card.
        return robotCards.size() > 0 ? robotCards.get(0) : null;
    }

    public Card peekHandCard() {
        return robotCards.size() > 0 ? robotCards.get(0) : null;
    }

    public Card getFirstPair() {
        return pairs.size() > 0 ? pairs.get(0) : null;
    }

    public Card getFirstThree() {
        // Needs at least four 3s: with exactly three 3s it returns null.
        return threes.size() > 3 ? threes.get(0) : null;
    }

    void sortCardsToThrow() {
        // For each group of exactly six cards, drops at most one throw candidate of that group's
        // getMeldRank.
        for (int i = 0; i < groups.size(); i++) {
            // The break right after remove leaves the inner loop, so the indices shifted after j
            // are never read for that group.
            for (int j = 0; j < cardsToThrow.size(); j++) {
                if(groups.get(i).getCards().size()==6) {
                    if (groups.get(i).getMeldRank() == cardsToThrow.get(j).getRank()) {
                        cardsToThrow.remove(j);
                        break;
                    }
                }
            }
        }
        // When any group has seven or more cards, the comparator answers -1 for every pair and
        // ignores rank. Candidates are ordered by ascending rank only when no group has reached
        // seven cards.
        Collections.sort(cardsToThrow, new Comparator<Card>() {
            @Override
            public int compare(Card a, Card b) {
                for (int i = 0; i < groups.size(); i++) {
                    if(groups.get(i).getCards().size()>=7)
                        return -1;
                }
                return Integer.compare(a.getRank(), b.getRank());
            }
        });
    }

    /**
     * Counts runs of equal adjacent rank: each run of two or more in pairs and each run of three
     * or more in triples adds one. For pairs 4 4 9 9 and triples 6 6 6 the result is 2 + 1 = 3.
     */
    public int countMelds() {
        int count = 0;
        int streak = 0;
        Card prev = null;

        // Check pairs
        for (int i = 0; i < pairs.size(); i++) {
            if (i == 0) {
                prev = pairs.get(i);
                streak = 1;
            } else {
                if (prev.getRank() == pairs.get(i).getRank()) {
                    streak++;
                } else if (streak >= 2) {
                    count++;
                    prev = pairs.get(i);
                    streak = 1;
                } else {
                    prev = pairs.get(i);
                    streak = 1;
                }
            }
        }
        // The last run has no later rank change to count it, so it is counted here.
        if (streak >= 2) count++;

        // Check triples
        for (int i = 0; i < triples.size(); i++) {
            // streak restarts at the first triple, so a run left over from pairs does not carry
            // into triples when triples has cards.
            if (i == 0) {
                prev = triples.get(i);
                streak = 1;
            } else {
                if (prev.getRank() == triples.get(i).getRank()) {
                    streak++;
                } else if (streak >= 3) {
                    count++;
                    prev = triples.get(i);
                    streak = 1;
                } else {
                    prev = triples.get(i);
                    streak = 1;
                }
            }
        }
        if (streak >= 3) count++;

        return count;
    }
}
