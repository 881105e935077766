/*
 * Decides whether a hand can be laid down in full this turn and, if so, plays the moves in timed
 * steps. The constructor copies the hand, takes out its wild cards and sorts the table melds by
 * size. tryGoOut runs planMelds, which collects the natural cards that can be melded; when they
 * cover nearly the whole hand it runs a synchronous chain (meldThrees, meldFours, meldFives,
 * meldSixes) that queues wild cards onto six-, five-, four- and three-card table melds and finally
 * sets goingOut. playRemainingMelds then lays the collected cards, black threes and queued wild
 * cards one step at a time.
 */
package app.game;

import com.dorlario.canasta.Playing_Multiplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.network.SeatCounter;
import utility.AppUtils;
import utility.Card;
import utility.CardProperty;
import utility.GameState;
import utility.SoundManager;

public class TableMelder {

    private final Playing_Multiplayer game;
    /**
     * Private copy of the hand; groupTableMelds removes its wild cards and an accepted planMelds
     * removes the cards it will meld.
     */
    private ArrayList<Card> hand;
    /**
     * Shared with the caller; playNextPending looks up each meld's position in it for
     * game.meldCards.
     */
    private ArrayList<HandView> tableMelds;
    private ArrayList<Card> wildCards;
    /**
     * Set only when the chain ends in meldSixes; it stays false if planMelds rejects the plan.
     */
    private boolean goingOut;
    private ArrayList<HandView> sixMelds;
    private ArrayList<HandView> fiveMelds;
    private ArrayList<HandView> fourMelds;
    private ArrayList<HandView> threeMelds;
    /**
     * Natural cards to lay down, in the order planMelds met them: whole same-rank runs of three or
     * more and single cards whose rank matches a table meld.
     */
    private ArrayList<Card> melds;
    /**
     * Black threes from the hand; they are laid together only when there are three or more.
     */
    private ArrayList<Card> blackThrees;
    /**
     * Wild-card placements queued by the chain and played by playNextPending.
     */
    private ArrayList<PlannedMeld> pendingMelds;
    /**
     * Raised for each hand card matching a six-card table meld and by chain steps that fill a meld
     * far enough; checked against AppUtils.canastaNeeded when goingOut is set.
     */
    private int wildCount = 0;
    /**
     * Only read and written through isBusy and setBusy; nothing else in this class uses it.
     */
    private boolean busy = false;

    public TableMelder(Playing_Multiplayer game, ArrayList<Card> hand, ArrayList<HandView> tableMelds) {
        this.game = game;
        this.hand = new ArrayList<>();
        this.hand.addAll(hand);
        this.tableMelds = tableMelds;
        this.wildCards = new ArrayList<>();
        // Wild cards must be collected before groupTableMelds removes them from hand, or the wild
        // list would come out empty.
        collectWildCards();
        groupTableMelds();
    }

    private void collectWildCards() {
        wildCards.clear();
        for (Card card : hand) {
            if (card.getProperty() == CardProperty.WildCard) {
                wildCards.add(card);
            }
        }
    }

