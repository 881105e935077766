/*
 * Spends a player's wild cards on melds in two stages, with delays between steps so each move can
 * be shown. setWildsAndAdd first lays new three-card melds of a natural pair plus a wild, one per
 * step, then either plans wild and natural cards onto melds of six, five and four cards or goes
 * straight to playing.robotRemainingMeld. Planning only queues card-meld pairs in pendingAdds, and
 * applyNextAdd plays them one at a time with a delay of 600 between them before also ending in
 * robotRemainingMeld. Planning works on a sorted copy of the hand with wilds removed, while played
 * cards are also taken from the seat's live hand in playing.
 */
package robot;

import android.util.Log;

import com.dorlario.canasta.Playing;

import java.util.ArrayList;

import utility.Card;
import utility.CardProperty;
import utility.FrameOfCards;
import utility.SoundManager;

public class WildMeldPlanner {
    private final Playing playing;
    private final ArrayList<FrameOfCards> melds;
    private final ArrayList<Card> hand;
    private final int seat;
    /**
     * Consumed from the front as pairs and plans take them; what is left decides hasMoreWildsThan.
     */
    private final ArrayList<Card> wilds;
    /**
     * Filled once by initMeldLists with melds of exactly six, five and four cards; the planners
     * drop each meld as they pass it, so a second run finds fewer or none.
     */
    private ArrayList<FrameOfCards> sixMelds;
    private ArrayList<FrameOfCards> fiveMelds;
    private ArrayList<FrameOfCards> fourMelds;
    /**
     * The head stays in the list until its delayed step removes it.
     */
    private ArrayList<CardMeldPair> pendingAdds;

    public WildMeldPlanner(Playing playing, int seat, ArrayList<Card> hand, ArrayList<FrameOfCards> melds) {
        this.playing = playing;
        this.seat = seat;
        this.melds = melds;
        // A copy, so planning removals leave the caller's list alone; wilds must be read before
        // initMeldLists strips them from it.
        this.hand = new ArrayList<>();
        this.hand.addAll(hand);
        this.wilds = getWilds();
        initMeldLists();
    }

    private void planAllAdds() {
        // All three planners run whatever they return, before the queue starts; tryAllAdds instead
        // stops at the first that reports true.
        addToSixMelds();
        addToFiveMelds();
        addToFourMelds();
        applyNextAdd();
    }

    private boolean isRankFree(ArrayList<Card> pair) {
        for (int i = 0; i < melds.size(); i++) {
            // Uses the pair's second card, so the list must hold at least two cards.
            if (melds.get(i).getMeldRank() == pair.get(1).getRank()) {
                return false;
            }
        }
        return true;
    }

    private ArrayList<Card> getWilds() {
        ArrayList<Card> list = new ArrayList<>();
        for (Card c : hand) {
            if (c.getProperty() == CardProperty.WildCard) {
                list.add(c);
            }
        }
        return list;
    }

    /**
     * Finds a run of exactly two same-rank natural cards, not threes and with no meld of that
     * rank, while the hand holds more than four cards and at least two wilds remain. The pair
     * leaves the hand and takes the first wild; runs of three or more are passed over, and null
     * means no pair qualified.
     */
    private ArrayList<Card> findWildPair() {
        ArrayList<Card> list = new ArrayList<>();
        Card referenceCard = null;
        for (int i = 0; i < hand.size(); i++) {
            if (i == 0) {
                referenceCard = hand.get(i);
                list.add(referenceCard);
            } else {
                Card currentCard = hand.get(i);
                if (referenceCard.getRank() == currentCard.getRank()) {
                    list.add(currentCard);
                } else {
                    if (list.size() == 2 && hand.size() > 4 && wilds.size() > 1) {
                        if (isRankFree(list) && list.get(0).getRank() != 3) {
                            hand.removeAll(list);
                            // A pair found mid-scan gets the wild appended, while a pair that ends
                            // the hand gets it inserted first below.
                            list.add(wilds.get(0));
                            wilds.remove(0);
                            return list;
                        }
                    }
                    list.clear();
                    referenceCard = hand.get(i);
                    list.add(referenceCard);
                }
            }
        }
        if (list.size() == 2 && wilds.size() > 1 && hand.size() > 4 && isRankFree(list) && list.get(0).getRank() != 3) {
            hand.removeAll(list);
            list.add(0, wilds.get(0));
            wilds.remove(0);
            return list;
        }
        return null;
    }

    private void initMeldLists() {
        this.sixMelds = new ArrayList<>();
        this.fiveMelds = new ArrayList<>();
        this.fourMelds = new ArrayList<>();
        this.pendingAdds = new ArrayList<>();
        // Sorting and dropping wilds lets findWildPair treat neighbours as runs of natural cards;
        // melds of other sizes join no list.
        playing.sortCards(hand);
        hand.removeAll(wilds);
        for (int i = 0; i < melds.size(); i++) {
            if (melds.get(i).getCards().size() == 6) {
                sixMelds.add(melds.get(i));
            } else if (melds.get(i).getCards().size() == 5) {
                fiveMelds.add(melds.get(i));
            } else if (melds.get(i).getCards().size() == 4) {
                fourMelds.add(melds.get(i));
            }
        }
    }

