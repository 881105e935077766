/*
 * Plans which groups of equal-rank cards a robot player can put down as melds, and plays them with
 * timed animations. The constructor gathers the hand's wild cards and splits the sorted hand into
 * runs of three or more and pairs, skipping runs led by a rank 3 or a wild card. It may then drop
 * one group so that enough cards stay in hand. The public meld methods each rebuild melds and
 * points from those groups, spending wild cards from a working pool until the running total
 * reaches initialMeldPoints, and playMelds then lays down the chosen groups one by one. The
 * discard-pile methods first turn the top discard plus the matching hand cards into a group at the
 * front of sameRankMelds.
 */
package robot;

import android.util.Log;

import com.dorlario.canasta.Playing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import utility.AppUtils;
import utility.Card;
import utility.CardProperty;

/**
 * Works out which same-rank groups a robot player can lay down as melds.
 */
public class MeldPlanner {

    /**
     * True when the hand counts as already opened; the meld checks then skip the rule that three
     * cards must stay in hand, and playMelds moves the discard pile into the hand when it ends.
     */
    private boolean opened = false;

    /**
     * Live hand list shared with the caller; playMelds adds the discard pile to it, so changes are
     * seen outside this class.
     */
    private final ArrayList<Card> hand;
    private final Playing game;
    /**
     * Groups chosen by the last meld attempt, in play order; playMelds consumes it from index 0.
     * It is null until groupSameRankCards runs from the constructor.
     */
    private ArrayList<ArrayList<Card>> melds;
    /**
     * Two-card runs of equal rank, each needing at least one wild card to become a meld.
     */
    private ArrayList<ArrayList<Card>> pairMelds;
    /**
     * Runs of three or more equal-rank cards, sorted largest first after grouping; the
     * discard-pile methods insert a group at index 0.
     */
    private ArrayList<ArrayList<Card>> sameRankMelds;

    /**
     * Working pool of unspent wild cards; appendWildCard and the meld methods take from its end,
     * and collectWildCards refills it from the hand.
     */
    private final ArrayList<Card> wildCards;
    private final int initialMeldPoints;
    /**
     * Point total of the groups in the current attempt, compared with initialMeldPoints.
     */
    private int points;
    private final int playerIndex;

    public MeldPlanner(Playing game, int playerIndex, ArrayList<Card> hand, int initialMeldPoints, boolean opened) {
        this.game = game;
        this.playerIndex = playerIndex;
        this.hand = hand;
        this.initialMeldPoints = initialMeldPoints;
        this.opened = opened;
        this.wildCards = new ArrayList<>();
        // Wild cards must be gathered before trimGroups, since its reserve check counts them.
        collectWildCards();
        trimGroups(opened);
    }

    /**
     * Orders groups from largest to smallest by negating the size comparison; Collections.sort is
     * stable, so groups of equal size keep their order.
     */
    private void sortBySizeDesc(ArrayList<ArrayList<Card>> list) {
        Collections.sort(list, new Comparator<ArrayList<Card>>() {
            @Override
            public int compare(ArrayList<Card> left, ArrayList<Card> right) {
                return Integer.compare(left.size(), right.size()) * -1;
            }
        });
    }

    /**
     * Copies the run before storing it, because groupSameRankCards clears and reuses the same list
     * for the next rank.
     */
    private void addGroup(ArrayList<Card> source, boolean pair) {
        ArrayList<Card> copy = new ArrayList<>(source);
        if (pair) {
            pairMelds.add(copy);
        } else {
            sameRankMelds.add(copy);
        }
    }