    /**
     * Sorts the hand by rank and walks it once, grouping neighbouring equal ranks. A run of three
     * or more, not rank 3, joins melds unless its first card is already there; separately, each
     * non-black-three card whose rank matches a table meld is added alone, and the contains checks
     * stop a card being added twice. The plan is accepted when melds covers the rest of the hand
     * or all but one card, or wildCount is above zero; example: seven cards with six in melds
     * passes.
     */
    private boolean planMelds() {
        melds = new ArrayList<>();
        ArrayList<Card> run = new ArrayList<>();
        blackThrees = new ArrayList<>();
        game.sortCardsByRank(hand);
        Card last = null;

        for (int i = 0; i < hand.size(); i++) {
            if (hand.get(i).getProperty() == CardProperty.BlackThree) {
                blackThrees.add(hand.get(i));
            }

            if (i == 0) {
                last = hand.get(i);
                run.add(last);
            } else {
                final Card current = hand.get(i);
                if (last.getRank() == current.getRank()) {
                    run.add(current);
                } else if (run.size() >= 3) {
                    if (!melds.contains(run.get(0)) && run.get(0).getRank() != 3) {
                        melds.addAll(run);
                    }
                    run.clear();
                    last = hand.get(i);
                    run.add(last);
                } else {
                    run.clear();
                    last = hand.get(i);
                    run.add(last);
                }
            }

            if (hand.get(i).getProperty() != CardProperty.BlackThree) {
                for (int j = 0; j < tableMelds.size(); j++) {
                    if (hand.get(i).getRank() == tableMelds.get(j).getMeldRank()) {
                        if (!melds.contains(hand.get(i))) {
                            melds.add(hand.get(i));
                            if (tableMelds.get(j).getCards().size() == 6) {
                                wildCount++;
                            }
                        }
                    }
                }
            }
        }

        // The last run has no rank change after it, so it is checked here.
        if (run.size() >= 3 && !melds.contains(run.get(0)) && run.get(0).getRank() != 3) {
            melds.addAll(run);
        }

        // Three or more black threes leave the hand before the size test so they do not count as
        // left over, and go back if the test fails; exactly two black threes reject the plan.
        if (blackThrees.size() >= 3) {
            hand.removeAll(blackThrees);
            if (hand.size() == melds.size() || hand.size() == melds.size() + 1 || wildCount > 0) {
                hand.removeAll(melds);
                meldThrees();
                return true;
            } else {
                hand.addAll(blackThrees);
            }
        } else if (blackThrees.size() == 2) {
            return false;
        } else if (hand.size() == melds.size() || hand.size() == melds.size() + 1 || wildCount > 0) {
            hand.removeAll(melds);
            meldThrees();
            return true;
        }

        return false;
    }

    /**
     * Also removes the wild cards from hand and creates the pending queue; melds with fewer than
     * three or more than six cards join no group, so the chain never adds to them.
     */
    private void groupTableMelds() {
        sixMelds = new ArrayList<>();
        fiveMelds = new ArrayList<>();
        fourMelds = new ArrayList<>();
        threeMelds = new ArrayList<>();
        hand.removeAll(wildCards);
        pendingMelds = new ArrayList<>();

        for (int i = 0; i < tableMelds.size(); i++) {
            int cardCount = tableMelds.get(i).getCards().size();
            if (cardCount == 6) {
                sixMelds.add(tableMelds.get(i));
            } else if (cardCount == 5) {
                fiveMelds.add(tableMelds.get(i));
            } else if (cardCount == 4) {
                fourMelds.add(tableMelds.get(i));
            } else if (cardCount == 3) {
                threeMelds.add(tableMelds.get(i));
            }
        }
    }

    /**
     * Last stage, on three-card melds with the fewest wilds first. One with no wild and rank other
     * than 3 takes two wild cards, one with a single wild takes one, and one with two or more is
     * passed over; each finished meld is removed and the stage repeats. When the head cannot be
     * finished, even after getting one wild, or no three-card melds remain, goingOut is set.
     */
    private void meldSixes() {
        boolean finished = false;
        boolean retry = false;

        if (threeMelds.size() > 0) {
            sortByPriority(threeMelds);
            int wilds = threeMelds.get(0).getWildCount();
            if (wilds == 0) {
                if (wildCards.size() > 0 && threeMelds.get(0).getMeldRank() != 3) {
                    pendingMelds.add(new PlannedMeld(wildCards.get(0), threeMelds.get(0)));
                    wildCards.remove(wildCards.get(0));
                    if (wildCards.size() > 0) {
                        pendingMelds.add(new PlannedMeld(wildCards.get(0), threeMelds.get(0)));
                        wildCards.remove(wildCards.get(0));
                        finished = true;
                    } else {
                        retry = true;
                    }
                } else {
                    retry = true;
                }
            } else if (wilds == 1) {
                if (wildCards.size() > 0) {
                    pendingMelds.add(new PlannedMeld(wildCards.get(0), threeMelds.get(0)));
                    wildCards.remove(wildCards.get(0));
                    finished = true;
                } else {
                    retry = true;
                }
            } else {
                finished = true;
            }
        }

        if (threeMelds.size() <= 0 || retry) {
            // Going out needs enough canastas, at most one card left in hand and no unused wild cards
            goingOut = !(game.canastaCount < AppUtils.canastaNeeded && wildCount < AppUtils.canastaNeeded)
                    && hand.size() <= 1
                    && wildCards.size() == 0;
        }

        if (finished) {
            threeMelds.remove(threeMelds.get(0));
            meldSixes();
        }
    }

