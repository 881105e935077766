/*
 * Decides whether one candidate card, the last of a list of cards to play, goes into a player's
 * melds, and makes the move. The candidate can start a new meld with same-rank hand cards
 * (tryMatchWithHand) or with one such card and a wild (tryMatchWithWilds), join an existing meld
 * of its rank (tryAddToMeld), or join a meld under tryMakeCanasta's six-card test; the public try
 * methods chain these in fixed orders. Each success updates the melds and candidate list at once
 * and schedules a task that, after a delay of 1000, returns the remaining candidates to the hand
 * and lays the cards out again. isWorthPlaying gates most moves on the share of candidates that
 * could end up in melds.
 */
package robot;

import android.util.Log;

import com.dorlario.canasta.Playing;

import java.util.ArrayList;

import utility.AppUtils;
import utility.Card;
import utility.CardProperty;
import utility.FrameOfCards;

public class MeldMatcher {
    private final Playing playing;
    private final int seat;
    /**
     * hand, candidates and melds are the caller's own lists, so every change here shows in the
     * caller's state.
     */
    private final ArrayList<Card> hand;
    private final ArrayList<Card> candidates;
    private final ArrayList<FrameOfCards> melds;
    /**
     * Fixed as the last card of cardsToPlay, so that list must not be empty; later removals from
     * candidates leave it unchanged.
     */
    private final Card candidate;

    public MeldMatcher(Playing playing, int seat, ArrayList<Card> hand, ArrayList<Card> cardsToPlay, ArrayList<FrameOfCards> melds) {
        this.playing = playing;
        this.seat = seat;
        this.hand = hand;
        this.candidates = cardsToPlay;
        this.melds = melds;
        this.candidate = cardsToPlay.get(this.candidates.size() - 1);
    }


    private boolean tryAddToMeld(float threshold) {
        // Needs more than one candidate, and a hand with at least two non-wild cards or with only
        // wild cards (an empty hand passes, as 0 equals 0). A large meld refused below ends the
        // search with false, while a failed isWorthPlaying moves on to the next meld of that rank.
        if(candidates.size()>1){
            if (hand.size() - playing.countWildCards(hand) > 1 || hand.size() == playing.countWildCards(hand)) {
                for (int i = 0; i < melds.size(); i++) {
                    if (candidate.getRank() == melds.get((int) i).getMeldRank() && melds.get((int) i).getMeldRank() != 3) {
                        // A meld of seven or more cards is refused when AppUtils.ontoCanasta is
                        // false, or when at most six candidates remain and the hand still has more
                        // than three cards.
                        if (melds.get((int) i).getCards().size() >= 7 && (!AppUtils.ontoCanasta || (candidates.size() <= 6 && hand.size() > 3))) {
                            return false;
                        }
                        if ((isWorthPlaying(threshold))){
                            Log.d(Playing.LOG_TAG, "Check_MatchWith_Melds: ");
                            // The candidate joins the meld now, but the other candidates go back
                            // to the hand only when the delayed task runs, so right after true
                            // they are still in candidates.
                            melds.get((int) i).addCard(candidate);
                            candidates.remove(candidate);
                            if(seat==2)
                                melds.get((int)i).arrangeMeldCards(seat,true,true,3);
                            else
                                melds.get((int)i).arrangeRobotMelds(seat,true,true,3);
                            Playing.animationScheduler.runDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hand.addAll(candidates);
                                    candidates.clear();
                                    playing.cardLayout.rearrangeRobotCards(seat, true, false);
                                }
                            }, 1000);

                            Log.d(AppUtils.logTag, "Check_MatchWith_RobotCard: add on existing meld  ---->    " + candidate);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Here wildCards holds the hand cards of the candidate's rank and allWildCards the hand's wild
     * cards in sortCards order. Two or more same-rank cards hand the case to tryMatchWithHand;
     * exactly one, plus any wild, can start a three-card meld.
     */
    private boolean tryMatchWithWilds(float threshold) {
        ArrayList<Card> allWildCards = getHandWildCards();
        ArrayList<Card> wildCards = getSameRankCards();

        if (wildCards.size() >= 2) {
            return tryMatchWithHand(threshold);
        } else if (wildCards.size() > 0 && allWildCards.size() > 0) {
            // Three ways in: eight or more candidates; more than three candidates, a hand of at
            // least five cards (one same-rank card plus four) and two or more wilds; or more than
            // three candidates with a hand of three or fewer.
            if (candidates.size() >= 8 || (candidates.size() > 3 && hand.size() >= (wildCards.size() + 4) && allWildCards.size() >= 2) || (hand.size() <= 3 && candidates.size() > 3)) {
                if ((isWorthPlaying(threshold))) {
                    Log.d(Playing.LOG_TAG, "Check_MatchWith_Wilds: ");
                    // The last wild in sorted order is used; it and the same-rank card leave the
                    // hand before the candidate is appended, so the meld is card, wild, candidate.
                    wildCards.add(allWildCards.get(allWildCards.size()-1));
                    hand.removeAll(wildCards);
                    wildCards.add(candidate);
                    candidates.remove(candidate);
                    Log.d(Playing.LOG_TAG, "Check_MatchWith_Wilds: ");
                    playing.setMeldImage(seat, wildCards,null);
                    Playing.animationScheduler.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hand.addAll(candidates);
                            candidates.clear();
                            playing.cardLayout.rearrangeRobotCards(seat, true,false);
                        }
                    }, 1000);
                    Log.d(AppUtils.logTag, "Check_MatchWith_Wilds:  ----->    " + wildCards);
                    return true;
                }
            }
        }
        return false;
    }