    // Returns true only when wilds were planned that complete a canasta
    private boolean addToFourMelds() {
        // Melds go in playing.sortByScoreDescending order. A meld without wilds, rank other than
        // 3, gets three wilds queued and one with a single wild gets two; others are skipped.
        // Before each add the hand must hold two cards and more than one wild must remain, so one
        // wild is always kept, and an early return can leave a meld partly planned. A four-card
        // meld without wilds and four wilds held queue three, leaving one, and return true.
        boolean fourAdd = false;
        if (fourMelds.size() > 0) {
            playing.sortByScoreDescending(fourMelds);
            FrameOfCards fourMeldItem = fourMelds.get(0);
            while (fourMeldItem != null) {
                int wildCount = fourMeldItem.getWildCardCount();
                if (wildCount == 0 && fourMeldItem.getMeldRank() != 3) {
                    if (hand.size() < 2 || wilds.size() <= 1) {
                        return fourAdd;
                    }
                    pendingAdds.add(new CardMeldPair(wilds.get(0), fourMeldItem));
                    wilds.remove(wilds.get(0));
                    if (hand.size() < 2 || wilds.size() <= 1) {
                        return fourAdd;
                    }
                    pendingAdds.add(new CardMeldPair(wilds.get(0), fourMeldItem));
                    wilds.remove(wilds.get(0));
                    if (hand.size() < 2 || wilds.size() <= 1) {
                        return fourAdd;
                    }
                    pendingAdds.add(new CardMeldPair(wilds.get(0), fourMeldItem));
                    wilds.remove(wilds.get(0));
                    fourAdd = true;
                } else if (wildCount == 1) {
                    if (hand.size() < 2 || wilds.size() <= 1) {
                        return fourAdd;
                    }
                    pendingAdds.add(new CardMeldPair(wilds.get(0), fourMeldItem));
                    wilds.remove(wilds.get(0));
                    if (hand.size() < 2 || wilds.size() <= 1) {
                        return fourAdd;
                    }
                    pendingAdds.add(new CardMeldPair(wilds.get(0), fourMeldItem));
                    wilds.remove(wilds.get(0));
                }
                fourMelds.remove(0);
                if (fourMelds.size() <= 0) {
                    break;
                } else {
                    fourMeldItem = (FrameOfCards) fourMelds.get(0);
                }
            }
        }
        return fourAdd;
    }

    // Returns true only when wilds were planned that complete a canasta
    private boolean addToFiveMelds() {
        // A five-card meld with two wilds gets one more (six cards) and one with fewer gets two
        // (seven cards), only the latter setting the result; three or more wilds are skipped. Same
        // guards as for four-card melds, so one wild is kept: one wild in the meld and three held
        // queue two.
        playing.sortByScoreDescending(fiveMelds);
        boolean fiveAdd = false;
        if (fiveMelds.size() > 0) {
            FrameOfCards fiveMeldItem = (FrameOfCards) fiveMelds.get(0);
            while (fiveMeldItem != null) {
                int wildCount = fiveMeldItem.getWildCardCount();
                if (wildCount == 2) {
                    if (hand.size() < 2 || wilds.size() <= 1) {
                        return fiveAdd;
                    }
                    pendingAdds.add(new CardMeldPair(wilds.get(0), fiveMeldItem));
                    wilds.remove(wilds.get(0));
                } else if (wildCount <= 1) {
                    if (hand.size() < 2 || wilds.size() <= 1) {
                        return fiveAdd;
                    }
                    pendingAdds.add(new CardMeldPair(wilds.get(0), fiveMeldItem));
                    wilds.remove(wilds.get(0));
                    if (hand.size() < 2 || wilds.size() <= 1) {
                        return fiveAdd;
                    }
                    pendingAdds.add(new CardMeldPair(wilds.get(0), fiveMeldItem));
                    wilds.remove(wilds.get(0));
                    fiveAdd = true;
                }
                fiveMelds.remove(0);
                if (fiveMelds.size() <= 0) {
                    break;
                } else {
                    fiveMeldItem = (FrameOfCards) fiveMelds.get(0);
                }
            }
        }
        return fiveAdd;
    }

