/*
 * Sorts one player's hand into roles for a robot turn (wild cards, threes, pairs, runs of three or
 * more, cards of an existing meld's rank, and leftover singles), then answers which card to play
 * in each role. The constructor does all the work once: splitHand fills the lists,
 * sortCardsToThrow trims and orders the meld-rank list, and the player's meld source is picked
 * last. The getters read the first element of a list without removing it, so repeated calls give
 * the same card. The meld list is a new list but holds the caller's meld objects.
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
import utility.FrameOfCards;

public class HandPlanner {
    private final Playing playing;
    private final int playerIndex;
    /**
     * After splitHand only lone cards remain here, meaning cards that are neither threes nor wild
     * cards and whose rank matches no meld.
     */
    public ArrayList<Card> robotCards;
    public ArrayList<Card> wildCards;
    /**
     * Runs of exactly two same-rank cards, with wild cards and meld-rank cards taken out; a pair
     * of threes stays.
     */
    public ArrayList<Card> pairs;
    public ArrayList<Card> threes;
    /**
     * Meld-rank cards without threes and without members of runs of three or more, then trimmed
     * and reordered by sortCardsToThrow.
     */
    public ArrayList<Card> cardToThrow;
    public ArrayList<FrameOfCards> melds;
    /**
     * Taken from playing by seat rather than from the constructor's list, and read only by
     * getCardToAddToMeld.
     */
    public ArrayList<FrameOfCards> availableMelds;
    ArrayList<Card> threePairs;

    public HandPlanner(Playing playing, int playerIndex, ArrayList<Card> cardsOfPlayer, ArrayList<FrameOfCards> cardsOfMelds) {
        this.playing = playing;
        this.playerIndex = playerIndex;
        this.robotCards = new ArrayList<>();
        this.melds = new ArrayList<>(cardsOfMelds);
        this.robotCards.addAll(cardsOfPlayer);
        // splitHand reads and sorts melds and fills cardToThrow, which sortCardsToThrow then
        // trims, so these calls must keep this order.
        splitHand();
        sortCardsToThrow();
        this.availableMelds = chooseMeldSource();
    }

    /**
     * Collects cards whose rank matches a meld, meld by meld from the fewest cards up; cards
     * matching no meld are left out, and a card is listed twice if two melds share its rank. Melds
     * of 9s (3 cards) and 7s (4 cards) with cards 7, 7, 9, K give 9, 7, 7. It also sorts
     * this.melds in place, and later loops see that order.
     */
    private ArrayList<Card> orderCardsByMeld(ArrayList<Card> cardsToOrder) {
        ArrayList<Card> orderedCards = new ArrayList<>();
        Collections.sort(this.melds, new Comparator<FrameOfCards>() {
            @Override
            public int compare(FrameOfCards o1, FrameOfCards o2) {
                return Integer.compare(o1.getCards().size(), o2.getCards().size());
            }
        });
        for (int i = 0; i < this.melds.size(); i++) {
            for (int j = 0; j < cardsToOrder.size(); j++) {
                if (this.melds.get(i).getMeldRank() == cardsToOrder.get(j).getRank()) {
                    orderedCards.add(cardsToOrder.get(j));
                }
            }
        }
        return orderedCards;
    }


    /**
     * Walks the sorted hand once, grouping neighbours of equal rank: a run of three or more goes
     * to threePairs, exactly two to pairs, and a lone card to neither. Threes and wild cards are
     * gathered in the same pass. Example: 5, 5, 7, 9, 9, 9 with melds of 7s and 9s ends with pairs
     * 5, 5, threePairs 9, 9, 9, cardToThrow 7 and robotCards empty.
     */
    private void splitHand() {
        this.threes = new ArrayList<>();
        this.wildCards = new ArrayList<>();
        this.pairs = new ArrayList<>();
        this.threePairs = new ArrayList<>();
        this.cardToThrow = new ArrayList<>();
        playing.sortCards(robotCards);
        ArrayList<Card> temporaryCards = new ArrayList<>();
        Card referenceCard = null;
        for (int i = 0; i < robotCards.size(); i++) {
            if (robotCards.get(i).getRank() == 3) {
                this.threes.add(robotCards.get(i));
            }
            if (robotCards.get(i).getProperty() == CardProperty.WildCard) {
                this.wildCards.add(robotCards.get(i));
            }
            if (i == 0) {
                referenceCard = robotCards.get(i);
                temporaryCards.add(referenceCard);
            } else {
                Card currentCard = robotCards.get(i);
                // Only adjacent cards are joined, so this depends on sortCards placing equal ranks
                // together.
                if (referenceCard.getRank() == currentCard.getRank()) {
                    temporaryCards.add(currentCard);
                } else if (temporaryCards.size() >= 3) {
                    this.threePairs.addAll(temporaryCards);
                    temporaryCards.clear();
                    referenceCard = robotCards.get(i);
                    temporaryCards.add(referenceCard);
                } else if (temporaryCards.size() == 2) {
                    this.pairs.addAll(temporaryCards);
                    temporaryCards.clear();
                    referenceCard = robotCards.get(i);
                    temporaryCards.add(referenceCard);
                } else {
                    temporaryCards.clear();
                    referenceCard = robotCards.get(i);
                    temporaryCards.add(referenceCard);
                }
            }
        }
        // The last run is never closed by a rank change inside the loop.
        if (temporaryCards.size() >= 3) {
            this.threePairs.addAll(temporaryCards);
        } else if (temporaryCards.size() == 2) {
            this.pairs.addAll(temporaryCards);
        }
        // Built from the whole hand before any removal, so threes and run members must be stripped
        // below.
        this.cardToThrow = orderCardsByMeld(robotCards);
        Log.d(AppUtils.logTag, "cardtothrow:  MatchCards   --->    " + cardToThrow);

        this.robotCards.removeAll(this.threes);
        this.robotCards.removeAll(this.wildCards);
        this.robotCards.removeAll(this.pairs);
        this.robotCards.removeAll(this.threePairs);
        this.pairs.removeAll(this.wildCards);
        this.threePairs.removeAll(this.wildCards);

        // Meld-rank cards leave pairs and the singles here, so they are offered through
        // cardToThrow or threePairs only.
        this.pairs.removeAll(this.cardToThrow);
        this.robotCards.removeAll(this.cardToThrow);

        this.cardToThrow.removeAll(this.threes);
        this.cardToThrow.removeAll(this.threePairs);
        this.cardToThrow.removeAll(this.pairs);
        Log.d(AppUtils.logTag, "cardtothrow:  threePaireCards   --->    " + threePairs);
        Log.d(AppUtils.logTag, "cardtothrow:  RobotCards   --->    " + robotCards);
    }

    /**
     * Seat 2 reads playing.userMelds and every other seat playing.robotMelds; the list is used as
     * is.
     */
    private ArrayList<FrameOfCards> chooseMeldSource() {
        return playerIndex == 2 ?
                playing.userMelds : playing.robotMelds;
    }

    public Card getFirstWild() {
        return wildCards.size() > 0 ? wildCards.get(0) : null;
    }

    public Card getFirstThree() {
        return threes.size() > 0 ? threes.get(0) : null;
    }


    public Card getCardToAddToMeld() {
        // Only offered when AppUtils.playerCount is 2, only for melds of seven or more cards, and
        // only for ranks up to 10.
        if (AppUtils.playerCount != 2) return null;
        // Melds are scanned in availableMelds order, and robot cards in list order within each;
        // the first match wins.
        for(int i = 0; i< availableMelds.size(); i++){
            if(availableMelds.get(i).getCards().size() >= 7){
                for(int j = 0; j< robotCards.size(); j++){
                    if(robotCards.get(j).getRank()<=10) {
                        if (availableMelds.get(i).getMeldRank() == robotCards.get(j).getRank()) {
                            return robotCards.get(j);
                        }
                    }
                }
            }
        }
        return null;
    }


    /**
     * The 3-to-5 test is on the whole threePairs list, so two runs of three (six cards) give null.
     * Otherwise the first card whose rank has no meld is returned, e.g. 8, 8, 8 with no meld of 8s
     * gives the first 8.
     */
    public Card getThreePairCard() {
        for(int i = 0; i< threePairs.size(); i++){
            if(threePairs.size()>=3 && threePairs.size()<=5){
                boolean matchesMeld = false;
                for(int j = 0; j< melds.size(); j++){
                    if(melds.get(j).getMeldRank() == threePairs.get(i).getRank()){
                        matchesMeld = true;
                        break;
                    }
                }
                if(!matchesMeld){
                    return threePairs.get(i);
                }
            }
        }
        return null;
    }

    public Card getCardToThrow() {
        if (cardToThrow.isEmpty()) return null;
        Card card = cardToThrow.get(0);
        return card;
    }

    /**
     * This method and peekRobotCard both return the first single without removing it.
     */
    public Card getRobotCard() {
        return robotCards.size() > 0 ? robotCards.get(0) : null;
    }

    public Card peekRobotCard() {
        return robotCards.size() > 0 ? robotCards.get(0) : null;
    }

    public Card getPairCard() {
        return pairs.size() > 0 ? pairs.get(0) : null;
    }


    /**
     * Needs at least four threes.
     */
    public Card getThreeForCanasta() {
        return threes.size() > 3 ? threes.get(0) : null;
    }

    /**
     * Each six-card meld removes at most one card of its rank, the first in the list, so two
     * six-card melds of one rank remove two.
     */
    void sortCardsToThrow() {
        // Drop one card for each meld of six cards that has the same rank
        for (int i = 0; i < melds.size(); i++) {
            for (int j = 0; j < cardToThrow.size(); j++) {
                if (melds.get(i).getCards().size() == 6 &&
                        melds.get(i).getMeldRank() == cardToThrow.get(j).getRank()) {
                    cardToThrow.remove(j);
                    break;
                }
            }
        }
        // Sort by rank unless some meld already has seven or more cards
        Collections.sort(cardToThrow, new Comparator<Card>() {
            @Override
            public int compare(Card o1, Card o2) {
                for (int i = 0; i < melds.size(); i++) {
                    if (melds.get(i).getCards().size() >= 7) {
                        return -1;
                    }
                }
                return Integer.compare(o1.getRank(), o2.getRank());
            }
        });
    }


    /**
     * Counts runs of at least two equal ranks in pairs plus runs of at least three in threePairs:
     * pairs 5, 5, J, J and threePairs 8, 8, 8, Q, Q, Q, Q give 2 + 2 = 4. The local counter melds
     * hides the field of that name.
     */
    public int countMeldGroups() {
        Card card = null;
        int count = 0, melds = 0;

        for (int i = 0; i < pairs.size(); i++) {
            if (i == 0) {
                card = pairs.get(i);
                count = 1;
            } else {
                if (card.getRank() == pairs.get(i).getRank())
                    count++;
                else if (count >= 2) {
                    melds++;
                    count = 1;
                    card = pairs.get(i);
                } else {
                    count = 1;
                    card = pairs.get(i);
                }
            }
        }
        if(count >=2)
            melds++;

        for (int i = 0; i < threePairs.size(); i++) {
            if (i == 0) {
                card = threePairs.get(i);
                count = 1;
            } else {
                if (card.getRank() == threePairs.get(i).getRank())
                    count++;
                else if (count >= 3) {
                    melds++;
                    count = 1;
                    card = threePairs.get(i);
                } else {
                    count = 1;
                    card = threePairs.get(i);
                }
            }
        }
        if (count >= 3)
            melds++;
        return melds;
    }
}
