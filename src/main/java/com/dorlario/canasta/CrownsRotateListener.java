/*
 * Runs the rotate stage for the crowns array when a bounce from CrownsBounceListener ends. Each
 * crown in the parent's array turns from 30 degrees to upright and slides to scaled X -30 and Y 10
 * in its own 400 ms set. The crowns and the screen are read through the parent.
 */
package com.dorlario.canasta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

class CrownsRotateListener extends AnimatorListenerAdapter {
    final CrownsBounceListener parent;

    CrownsRotateListener(CrownsBounceListener parent) {
        this.parent = parent;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Each call walks the parent's whole array, not only the crown whose bounce just ended.
        for (int i = 0; i < parent.crowns.length; i++) {
            ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(
                    parent.crowns[i],
                    View.ROTATION,
                    30.0f,
                    0.0f
            );
            ObjectAnimator translateXAnim = ObjectAnimator.ofFloat(
                    parent.crowns[i],
                    View.TRANSLATION_X,
                    parent.playing.scaledPx(-30)
            );
            ObjectAnimator translateYAnim = ObjectAnimator.ofFloat(
                    parent.crowns[i],
                    View.TRANSLATION_Y,
                    parent.playing.scaledPx(10)
            );
            // Each crown gets its own AnimatorSet, so the crowns move independently and nothing
            // listens for their end.
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(rotateAnim, translateXAnim, translateYAnim);
            animatorSet.setDuration(400L);
            animatorSet.start();
        }
    }
}
