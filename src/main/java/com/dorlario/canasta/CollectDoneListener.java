/*
 * Cleans up once the win overlay has faded out: the close button becomes clickable, the chips fly
 * to the balance label, the ray spin stops and the overlay and popup are hidden.
 */
package com.dorlario.canasta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class CollectDoneListener extends AnimatorListenerAdapter {
    final CollectClickListener clickListener;

    CollectDoneListener(CollectClickListener collectClickListener) {
        this.clickListener = collectClickListener;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        this.clickListener.showListener.board.activity.findViewById(R.id.btnClose).setClickable(true);
        // resetCoins also starts the balance count-up through animateCoins.
        this.clickListener.showListener.board.resetCoins();
        this.clickListener.showListener.board.activity.findViewById(R.id.iv_ray).clearAnimation();
        this.clickListener.showListener.frm_black.setVisibility(View.GONE);
        this.clickListener.showListener.board.activity.findViewById(R.id.lin_popup).setVisibility(View.GONE);
    }
}
