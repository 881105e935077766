/*
 * Holds two card lists and a FrameOfCards. The constructor copies both lists into new ArrayLists,
 * so later changes to the caller's lists don't show here, while melds keeps the caller's object
 * itself.
 */
package utility;

import java.util.ArrayList;

public class CardGroups {
    private ArrayList<Card> first;
    private ArrayList<Card> second;
    private FrameOfCards melds;


    public CardGroups(ArrayList<Card> first, FrameOfCards melds, ArrayList<Card> second) {
        this.first = new ArrayList<>();
        this.second = new ArrayList<>();
        this.first.addAll(first);
        this.second.addAll(second);
        this.melds = melds;


    }

    /**
     * Returns the internal list itself, so changes made by the caller alter this group.
     */
    public ArrayList<Card> getFirstCards() {
        return first;
    }

    public FrameOfCards getMeldInfo() {
        return melds;
    }

    public ArrayList<Card> getSecondCards() {
        return second;
    }
}
