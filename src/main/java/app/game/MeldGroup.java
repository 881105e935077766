/*
 * Holds cards and reserve cards together with one table meld view. The constructor copies both
 * lists, and the getters return those internal lists, so callers can change them.
 */
package app.game;

import utility.Card;

import java.util.ArrayList;

public class MeldGroup {

    private final ArrayList<Card> cards = new ArrayList<>();
    private final ArrayList<Card> reserveCards = new ArrayList<>();
    private final HandView meld;

    public MeldGroup(ArrayList<Card> cards, HandView meld, ArrayList<Card> reserveCards) {
        this.cards.addAll(cards);
        this.reserveCards.addAll(reserveCards);
        this.meld = meld;
    }

    public ArrayList<Card> getCards() {
        return cards;
    }

    public HandView getMeld() {
        return meld;
    }

    public ArrayList<Card> getReserveCards() {
        return reserveCards;
    }
}