    private boolean addToSixMelds() {
        // Plans at most one add per call: for the best-scoring six-card meld it looks in a copy of
        // the seat's live hand for a card of the meld's rank, else queues a wild if the meld has
        // at most two, a wild remains and the hand holds two cards. A meld that gets neither is
        // dropped and the next one tried.
        ArrayList<Card> handCopy = new ArrayList<>(getHandForSeat());
        playing.sortByScoreDescending(sixMelds);
        boolean sixAdd = false;
        if (sixMelds.size() > 0) {
            FrameOfCards sixMeldItem = (FrameOfCards) sixMelds.get(0);
            while (sixMeldItem != null) {
                Card matchingCard = findCardByRank(handCopy, sixMeldItem.getMeldRank());
                if (matchingCard != null) {
                    pendingAdds.add(new CardMeldPair(matchingCard, sixMeldItem));
                    // The card leaves only the planning copy here; the live hand loses it when
                    // applyNextAdd plays it.
                    hand.remove(matchingCard);
                    sixAdd = true;
                } else if (sixMeldItem.getWildCardCount() <= 2) {
                    if (hand.size() < 2 || wilds.size() <= 0) {
                        return sixAdd;
                    }
                    pendingAdds.add(new CardMeldPair(wilds.get(0), sixMeldItem));
                    wilds.remove(wilds.get(0));
                    sixAdd = true;
                }
                sixMelds.remove(0);
                if (sixMelds.size() <= 0 || sixAdd) {
                    break;
                } else {
                    sixMeldItem = (FrameOfCards) sixMelds.get(0);
                }
            }
        }
        return sixAdd;
    }

    private void applyNextAdd() {
        // Plays the head: adds the card to its meld, removes it from both the planning copy and
        // the live hand, plays a sound and lays out the meld, then after a delay of 600 removes
        // the head and calls itself. Three queued adds are shown at 0, 600 and 1200, and the
        // empty-queue call at 1800 schedules the hand-off for 2300.
        if (pendingAdds.size() > 0) {
            pendingAdds.get(0).getMeld().addCard(pendingAdds.get(0).getCard());
            hand.remove(pendingAdds.get(0).getCard());
            getHandForSeat().remove(pendingAdds.get(0).getCard());
            SoundManager.getInstance(playing.getApplicationContext()).playSound(SoundManager.winnerSoundId);
            if (seat == 2) {
                pendingAdds.get(0).getMeld().arrangeMeldCards(seat, true, true, 5);
            } else {
                pendingAdds.get(0).getMeld().arrangeRobotMelds(seat, true, true, 5);
            }
            Playing.animationScheduler.runDelayed(new Runnable() {
                @Override
                public void run() {
                    pendingAdds.remove(pendingAdds.get(0));
                    applyNextAdd();
                }
            }, 600);
        } else {
            Playing.animationScheduler.runDelayed(new Runnable() {
                @Override
                public void run() {
                    // Seat 2 passes userInitialMeld and the other seats pass robotInitialMeld.
                    playing.robotRemainingMeld(seat == 2 ? playing.userInitialMeld : playing.robotInitialMeld,
                            getHandForSeat(), seat);
                }
            }, 500);
        }
    }

    private Card findCardByRank(ArrayList<Card> cards, int rank) {
        // First card of that rank in list order, or null.
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).getRank() == rank) {
                return cards.get(i);
            }
        }
        return null;
    }

    private ArrayList<Card> getHandForSeat() {
        // Seat 2 maps to topHand, seat 3 to rightHand, any other seat to leftHand; this is the
        // live list, so removals change the game's hand.
        if (seat == 2) return playing.topHand;
        if (seat == 3) return playing.rightHand;
        return playing.leftHand;
    }

    public boolean tryAllAdds() {
        // False means nothing was played here. A planner that returns false can still have queued
        // pairs, which stay in pendingAdds and are played by the next applyNextAdd.
        if (addToSixMelds()) {
            applyNextAdd();
            return true;
        }
        if (addToFiveMelds()) {
            applyNextAdd();
            return true;
        }
        if (addToFourMelds()) {
            applyNextAdd();
            return true;
        }
        return false;
    }

    public void setWildsAndAdd(boolean planAdds) {
        // Lays one pair-plus-wild meld and calls itself after a delay of 750, so qualifying pairs
        // go down one per step until findWildPair returns null; only then are adds planned or the
        // hand handed off.
        ArrayList<Card> wildPair = findWildPair();
        if (wildPair != null) {
            Log.d(Playing.LOG_TAG, "SetTheWildAddMeld: ");
            playing.setMeldImage(seat, wildPair, null);
            Playing.animationScheduler.runDelayed(new Runnable() {
                @Override
                public void run() {
                    setWildsAndAdd(planAdds);
                }
            }, 750);
        } else if (planAdds) {
            planAllAdds();
        } else {
            Playing.animationScheduler.runDelayed(new Runnable() {
                @Override
                public void run() {
                    playing.robotRemainingMeld(seat == 2 ? playing.userInitialMeld : playing.robotInitialMeld,
                            getHandForSeat(), seat);
                }
            }, 500);
        }
    }

    public boolean hasMoreWildsThan(ArrayList<Card> handToCompare) {
        // Compares the wilds still unspent with half the given hand by integer division: a
        // seven-card hand gives 3, so four wilds are needed.
        if (handToCompare.isEmpty()) return false;
        return wilds.size() > handToCompare.size() / 2;
    }
}
