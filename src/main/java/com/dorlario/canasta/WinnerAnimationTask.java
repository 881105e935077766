/*
 * Ends the winner celebration. It stops the confetti and fades the winner layout from full to zero
 * alpha over one second. WinnerAnimationListener then restores the layout and shows the score
 * board. The userWin and gameOver flags are not used here and are only read by that listener.
 */
package com.dorlario.canasta;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.LinearLayout;

class WinnerAnimationTask implements Runnable {
    final Playing playing;
    final boolean userWin;
    final boolean gameOver;

    WinnerAnimationTask(Playing playing, boolean userWin, boolean gameOver) {
        this.playing = playing;
        this.userWin = userWin;
        this.gameOver = gameOver;
    }

    @Override
    public void run() {
        playing.confettiView.stop();

        // Fade out the winner layout
        ObjectAnimator exitAnim = ObjectAnimator.ofFloat(
                (LinearLayout) playing.findViewById(R.id.linWinner),
                View.ALPHA,
                1.0f,
                0.0f
        );
        exitAnim.setDuration(1000L);
        // The listener holds this task, which is how it reaches the screen and both flags.
        exitAnim.addListener(new WinnerAnimationListener(this));
        exitAnim.start();
    }
}
