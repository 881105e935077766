/*
 * Completes a dealt card's flip and moves it: the face is shown as the second half-turn starts,
 * then the card slides horizontally to the blank slot over 500 ms and CardMoveListener judges the
 * round.
 */
package com.dorlario.canasta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import utility.Card;

class CardFlipListener extends AnimatorListenerAdapter {
    final CanastaBoard board;
    final Card card;
    final int[] location;

    CardFlipListener(CanastaBoard canastaBoard, Card card, int[] location) {
        this.board = canastaBoard;
        this.card = card;
        this.location = location;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        this.card.showFace();
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Overwrites the caller's location array with the blank slot's position, which becomes the
        // slide target.
        this.board.activity.findViewById(R.id.blank_card).getLocationInWindow(this.location);
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(this.card, View.X, new float[]{(float) this.location[0]}).setDuration(500);
        ofFloat.start();
        ofFloat.addListener(new CardMoveListener(this));
    }
}
