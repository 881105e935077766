/*
 * Starts the restore chain. It holds the screen and the loaded JSON state, and when run it moves
 * to the UI thread by handing a UiStepTask to runOnUiThread.
 */
package com.dorlario.canasta;

import android.util.Log;

import org.json.JSONObject;

class JsonResultTask implements Runnable {
    final Playing playing;
    final JSONObject json;

    JsonResultTask(Playing playing, JSONObject json) {
        this.playing = playing;
        this.json = json;
    }

    @Override
    public void run() {
        Log.d("__TAG_____", "run:>1");
        playing.runOnUiThread(new UiStepTask(this));
    }
}
