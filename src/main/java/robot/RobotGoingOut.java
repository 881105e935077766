/*
 * Plans and animates a seat's last melds and its final discard when going out in a canasta-style
 * game. One route starts at canGoOut: tryGoingOut splits the sorted hand into match cards and
 * black threes. planSixCardMelds then cascades down through the five-, four- and three-card meld
 * buckets, queuing wild-card throws in throwPlans and raising score for each meld the plan lifts
 * to seven. playMatchCards lays runs, single matches and black threes, and throwGoingOutCard then
 * plays the queued wilds and either discards the last card or opens the score card. The other
 * route starts at isReadyForGoingOut, which builds TempGoingOutMeld plans from a copy of the
 * seat's game hand, spreads wild cards over them, totals goingOutPoints and sets isReady, after
 * which makeMeldsForGoingOut plays meldPlans. Every playback step is posted to
 * Playing.animationScheduler and posts the next one, and each route needs its planning call to run
 * before its playback call.
 */
package robot;

import android.util.Log;

import analytics.Analytics;
import analytics.AnalyticsEvent;

import com.dorlario.canasta.Playing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import utility.AppUtils;
import utility.Card;
import utility.CardProperty;
import utility.FrameOfCards;
import utility.SoundManager;

public class RobotGoingOut {

    private final Playing game;
    private final int seat;
    /**
     * A copy of the seat's cards. groupMeldsBySize takes the wild cards out of it and tryGoingOut
     * takes out match cards, so after planning it holds only what is left to discard.
     */
    private final ArrayList<Card> handCards;
    /**
     * Kept by reference, so cards planned or thrown are added to the same FrameOfCards objects the
     * caller holds.
     */
    private final ArrayList<FrameOfCards> melds;
    /**
     * The hand's wild cards. Each planning step removes a wild card as it assigns it, so what
     * remains here is the unplanned wild cards.
     */
    private final ArrayList<Card> wildCards;
    /**
     * Set only at the end of the planning cascade in planThreeCardMelds and read by canGoOut.
     */
    public boolean readyToGoOut;
    /**
     * The size buckets are filled by groupMeldsBySize and consumed by the planning methods, which
     * drop each head meld once it is handled.
     */
    private ArrayList<FrameOfCards> sixCardMelds;
    private ArrayList<FrameOfCards> fiveCardMelds;
    private ArrayList<FrameOfCards> fourCardMelds;
    /**
     * Built by tryGoingOut and emptied card by card by playMatchCards, so it is null until
     * tryGoingOut has run.
     */
    private ArrayList<Card> matchCards;
    private ArrayList<Card> blackThrees;
    private ArrayList<FrameOfCards> threeCardMelds;
    /**
     * Wild card and target meld pairs in planning order. throwGoingOutCard plays the head and
     * drops it after its delay.
     */
    private ArrayList<CardMeldPair> throwPlans;
    private int score = 0;
    /**
     * Six-card melds already counted in score. tryGoingOut and planSixCardMelds both consult it,
     * so a six-card meld reached by a hand card and by a planned wild card is counted once.
     */
    private final HashSet<FrameOfCards> countedSixes = new HashSet<>();
    /**
     * Result of isReadyForGoingOut, which also fills meldPlans and goingOutPoints.
     */
    public boolean isReady = false;
    /**
     * Plans played head first by makeMeldsForGoingOut. TempGoingOutMeld does not override equals,
     * so contains checks here compare identity.
     */
    ArrayList<TempGoingOutMeld> meldPlans = new ArrayList<>();
    public int goingOutPoints = 0;

    /**
     * collectWildCards must run before groupMeldsBySize, because the latter removes wild cards
     * from handCards. In the other order wildCards would stay empty.
     */
    public RobotGoingOut(Playing activity, int player, ArrayList<Card> robot_cards, ArrayList<FrameOfCards> melds) {
        super();
        this.game = activity;
        this.seat = player;

        // A new list, so the removals made while planning do not touch robot_cards.
        handCards = new ArrayList<>();
        handCards.addAll(robot_cards);
        this.melds = melds;

        wildCards = new ArrayList<>();
        score = 0;
        // score starts at the seat's counter and rises by one for each meld the plan brings to
        // seven cards. readyToGoOut compares both against AppUtils.canastaNeeded.
        score += seat == 2 ? game.userCanastas : game.robotCanastas;
        isReady = false;
        collectWildCards();
        groupMeldsBySize();
    }

    /**
     * Boolean.compare puts false before true, so plans that are not pure canastas come first.
     * Collections.sort is stable, so ties keep their order.
     */
    private void sortPlansByPureCanasta(ArrayList<TempGoingOutMeld> plans) {
        Collections.sort(plans, new Comparator<TempGoingOutMeld>() {
            @Override
            public int compare(TempGoingOutMeld card1, TempGoingOutMeld card2) {
                return Boolean.compare(card1.isPureCanasta(), card2.isPureCanasta());
            }
        });
    }

    private void collectWildCards() {
        wildCards.clear();
        for (Card card : handCards) {
            if (card.getProperty() == CardProperty.WildCard) {
                wildCards.add(card);
            }
        }
    }

    /**
     * Seat 2 uses the user's melds and every other seat uses the robot melds.
     */
    private ArrayList<FrameOfCards> getTeamMelds() {
        return seat == 2 ? game.userMelds : game.robotMelds;
    }

