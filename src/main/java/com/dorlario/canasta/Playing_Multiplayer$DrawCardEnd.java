/*
 * Listens for the end of a card-draw animation, adds the card drawn for the seat to that player's
 * hand, and then posts the deal step, waiting 500 ms when the draw flagged a delay.
 */
package com.dorlario.canasta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import utility.Card;
import utility.GameState;

class Playing_Multiplayer$DrawCardEnd extends AnimatorListenerAdapter {
    final boolean animate;
    final int seat;
    final Playing_Multiplayer multiplayer;

    Playing_Multiplayer$DrawCardEnd(Playing_Multiplayer multiplayer, int seat, boolean animate) {
        this.multiplayer = multiplayer;
        this.seat = seat;
        this.animate = animate;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The flag is cleared before drawing so the delay below reflects only this draw; a null
        // card leaves the hand unchanged.
        multiplayer.cardMoveDelayed = false;
        Card drawn = multiplayer.drawSkippingRedThrees(seat);
        if (drawn != null) {
            GameState.players.get(seat).getCards().add(drawn);
        }
        Playing_Multiplayer.delayHandler.postDelayed(new Playing_Multiplayer$DrawCardEnd$Delayed(this),
                multiplayer.cardMoveDelayed ? 500L : 0L);
    }
}
