/*
 * Carries out one queued robot action for a seat, chosen by the value at index in the activity's
 * pendingMeldIndexes. States 11 and 22 try to throw a card to the pile and report it over the
 * connection. When the throw isn't allowed, the last meld is undone and message 12 is broadcast;
 * after 1200 ms, state 11 ends the robot's turn through Later and state 22 runs a fresh card
 * choice through Select. Any other state animates a card to the seat's melds and sends message 8.
 */
package com.dorlario.canasta;

import utility.Card;
import utility.GameState;

class Playing_Multiplayer$RobotTurnRunnable implements Runnable {
    /**
     * Slot in pendingMeldIndexes to read, also passed as the id in each message this runnable
     * sends.
     */
    final int index;
    final int seat;
    final Playing_Multiplayer multiplayer;

    Playing_Multiplayer$RobotTurnRunnable(Playing_Multiplayer multiplayer, int index, int seat) {
        this.multiplayer = multiplayer;
        this.index = index;
        this.seat = seat;
    }

    @Override
    public void run() {
        int[] selectionStates = multiplayer.pendingMeldIndexes;

        if (selectionStates[index] == 11) {
            // A throw needs the seat's team state (initialMeld for seat 2, else opponentInitialMeld) 2 and a card in the hand. Otherwise the last
            // meld is undone.
            if ((seat == 2 ? multiplayer.initialMeld : multiplayer.opponentInitialMeld) == 2 && GameState.players.get(seat).getCards().size() > 0) {
                Card toss = multiplayer.pickRobotCardToThrow(seat, GameState.players.get(seat).getCards(), this.multiplayer.getMeldsFor(seat));
                this.multiplayer.animateCardToPile(seat, toss);
                this.multiplayer.sendThrowCard(index, toss);
            } else {
                this.multiplayer.undoLastMeld(seat);
                this.multiplayer.connection.broadcastExcept(12, index, index);
                Playing_Multiplayer.mainHandler.postDelayed(new Playing_Multiplayer$RobotTurnRunnable$Later(this), 1200L);
            }
        } else if (selectionStates[index] == 22) {
            if ((seat == 2 ? multiplayer.initialMeld : multiplayer.opponentInitialMeld) == 2 && GameState.players.get(seat).getCards().size() > 0) {
                Card card1 = multiplayer.pickRobotCardToThrow(seat, GameState.players.get(seat).getCards(), this.multiplayer.getMeldsFor(seat));
                this.multiplayer.animateCardToPile(seat, card1);
                this.multiplayer.sendThrowCard(index, card1);
            } else {
                this.multiplayer.undoLastMeld(seat);
                this.multiplayer.connection.broadcastExcept(12, index, index);
                Playing_Multiplayer.mainHandler.postDelayed(new Playing_Multiplayer$RobotTurnRunnable$Select(this), 1200L);
            }
        } else {
            // Any value other than 11 or 22 lands here, with no check of team state or hand size.
            multiplayer.animateCardToMeld(seat, true);
            this.multiplayer.connection.send(8, index);
        }
    }
}
