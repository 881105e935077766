package com.dorlario.canasta;

import android.util.Log;

import savegame.SavedGameReader;
import utility.GameState;

class CreateRoundTask implements Runnable {
    final UiStepTask parent;

    CreateRoundTask(UiStepTask step) {
        this.parent = step;
    }

    @Override
    public void run() {
        Log.d("__TAG_____", "run:>6");
        // Runs at 30 ms, after the players layout and before the turn starts. It replaces
        // GameState.savedGame with the melds loaded now.
        GameState.savedGame = new SavedGameReader().loadMelds(parent.parent.playing);
    }
}