    /**
     * Collects the cards this seat can meld: runs of three or more equal ranks other than 3, and
     * every non-black-three card whose rank equals a table meld's getMeldRank(). Needs
     * handCards sorted so equal ranks sit together. Exactly two black threes always fail. Three or
     * more are set aside for the check and put back if it fails.
     */
    private boolean tryGoingOut() {
        Log.d(AppUtils.logTag, "  RobotCards   ----------------->     : " + handCards);
        // matchCards is logged before it is rebuilt below, so this shows the previous pass.
        Log.d(AppUtils.logTag, "  MatchCards   ----------------->     : " + matchCards);

        matchCards = new ArrayList<>();
        ArrayList<Card> tempCardList = new ArrayList<>();
        blackThrees = new ArrayList<>();

        // Sorting puts equal ranks next to each other, which the grouping loop depends on, since
        // it only closes a group when the rank changes.
        game.sortCards(handCards);

        // card is the first card of the current equal-rank group, and tempCardList collects that
        // group.
        Card card = null;
        for (int i = 0; i < handCards.size(); i++) {
            if (handCards.get(i).getProperty() == CardProperty.BlackThree) {
                blackThrees.add(handCards.get(i));
            }
            if (i == 0) {
                card = handCards.get(i);
                tempCardList.add(card);
            } else {
                Card card2 = handCards.get(i);
                if (card.getRank() == card2.getRank()) {
                    tempCardList.add(card2);
                } else {
                    if (tempCardList.size() >= 3) {
                        // The contains check keeps a group out when its first card was already
                        // matched to a table meld of that rank. In that case each of its cards is
                        // matched individually anyway.
                        if (!matchCards.contains(tempCardList.get(0)) && tempCardList.get(0).getRank() != 3) {
                            matchCards.addAll(tempCardList);
                        }
                    }
                    tempCardList.clear();
                    card = handCards.get(i);
                    tempCardList.add(card);
                }
            }
            // Any non-black-three card of a rank that already has a table meld is a match card,
            // whether or not it belongs to a group.
            if (handCards.get(i).getProperty() != CardProperty.BlackThree) {
                for (int m = 0; m < melds.size(); m++) {
                    if (handCards.get(i).getRank() == melds.get(m).getMeldRank()) {
                        if (!matchCards.contains(handCards.get(i))) {
                            matchCards.add(handCards.get(i));
                            // This card brings a six-card meld to seven, so it counts toward
                            // score once.
                            if (melds.get(m).getCards().size() == 6 && countedSixes.add(melds.get(m))) {
                                score++;
                            }
                        }
                    }
                }
            }
        }
        // The loop only closes a group when the rank changes, so the last group is closed here.
        if (tempCardList.size() >= 3) {
            if (!matchCards.contains(tempCardList.get(0)) && tempCardList.get(0).getRank() != 3) {
                matchCards.addAll(tempCardList);
            }
        }
        if (blackThrees.size() >= 3) {
            // Black threes are taken out before the count, so they do not count as leftovers.
            handCards.removeAll(blackThrees);

            // Example: after the black threes are removed, the hand is 5,5,5,9,K and a table meld
            // has rank 9. That gives four match cards, and 5 equals 4+1, so the check passes with
            // K left to discard. Because score starts at the seat's canasta count, any existing
            // canasta also satisfies score >= 1.
            if ((handCards.size() == matchCards.size() || handCards.size() == matchCards.size() + 1) || score >= 1) {
                // Match cards leave handCards before planning, so readyToGoOut later counts only
                // the cards left to discard.
                handCards.removeAll(matchCards);
                planSixCardMelds();
                return true;
            } else {
                // The black threes are put back, so handCards is whole again when the method
                // returns false.
                handCards.addAll(blackThrees);
            }
        } else if (blackThrees.size() == 2) {
            return false;
        } else {
            if ((handCards.size() == matchCards.size() || handCards.size() == matchCards.size() + 1) || score >= 1) {
                handCards.removeAll(matchCards);
                planSixCardMelds();
                return true;
            }
        }


        return false;
    }

    /**
     * Buckets table melds of three to six cards. Melds of seven or more go in no bucket and get no
     * planned wild cards. The method also strips wild cards from handCards and resets throwPlans,
     * so it must follow collectWildCards.
     */
    private void groupMeldsBySize() {
        sixCardMelds = new ArrayList<FrameOfCards>();
        fiveCardMelds = new ArrayList<FrameOfCards>();
        fourCardMelds = new ArrayList<FrameOfCards>();
        threeCardMelds = new ArrayList<FrameOfCards>();
        handCards.removeAll(wildCards);
        throwPlans = new ArrayList<CardMeldPair>();

        for (int i = 0; i < melds.size(); i++) {
            if (melds.get(i).getCards().size() == 6) {
                sixCardMelds.add(melds.get(i));
            } else if (melds.get(i).getCards().size() == 5) {
                fiveCardMelds.add(melds.get(i));
            } else if (melds.get(i).getCards().size() == 4) {
                fourCardMelds.add(melds.get(i));
            } else if (melds.get(i).getCards().size() == 3) {
                threeCardMelds.add(melds.get(i));
            }
        }
    }

    /**
     * Last step of the cascade. b means wild cards ran out on the head meld, and recall means move
     * on to the next meld. No three-card plan reaches seven cards, so score does not change here.
     */
    private void planThreeCardMelds() {
        boolean b = false;
        boolean recall = false;

        if (threeCardMelds.size() > 0) {
            sortMelds(threeCardMelds);
            // A meld with no wild cards gets two (five cards), and one with a single wild card
            // gets one (four cards).
            if (threeCardMelds.get(0).getWildCardCount() == 0 && threeCardMelds.get(0).getMeldRank() != 3) {
                if (wildCards.size() > 0) {
                    throwPlans.add(new CardMeldPair(wildCards.get(0), threeCardMelds.get(0)));
                    wildCards.remove(wildCards.get(0));

                    if (wildCards.size() > 0) {
                        throwPlans.add(new CardMeldPair(wildCards.get(0), threeCardMelds.get(0)));
                        wildCards.remove(wildCards.get(0));

                        recall = true;
                    } else {
                        b = true;
                    }
                } else {
                    b = true;
                }
            } else if (threeCardMelds.get(0).getWildCardCount() == 1) {
                if (wildCards.size() > 0) {
                    throwPlans.add(new CardMeldPair(wildCards.get(0), threeCardMelds.get(0)));
                    wildCards.remove(wildCards.get(0));

                    recall = true;
                } else {
                    b = true;
                }
            } else {
                // A head with two or more wild cards, or of rank 3, gets nothing and is skipped.
                recall = true;
            }
        }
        // Each pass through the cascade reaches this once, when the bucket is empty or the wild
        // cards have run out. recall paths recurse first and arrive here later.
        if (threeCardMelds.size() <= 0 || b) {
            // enough canastas (already made or planned) and at most one card left to throw
            readyToGoOut = (!((seat == 2 ? game.userCanastas : game.robotCanastas) < AppUtils.canastaNeeded && score < AppUtils.canastaNeeded)
                    && handCards.size() + wildCards.size() <= 1);
        }
        if (recall) {
            // Removing the head consumes the bucket, so a second planning pass on this instance
            // would see fewer melds.
            threeCardMelds.remove(threeCardMelds.get(0));
            planThreeCardMelds();
        }
    }

