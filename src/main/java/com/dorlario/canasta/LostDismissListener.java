/*
 * Ends a lost round: it restores the close button, hides the overlay and banner, resets the
 * banner's scale to 1 and turns the controls back on, which also clears the chosen option and
 * hides the dealt card.
 */
package com.dorlario.canasta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class LostDismissListener extends AnimatorListenerAdapter {
    final LostDelayRunnable runnable;

    LostDismissListener(LostDelayRunnable lostDelayRunnable) {
        this.runnable = lostDelayRunnable;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        this.runnable.delayListener.bannerListener.board.activity.findViewById(R.id.btnClose).setClickable(true);
        this.runnable.delayListener.bannerListener.frm_black.setVisibility(View.GONE);
        this.runnable.delayListener.youLost.setVisibility(View.GONE);
        this.runnable.delayListener.youLost.setScaleX(1.0f);
        this.runnable.delayListener.youLost.setScaleY(1.0f);
        this.runnable.delayListener.bannerListener.board.setButtonsEnable(true);
    }
}
