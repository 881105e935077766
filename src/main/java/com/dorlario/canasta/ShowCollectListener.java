/*
 * Holds one round's payout and overlay. When the win overlay has finished fading in, it plays the
 * popup sound and attaches a CollectClickListener, which reads coinsWon and frm_black from this
 * object.
 */
package com.dorlario.canasta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import utility.SoundManager;

class ShowCollectListener extends AnimatorListenerAdapter {
    final CanastaBoard board;
    final long coinsWon;
    final View frm_black;

    ShowCollectListener(CanastaBoard canastaBoard, long coinsWon, View view) {
        this.board = canastaBoard;
        this.coinsWon = coinsWon;
        this.frm_black = view;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        SoundManager.getInstance(this.board.activity).playSound(SoundManager.popupOpenSoundId);
        this.board.activity.findViewById(R.id.btnCollect).setOnClickListener(new CollectClickListener(this));
    }
}
