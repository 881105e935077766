/*
 * Runs as the last step of the restore chain, 50 ms after UiStepTask. It refreshes the game view
 * and stops if the phase is round over or game over. Otherwise it rearranges the first user meld
 * and the first robot meld when each exists.
 */
package com.dorlario.canasta;

import android.util.Log;

import savegame.GamePhase;

class StartTurnTask implements Runnable {
    final UiStepTask parent;

    StartTurnTask(UiStepTask step) {
        this.parent = step;
    }

    @Override
    public void run() {
        Log.d("__TAG_____", "run:>5");
        parent.parent.playing.updateGameView();
        int phase = parent.parent.playing.gamePhase;
        // updateGameView runs before this check, so the view refreshes even when the round or game
        // has ended.
        if (phase == GamePhase.ROUND_OVER || phase == GamePhase.GAME_OVER)
            return;

        if (parent.parent.playing.userMelds.size() > 0) {
            parent.parent.playing.userMelds.get(0).arrangeMeldCards(2, true, true, 6);
        }

        if (parent.parent.playing.robotMelds.size() > 0) {
            parent.parent.playing.robotMelds.get(0).arrangeRobotMelds(1, true, true, 6);
        }
    }
}