    /**
     * Sorted with the fewest wild cards first. A natural meld given three wild cards reaches seven
     * and raises score. With only two wild cards, both stay planned in throwPlans but score is
     * unchanged, and b hands over to the three-card bucket.
     */
    private void planFourCardMelds() {
        boolean b = false;
        boolean recall = false;

        if (fourCardMelds.size() > 0) {
            sortMelds(fourCardMelds);
            if (fourCardMelds.get(0).getWildCardCount() == 0 && fourCardMelds.get(0).getMeldRank() != 3) {
                if (wildCards.size() > 0) {
                    throwPlans.add(new CardMeldPair(wildCards.get(0), fourCardMelds.get(0)));
                    wildCards.remove(wildCards.get(0));

                    if (wildCards.size() > 0) {
                        throwPlans.add(new CardMeldPair(wildCards.get(0), fourCardMelds.get(0)));
                        wildCards.remove(wildCards.get(0));

                        if (wildCards.size() > 0) {
                            throwPlans.add(new CardMeldPair(wildCards.get(0), fourCardMelds.get(0)));
                            wildCards.remove(wildCards.get(0));
                            score++;

                            recall = true;
                        } else {
                            b = true;
                        }
                    } else {
                        b = true;
                    }
                } else {
                    b = true;
                }
            } else if (fourCardMelds.get(0).getWildCardCount() == 1) {
                if (wildCards.size() > 0) {
                    throwPlans.add(new CardMeldPair(wildCards.get(0), fourCardMelds.get(0)));
                    wildCards.remove(wildCards.get(0));

                    if (wildCards.size() > 0) {
                        throwPlans.add(new CardMeldPair(wildCards.get(0), fourCardMelds.get(0)));
                        wildCards.remove(wildCards.get(0));

                        recall = true;
                    } else {
                        b = true;
                    }

                } else {
                    b = true;
                }
            } else {
                recall = true;
            }
        }
        // Hands over to the three-card bucket once, when this bucket is empty or the wild cards
        // are gone.
        if (fourCardMelds.size() <= 0 || b) {
            planThreeCardMelds();
        }
        if (recall) {
            fourCardMelds.remove(fourCardMelds.get(0));
            planFourCardMelds();
        }
    }

    /**
     * A head with exactly two wild cards is checked before the rank test and gets one wild card
     * (six cards, no score). A head with at most one wild card and a rank other than 3 gets two
     * wild cards and raises score. With only one wild card left, that card is planned and b ends
     * this level.
     */
    private void planFiveCardMelds() {
        boolean b = false;
        boolean recall = false;

        if (fiveCardMelds.size() > 0) {
            sortMelds(fiveCardMelds);
            if (fiveCardMelds.get(0).getWildCardCount() == 2) {
                if (wildCards.size() > 0) {
                    throwPlans.add(new CardMeldPair(wildCards.get(0), fiveCardMelds.get(0)));
                    wildCards.remove(wildCards.get(0));
                    recall = true;
                } else {
                    b = true;
                }
            } else if (fiveCardMelds.get(0).getWildCardCount() <= 1 && fiveCardMelds.get(0).getMeldRank() != 3) {
                if (wildCards.size() > 0) {
                    throwPlans.add(new CardMeldPair(wildCards.get(0), fiveCardMelds.get(0)));
                    wildCards.remove(wildCards.get(0));

                    if (wildCards.size() > 0) {
                        throwPlans.add(new CardMeldPair(wildCards.get(0), fiveCardMelds.get(0)));
                        wildCards.remove(wildCards.get(0));
                        score++;

                        recall = true;
                    } else {
                        b = true;
                    }
                } else {
                    b = true;
                }
            } else {
                recall = true;
            }
        }
        if (fiveCardMelds.size() <= 0 || b) {
            planFourCardMelds();
        }
        if (recall) {
            fiveCardMelds.remove(fiveCardMelds.get(0));
            planFiveCardMelds();
        }
    }

    /**
     * Entry of the cascade, called by tryGoingOut. One wild card lifts a six-card meld to seven.
     * countedSixes keeps score from rising twice when tryGoingOut already counted the meld through
     * a hand card. Melds with three or more wild cards, or of rank 3, are skipped.
     */
    private void planSixCardMelds() {
        boolean b = false;
        boolean recall = false;
        if (sixCardMelds.size() > 0) {
            sortMelds(sixCardMelds);
            if (sixCardMelds.get(0).getWildCardCount() <= 2 && sixCardMelds.get(0).getMeldRank() != 3) {
                if (wildCards.size() > 0) {
                    throwPlans.add(new CardMeldPair(wildCards.get(0), sixCardMelds.get(0)));
                    wildCards.remove(wildCards.get(0));
                    if (countedSixes.add(sixCardMelds.get(0))) {
                        score++;
                    }

                    recall = true;
                } else {
                    b = true;
                }
            } else {
                recall = true;
            }
        }
        if (sixCardMelds.size() <= 0 || b) {
            planFiveCardMelds();
        }
        if (recall) {
            sixCardMelds.remove(sixCardMelds.get(0));
            planSixCardMelds();
        }
    }

