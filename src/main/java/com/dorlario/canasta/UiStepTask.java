/*
 * Schedules the rest of the restore on the static handler: players layout at 10 ms, round loading
 * at 30 ms and turn start at 50 ms.
 */
package com.dorlario.canasta;

import android.util.Log;

class UiStepTask implements Runnable {
    final JsonResultTask parent;

    UiStepTask(JsonResultTask step) {
        this.parent = step;
    }

    @Override
    public void run() {
        Log.d("__TAG_____", "run:>2");

        // The delays, not the order of these posts, set the run order. With no handler, nothing
        // after this step runs.
        if (Playing.handler != null) {
            Playing.handler.postDelayed(new LayoutPlayersTask(this), 10L);
        }

        if (Playing.handler != null) {
            Playing.handler.postDelayed(new StartTurnTask(this), 50L);
        }

        if (Playing.handler != null) {
            Playing.handler.postDelayed(new CreateRoundTask(this), 30L);
        }
    }
}
