/*
 * Pairs one card with the table meld it is to be added to; both are fixed when built.
 */
package app.game;

import utility.Card;

class PlannedMeld {

    private final Card card;
    private final HandView meld;

    PlannedMeld(Card card, HandView meld) {
        this.card = card;
        this.meld = meld;
    }

    public Card getCard() {
        return card;
    }

    public HandView getMeld() {
        return meld;
    }
}
