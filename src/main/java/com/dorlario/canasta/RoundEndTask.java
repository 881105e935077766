/*
 * Closes the round-end overlay. It hides the animation frame, lays the cards out again and opens a
 * score board popup, which is kept in the screen's dialog field. The popup gets the flags held by
 * RoundEndListener and the screen's match-stopped flag.
 */
package com.dorlario.canasta;

import android.view.View;

import popup2.ScoreBoardPopup;

class RoundEndTask implements Runnable {
    final RoundEndListener parent;

    RoundEndTask(RoundEndListener listener) {
        this.parent = listener;
    }

    @Override
    public void run() {
        parent.playing.findViewById(R.id.frmOverAnim).setVisibility(View.GONE);
        parent.playing.layoutCards();

        parent.playing.dialog = new ScoreBoardPopup(
                parent.playing.isMatchStopped,
                parent.userWin,
                parent.gameOver,
                false,
                false,
                parent.playing
        );
    }
}