    /**
     * Ascending wild-card count, so each bucket's head is the meld needing the fewest extra wild
     * cards to stay within limits. Exceptions are only printed.
     */
    private void sortMelds(ArrayList<FrameOfCards> myMelds) {
        try {
            Collections.sort(myMelds, new Comparator<FrameOfCards>() {
                @Override
                public int compare(FrameOfCards card1, FrameOfCards card2) {

                    if (card1.getWildCardCount() > card2.getWildCardCount())
                        return 1;
                    else if (card1.getWildCardCount() < card2.getWildCardCount())
                        return -1;
                    else
                        return 0;
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * cards is the seat's hand list in the game. Each planned wild card is added to its meld,
     * removed from both hand lists, and animated. The next step follows 650 ms later.
     */
    private void throwGoingOutCard(final ArrayList<Card> cards) {
        Log.d(Playing.LOG_TAG, "ThrowGoingOutCard: ");

        if (throwPlans.size() > 0) {
            Log.d(AppUtils.logTag, "ThrowGoingOutCard:     ---->     " + throwPlans.get(0).getMeld().getMeldRank() + "         |          " + throwPlans.get(0).getCard());
            throwPlans.get(0).getMeld().addCard(throwPlans.get(0).getCard());
            handCards.remove(throwPlans.get(0).getCard());
            cards.remove(throwPlans.get(0).getCard());
            SoundManager soundMgr = SoundManager.getInstance(game.getApplicationContext());
            soundMgr.playSound(SoundManager.winnerSoundId);

            if (seat == 2) {
                // Seat 2 arranges with arrangeMeldCards and other seats with arrangeRobotMelds.
                throwPlans.get(0).getMeld().arrangeMeldCards(seat, true, true, 1);
            } else {
                throwPlans.get(0).getMeld().arrangeRobotMelds(seat, true, true, 1);
            }
            Playing.animationScheduler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The head is dropped only inside the delayed step, so the calls above and
                    // this removal refer to the same plan.
                    throwPlans.remove(throwPlans.get(0));
                    throwGoingOutCard(cards);
                }
            }, 650L);
        } else {

            Playing.animationScheduler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // One card left, plain or wild, is discarded. Anything else ends the round:
                    // seat 2 sets gameOver, other seats set isUserStuck, and the score card opens.
                    if ((handCards.size() == 1 || wildCards.size() == 1)) {
                        Card robot_Max_Card = null;

                        // When handCards has one card, the choice is made from the seat's whole
                        // game hand list rather than from handCards.
                        ArrayList<Card> remainingCards = (handCards.size() == 1) ? getHandCards() : wildCards;

                        robot_Max_Card = game.chooseRobotCard(seat, remainingCards, getTeamMelds());

                        game.throwCard(seat, robot_Max_Card);
                    } else {
                        if (seat == 2) {
                            game.gameOver = true;
                        } else {
                            game.isUserStuck = true;
                        }
                        Analytics.getInstance().logEvent(AnalyticsEvent.ThrowGoingOutCard.name(), "OpenScoreCard()");
                        game.openScoreCard();
                    }
                }
            }, 1000L);

        }
    }

    /**
     * Returns the first stretch of at least three consecutive equal-rank cards in matchCards, or
     * null. Example: 9,5,5,5 resets at the first 5 and returns 5,5,5 after the loop. tryGoingOut
     * appends each group in one addAll, so a group's cards stay together.
     */
    private ArrayList<Card> findMatchRun() {
        ArrayList<Card> matchCardsToSet = new ArrayList<>();
        Card c = null;
        for (int i = 0; i < matchCards.size(); i++) {
            if (i == 0) {
                c = matchCards.get(i);
                matchCardsToSet.add(c);
            } else {
                Card c2 = matchCards.get(i);
                if (c.getRank() == c2.getRank()) {
                    matchCardsToSet.add(c2);
                } else {
                    if (matchCardsToSet.size() >= 3) {
                        return matchCardsToSet;
                    } else {
                        matchCardsToSet.clear();
                        c = matchCards.get(i);
                        matchCardsToSet.add(c);
                    }
                }
            }
        }
        if (matchCardsToSet.size() >= 3) {
            return matchCardsToSet;
        } else {
            return null;
        }

    }

    /**
     * Seat 2 maps to topHand, seat 3 to rightHand, and any other seat to leftHand.
     */
    private ArrayList<Card> getHandCards() {
        return (seat == 2
                ? game.topHand
                : seat == 3
                ? game.rightHand
                : game.leftHand);
    }

    /**
     * Lays out meldPlans head first, one action per 650 ms. Each plan puts its planned wild cards
     * onto a table meld of its rank, or lays the whole card list when the meld is new. Its match
     * cards then follow one at a time, and the plan is dropped once empty. After that the hand
     * goes back to the game, through tryMeld only for seat 2 when AppUtils.playerCount is not 2.
     */
    public void makeMeldsForGoingOut(final boolean f) {
        if (meldPlans.size() > 0) {
            Log.d(AppUtils.logTag, "makeMeldsForGoingOut:     ---->      " + meldPlans.get(0));
            Playing.animationScheduler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Wild cards are checked first. After a new meld is laid its flag is cleared,
                    // so its planned wild cards are added on the following steps, once a table
                    // meld of its rank exists.
                    if (!meldPlans.get(0).initNewMeld && meldPlans.get(0).getWildCardsForGoingOut().size() > 0) {
                        for (int i = 0; i < melds.size(); i++) {
                            // The table meld is found by comparing its getMeldRank() with the
                            // plan's rank.
                            if (melds.get(i).getMeldRank() == meldPlans.get(0).getMeldRank()) {
                                melds.get(i).addCard(meldPlans.get(0).getWildCardsForGoingOut().get(0));
                                // The wild card leaves all three lists, so it is neither discarded
                                // nor planned again.
                                handCards.remove(meldPlans.get(0).getWildCardsForGoingOut().get(0));
                                wildCards.remove(meldPlans.get(0).getWildCardsForGoingOut().get(0));
                                getHandCards().remove(meldPlans.get(0).getWildCardsForGoingOut().get(0));

                                if (seat == 2) {
                                    melds.get(i).arrangeMeldCards(seat, true, true, 2);
                                } else {
                                    melds.get(i).arrangeRobotMelds(seat, true, true, 2);
                                }
                                break;
                            }
                        }
                        // The planned wild card is dropped from the plan even when no table meld
                        // of that rank was found.
                        meldPlans.get(0).getWildCardsForGoingOut().remove(0);
                    } else if (meldPlans.get(0).initNewMeld) {
                        // Lays the plan's whole card list, including the wild card added to a
                        // pair.
                        game.setMeldImage(seat, meldPlans.get(0).getCards(), null);
                        handCards.removeAll(meldPlans.get(0).getCards());
                        wildCards.removeAll(meldPlans.get(0).getCards());
                        meldPlans.get(0).setInitNewMeld(false);
                    } else if (meldPlans.get(0).getMatchCards().size() > 0) {
                        game.setMeldImage(seat, null, meldPlans.get(0).getMatchCards().get(0));
                        handCards.remove(meldPlans.get(0).getMatchCards().get(0));
                        meldPlans.get(0).getMatchCards().remove(0);
                    } else {
                        // A plan with nothing left is dropped, and the next step moves to the
                        // following plan.
                        meldPlans.remove(0);
                    }

                    // f is carried through each step until it reaches tryMeld.
                    makeMeldsForGoingOut(f);
                }
            }, 650L);
        } else {
            if (AppUtils.playerCount == 2 || seat != 2) {
                game.addPickedCardsWithFlag(getHandCards(), seat, true);
            } else {
                game.tryMeld(seat, f);
            }

        }
    }

    /**
     * Descending by card count. Equal non-empty counts fall back to the rank of the last card,
     * highest first. E.g. sizes 3, 6, 6 with last ranks 8 and 11 order as 6(11), 6(8), 3. Only
     * getCards() is counted, not planned wild cards.
     */
    public void sortMeldPlansBySize(ArrayList<TempGoingOutMeld> plans) {
        Collections.sort(plans, new Comparator<TempGoingOutMeld>() {
            @Override
            public int compare(TempGoingOutMeld card1, TempGoingOutMeld card2) {
                if (card1.getCards().size() == card2.getCards().size() && card1.getCards().size() > 0) {
                    Card c1 = card1.getCards().get(card1.getCards().size() - 1);
                    Card c2 = card2.getCards().get(card2.getCards().size() - 1);
                    return Integer.compare(c1.getRank(), c2.getRank()) * -1;
                } else {
                    return Integer.compare(card1.getCards().size(), card2.getCards().size()) * -1;
                }
            }
        });
    }

    /**
     * && short-circuits, so readyToGoOut is read only after tryGoingOut has planned, and planning
     * always sets it. tryGoingOut consumes buckets and removes cards, so a repeat call works on
     * what the first call left.
     */
    public boolean canGoOut() {
        return tryGoingOut() && readyToGoOut;
    }

    /**
     * Needs tryGoingOut to have filled matchCards and blackThrees. Each step waits 650 ms and
     * calls this again: runs are laid first, then single match cards, then three or more black
     * threes, and finally throwGoingOutCard with the seat's hand list.
     */
    public void playMatchCards() {
        ArrayList<Card> cardImglist = findMatchRun();

        // Runs go first, so a group's cards are laid together as a new meld instead of one at a
        // time.
        if (cardImglist != null) {
            Playing.animationScheduler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(Playing.LOG_TAG, "SetMatchCards:  (cardImglist != null) ");
                    game.setMeldImage(seat, cardImglist, null);
                    matchCards.removeAll(cardImglist);
                    playMatchCards();
                }
            }, 650L);
        } else if (matchCards.size() > 0) {
            Playing.animationScheduler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(Playing.LOG_TAG, "SetMatchCards:  (MatchCards.size() > 0) ");

                    // The single-card form of setMeldImage is used for each remaining match card.
                    game.setMeldImage(seat, null, matchCards.get(0));
                    matchCards.remove(0);
                    playMatchCards();
                }
            }, 650L);
        } else if (blackThrees.size() >= 3) {
            Playing.animationScheduler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(Playing.LOG_TAG, "SetMatchCards:  (Blackthrees.size() >= 3) ");

                    // The black threes are laid as one meld and the list is cleared, so this
                    // branch runs only once.
                    game.setMeldImage(seat, blackThrees, null);
                    blackThrees.clear();
                    playMatchCards();
                }
            }, 650L);
        } else {
            Playing.animationScheduler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (seat == 2) {
                        throwGoingOutCard(game.topHand);
                    } else if (seat == 3) {
                        throwGoingOutCard(game.rightHand);
                    } else {
                        throwGoingOutCard(game.leftHand);
                    }
                }
            }, 650L);
        }
    }

    /**
     * Dry run over a copy of the seat's game hand. It fills meldPlans for makeMeldsForGoingOut and
     * returns isReady, which goingOutPoints accompanies.
     */
    public boolean isReadyForGoingOut() {
        Log.d(AppUtils.logTag, "isReadyForGoingOut:           ");

        Log.d(AppUtils.logTag, "isReadyForGoingOut:        userCards   --->    " + getHandCards());
        // Cleared so that repeated calls do not stack plans or points.
        meldPlans.clear();
        goingOutPoints = 0;

        // A copy, so the removals below leave the game hand untouched.
        ArrayList<Card> robotCards = new ArrayList<>(getHandCards());
        // These locals shadow the matchCards and wildCards fields, so the fields are not changed
        // by this method.
        ArrayList<Card> matchCards = new ArrayList<>();
        ArrayList<ArrayList<Card>> twoPairMeld = new ArrayList<>();
        ArrayList<ArrayList<Card>> threePairMelds = new ArrayList<>();
        ArrayList<Card> blackThreeCards = new ArrayList<>();
        ArrayList<Card> wildCards = new ArrayList<>();
        ArrayList<TempGoingOutMeld> meldsOnTable = new ArrayList<>();

        game.sortCards(robotCards);
        for (int i = 0; i < melds.size(); i++) {
            // Red-three melds only add points. Example: four red threes give 4*200 = 800 and three
            // give 3*100 = 300. Each table meld needs at least one card for this check.
            if (melds.get(i).getCards().get(0).getProperty() == CardProperty.RedThree) {
                goingOutPoints += (melds.get(i).getCards().size()) *
                        (melds.get(i).getCards().size() == 4 ? 200 : 100);
            } else {
                // TempGoingOutMeld copies the cards, so matching below adds to the copy, not to
                // the table meld.
                meldsOnTable.add(new TempGoingOutMeld(melds.get(i).getCards()));
            }
        }

        Card card = null;
        ArrayList<Card> tempCardList = new ArrayList<>();

        for (int i = 0; i < robotCards.size(); i++) {
            if (robotCards.get(i).getProperty() == CardProperty.BlackThree) {
                blackThreeCards.add(robotCards.get(i));
            }
            if (robotCards.get(i).getProperty() == CardProperty.WildCard) {
                wildCards.add(robotCards.get(i));
            }
            if (i == 0) {
                card = robotCards.get(i);
                tempCardList.add(card);
            } else {
                if (card.getRank() == robotCards.get(i).getRank()) {
                    tempCardList.add(robotCards.get(i));
                } else {
                    // Groups are recorded as copies: pairs go to twoPairMeld and three or more go
                    // to threePairMelds.
                    if (tempCardList.size() == 2) {
                        twoPairMeld.add(new ArrayList<>(tempCardList));
                    }
                    if (tempCardList.size() >= 3) {
                        threePairMelds.add(new ArrayList<>(tempCardList));
                    }
                    tempCardList.clear();
                    card = robotCards.get(i);
                    tempCardList.add(robotCards.get(i));
                }
            }

            // check match
            if (robotCards.get(i).getProperty() != CardProperty.BlackThree) {
                for (int m = 0; m < meldsOnTable.size(); m++) {
                    if (robotCards.get(i).getRank() == meldsOnTable.get(m).getMeldRank()) {
                        if (!matchCards.contains(robotCards.get(i))) {
                            // The contains check matches each card once, to the first plan of its
                            // rank. addMatchCards also puts the card into the plan's cardList, so
                            // the plan's size grows before wild cards are spread.
                            matchCards.add(robotCards.get(i));
                            meldsOnTable.get(m).addMatchCards(robotCards.get(i));
                            if (!meldPlans.contains(meldsOnTable.get(m))) {
                                meldPlans.add(meldsOnTable.get(m));
                            }
                        }
                    }

                }
            }
        }
        robotCards.removeAll(blackThreeCards);
        if (tempCardList.size() == 2) {
            twoPairMeld.add(new ArrayList<>(tempCardList));
        }
        if (tempCardList.size() >= 3) {
            threePairMelds.add(new ArrayList<>(tempCardList));
        }
        // robotCards ends up holding only cards that are in no group, match, wild-card or
        // black-three list, which are the cards left to discard.
        robotCards.removeAll(wildCards);
        robotCards.removeAll(matchCards);
        for (int i = 0; i < twoPairMeld.size(); i++) {
            robotCards.removeAll(twoPairMeld.get(i));
        }
        for (int i = 0; i < threePairMelds.size(); i++) {
            robotCards.removeAll(threePairMelds.get(i));
        }
        robotCards.removeAll(wildCards);

        // Matched and wild cards are stripped from groups, so a group whose rank has a table meld
        // loses those cards and is dropped below if empty.
        for (int i = 0; i < twoPairMeld.size(); i++) {
            twoPairMeld.get(i).removeAll(wildCards);
            twoPairMeld.get(i).removeAll(matchCards);
        }
        for (int i = 0; i < threePairMelds.size(); i++) {
            threePairMelds.get(i).removeAll(wildCards);
            threePairMelds.get(i).removeAll(matchCards);
            // Black threes are stripped only from groups of three or more.
            threePairMelds.get(i).removeAll(blackThreeCards);
        }
        for (int i = twoPairMeld.size() - 1; i >= 0; i--) {
            if (twoPairMeld.get(i).isEmpty()) {
                twoPairMeld.remove(i);
            }
        }

        for (int i = threePairMelds.size() - 1; i >= 0; i--) {
            if (threePairMelds.get(i).isEmpty()) {
                threePairMelds.remove(i);
            }
        }

        // Working back from the last pair, each pair takes one wild card to become a three-card
        // new meld. When wild cards run short, the earlier pairs stay unpaired and make the method
        // return false.
        for (int i = twoPairMeld.size() - 1; i >= 0; i--) {
            if (wildCards.size() > 0) {

                TempGoingOutMeld tempMeld = new TempGoingOutMeld(twoPairMeld.remove(i));
                tempMeld.addCards(wildCards.remove(0));
                tempMeld.setInitNewMeld(true);
                meldsOnTable.add(tempMeld);
                meldPlans.add(tempMeld);
            }
        }

        // Every group becomes a plan and is removed, so threePairMelds is empty after this loop. A
        // rank-3 group still joins meldsOnTable and counts for points.
        for (int i = threePairMelds.size() - 1; i >= 0; i--) {
            TempGoingOutMeld tempMeld = new TempGoingOutMeld(threePairMelds.remove(i));
            // Black threes were taken out of the groups above, so a rank-3 group is not played as
            // a new meld.
            if (tempMeld.getMeldRank() != 3) {
                tempMeld.setInitNewMeld(true);
                meldPlans.add(tempMeld);
            }
            meldsOnTable.add(tempMeld);
        }

        // Only pairs left without a wild card can make this true.
        if (twoPairMeld.size() > 0 || threePairMelds.size() > 0) {
            return false;
        }

        // Descending size sets the order in which the loops below hand out wild cards: larger
        // plans are served first. meldPlans keeps its own order.
        sortMeldPlansBySize(meldsOnTable);
        int total_canasta = 0;
        int meldPoint = 0;
        game.sortCards(wildCards);


        Log.d(AppUtils.logTag, "isReadyForGoingOut:           ");
        Log.d(AppUtils.logTag, "isReadyForGoingOut:           ");
        Log.d(AppUtils.logTag, "isReadyForGoingOut:   robotCards     ---->     " + robotCards);
        Log.d(AppUtils.logTag, "isReadyForGoingOut:   matchCards     ---->     " + matchCards);
        Log.d(AppUtils.logTag, "isReadyForGoingOut:   twoPairMeld     ---->     " + twoPairMeld);
        Log.d(AppUtils.logTag, "isReadyForGoingOut:   threePairMelds     ---->     " + threePairMelds);
        Log.d(AppUtils.logTag, "isReadyForGoingOut:   blackThreeCards     ---->     " + blackThreeCards);
        Log.d(AppUtils.logTag, "isReadyForGoingOut:   wildCards     ---->     " + wildCards);
        Log.d(AppUtils.logTag, "isReadyForGoingOut:   totalCanasta     ---->     " + total_canasta);


        // spread the remaining wild cards over the melds that are closest to a canasta
        for (int i = 0; i < meldsOnTable.size(); i++) {
            // A six-card plan takes one wild card to reach seven, but only while its own wild
            // cards are below three.
            if (meldsOnTable.get(i).getAllCards().size() == 6 && meldsOnTable.get(i).getWildCardsForGoingOut().size() < meldsOnTable.get(i).getNeededCount()) {
                if (wildCards.size() > 0) {
                    meldsOnTable.get(i).addWildCardsForGoingOut(wildCards.remove(0));
                }
            }
            if (meldsOnTable.get(i).getAllCards().size() == 5) {
                // getNeededCount() is three minus the wild cards in the meld's own cards, and the
                // planned wild cards are compared with it. E.g. a meld holding one wild card has
                // needed 2, so it takes two more; one holding two cannot reach seven and takes none.
                while (wildCards.size() > 0 && meldsOnTable.get(i).getNeededCount() > 1 && meldsOnTable.get(i).getWildCardsForGoingOut().size() < meldsOnTable.get(i).getNeededCount()) {
                    meldsOnTable.get(i).addWildCardsForGoingOut(wildCards.remove(0));
                }
            }
            if (meldsOnTable.get(i).getAllCards().size() == 4 && meldsOnTable.get(i).getMeldRank()!=3) {
                // getWildCardCount includes planned cards. Example: a natural four-card plan has
                // needed 3 and takes three wild cards to reach seven. One with an own wild card
                // has needed 2, already counts 1, and takes one wild card to reach five.
                while (wildCards.size() > 0 && meldsOnTable.get(i).getWildCardCount() < meldsOnTable.get(i).getNeededCount()) {
                    meldsOnTable.get(i).addWildCardsForGoingOut(wildCards.remove(0));
                }
            }
            if (meldsOnTable.get(i).getAllCards().size() == 3 && meldsOnTable.get(i).getMeldRank()!=3) {
                // A natural three-card plan takes up to two wild cards, and one with a single wild
                // card takes one.
                if (meldsOnTable.get(i).getWildCardCount() == 0 ) {
                    if (wildCards.size() > 0) {
                        meldsOnTable.get(i).addWildCardsForGoingOut(wildCards.remove(0));

                        if (wildCards.size() > 0) {
                            meldsOnTable.get(i).addWildCardsForGoingOut(wildCards.remove(0));
                        }
                    }
                } else if (meldsOnTable.get(i).getWildCardCount()==1 ){
                    if (wildCards.size() > 0) {
                        meldsOnTable.get(i).addWildCardsForGoingOut(wildCards.remove(0));
                    }
                }
            }
        }
        // Leftover wild cards go only to canastas that are not pure, which the sort puts first,
        // until own plus planned wild cards reach three. Pure canastas receive none, so they keep
        // the 500 bonus.
        if(wildCards.size()>0){
            sortPlansByPureCanasta(meldsOnTable);
            for (int i = 0; i < meldsOnTable.size(); i++) {
                if (meldsOnTable.get(i).getAllCards().size()>=7) {
                    if (!meldsOnTable.get(i).isPureCanasta()) {
                        while (wildCards.size() > 0 && meldsOnTable.get(i).getWildCardCount() < 3) {
                            meldsOnTable.get(i).addWildCardsForGoingOut(wildCards.remove(0));
                        }
                    }
                }
            }
        }
        Log.d(AppUtils.logTag, "isReadyForGoingOut:           ");
        for (int i = 0; i < meldsOnTable.size(); i++) {
            // Example: a seven-card plan of only PureCard cards and no planned wild cards adds 500
            // plus its card points, while one holding any wild card adds 300.
            if (meldsOnTable.get(i).getAllCards().size()>=7) {
                goingOutPoints+= meldsOnTable.get(i).isPureCanasta()?500:300;
                total_canasta++;
            }
            // getTotalPoints includes the cards already on the table in that meld, so meldPoint
            // covers whole melds, not just the cards added now.
            goingOutPoints+=meldsOnTable.get(i).getTotalPoints();
            meldPoint += meldsOnTable.get(i).getTotalPoints();
            Log.d(AppUtils.logTag, "isReadyForGoingOut:      "+i + "   --->   " +meldsOnTable.get(i).toString() );
        }

        if (blackThreeCards.size() >= 3) {
            goingOutPoints+= game.getBlackThreePoints(blackThreeCards);
            meldPoint += game.getBlackThreePoints(blackThreeCards);
        }
        // The going-out bonus of 100 is always added to goingOutPoints but not to meldPoint.
        goingOutPoints+=100;

        int blackCount = blackThreeCards.size();
        // Cards left to discard: unmelded plain cards plus wild cards no plan took.
        int remainingCard = robotCards.size() + wildCards.size();

        Log.d(AppUtils.logTag, "isReadyForGoingOut:       remainingCard:-  " + robotCards + "            |            remainingWildCard:-  " + wildCards + "            |            totalCanasta:-  " + total_canasta + "            |            blackThreeCards:-  " + blackThreeCards);

        // Ready when meld points reach the seat's initial requirement and there are at least
        // AppUtils.canastaNeeded canastas. Black threes must number 0, three or more, or exactly one with
        // nothing else left. At most one card, plain or wild, may remain to discard, so two black
        // threes always fail.
        isReady = meldPoint >= (seat == 2 ? game.initialMeldPointsUser : game.initialMeldPointsRobot)
                && total_canasta >= AppUtils.canastaNeeded
                && ((blackCount >= 3) || (blackCount == 0) || (blackCount == 1 && remainingCard == 0))
                && remainingCard <= 1;

        Log.d(AppUtils.logTag, "isReadyForGoingOut:          ---->     " + isReady);
        Log.d(AppUtils.logTag, "isReadyForGoingOut:           ");
        return isReady;
    }
    /**
     * Planning copy of one meld. cardList holds its real cards: table cards and matched cards, or
     * a new group plus a pairing wild card. wildCardsForGoingOut keeps planned wild cards apart,
     * so wildCardCount counts only the meld's own wild cards.
     */
    class TempGoingOutMeld {
        private int meldPoint;
        private int meldRank;
        private boolean initNewMeld;
        private final ArrayList<Card> cardList;
        private int wildCardCount = 0;
        private final ArrayList<Card> wildCardsForGoingOut = new ArrayList<>(0);
        private final ArrayList<Card> matchCardList = new ArrayList<>(0);

        public TempGoingOutMeld(ArrayList<Card> myCards) {
            this.cardList = new ArrayList<>(myCards);
            recalculate();
        }

        /**
         * Recalculates after every addition, so meldRank, wildCardCount and meldPoint follow
         * cardList.
         */
        public void addCards(Card... myCards) {
            cardList.addAll(Arrays.asList(myCards));
            recalculate();
        }

        /**
         * Match cards go into both lists. They count for size and points, and makeMeldsForGoingOut
         * also plays them one at a time.
         */
        public void addMatchCards(Card... myCards) {
            matchCardList.addAll(Arrays.asList(myCards));
            addCards(myCards);
        }

        /**
         * No recalculate here, because planned wild cards are seen only through getWildCardCount,
         * getAllCards, getTotalPoints and isPureCanasta.
         */
        public void addWildCardsForGoingOut(Card... myCards) {
            wildCardsForGoingOut.addAll(Arrays.asList(myCards));
        }

        public void setInitNewMeld(boolean initNewMeld) {
            this.initNewMeld = initNewMeld;
        }

        /**
         * Built fresh on each call, so changing the result does not change the plan.
         */
        public ArrayList<Card> getAllCards() {
            ArrayList<Card> allCards = new ArrayList<>();
            allCards.addAll(cardList);
            allCards.addAll(wildCardsForGoingOut);
            return allCards;
        }

        public ArrayList<Card> getCards() {
            return cardList;
        }

        public int getTotalPoints() {
            int totalPoints = 0;

            for (int i = 0; i < cardList.size(); i++) {
                totalPoints+= cardList.get(i).getPoint();
            }
            for (int i = 0; i < wildCardsForGoingOut.size(); i++) {
                totalPoints+= wildCardsForGoingOut.get(i).getPoint();
            }
            return totalPoints;
        }

        public ArrayList<Card> getMatchCards() {
            return matchCardList;
        }

        public int getMeldRank() {
            return meldRank;
        }

        public ArrayList<Card> getWildCardsForGoingOut() {
            return wildCardsForGoingOut;
        }

        /**
         * Own plus planned wild cards. Example: one own and two planned gives 3.
         */
        public int getWildCardCount() {
            return wildCardCount + getWildCardsForGoingOut().size();
        }

        public int getNeededCount() {
            // Ignores planned wild cards. Example: no own wild card gives 3, one gives 2, three
            // give 0.
            return 3 - wildCardCount;
        }

        /**
         * True only with no planned wild cards and every cardList card PureCard. An empty cardList
         * also gives true.
         */
        public boolean isPureCanasta() {
            if (wildCardsForGoingOut.size() > 0) {
                return false;
            } else {
                for (int i = 0; i < cardList.size(); i++) {
                    if (cardList.get(i).getProperty() != CardProperty.PureCard) {
                        return false;
                    }
                }
                return true;
            }
        }

        /**
         * meldRank becomes the rank of the last non-wild card. If every card is wild, it keeps its
         * previous value, which is 0 for a new plan. Cards also present in the planned wild-card
         * list are skipped.
         */
        public void recalculate() {
            this.meldPoint = 0;
            this.wildCardCount = 0;
            for (int i = 0; i < cardList.size(); i++) {
                if (!wildCardsForGoingOut.contains(cardList.get(i))) {
                    if (cardList.get(i).getProperty() != CardProperty.WildCard) {
                        this.meldRank = cardList.get(i).getRank();
                    }
                    if (cardList.get(i).getProperty() == CardProperty.WildCard){
                        wildCardCount++;
                    }
                    this.meldPoint += cardList.get(i).getPoint();
                }
            }
        }

        @Override
        public String toString() {
            return "robotTempGoingOut{" +
                    "  meldPoint=" + meldPoint +
                    ",   meldRank=" + meldRank +
                    ",   wildCardOnFrame=" + wildCardCount +
                    ",   isInitNewMeld=" + initNewMeld +
                    ",   cardList=" + cardList +
                    ",   wildCardForGoingOut=" + wildCardsForGoingOut +
                    ",   matchCardList=" + matchCardList +
                    '}';
        }
    }
}
