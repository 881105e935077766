/*
 * Second stage of the single-crown animation, started when the bounce ends. Over 400 ms the crown
 * turns from 30 degrees back to upright while it slides to scaled offsets of -30 on X and 10 on Y.
 */
package com.dorlario.canasta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

class CrownRotateListener extends AnimatorListenerAdapter {
    final CrownBounceListener parent;

    CrownRotateListener(CrownBounceListener parent) {
        this.parent = parent;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(
                parent.crown,
                View.ROTATION,
                30.0f,
                0.0f
        );
        // With a single value given, each translation animates from the crown's current
        // translation to that value.
        ObjectAnimator translateXAnim = ObjectAnimator.ofFloat(
                parent.crown,
                View.TRANSLATION_X,
                parent.playing.scaledPx(-30)
        );
        ObjectAnimator translateYAnim = ObjectAnimator.ofFloat(
                parent.crown,
                View.TRANSLATION_Y,
                parent.playing.scaledPx(10)
        );

        AnimatorSet animatorSet = new AnimatorSet();
        // All three animators start together, and setDuration on the set gives each of them the
        // same 400 ms.
        animatorSet.playTogether(rotateAnim, translateXAnim, translateYAnim);
        animatorSet.setDuration(400L);
        animatorSet.start();
    }
}
