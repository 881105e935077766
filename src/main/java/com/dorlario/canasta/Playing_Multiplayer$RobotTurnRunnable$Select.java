/*
 * Posted 1200 ms after a robot's last meld is undone in pending state 22. It asks the activity to
 * choose again from that seat's current hand, passing true while the seat's team state is anything
 * other than 1.
 */
package com.dorlario.canasta;

import java.util.ArrayList;

import utility.Card;
import utility.GameState;

class Playing_Multiplayer$RobotTurnRunnable$Select implements Runnable {
    final Playing_Multiplayer$RobotTurnRunnable turn;

    Playing_Multiplayer$RobotTurnRunnable$Select(Playing_Multiplayer$RobotTurnRunnable turn) {
        this.turn = turn;
    }

    @Override
    public void run() {
        Playing_Multiplayer multiplayer = turn.multiplayer;
        int seat = turn.seat;
        ArrayList<Card> cards = GameState.players.get(seat).getCards();
        // Seat 2 tests initialMeld against 1. Every other seat tests opponentInitialMeld instead.
        multiplayer.robotSelectCard(seat, cards, seat == 2 ? multiplayer.initialMeld != 1 : multiplayer.opponentInitialMeld != 1);
    }
}