    /**
     * Tries to reach the threshold with the single given group, then with one wild and then with
     * two, taking wilds off the end of the pool; on success melds holds only that group. Example:
     * threshold 50, group worth 30, a wild worth 20: 30 fails, 50 with one wild succeeds.
     */
    private boolean checkOpenDeck(ArrayList<Card> openDeckGroup) {
        Log.d(AppUtils.logTag, "CheckForOpendeck: --->  ");
        if (openDeckGroup.size() > 0) {
            // Clearing first ensures the group is the only meld when this returns true.
            melds.clear();
            points = sumPoints(openDeckGroup);
            if (initialMeldPoints <= points) {
                melds.add(openDeckGroup);
                return true;
            }
            if (wildCards.size() > 0) {
                ArrayList<Card> withOneWild = appendWildCard(openDeckGroup);
                points = sumPoints(withOneWild);
                if (initialMeldPoints <= points) {
                    melds.add(withOneWild);
                    return true;
                }
                // appendWildCard already removed one wild, so this adds a second only if another
                // remains, updating points directly rather than summing again.
                if (wildCards.size() > 0) {
                    Card extraWild = wildCards.get(wildCards.size() - 1);
                    withOneWild.add(extraWild);
                    wildCards.remove(extraWild);
                    points += extraWild.getPoint();
                    if (initialMeldPoints <= points) {
                        melds.add(withOneWild);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private int sumPoints(ArrayList<Card> cards) {
        int total = 0;
        for (int i = 0; i < cards.size(); i++) {
            total += cards.get(i).getPoint();
        }
        return total;
    }

    /**
     * Rebuilds the pool from the hand, undoing any removals made by appendWildCard; the meld
     * methods call it first so each attempt starts with every wild card.
     */
    private void collectWildCards() {
        wildCards.clear();
        for (int i = 0; i < hand.size(); i++) {
            if (hand.get(i).getProperty() == CardProperty.WildCard) {
                wildCards.add(hand.get(i));
            }
        }
        game.sortCards(wildCards);
    }

    /**
     * Walks a sorted copy of the hand and cuts it into runs of equal rank; runs of three or more
     * go to sameRankMelds and pairs to pairMelds, single cards are dropped, and runs led by a rank
     * 3 or a wild card are never kept. Returns every card placed in a run of three or more.
     * Example: ranks 5,5,5,9,9,K give the run [5,5,5], the pair [9,9], and return the three fives.
     */
    private ArrayList<Card> groupSameRankCards() {
        melds = new ArrayList<>();
        sameRankMelds = new ArrayList<>();
        pairMelds = new ArrayList<>();
        ArrayList<Card> currentGroup = new ArrayList<>();
        ArrayList<Card> openedDeckCards = new ArrayList<>();
        // Sorting a copy leaves the caller's hand order unchanged while making equal ranks
        // adjacent.
        ArrayList<Card> sortedHand = new ArrayList<>(hand);
        game.sortCards(sortedHand);

        Card previous = null;
        for (int i = 0; i < sortedHand.size(); i++) {
            if (i == 0) {
                previous = sortedHand.get(i);
                currentGroup.add(previous);
            } else {
                Card card = sortedHand.get(i);
                // previous is only reset when a new run starts, so it always holds the run's first
                // card.
                if (previous.getRank() == card.getRank()) {
                    currentGroup.add(card);
                } else if (currentGroup.get(0).getRank() != 3 && currentGroup.get(0).getProperty() != CardProperty.WildCard) {
                    if (currentGroup.size() >= 3) {
                        openedDeckCards.addAll(currentGroup);
                        addGroup(currentGroup, false);
                        currentGroup.clear();
                        previous = sortedHand.get(i);
                        currentGroup.add(previous);
                    } else if (currentGroup.size() == 2) {
                        addGroup(currentGroup, true);
                        currentGroup.clear();
                        previous = sortedHand.get(i);
                        currentGroup.add(previous);
                    } else {
                        currentGroup.clear();
                        previous = sortedHand.get(i);
                        currentGroup.add(previous);
                    }
                } else {
                    currentGroup.clear();
                    previous = sortedHand.get(i);
                    currentGroup.add(previous);
                }
            }
        }

        // The last run has no following card to close it, so it is classified here with the same
        // rules.
        if (currentGroup.size() > 0 && currentGroup.get(0).getRank() != 3 && currentGroup.get(0).getProperty() != CardProperty.WildCard) {
            if (currentGroup.size() >= 3) {
                openedDeckCards.addAll(currentGroup);
                addGroup(currentGroup, false);
            } else if (currentGroup.size() == 2) {
                addGroup(currentGroup, true);
            }
        }

        // Largest runs first, so methods that walk from index 0 use big groups first and those
        // walking from the end use small ones.
        sortBySizeDesc(sameRankMelds);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < sameRankMelds.size(); i++) {
            builder.append(sameRankMelds.get(i));
            builder.append(" , ");
        }
        Log.d(AppUtils.logTag, "GetAllSameCards: Mapofcards  ---->  " + builder.toString());

        StringBuilder pairBuilder = new StringBuilder();
        for (int i = 0; i < pairMelds.size(); i++) {
            pairBuilder.append(pairMelds.get(i));
            pairBuilder.append(" , ");
        }
        Log.d(AppUtils.logTag, "GetAllSameCards: MapofTwopairs  ---->  " + pairBuilder.toString());

        return openedDeckCards;
    }

    /**
     * Builds melds in stages until the total reaches the threshold: all same-rank runs as they
     * are, then pairs from the last one backwards with one wild each, then a second wild for those
     * pairs, and finally the same-rank runs again with up to two wilds each. A reached threshold
     * is accepted only when the hand is opened or at least three cards besides the melds and the
     * unspent wilds stay in hand; otherwise it returns false at once.
     */
    private boolean makeMeld() {
        Log.d(AppUtils.logTag, "MakeMeld: --->  " + playerIndex);
        points = 0;
        melds.clear();
        collectWildCards();

        for (int i = 0; i < sameRankMelds.size(); i++) {
            points += sumPoints(sameRankMelds.get(i));
            melds.add(sameRankMelds.get(i));
        }
        int sameRankPoints = points;

        if (initialMeldPoints <= points) {
            // Example: a hand of 11 cards with 6 in melds and 2 wilds unspent leaves 3, which
            // passes; with 3 wilds unspent it fails.
            if (opened || hand.size() - countMeldCards() - wildCards.size() >= 3) {
                return true;
            }
            return false;
        }

        if (pairMelds.size() > 0) {
            ArrayList<ArrayList<Card>> newGroups = new ArrayList<>();
            for (int i = pairMelds.size() - 1; i >= 0; i--) {
                ArrayList<Card> candidate = appendWildCard(pairMelds.get(i));
                // An empty result means the pool ran dry, so no further pairs can be completed.
                if (candidate.size() <= 0) {
                    break;
                }
                points += sumPoints(candidate);
                melds.add(candidate);
                newGroups.add(candidate);
                if (initialMeldPoints <= points) {
                    if (opened || hand.size() - countMeldCards() - wildCards.size() >= 3) {
                        return true;
                    }
                    return false;
                }
            }

            // Each pair is taken out and added back after growing, so it ends up at the end of
            // melds; remove matches by list equality and drops the first equal list.
            for (int i = 0; i < newGroups.size() && wildCards.size() > 0; i++) {
                melds.remove(newGroups.get(i));
                Card wild = wildCards.get(wildCards.size() - 1);
                newGroups.get(i).add(wild);
                wildCards.remove(wild);
                points += wild.getPoint();
                melds.add(newGroups.get(i));
                if (initialMeldPoints <= points) {
                    if (opened || hand.size() - countMeldCards() - wildCards.size() >= 3) {
                        return true;
                    }
                    return false;
                }
            }
        }

        if (sameRankMelds.size() > 0) {
            // The same-rank points are subtracted so that each run is counted again only once it
            // has been replaced by its wild-extended copy; pair points added above stay in the
            // total.
            points -= sameRankPoints;
            for (int i = 0; i < sameRankMelds.size(); i++) {
                ArrayList<Card> candidate = appendWildCard(sameRankMelds.get(i));
                if (candidate.size() <= 0) {
                    return false;
                }

                // Replaces the original run with the copy that carries the wild card.
                melds.remove(sameRankMelds.get(i));
                points += sumPoints(candidate);
                melds.add(candidate);

                if (initialMeldPoints <= points) {
                    if (opened || hand.size() - countMeldCards() - wildCards.size() >= 3) {
                        return true;
                    }
                    return false;
                }

                if (wildCards.size() > 0) {
                    melds.remove(candidate);
                    Card wild = wildCards.get(wildCards.size() - 1);
                    candidate.add(wild);
                    wildCards.remove(wild);
                    points += wild.getPoint();
                    melds.add(candidate);

                    if (initialMeldPoints <= points) {
                        if (opened || hand.size() - countMeldCards() - wildCards.size() >= 3) {
                            return true;
                        }
                        return false;
                    }

                    if (wildCards.size() > 0) {
                        melds.remove(candidate);
                        Card secondWild = wildCards.get(wildCards.size() - 1);
                        candidate.add(secondWild);
                        wildCards.remove(secondWild);
                        points += secondWild.getPoint();
                        melds.add(candidate);

                        if (initialMeldPoints <= points) {
                            if (opened || hand.size() - countMeldCards() - wildCards.size() >= 3) {
                                return true;
                            }
                            return false;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Same idea as makeMeld with the stages reversed: same-rank runs with up to two wilds each
     * first, then pairs from the last backwards with one or two wilds. Unlike makeMeld, it returns
     * false as soon as a pair cannot get a wild.
     */
    private boolean makeMeldNew() {
        Log.d(AppUtils.logTag, "MakeMeldNew: --->  " + playerIndex);
        points = 0;
        melds.clear();
        collectWildCards();

        for (int i = 0; i < sameRankMelds.size(); i++) {
            points += sumPoints(sameRankMelds.get(i));
            melds.add(sameRankMelds.get(i));
        }

        if (initialMeldPoints <= points) {
            if (opened || hand.size() - countMeldCards() - wildCards.size() >= 3) {
                return true;
            }
            return false;
        }

        if (sameRankMelds.size() > 0) {
            // From here points counts only runs already replaced by their wild-extended copies;
            // runs not yet reached stay in melds without being counted.
            points = 0;
            for (int i = 0; i < sameRankMelds.size(); i++) {
                ArrayList<Card> candidate = appendWildCard(sameRankMelds.get(i));
                if (candidate.size() <= 0) {
                    break;
                }

                melds.remove(sameRankMelds.get(i));
                points += sumPoints(candidate);
                melds.add(candidate);
                if (initialMeldPoints <= points) {
                    if (opened || hand.size() - countMeldCards() - wildCards.size() >= 3) {
                        return true;
                    }
                    return false;
                }

                if (wildCards.size() > 0) {
                    melds.remove(candidate);
                    Card wild = wildCards.get(wildCards.size() - 1);
                    candidate.add(wild);
                    points += wild.getPoint();
                    wildCards.remove(wild);
                    melds.add(candidate);

                    if (initialMeldPoints <= points) {
                        if (opened || hand.size() - countMeldCards() - wildCards.size() >= 3) {
                            return true;
                        }
                        return false;
                    }

                    if (wildCards.size() > 0) {
                        melds.remove(candidate);
                        Card secondWild = wildCards.get(wildCards.size() - 1);
                        candidate.add(secondWild);
                        points += secondWild.getPoint();
                        wildCards.remove(secondWild);
                        melds.add(candidate);

                        if (initialMeldPoints <= points) {
                            if (opened || hand.size() - countMeldCards() - wildCards.size() >= 3) {
                                return true;
                            }
                            return false;
                        }
                    }
                }
            }
        }

        if (pairMelds.size() > 0) {
            for (int i = pairMelds.size() - 1; i >= 0; i--) {
                ArrayList<Card> candidate = appendWildCard(pairMelds.get(i));
                if (candidate.size() <= 0) {
                    return false;
                }

                points += sumPoints(candidate);
                melds.add(candidate);
                if (initialMeldPoints <= points) {
                    if (opened || hand.size() - countMeldCards() - wildCards.size() >= 3) {
                        return true;
                    }
                    return false;
                }

                if (wildCards.size() > 0) {
                    melds.remove(candidate);
                    int index = wildCards.size() - 1;
                    candidate.add(wildCards.get(index));
                    points += wildCards.get(index).getPoint();
                    wildCards.remove(index);
                    melds.add(candidate);
                    if (initialMeldPoints <= points) {
                        if (opened || hand.size() - countMeldCards() - wildCards.size() >= 3) {
                            return true;
                        }
                        return false;
                    }
                } else {
                    // A pair that took one wild but cannot get a second ends the search.
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Returns a new list holding source plus the last wild in the pool and removes that wild from
     * the pool; when the pool is empty it returns an empty list, which callers read as no wild
     * left. The source list is not changed.
     */
    private ArrayList<Card> appendWildCard(ArrayList<Card> source) {
        ArrayList<Card> copy = new ArrayList<>();
        if (wildCards.size() > 0) {
            copy.addAll(source);
            Card wild = wildCards.get(wildCards.size() - 1);
            copy.add(wild);
            wildCards.remove(wild);
        }
        return copy;
    }

    // Drops one candidate group when the hand would otherwise be left with too few cards.
    private void trimGroups(boolean build) {
        // Grouping runs here so pairMelds and sameRankMelds are filled before any check below
        // reads them.
        ArrayList<Card> openedDeckCards = groupSameRankCards();
        // Keeps every group when building and the hand holds cards beyond all grouped and wild
        // cards, or when the hand covers all run cards, wilds, pair cards and a reserve of 4, or 2
        // in speed mode once the deck is below 35. Since && binds tighter than ||, the build test
        // is separate from the size test. Example: 11 cards, 6 run cards, 1 wild and 1 pair need
        // 6+1+2+4 = 13, so one group is dropped.
        if (build && hand.size() > countCards()
                || hand.size() >= openedDeckCards.size() + wildCards.size() + pairMelds.size() * 2 + (AppUtils.speedMode && game.deckCards.size() < 35 ? 2 : 4)) {
            Log.d(AppUtils.logTag, "TrimMapfCards:  none");
        } else if (pairMelds.size() > 0 && trimGroup(pairMelds, build)) {
            Log.d(AppUtils.logTag, "TrimMapfCards:  MapofTwopairs   ---->    " + pairMelds);
        } else if (sameRankMelds.size() > 0 && trimGroup(sameRankMelds, build)) {
            Log.d(AppUtils.logTag, "TrimMapfCards:  Mapofcards   --->    " + sameRankMelds);
        }
    }

    /**
     * Counts wild cards plus every card in pairs and runs; it refills the wild pool as a side
     * effect.
     */
    private int countCards() {
        collectWildCards();
        int total = 0 + wildCards.size();
        for (int i = 0; i < pairMelds.size(); i++) {
            total += pairMelds.get(i).size();
        }
        for (int i = 0; i < sameRankMelds.size(); i++) {
            total += sameRankMelds.get(i).size();
        }
        return total;
    }

    /**
     * Counts the group's cards plus cards of the same rank on the discard pile that are not
     * already in the group; an empty group gives 0.
     */
    private int countSameRank(ArrayList<Card> group) {
        int count = group.size();
        if (!group.isEmpty()) {
            int rank = group.get(0).getRank();
            for (int i = 0; i < game.currentDiscards.size(); i++) {
                if (!group.contains(game.currentDiscards.get(i)) && rank == game.currentDiscards.get(i).getRank()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Moves the first meld whose leading card has the card's rank to index 0, so playMelds lays it
     * down first; does nothing when no rank matches.
     */
    private void moveRankToFront(Card card) {
        for (int i = 0; i < melds.size(); i++) {
            if (!melds.get(i).isEmpty() && melds.get(i).get(0).getRank() == card.getRank()) {
                melds.add(0, melds.remove(i));
                return;
            }
        }
    }

    /**
     * Tries to take the top discard by pairing it with two or more hand cards of its rank and
     * meeting the threshold with runs alone, no wild cards. On success it removes the discard,
     * marks the hand opened and starts playMelds, which later moves the rest of the pile into the
     * hand.
     */
    public boolean tryOpenDeckInitialMeld() {
        if (game.currentDiscards.isEmpty()) {
            return false;
        }

        melds.clear();
        Card top = game.currentDiscards.get(game.currentDiscards.size() - 1);
        ArrayList<Card> matching = new ArrayList<>();
        for (int i = 0; i < hand.size(); i++) {
            if (top.getRank() == hand.get(i).getRank()) {
                matching.add(hand.get(i));
            }
        }

        if (matching.size() >= 2) {
            // Drops the pair only if it equals matching element by element; the run of that rank
            // is replaced by the new group below.
            pairMelds.remove(matching);
            for (int i = 0; i < sameRankMelds.size(); i++) {
                if (sameRankMelds.get(i).get(0).getRank() == matching.get(0).getRank()) {
                    sameRankMelds.remove(i);
                    break;
                }
            }

            matching.add(top);
            // Placed at index 0 so makeMeldWithoutWildCard, which adds runs from the front, counts
            // this group first.
            sameRankMelds.add(0, matching);
            if (makeMeldWithoutWildCard(true)) {
                Log.d(AppUtils.logTag, "MakeInitMeldWithoutWildCard: " + melds);
                game.currentDiscards.remove(top);
                opened = true;
                playMelds();
                return true;
            }
        }

        return false;
    }

    /**
     * Looks for one single group that meets the threshold: first a run of at most four cards taken
     * from the end of the list, then the last pair with one or two wilds, then each run from the
     * end with none, one or two wilds, skipping runs over four cards unless build is set. On
     * success melds holds just that group.
     */
    public boolean canMakeInitialMeld(boolean build) {
        Log.d(AppUtils.logTag, "MakeInitMeldOfArc:    ---->   " + build);
        melds.clear();

        for (int i = sameRankMelds.size() - 1; i >= 0; i--) {
            ArrayList<Card> group = sameRankMelds.get(i);
            if (group.size() <= 4) {
                points = sumPoints(group);
                if (points >= initialMeldPoints) {
                    melds.add(group);
                    return true;
                }
            }
        }

        collectWildCards();
        points = 0;
        melds.clear();
        if (pairMelds.size() > 0) {
            ArrayList<Card> pair = pairMelds.get(pairMelds.size() - 1);
            points = sumPoints(pair);
            if (wildCards.size() > 0) {
                ArrayList<Card> candidate = appendWildCard(pair);
                points = sumPoints(candidate);
                if (points >= initialMeldPoints) {
                    melds.add(candidate);
                    return true;
                }

                // Needs two wilds still unspent after the first before it adds another.
                if (wildCards.size() > 1) {
                    candidate = appendWildCard(candidate);
                    points = sumPoints(candidate);
                    if (points >= initialMeldPoints) {
                        melds.add(candidate);
                        return true;
                    }
                }
            }
        }

        points = 0;
        if (sameRankMelds.size() > 0) {
            for (int i = sameRankMelds.size() - 1; i >= 0; i--) {
                // The pool is refilled for each run so a failed attempt does not use up wilds for
                // the next.
                collectWildCards();
                ArrayList<Card> group = sameRankMelds.get(i);
                if (!build && group.size() > 4) {
                    continue;
                }

                melds.clear();
                points = sumPoints(group);
                if (points >= initialMeldPoints) {
                    melds.add(group);
                    return true;
                }

                collectWildCards();
                if (wildCards.size() > 0) {
                    ArrayList<Card> candidate = appendWildCard(group);
                    points = sumPoints(candidate);
                    if (points >= initialMeldPoints) {
                        melds.add(candidate);
                        return true;
                    }

                    if (wildCards.size() > 1) {
                        candidate = appendWildCard(candidate);
                        points = sumPoints(candidate);
                        if (points >= initialMeldPoints) {
                            melds.add(candidate);
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Lays down melds one at a time: after 850 ms it shows the first group, after another 708 ms
     * removes it and calls itself again. When melds is empty, an opened hand takes the whole
     * discard pile after 400 ms; otherwise the picked cards are handed to the game.
     */
    public void playMelds() {
        Log.d(AppUtils.logTag, "MakeInitailMeld: " + melds);
        if (melds.size() > 0) {
            // Captured before the delay, so the later remove targets this group rather than
            // whatever sits at index 0 by then.
            final ArrayList<Card> group = melds.get(0);
            Playing.gameTimerTask.runDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(Playing.LOG_TAG, "MakeInitailMeld: ");
                    game.setMeldImage(playerIndex, group, null);
                    Playing.animationScheduler.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            melds.remove(group);
                            Log.d(Playing.LOG_TAG, "MakeInitailMeld: ---> ");
                            playMelds();
                        }
                    }, 708L);
                }
            }, 850L);
            return;
        }

        if (opened) {
            Playing.animationScheduler.runDelayed(new Runnable() {
                @Override
                public void run() {
                    hand.addAll(game.currentDiscards);
                    game.currentDiscards.clear();
                    game.cardLayout.rearrangeRobotCards(playerIndex, true, false);
                }
            }, 400L);
            // Cleared right away, before the delayed pickup runs, so later attempts apply the
            // three-card check again.
            opened = false;
        } else {
            game.addPickedCards(hand, playerIndex);
        }
    }

    /**
     * Tries the last run alone, then the last pair with one or two wilds, then the last run with
     * one to three wilds; on success melds holds that one group. It does not refill the pool
     * before the pair step, so it uses whatever wilds remain.
     */
    public boolean makeMeldTwoPlayer() {
        Log.d(AppUtils.logTag, "MakeMeld2Player: ");
        points = 0;
        melds.clear();

        if (sameRankMelds.size() > 0) {
            points = sumPoints(sameRankMelds.get(sameRankMelds.size() - 1));
            if (initialMeldPoints <= points) {
                melds.add(sameRankMelds.get(sameRankMelds.size() - 1));
                return true;
            }
        }

        ArrayList<Card> candidate;
        if (pairMelds.size() > 0) {
            candidate = appendWildCard(pairMelds.get(pairMelds.size() - 1));
            if (candidate.size() > 0) {
                points = sumPoints(candidate);
                if (initialMeldPoints <= points) {
                    melds.add(candidate);
                    return true;
                }

                if (wildCards.size() > 0) {
                    Card wild = wildCards.get(wildCards.size() - 1);
                    candidate.add(wild);
                    wildCards.remove(wild);
                    points += wild.getPoint();
                    if (initialMeldPoints <= points) {
                        melds.add(candidate);
                        return true;
                    }
                }
            }
        }

        if (sameRankMelds.size() > 0) {
            // Refilled so wilds spent on the pair step are available again for the run.
            collectWildCards();
            candidate = appendWildCard(sameRankMelds.get(sameRankMelds.size() - 1));
            if (candidate.size() > 0) {
                points = sumPoints(candidate);
                if (initialMeldPoints <= points) {
                    melds.add(candidate);
                    return true;
                }

                if (wildCards.size() > 0) {
                    Card wild = wildCards.get(wildCards.size() - 1);
                    candidate.add(wild);
                    wildCards.remove(wild);
                    points += wild.getPoint();
                    if (initialMeldPoints <= points) {
                        melds.add(candidate);
                        return true;
                    }

                    if (wildCards.size() > 0) {
                        wild = wildCards.get(wildCards.size() - 1);
                        candidate.add(wild);
                        wildCards.remove(wild);
                        points += wild.getPoint();
                        if (initialMeldPoints <= points) {
                            melds.add(candidate);
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Adds runs from the front until the total reaches the threshold and counts their cards. With
     * build set, at least three cards must remain in hand; otherwise the hand must hold a wild and
     * keep five cards beyond the runs and all wilds. Example: runs worth 30 and 25 against 50 give
     * 55 with 6 cards, so build needs a hand of 9 or more.
     */
    public boolean makeMeldWithoutWildCard(boolean build) {
        Log.d(AppUtils.logTag, "MakeMeldWithoutWildCard: ");
        points = 0;
        melds.clear();
        int selected = 0;

        for (int i = 0; i < sameRankMelds.size(); i++) {
            if (points >= initialMeldPoints) {
                break;
            }

            points += sumPoints(sameRankMelds.get(i));
            melds.add(sameRankMelds.get(i));
            selected += sameRankMelds.get(i).size();
        }

        if (build) {
            return points >= initialMeldPoints && hand.size() >= selected + 3;
        }

        return points >= initialMeldPoints && wildCards.size() > 0 && hand.size() >= selected + 5 + wildCards.size();
    }

    /**
     * The discard pile must not be empty, since the top card is read from its last index. The
     * first makeMeld call checks that a meld is possible with the current groups; after the
     * discard group is put at the front, makeMeld runs again to rebuild melds with it.
     */
    public boolean playOpenDeckCard() {
        Card top = game.currentDiscards.get(game.currentDiscards.size() - 1);
        ArrayList<Card> matching = new ArrayList<>();

        for (int i = 0; i < hand.size(); i++) {
            if (top.getRank() == hand.get(i).getRank()) {
                matching.add(hand.get(i));
            }
        }

        if (matching.size() >= 2 && makeMeld()) {
            pairMelds.remove(matching);
            matching.add(top);
            for (int i = 0; i < sameRankMelds.size(); i++) {
                if (sameRankMelds.get(i).get(0).getRank() == matching.get(0).getRank()) {
                    sameRankMelds.remove(i);
                    break;
                }
            }
            sameRankMelds.add(0, matching);
            game.currentDiscards.remove(top);
            opened = true;
            // Rebuilds melds now that the hand counts as opened and the discard group is in
            // sameRankMelds.
            makeMeld();
            Log.d(Playing.LOG_TAG, "OpendeckCard: ");
            moveRankToFront(top);
            playMelds();
            return true;
        }

        return false;
    }

    /**
     * Like playOpenDeckCard but tries four strategies in turn, stopping at the first success; each
     * one clears melds before building. checkOpenDeck is tried only when the rank has at most four
     * cards between the group and the discard pile.
     */
    public boolean playOpenDeckCardTwoPlayer() {
        boolean result = false;
        Card top = game.currentDiscards.get(game.currentDiscards.size() - 1);
        ArrayList<Card> matching = new ArrayList<>();

        for (int i = 0; i < hand.size(); i++) {
            if (top.getRank() == hand.get(i).getRank()) {
                matching.add(hand.get(i));
            }
        }

        if (matching.size() >= 2) {
            pairMelds.remove(matching);
            for (int i = 0; i < sameRankMelds.size(); i++) {
                if (sameRankMelds.get(i).get(0).getRank() == matching.get(0).getRank()) {
                    sameRankMelds.remove(i);
                    break;
                }
            }

            matching.add(top);
            sameRankMelds.add(0, matching);
            // Set before the strategies run, so makeMeld and makeMeldNew accept a reached
            // threshold without the three-card check; it stays set when none succeeds.
            opened = true;
            if (makeMeldWithoutWildCard(true) || (countSameRank(matching) <= 4 && checkOpenDeck(matching)) || makeMeld() || makeMeldNew()) {
                result = true;
            }

            if (result) {
                Log.d(AppUtils.logTag, "OpendeckCard2player: " + melds);
                moveRankToFront(top);
                game.currentDiscards.remove(top);
                playMelds();
            }
        }

        return result;
    }

    /**
     * Total cards across melds; 0 when melds has not been built.
     */
    public int countMeldCards() {
        int total = 0;
        if (melds != null) {
            for (int i = 0; i < melds.size(); i++) {
                total += melds.get(i).size();
            }
        }
        return total;
    }

    /**
     * Without build, removes the first group, the largest run after sorting. With build, removes
     * the last group whose rank matches the top discard and returns false when none does; groups
     * must be non-empty and, with build, the discard pile too.
     */
    boolean trimGroup(ArrayList<ArrayList<Card>> groups, boolean build) {
        if (!build) {
            groups.remove(0);
            return true;
        }

        Card top = game.currentDiscards.get(game.currentDiscards.size() - 1);
        for (int i = groups.size() - 1; i >= 0; i--) {
            if (top.getRank() == groups.get(i).get(0).getRank()) {
                groups.remove(i);
                return true;
            }
        }

        return false;
    }

    /**
     * Tries makeMeldNew first and falls back to makeMeld; each resets points, melds and the wild
     * pool, so the fallback starts fresh.
     */
    public boolean makeRobotMeld() {
        if (makeMeldNew()) {
            Log.d(AppUtils.logTag, "AnimationEndFor_Robots:  MakeMeldNew");
            return true;
        }

        Log.d(AppUtils.logTag, "AnimationEndFor_Robots:  MakeMeld");
        return makeMeld();
    }
}
