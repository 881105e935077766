package utility;

/** What a card is in Canasta: wild (jokers and twos), a natural card, or a black or red three. */
public enum CardProperty {
    WildCard, PureCard, BlackThree, RedThree
}
