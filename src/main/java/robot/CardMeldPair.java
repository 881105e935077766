/*
 * Holds one card and the meld it is queued to join, both fixed when the pair is built.
 */
package robot;

import utility.Card;
import utility.FrameOfCards;

public class CardMeldPair {
    private final Card card;
    private final FrameOfCards meld;
    
    public CardMeldPair(Card card, FrameOfCards meld) {
        this.card = card;
        this.meld = meld;
    }
    
    public Card getCard() { return card; }
    public FrameOfCards getMeld() { return meld; }
}
