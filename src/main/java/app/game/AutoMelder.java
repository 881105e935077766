/*
 * Plans and plays a robot seat's cards onto melds already on the table, and can first start new
 * three-card melds from natural pairs. The constructor copies the hand, moves its wild cards into
 * their own list, strips them from the copy and sorts the table melds by size into six-, five- and
 * four-card groups. The planning passes take cards and melds out of those lists and queue
 * card-to-meld pairs in plannedMelds. playNextPlanned then plays that queue one entry every 600 ms
 * and, once it is empty, hands the turn to the game's robotRemainingMeld. Every later step is
 * posted on the shared delayHandler, so the public calls return before any move is made.
 */
package app.game;

import android.util.Log;

import com.dorlario.canasta.Playing_Multiplayer;

import java.util.ArrayList;

import utility.AppUtils;
import utility.Card;
import utility.CardProperty;
import utility.GameState;
import utility.SoundManager;

public class AutoMelder {

    private final Playing_Multiplayer game;
    /**
     * Seat index; it picks the live hand in getPlayerHand and goes to the game with every move.
     */
    private final int seat;
    /**
     * The caller's list is kept by reference, so changes the game makes to it are seen here.
     */
    private final ArrayList<HandView> tableMelds;
    /**
     * Private copy of the hand, sorted by the game and without wild cards; its size gates most
     * wild-card plays, and planSixMelds removes natural cards from it.
     */
    private final ArrayList<Card> hand;
    /**
     * Wild cards taken from the hand and used from the front; each one planned is removed so it
     * cannot be queued twice.
     */
    private final ArrayList<Card> wildCards;
    /**
     * Filled once in initMeldGroups; every pass removes the melds it looks at, so a second pass
     * over the same group sees only what is left.
     */
    private ArrayList<HandView> sixCardMelds;
    private ArrayList<HandView> fiveCardMelds;
    private ArrayList<HandView> fourCardMelds;
    /**
     * Queue of card-to-meld moves; its head is played by playNextPlanned and removed only after
     * the delay.
     */
    private ArrayList<PlannedMeld> plannedMelds;

    public AutoMelder(Playing_Multiplayer game, int seat, ArrayList<Card> hand, ArrayList<HandView> tableMelds) {
        this.game = game;
        this.seat = seat;
        this.tableMelds = tableMelds;
        this.hand = new ArrayList<>();
        this.hand.addAll(hand);
        // collectWildCards must run before initMeldGroups, which removes those same cards from
        // hand; in the other order the wild list would be empty.
        this.wildCards = collectWildCards();
        initMeldGroups();
    }

    /**
     * Unlike planNextMeld, all three passes run whatever they return, in six, five, four order, so
     * six-card melds get first claim on the wild cards before the queue is played.
     */
    private void playAll() {
        planSixMelds();
        planFiveMelds();
        planFourMelds();
        playNextPlanned();
    }

