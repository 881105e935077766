package com.dorlario.canasta;

import android.util.Log;

import app.game.PairList;
import java.util.ArrayList;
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
        // GameState.rounds with the rounds loaded now (an empty list when the file is missing).
        ArrayList<PairList> rounds = new SavedGameReader().loadMelds(parent.parent.playing);
        GameState.rounds = rounds != null ? rounds : new ArrayList<>();
    }
}
