/*
 * Settles a single crown after its bounce drop ends: the view rotates from 30 degrees back to
 * upright while sliding to a screen-scaled offset left and down, the three moves played together
 * over 400 ms.
 */
package com.dorlario.canasta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

class Playing_Multiplayer$SingleCrownDropListener$Settle extends AnimatorListenerAdapter {
    final Playing_Multiplayer$SingleCrownDropListener dropListener;

    Playing_Multiplayer$SingleCrownDropListener$Settle(Playing_Multiplayer$SingleCrownDropListener dropListener) {
        this.dropListener = dropListener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        ObjectAnimator rotate = ObjectAnimator.ofFloat(dropListener.crown, View.ROTATION, 30.0f, 0.0f);
        // scaleWidth(-30) and scaleWidth(10) are end values only, so the slide starts wherever the
        // drop left the crown.
        ObjectAnimator slideX = ObjectAnimator.ofFloat(dropListener.crown, View.TRANSLATION_X, dropListener.multiplayer.scaleWidth(-30));
        ObjectAnimator slideY = ObjectAnimator.ofFloat(dropListener.crown, View.TRANSLATION_Y, dropListener.multiplayer.scaleWidth(10));
        AnimatorSet set = new AnimatorSet();
        set.playTogether(rotate, slideX, slideY);
        set.setDuration(400L);
        set.start();
    }
}