    /**
     * Returns false when any table meld's getMeldRank equals the rank of cards.get(1). The list
     * must hold at least two cards.
     */
    private boolean canMeldRank(ArrayList<Card> cards) {
        for (int i = 0; i < tableMelds.size(); i++) {
            if (tableMelds.get(i).getMeldRank() == cards.get(1).getRank()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads hand as it stands; in the constructor that is still the full copy, wild cards
     * included.
     */
    private ArrayList<Card> collectWildCards() {
        ArrayList<Card> wilds = new ArrayList<>();
        for (Card card : hand) {
            if (card.getProperty() == CardProperty.WildCard) {
                wilds.add(card);
            }
        }
        return wilds;
    }

    // Looks for a pair of equal rank that can be turned into a new meld with one wild card
    private ArrayList<Card> findRunCandidate() {
        ArrayList<Card> run = new ArrayList<>();
        Card last = null;

        for (int i = 0; i < hand.size(); i++) {
            if (i == 0) {
                last = hand.get(i);
                run.add(last);
            } else {
                Card current = hand.get(i);
                if (last.getRank() == current.getRank()) {
                    run.add(current);
                } else if (run.size() == 2 && hand.size() > 4 && wildCards.size() > 1) {
                    // Rank 3 pairs and ranks already melded on the table are passed over, and the
                    // run restarts at the current card.
                    if (canMeldRank(run) && run.get(0).getRank() != 3) {
                        // Removing cards while the loop runs does no harm here because the method
                        // returns at once.
                        hand.removeAll(run);
                        run.add(wildCards.get(0));
                        wildCards.remove(0);
                        return run;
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
        }

        // A pair at the very end of the hand has no rank change after it, so it is checked here;
        // this branch puts the wild card first, while the loop appends it.
        if (run.size() == 2 && wildCards.size() > 1 && hand.size() > 4 && canMeldRank(run) && run.get(0).getRank() != 3) {
            hand.removeAll(run);
            run.add(0, wildCards.get(0));
            wildCards.remove(0);
            return run;
        }
        return null;
    }

    /**
     * Sorting happens before the wild cards are removed; melds of any size other than six, five or
     * four go into no group, so no pass here adds to them.
     */
    private void initMeldGroups() {
        sixCardMelds = new ArrayList<>();
        fiveCardMelds = new ArrayList<>();
        fourCardMelds = new ArrayList<>();
        plannedMelds = new ArrayList<>();
        game.sortCardsDescending(hand);
        hand.removeAll(wildCards);

        for (int i = 0; i < tableMelds.size(); i++) {
            if (tableMelds.get(i).getCards().size() == 6) {
                sixCardMelds.add(tableMelds.get(i));
            } else if (tableMelds.get(i).getCards().size() == 5) {
                fiveCardMelds.add(tableMelds.get(i));
            } else if (tableMelds.get(i).getCards().size() == 4) {
                fourCardMelds.add(tableMelds.get(i));
            }
        }
    }

    /**
     * A meld with no wild and rank other than 3 takes three wild cards and only then counts as
     * planned; one with a single wild takes two, which queues moves but leaves planned unchanged;
     * any other is skipped. Each guard needs two hand cards and more than one wild, so one wild is
     * always held back. Example: with three wilds the first meld gets two and the third check
     * returns, leaving both entries queued.
     */
    private boolean planFourMelds() {
        boolean planned = false;

        if (fourCardMelds.size() > 0) {
            game.sortMeldsByPoints(fourCardMelds);
            HandView meld = fourCardMelds.get(0);
            while (meld != null) {
                int wilds = meld.getWildCount();
                if (wilds == 0 && meld.getMeldRank() != 3) {
                    if (hand.size() < 2 || wildCards.size() <= 1) {
                        return planned;
                    }
                    plannedMelds.add(new PlannedMeld(wildCards.get(0), meld));
                    wildCards.remove(wildCards.get(0));
                    if (hand.size() < 2 || wildCards.size() <= 1) {
                        return planned;
                    }
                    plannedMelds.add(new PlannedMeld(wildCards.get(0), meld));
                    wildCards.remove(wildCards.get(0));
                    if (hand.size() < 2 || wildCards.size() <= 1) {
                        return planned;
                    }
                    plannedMelds.add(new PlannedMeld(wildCards.get(0), meld));
                    wildCards.remove(wildCards.get(0));
                    planned = true;
                } else if (wilds == 1) {
                    if (hand.size() < 2 || wildCards.size() <= 1) {
                        return planned;
                    }
                    plannedMelds.add(new PlannedMeld(wildCards.get(0), meld));
                    wildCards.remove(wildCards.get(0));
                    if (hand.size() < 2 || wildCards.size() <= 1) {
                        return planned;
                    }
                    plannedMelds.add(new PlannedMeld(wildCards.get(0), meld));
                    wildCards.remove(wildCards.get(0));
                }

                // The head is dropped whether or not it got cards, so each meld is looked at no
                // more than once.
                fourCardMelds.remove(0);
                if (fourCardMelds.size() > 0) {
                    meld = fourCardMelds.get(0);
                } else {
                    meld = null;
                }
            }
        }

        return planned;
    }

    /**
     * A meld with exactly two wilds gets one more without setting planned, one with one or none
     * gets two and counts as planned, and three or more are skipped; the guard is the same as in
     * planFourMelds.
     */
    private boolean planFiveMelds() {
        game.sortMeldsByPoints(fiveCardMelds);
        boolean planned = false;

        if (fiveCardMelds.size() > 0) {
            HandView meld = fiveCardMelds.get(0);
            while (meld != null) {
                int wilds = meld.getWildCount();
                if (wilds == 2) {
                    if (hand.size() < 2 || wildCards.size() <= 1) {
                        return planned;
                    }
                    plannedMelds.add(new PlannedMeld(wildCards.get(0), meld));
                    wildCards.remove(wildCards.get(0));
                } else if (wilds <= 1) {
                    if (hand.size() < 2 || wildCards.size() <= 1) {
                        return planned;
                    }
                    plannedMelds.add(new PlannedMeld(wildCards.get(0), meld));
                    wildCards.remove(wildCards.get(0));
                    if (hand.size() < 2 || wildCards.size() <= 1) {
                        return planned;
                    }
                    plannedMelds.add(new PlannedMeld(wildCards.get(0), meld));
                    wildCards.remove(wildCards.get(0));
                    planned = true;
                }

                fiveCardMelds.remove(0);
                if (fiveCardMelds.size() > 0) {
                    meld = fiveCardMelds.get(0);
                } else {
                    meld = null;
                }
            }
        }

        return planned;
    }

    /**
     * Plans at most one move per call, since the loop breaks once anything is planned. A natural
     * card of the meld's rank is preferred; failing that, a meld with two or fewer wilds takes a
     * wild card, which here needs just one wild left, and the method returns when none can be
     * given. A meld with more wilds and no natural card is dropped and the next one tried.
     */
    private boolean planSixMelds() {
        // The search runs on a copy of the seat's live hand from GameState, not on the local hand,
        // and that copy is not changed here.
        ArrayList<Card> copy = new ArrayList<>(getPlayerHand());
        game.sortMeldsByPoints(sixCardMelds);
        boolean planned = false;

        if (sixCardMelds.size() > 0) {
            HandView meld = sixCardMelds.get(0);
            while (meld != null) {
                Card card = findCardByRank(copy, meld.getMeldRank());
                if (card != null) {
                    plannedMelds.add(new PlannedMeld(card, meld));
                    // The card leaves the local hand now so later size checks count it as spent;
                    // the live hand loses it only when playNextPlanned plays it.
                    hand.remove(card);
                    planned = true;
                } else if (meld.getWildCount() <= 2) {
                    if (hand.size() >= 2 && wildCards.size() > 0) {
                        plannedMelds.add(new PlannedMeld(wildCards.get(0), meld));
                        wildCards.remove(wildCards.get(0));
                        planned = true;
                    } else {
                        return planned;
                    }
                }

                sixCardMelds.remove(0);
                if (sixCardMelds.size() <= 0) {
                    break;
                }
                if (planned) {
                    break;
                }
                meld = sixCardMelds.get(0);
            }
        }

        return planned;
    }

    /**
     * The head card is added to its meld, removed from the local and live hands, the meld is
     * rearranged for this seat and the move is sent through the game. The 600 ms callback then
     * removes the head and recurses, so the queue drains one move per delay and entries appended
     * meanwhile are played in turn.
     */
    private void playNextPlanned() {
        if (plannedMelds.size() > 0) {
            plannedMelds.get(0).getMeld().addCard(plannedMelds.get(0).getCard());
            hand.remove(plannedMelds.get(0).getCard());
            getPlayerHand().remove(plannedMelds.get(0).getCard());
            SoundManager.getInstance(game.getApplicationContext()).playSound(SoundManager.winnerSoundId);
            Log.d(AppUtils.logTag, "SetCardsforCansta: ReArrangeMyFrm --> true");
            plannedMelds.get(0).getMeld().rearrange(seat, true);
            game.sendThrowCard(seat, plannedMelds.get(0).getCard(), plannedMelds.get(0).getMeld(), false);
            Playing_Multiplayer.delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    plannedMelds.remove(plannedMelds.get(0));
                    playNextPlanned();
                }
            }, 600L);
        } else {
            // Once the queue is empty, play passes to robotRemainingMeld: seat 2 uses initialMeld,
            // every other seat uses opponentInitialMeld.
            Playing_Multiplayer.delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    game.robotRemainingMeld(seat == 2 ? game.initialMeld : game.opponentInitialMeld, getPlayerHand(), seat);
                }
            }, 500L);
        }
    }

