/*
 * Decides whether a robot seat can use the candidate card, the last of the pending cards, and if
 * so plays it. The public entry points try, in fixed orders, three plays: a new meld from the
 * robot's cards of the candidate's rank, a new meld of one such card plus a wild, or adding the
 * candidate to an existing meld of its rank. Every route except tryMakeCanasta also requires
 * meetsThreshold, which asks whether enough of the pending cards would be usable. On success the
 * candidate leaves the pending list and the play is sent. After one second the remaining pending
 * cards join the robot's hand and are dealt in. The lists are the caller's own, so the caller sees
 * these changes.
 */
package app.game;

import android.util.Log;

import com.dorlario.canasta.Playing_Multiplayer;

import java.util.ArrayList;

import utility.AppUtils;
import utility.Card;
import utility.CardProperty;

public class RobotMatchPlanner {

    private final Playing_Multiplayer game;
    private final int seat;
    private final ArrayList<Card> robotCards;
    private final ArrayList<Card> pendingCards;
    private final ArrayList<HandView> melds;
    private final Card candidate;

    public RobotMatchPlanner(Playing_Multiplayer game, int seat, ArrayList<Card> robotCards,
                             ArrayList<Card> pending, ArrayList<HandView> melds) {
        this.game = game;
        this.seat = seat;
        this.robotCards = robotCards;
        this.pendingCards = pending;
        this.melds = melds;
        // pending must not be empty: get(-1) on an ArrayList throws IndexOutOfBoundsException.
        this.candidate = pending.get(pending.size() - 1);
    }

