/*
 * Runs after the overlay fades in on a loss: the lost banner is shown and grows from nothing to
 * 1.3 times its size in 500 ms with a bounce, after which LostDelayListener takes over.
 */
package com.dorlario.canasta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.BounceInterpolator;

class LostBannerListener extends AnimatorListenerAdapter {
    final CanastaBoard board;
    final View frm_black;

    LostBannerListener(CanastaBoard canastaBoard, View view) {
        this.board = canastaBoard;
        this.frm_black = view;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        View youLost = this.board.activity.findViewById(R.id.iv_youLost);
        youLost.setVisibility(View.VISIBLE);
        // The scale ends at 1.3, not 1; LostDismissListener sets it back to 1.0 after hiding the
        // banner.
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(youLost, View.SCALE_X, new float[]{0.0f, 1.3f});
        ObjectAnimator ofFloat2 = ObjectAnimator.ofFloat(youLost, View.SCALE_Y, new float[]{0.0f, 1.3f});
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ofFloat, ofFloat2);
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new BounceInterpolator());
        animatorSet.start();
        animatorSet.addListener(new LostDelayListener(this, youLost));
    }
}