    /**
     * Linear scan returning the first card of that rank, or null when none matches or the list is
     * empty.
     */
    private Card findCardByRank(ArrayList<Card> cards, int rank) {
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).getRank() == rank) {
                return cards.get(i);
            }
        }
        return null;
    }

    /**
     * Seats 2 and 3 read their own GameState entries; any other seat, 0 included, reads player 1's
     * cards.
     */
    private ArrayList<Card> getPlayerHand() {
        if (seat == 2) {
            return GameState.players.get(2).getCards();
        } else if (seat == 3) {
            return GameState.players.get(3).getCards();
        } else {
            return GameState.players.get(1).getCards();
        }
    }

    /**
     * Plays the queue after the first pass that reports a plan. A pass that returns false can
     * still have queued moves, such as a five-card meld with two wilds; they wait in plannedMelds
     * until a later playNextPlanned.
     */
    public boolean planNextMeld() {
        if (planSixMelds()) {
            playNextPlanned();
            return true;
        } else if (planFiveMelds()) {
            playNextPlanned();
            return true;
        } else if (planFourMelds()) {
            playNextPlanned();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each pair plus wild found is sent through throwMeld and the search repeats after 800 ms on
     * the smaller hand. When no pair is left, playAllFirst chooses between planning and playing
     * additions to table melds and going straight to robotRemainingMeld after 800 ms.
     */
    public void meldCards(final boolean playAllFirst) {
        final ArrayList<Card> candidate = findRunCandidate();
        if (candidate != null) {
            game.throwMeld(seat, candidate, false);
            Playing_Multiplayer.delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    meldCards(playAllFirst);
                }
            }, 800L);
        } else if (playAllFirst) {
            playAll();
        } else {
            Playing_Multiplayer.delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    game.robotRemainingMeld(seat == 2 ? game.initialMeld : game.opponentInitialMeld, getPlayerHand(), seat);
                }
            }, 800L);
        }
    }
}