    // True when enough of the candidate cards could end up in melds for the given share
    private boolean isWorthPlaying(float threshold) {
        // One or two candidates always pass.
        if (candidates.size() == 2 || candidates.size() == 1) {
            return true;
        }
        // Counts candidates that could meld: members of same-rank runs of three or more among
        // them, and any candidate whose rank matches a meld or a hand card. Rank 3 never counts,
        // and the contains checks keep each card to one entry.
        ArrayList<Card> possibleMeldCards = new ArrayList<>();
        ArrayList<Card> sameRankCards = new ArrayList<>();
        Card referenceCard = null;
        ArrayList<Card> cloneHand = new ArrayList<>();
        cloneHand.addAll(candidates);
        playing.sortCards(cloneHand);
        for (int i = 0; i < cloneHand.size(); i++) {
            if (i == 0) {
                referenceCard = cloneHand.get(i);
                sameRankCards.add(referenceCard);
            } else {
                Card currentCard = cloneHand.get(i);
                if (referenceCard.getRank() == currentCard.getRank()) {
                    sameRankCards.add(currentCard);
                } else {
                    // A run is judged only when the rank changes, so the last run needs the check
                    // after the loop.
                    if (sameRankCards.size() >= 3) {
                        if (!possibleMeldCards.contains(sameRankCards.get(0)) && sameRankCards.get(0).getRank() != 3) {
                            possibleMeldCards.addAll(sameRankCards);
                        }
                    }
                    sameRankCards.clear();
                    referenceCard = cloneHand.get(i);
                    sameRankCards.add(referenceCard);
                }
            }
            if (cloneHand.get(i).getRank() != 3) {
                for (int j = 0; j < melds.size(); j++) {
                    if (cloneHand.get(i).getRank() == melds.get(j).getMeldRank() && !possibleMeldCards.contains(cloneHand.get(i))) {
                        possibleMeldCards.add(cloneHand.get(i));
                    }
                }
                for (int j = 0; j < hand.size(); j++) {
                    if (cloneHand.get(i).getRank() == hand.get((int) j).getRank() && !possibleMeldCards.contains(cloneHand.get(i))) {
                        possibleMeldCards.add(cloneHand.get(i));
                    }
                }
            }
        }
        if (sameRankCards.size() >= 3) {
            if (sameRankCards.get(0).getRank() != 3 && !possibleMeldCards.contains(sameRankCards.get(0))) {
                possibleMeldCards.addAll(sameRankCards);
            }
        }
        // Math.round sets the cutoff: five candidates at threshold 0.5 need three (2.5 rounds to
        // 3); a threshold of 0 always passes.
        if (possibleMeldCards.size() < Math.round(cloneHand.size() * threshold)) {
            return false;
        }
        return true;
    }

    private ArrayList<Card> getHandWildCards() {
        ArrayList<Card> list = new ArrayList<>();
        for (Card c : hand) {
            if (c.getProperty() == CardProperty.WildCard) {
                list.add(c);
            }
        }
        // Sorted so tryMatchWithWilds can take the last wild in sortCards order.
        playing.sortCards(list);
        return list;
    }