    /**
     * Four-card melds: one with no wild and rank other than 3 takes three wilds and raises
     * wildCount, one with a single wild takes two, one with two or more is passed over. A head
     * that cannot be finished keeps any wilds it was given and ends the stage, leaving later melds
     * in the group untouched.
     */
    private void meldFives() {
        boolean finished = false;
        boolean advance = true;

        if (fourMelds.size() > 0) {
            sortByPriority(fourMelds);
            int wilds = fourMelds.get(0).getWildCount();
            if (wilds == 0) {
                if (wildCards.size() > 0 && fourMelds.get(0).getMeldRank() != 3) {
                    pendingMelds.add(new PlannedMeld(wildCards.get(0), fourMelds.get(0)));
                    wildCards.remove(wildCards.get(0));
                    if (wildCards.size() > 0) {
                        pendingMelds.add(new PlannedMeld(wildCards.get(0), fourMelds.get(0)));
                        wildCards.remove(wildCards.get(0));
                        if (wildCards.size() > 0) {
                            pendingMelds.add(new PlannedMeld(wildCards.get(0), fourMelds.get(0)));
                            wildCards.remove(wildCards.get(0));
                            wildCount++;
                            finished = true;
                            advance = false;
                        }
                    }
                }
            } else if (wilds == 1) {
                if (wildCards.size() > 0) {
                    pendingMelds.add(new PlannedMeld(wildCards.get(0), fourMelds.get(0)));
                    wildCards.remove(wildCards.get(0));
                    if (wildCards.size() > 0) {
                        pendingMelds.add(new PlannedMeld(wildCards.get(0), fourMelds.get(0)));
                        wildCards.remove(wildCards.get(0));
                        finished = true;
                        advance = false;
                    }
                }
            } else {
                finished = true;
                advance = false;
            }
        }

        if (fourMelds.size() <= 0 || advance) {
            meldSixes();
        }

        if (finished) {
            fourMelds.remove(fourMelds.get(0));
            meldFives();
        }
    }

    /**
     * Five-card melds: one with exactly two wilds takes one more, three or more are passed over,
     * and one with one or none takes two and raises wildCount. Example: a five-card meld with no
     * wild and two wild cards in hand gets both, reaching seven cards and adding one to wildCount.
     */
    private void meldFours() {
        boolean finished = false;
        boolean advance = true;

        if (fiveMelds.size() > 0) {
            sortByPriority(fiveMelds);
            int wilds = fiveMelds.get(0).getWildCount();
            if (wilds == 2) {
                if (wildCards.size() > 0) {
                    pendingMelds.add(new PlannedMeld(wildCards.get(0), fiveMelds.get(0)));
                    wildCards.remove(wildCards.get(0));
                    finished = true;
                    advance = false;
                }
            } else if (wilds > 1) {
                finished = true;
                advance = false;
            } else if (wilds <= 1) {
                if (wildCards.size() > 0) {
                    pendingMelds.add(new PlannedMeld(wildCards.get(0), fiveMelds.get(0)));
                    wildCards.remove(wildCards.get(0));
                    if (wildCards.size() > 0) {
                        pendingMelds.add(new PlannedMeld(wildCards.get(0), fiveMelds.get(0)));
                        wildCards.remove(wildCards.get(0));
                        finished = true;
                        advance = false;
                        wildCount++;
                    }
                }
            }
        }

        if (fiveMelds.size() <= 0 || advance) {
            meldFives();
        }

        if (finished) {
            fiveMelds.remove(fiveMelds.get(0));
            meldFours();
        }
    }

    /**
     * First stage, on six-card melds: one with two or fewer wilds takes one wild card and raises
     * wildCount, one with more is passed over. In every stage a call either removes a finished
     * head and recurses or moves to the next stage, never both, so the chain reaches meldSixes
     * exactly once and sets goingOut before planMelds returns.
     */
    private void meldThrees() {
        boolean finished = false;
        boolean advance = true;

        if (sixMelds.size() > 0) {
            sortByPriority(sixMelds);
            int wilds = sixMelds.get(0).getWildCount();
            if (wilds <= 2) {
                if (wildCards.size() > 0) {
                    pendingMelds.add(new PlannedMeld(wildCards.get(0), sixMelds.get(0)));
                    wildCards.remove(wildCards.get(0));
                    finished = true;
                    advance = false;
                    wildCount++;
                }
            } else {
                finished = true;
                advance = false;
            }
        }

        if (sixMelds.size() <= 0 || advance) {
            meldFours();
        }

        if (finished) {
            sixMelds.remove(sixMelds.get(0));
            meldThrees();
        }
    }

