/*
 * Places every player's hand cards at half scale once LayoutPlayersTask posts it 10 ms after its
 * panel changes. Seat 0 gets positions from the screen's own calculation, which uses only the hand
 * size; every other seat asks the card layout helper with its seat index and card list.
 */
package com.dorlario.canasta;

import android.util.Log;

import utility.Card;
import utility.GameState;

class CardPositionTask implements Runnable {
    final LayoutPlayersTask parent;

    CardPositionTask(LayoutPlayersTask layoutPlayers) {
        this.parent = layoutPlayers;
    }

    @Override
    public void run() {
        Log.d("__TAG_____", "run:>4");
        for (int i = 0; i < GameState.players.size(); i++) {
            float[] horizontalPositions;
            float[] verticalPositions;

            if (i == 0) {
                // The screen is reached through LayoutPlayersTask, UiStepTask and JsonResultTask
                // in turn.
                horizontalPositions = parent.parent.parent.playing.getCardPositions(GameState.players.get(i).getCards().size(), true);
                verticalPositions = parent.parent.parent.playing.getCardPositions(GameState.players.get(i).getCards().size(), false);
            } else {
                horizontalPositions = parent.parent.parent.playing.cardLayout.getCardLocations(i, GameState.players.get(i).getCards(), true);
                verticalPositions = parent.parent.parent.playing.cardLayout.getCardLocations(i, GameState.players.get(i).getCards(), false);
            }

            // Both arrays are read by card index, so each must hold at least as many entries as
            // the hand has cards or this loop throws.
            for (int j = 0; j < GameState.players.get(i).getCards().size(); j++) {
                ((Card) GameState.players.get(i).getCards().get(j)).setX(horizontalPositions[j]);
                ((Card) GameState.players.get(i).getCards().get(j)).setY(verticalPositions[j]);
                ((Card) GameState.players.get(i).getCards().get(j)).setScaleX(0.5f);
                ((Card) GameState.players.get(i).getCards().get(j)).setScaleY(0.5f);
            }
        }
    }
}