    private ArrayList<Card> getSameRankCards() {
        ArrayList<Card> list = new ArrayList<>();
        for (int i = 0; i < hand.size(); i++) {
            // Collects every hand card of the candidate's rank, in hand order.
            if (hand.get(i).getRank() == candidate.getRank()) {
                list.add(hand.get(i));
            }
        }
        return list;
    }

    public boolean tryMakeCanasta() {
        // wildCards again holds the same-rank hand cards, and each meld of that rank appends its
        // cards, so the count grows across melds. The candidate goes onto the first meld of its
        // rank, other than 3, that holds exactly six cards or at which the list has reached six.
        // Two same-rank hand cards and a four-card meld of that rank make six, so the candidate
        // joins that four-card meld.
        ArrayList<Card> wildCards = getSameRankCards();
        for (int i = 0; i < melds.size(); i++) {
            if (wildCards.size() > 0 && melds.get(i).getMeldRank() == wildCards.get(0).getRank()) {
                wildCards.addAll(melds.get(i).getCards());
            }
            if ((melds.get(i).getCards().size() == 6 || wildCards.size() == 6) && melds.get(i).getMeldRank() != 3 && candidate.getRank() == melds.get((int) i).getMeldRank()) {
                Log.d(Playing.LOG_TAG, "Check_Makes_Canasta: ");
                melds.get((int) i).addCard(candidate);
                candidates.remove(candidate);
                if(seat==2)
                    melds.get((int)i).arrangeMeldCards(seat,true,true,4);
                else
                    melds.get((int)i).arrangeRobotMelds(seat,true,true,4);
                Playing.animationScheduler.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hand.addAll(candidates);
                        candidates.clear();
                        playing.cardLayout.rearrangeRobotCards(seat, true, false);
                    }
                }, 1000);
                return true;
            }
        }
        return false;
    }

    public boolean tryMatchWithHand(float threshold) {
        // Needs at least two same-rank cards, and a hand with four more cards than it gives up or
        // a discard pile of five or more; isWorthPlaying runs last, only if both hold. An
        // eight-card hand with two queens and a queen candidate passes, as 8 is at least 2 + 4.
        ArrayList<Card> matchedCards = getSameRankCards();
        if (matchedCards.size() >= 2 && (hand.size() >= (matchedCards.size() + 4) || (playing.currentDiscards.size() >= 5)) && isWorthPlaying(threshold)) {
            Log.d(Playing.LOG_TAG, "Check_MatchWith_RobotCard: ");
            hand.removeAll(matchedCards);
            matchedCards.add(candidate);
            candidates.remove(candidate);
            Log.d(Playing.LOG_TAG, "Check_MatchWith_RobotCard: ");
            playing.setMeldImage(seat, matchedCards,null);
            Playing.animationScheduler.runDelayed(new Runnable() {
                @Override
                public void run() {
                    hand.addAll(candidates);
                    candidates.clear();
                    playing.cardLayout.rearrangeRobotCards(seat, true,false);
                }
            }, 1000);
            Log.d(AppUtils.logTag, "Check_MatchWith_RobotCard:   ---->    " + matchedCards);
            return true;
        }
        return false;
    }

    public boolean tryAllMatches(float threshold) {
        // The new meld from the hand is tried first, then one with a wild, then joining an
        // existing meld; the first success ends the chain.
        if (!tryMatchWithHand(threshold) && !tryMatchWithWilds(threshold)){
            return tryAddToMeld(threshold);
        }
        return true;
    }

    public boolean tryWildsThenMeld(float threshold) {
        // Skips the hand-only step, though tryMatchWithWilds still passes to tryMatchWithHand when
        // two same-rank cards are held.
        if (!tryMatchWithWilds(threshold)) {
            return tryAddToMeld(threshold);
        }
        return true;
    }


    public boolean tryMeldOnly(float threshold) {
        return tryAddToMeld(threshold);
    }

    public boolean hasCanastaOfRank() {
        // True when a meld of seven or more cards has the candidate's rank; nothing is changed.
        for (int i = 0; i < melds.size(); i++) {
            if (((FrameOfCards) this.melds.get((int) i)).getCards().size() >= 7 && melds.get(i).getMeldRank() == candidate.getRank()) {
                return true;
            }
        }
        return false;
    }


}