    private boolean tryAddToMeld(float threshold) {
        // Needs more than one open-deck card, and the robot must keep more than one non-wild card
        // or hold only wilds. Example: two naturals and one wild give 3 - 1 = 2 and pass; one
        // natural and one wild fail.
        if (Playing_Multiplayer.openDeck.size() > 1
                && (robotCards.size() - game.countWildCards(robotCards) > 1
                    || robotCards.size() == game.countWildCards(robotCards))) {
            for (int i = 0; i < melds.size(); i++) {
                if (candidate.getRank() == melds.get(i).getMeldRank()
                        && melds.get(i).getMeldRank() != 3) {
                    // A matching meld of seven or more cards ends the whole search with false,
                    // unless AppUtils.ontoCanasta is on and it is not the case that the open deck
                    // has six or fewer cards while the robot holds more than three.
                    if (melds.get(i).getCards().size() >= 7
                            && (!AppUtils.ontoCanasta
                                || Playing_Multiplayer.openDeck.size() <= 6
                                    && robotCards.size() > 3)) {
                        return false;
                    }
                    // If the threshold fails, the loop goes on to any other meld of the same rank.
                    if (meetsThreshold(threshold)) {
                        melds.get(i).addCard(candidate);
                        pendingCards.remove(candidate);
                        Log.d(AppUtils.logTag, "Check_MatchWith_Melds: ReArrangeMyFrm --> true");
                        melds.get(i).rearrange(seat, true);
                        game.sendThrowCard(seat, candidate, melds.get(i), true);
                        // Shared success tail: after 1000 ms the seat's card index and red threes
                        // are updated, and the remaining pending cards move into robotCards for
                        // the deal animation.
                        Playing_Multiplayer.delayHandler.runDelayed(new Runnable() {
                            @Override
                            public void run() {
                                game.sendSeatCardIndex(seat);
                                game.moveRedThrees(seat);
                                robotCards.addAll(pendingCards);
                                pendingCards.clear();
                                game.cardAnimator.dealCards(seat, true, 500);
                            }
                        }, 1000);
                        Log.d(AppUtils.logTag, "Check_MatchWith_RobotCard: add on existing meld  ---->    " + candidate);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean tryWildMatch(float threshold) {
        ArrayList<Card> wilds = getWildCards();
        ArrayList<Card> matches = getMatchingCards();

        // With two or more matching cards it returns tryMatchWithRobot's result and never tries a
        // wild.
        if (matches.size() >= 2) {
            return tryMatchWithRobot(threshold);
        } else if (matches.size() > 0
                && wilds.size() > 0
                && (pendingCards.size() >= 8
                    || (pendingCards.size() > 3
                        && robotCards.size() >= matches.size() + 4
                        && wilds.size() >= 2)
                    || (robotCards.size() <= 3 && pendingCards.size() > 3))
                && meetsThreshold(threshold)) {
            // The last wild is the highest in sortCardsByRank's order. It is added before
            // removeAll, so it leaves the hand with the natural card, and the new meld is exactly
            // one natural, one wild and the candidate.
            matches.add(wilds.get(wilds.size() - 1));
            robotCards.removeAll(matches);
            matches.add(candidate);
            pendingCards.remove(candidate);
            game.throwMeld(seat, matches, true);
            Playing_Multiplayer.delayHandler.runDelayed(new Runnable() {
                @Override
                public void run() {
                    game.sendSeatCardIndex(seat);
                    game.moveRedThrees(seat);
                    robotCards.addAll(pendingCards);
                    pendingCards.clear();
                    game.cardAnimator.dealCards(seat, true, 500);
                }
            }, 1000);
            Log.d(AppUtils.logTag, "Check_MatchWith_Wilds:  ----->    " + matches);
            return true;
        }
        return false;
    }

    /**
     * Counts the pending cards that would be usable: three or more of one rank among themselves,
     * or matching a meld's rank or any robot card's rank, threes excluded. One or two pending
     * cards always pass.
     */
    private boolean meetsThreshold(float threshold) {
        if (pendingCards.size() == 2 || pendingCards.size() == 1) {
            return true;
        }

        ArrayList<Card> matchCards = new ArrayList<Card>();
        ArrayList<Card> sameRank = new ArrayList<Card>();
        Card previousCard = null;
        ArrayList<Card> sortedHand = new ArrayList<Card>(pendingCards);
        game.sortCardsByRank(sortedHand);

        for (int i = 0; i < sortedHand.size(); i++) {
            if (i == 0) {
                previousCard = sortedHand.get(i);
                sameRank.add(previousCard);
            } else if (previousCard.getRank() == sortedHand.get(i).getRank()) {
                sameRank.add(sortedHand.get(i));
            } else {
                // Same-rank cards match the same melds and robot cards, so if a run's first card
                // was already counted individually, the whole run was; skipping the run avoids
                // counting it twice.
                if (sameRank.size() >= 3 && !matchCards.contains(sameRank.get(0))) {
                    if (sameRank.get(0).getRank() != 3) {
                        matchCards.addAll(sameRank);
                    }
                }
                sameRank.clear();
                previousCard = sortedHand.get(i);
                sameRank.add(previousCard);
            }

            if (sortedHand.get(i).getRank() != 3) {
                for (int j = 0; j < melds.size(); j++) {
                    if (sortedHand.get(i).getRank() == melds.get(j).getMeldRank()
                            && !matchCards.contains(sortedHand.get(i))) {
                        matchCards.add(sortedHand.get(i));
                    }
                }

                for (int j = 0; j < robotCards.size(); j++) {
                    if (sortedHand.get(i).getRank() == robotCards.get(j).getRank()
                            && !matchCards.contains(sortedHand.get(i))) {
                        matchCards.add(sortedHand.get(i));
                    }
                }
            }
        }

        if (sameRank.size() >= 3 && sameRank.get(0).getRank() != 3
                && !matchCards.contains(sameRank.get(0))) {
            matchCards.addAll(sameRank);
        }

        // Math.round rounds halves up. Example: 5 pending cards at threshold 0.5 give round(2.5) =
        // 3, so three usable cards are needed.
        return matchCards.size() >= Math.round(sortedHand.size() * threshold);
    }

    private ArrayList<Card> getWildCards() {
        ArrayList<Card> cards = new ArrayList<Card>();
        for (Card c : robotCards) {
            if (c.getProperty() == CardProperty.WildCard) {
                cards.add(c);
            }
        }
        game.sortCardsByRank(cards);
        return cards;
    }

    private ArrayList<Card> getMatchingCards() {
        ArrayList<Card> cards = new ArrayList<Card>();
        for (int i = 0; i < robotCards.size(); i++) {
            if (robotCards.get(i).getRank() == candidate.getRank()) {
                cards.add(robotCards.get(i));
            }
        }
        return cards;
    }

    /**
     * Adds the candidate to a meld of its rank, with no threshold check, when that meld has six
     * cards or the robot's same-rank cards plus that meld's cards total six. Example: two 9s in
     * hand and a four-card 9 meld make six, so the candidate 9 joins the meld and the hand 9s stay
     * put.
     */
    public boolean tryMakeCanasta() {
        ArrayList<Card> existing = getMatchingCards();
        for (int i = 0; i < melds.size(); i++) {
            if (existing.size() > 0 && melds.get(i).getMeldRank() == existing.get(0).getRank()) {
                existing.addAll(melds.get(i).getCards());
            }
            if ((melds.get(i).getCards().size() == 6 || existing.size() == 6)
                    && melds.get(i).getMeldRank() != 3) {
                if (candidate.getRank() == melds.get(i).getMeldRank()) {
                    melds.get(i).addCard(candidate);
                    pendingCards.remove(candidate);
                    Log.d(AppUtils.logTag, "Check_Makes_Canasta: ReArrangeMyFrm --> true");
                    melds.get(i).rearrange(seat, true);
                    game.sendThrowCard(seat, candidate, melds.get(i), true);
                    Playing_Multiplayer.delayHandler.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            game.sendSeatCardIndex(seat);
                            game.moveRedThrees(seat);
                            robotCards.addAll(pendingCards);
                            pendingCards.clear();
                            game.cardAnimator.dealCards(seat, true, 500);
                        }
                    }, 1000);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Example: two 7s in a six-card hand give 6 >= 2 + 4, so the 7s and the candidate go down as a
     * new meld if the threshold holds.
     */
    public boolean tryMatchWithRobot(float threshold) {
        ArrayList<Card> matches = getMatchingCards();
        Log.d(AppUtils.logTag, "Check_MatchWith_RobotCard: -->" + matches);
        Log.d(AppUtils.logTag, "Check_MatchWith_RobotCard: -->" + matches.size());
        if (matches.size() >= 2
                && (robotCards.size() >= matches.size() + 4
                    || Playing_Multiplayer.openDeck.size() >= 5)) {
            Log.d(AppUtils.logTag, "Matchcard.size() >= 2 && RobotCards.size() >= Matchcard.size() + 4 || playing.Opendeck.size() >= 5");
            if (meetsThreshold(threshold)) {
                robotCards.removeAll(matches);
                matches.add(candidate);
                pendingCards.remove(candidate);
                game.throwMeld(seat, matches, true);
                Playing_Multiplayer.delayHandler.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        game.sendSeatCardIndex(seat);
                        game.moveRedThrees(seat);
                        robotCards.addAll(pendingCards);
                        pendingCards.clear();
                        game.cardAnimator.dealCards(seat, true, 500);
                    }
                }, 1000);
                Log.d(AppUtils.logTag, "Check_MatchWith_RobotCard:   ---->    " + matches);
                return true;
            }
        }
        return false;
    }

    /**
     * Tries a new meld from the hand, then one with a wild, then an existing meld; the first that
     * succeeds wins.
     */
    public boolean tryAllMatches(float threshold) {
        if (!tryMatchWithRobot(threshold)) {
            if (!tryWildMatch(threshold)) {
                return tryAddToMeld(threshold);
            }
            return true;
        }
        return true;
    }

    public boolean tryMeldOrWild(float threshold) {
        if (!tryWildMatch(threshold)) {
            return tryAddToMeld(threshold);
        }
        return true;
    }

    public boolean tryAddOnly(float threshold) {
        return tryAddToMeld(threshold);
    }

    /**
     * True if any meld of the candidate's rank already has seven or more cards.
     */
    public boolean hasCanastaOfRank() {
        for (int i = 0; i < melds.size(); i++) {
            if (melds.get(i).getCards().size() >= 7
                    && melds.get(i).getMeldRank() == candidate.getRank()) {
                return true;
            }
        }
        return false;
    }
}
