/*
 * Posted to start the winner sequence: fades the winner banner from fully opaque to invisible over
 * one second, then hands off to End, which carries the userWin and gameOver flags on to the score
 * board.
 */
package com.dorlario.canasta;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.LinearLayout;

class Playing_Multiplayer$WinnerAnimation implements Runnable {
    final boolean gameOver;
    final Playing_Multiplayer multiplayer;
    final boolean userWin;

    Playing_Multiplayer$WinnerAnimation(Playing_Multiplayer multiplayer, boolean userWin, boolean gameOver) {
        this.multiplayer = multiplayer;
        this.userWin = userWin;
        this.gameOver = gameOver;
    }

    @Override
    public void run() {
        ObjectAnimator fade = ObjectAnimator.ofFloat((LinearLayout) multiplayer.findViewById(R.id.linWinner), View.ALPHA,
                1.0f, 0.0f);
        fade.setDuration(1000L);
        fade.addListener(new Playing_Multiplayer$WinnerAnimation$End(this));
        fade.start();
    }
}