    /**
     * Orders melds by ascending wild count; an exception from the sort is printed and planning
     * goes on with the list as it stands.
     */
    private void sortByPriority(ArrayList<HandView> views) {
        try {
            Collections.sort(views, new Comparator<HandView>() {
                @Override
                public int compare(HandView first, HandView second) {
                    if (first.getWildCount() > second.getWildCount()) {
                        return 1;
                    }
                    if (first.getWildCount() < second.getWildCount()) {
                        return -1;
                    }
                    return 0;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays one queued placement every 800 ms, passing the meld's position in tableMelds; the head
     * is removed only in the delayed callback. Once the queue is empty and exactly one card is
     * left, the game picks a card from player 0's hand, animates it to the pile and sends it with
     * SeatCounter.count; any other hand size ends here.
     */
    private void playNextPending() {
        if (pendingMelds.size() > 0) {
            SoundManager.getInstance(game.getApplicationContext()).playSound(SoundManager.winnerSoundId);
            hand.remove(pendingMelds.get(0).getCard());
            game.meldCards(pendingMelds.get(0).getCard(), tableMelds.indexOf(pendingMelds.get(0).getMeld()), false);
            Playing_Multiplayer.delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pendingMelds.remove(0);
                    playNextPending();
                }
            }, 800L);
        } else if (hand.size() == 1) {
            Playing_Multiplayer.delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Card card = game.pickRobotCardToThrow(0, GameState.players.get(0).getCards(), game.userMelds);
                    game.animateCardToPile(0, card);
                    game.sendThrowCard(SeatCounter.count, card);
                }
            }, 800L);
        }
    }

    /**
     * Returns the first group of three or more neighbouring equal-rank cards in melds, or null.
     * Since melds keeps planMelds' order, such groups are its runs, though three single
     * table-match cards of one rank can also sit together and form one.
     */
    private ArrayList<Card> findRunOfThree() {
        ArrayList<Card> run = new ArrayList<>();
        Card last = null;

        for (int i = 0; i < melds.size(); i++) {
            if (i == 0) {
                last = melds.get(i);
                run.add(last);
            } else {
                Card current = melds.get(i);
                if (last.getRank() == current.getRank()) {
                    run.add(current);
                } else if (run.size() >= 3) {
                    return run;
                } else {
                    run.clear();
                    last = melds.get(i);
                    run.add(last);
                }
            }
        }

        if (run.size() >= 3) {
            return run;
        }
        return null;
    }

    /**
     * goingOut is only set by the chain planMelds starts, so a rejected plan returns false and
     * leaves it unread.
     */
    public boolean tryGoOut() {
        if (!planMelds()) {
            return false;
        }
        return goingOut;
    }

    /**
     * Must follow tryGoOut, since melds and blackThrees are created in planMelds. Each 650 ms step
     * lays one thing and recurses: a run of three or more as a group, then single cards one by
     * one, then black threes when there are at least three, then the queued wild placements; the
     * first three pass -1 instead of a table meld position.
     */
    public void playRemainingMelds() {
        final ArrayList<Card> run = findRunOfThree();
        if (run != null) {
            Playing_Multiplayer.delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    game.meldCards(run, -1, false);
                    melds.removeAll(run);
                    playRemainingMelds();
                }
            }, 650L);
        } else if (melds.size() > 0) {
            Playing_Multiplayer.delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    game.meldCards(melds.get(0), -1, false);
                    melds.remove(0);
                    playRemainingMelds();
                }
            }, 650L);
        } else if (blackThrees.size() >= 3) {
            Playing_Multiplayer.delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    game.meldCards(blackThrees, -1, false);
                    blackThrees.clear();
                    playRemainingMelds();
                }
            }, 650L);
        } else {
            Playing_Multiplayer.delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playNextPending();
                }
            }, 650L);
        }
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }
}
