/*
 * Waits for a round-end animation to finish, then posts RoundEndTask 1700 ms later. The task
 * carries the screen and the user-win and game-over flags for the score board.
 */
package com.dorlario.canasta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class RoundEndListener extends AnimatorListenerAdapter {
    final Playing playing;
    final boolean userWin;
    final boolean gameOver;

    RoundEndListener(Playing playing, boolean userWin, boolean gameOver) {
        this.playing = playing;
        this.userWin = userWin;
        this.gameOver = gameOver;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        Playing.handler.postDelayed(new RoundEndTask(this), 1700L);
    }
}
