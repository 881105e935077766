package app.game;

import utility.AppUtils;

/**
 * The room's table rules as the host sends them to each client at the start (event 44, "rsi"), one
 * JSON shape for both sides. Gson reads and writes the fields by name.
 */
public class GameData {

    private int cardDealtLevel;
    private int canastaNeeded;
    private int cardsDrawn;
    private int targetScore;
    private boolean jokerCanasta;
    private boolean pileAlwaysFrozen;
    private boolean ontoCanasta;

    public GameData(int cardDealtLevel, int canastaNeeded, int cardsDrawn, int targetScore,
                    boolean jokerCanasta, boolean pileAlwaysFrozen, boolean ontoCanasta) {
        this.cardDealtLevel = cardDealtLevel;
        this.canastaNeeded = canastaNeeded;
        this.cardsDrawn = cardsDrawn;
        this.targetScore = targetScore;
        this.jokerCanasta = jokerCanasta;
        this.pileAlwaysFrozen = pileAlwaysFrozen;
        this.ontoCanasta = ontoCanasta;
    }

    /** Puts the rules into effect for the game screen: 11 + cardDealtLevel cards dealt, canastaNeeded canastas to go out. */
    public void apply() {
        AppUtils.cardDealtLevel = cardDealtLevel;
        AppUtils.canastaNeeded = canastaNeeded;
        AppUtils.cardsDrawn = cardsDrawn;
        AppUtils.targetScore = targetScore;
        AppUtils.jokerCanasta = jokerCanasta;
        AppUtils.pileAlwaysFrozen = pileAlwaysFrozen;
        AppUtils.ontoCanasta = ontoCanasta;
    }
}
