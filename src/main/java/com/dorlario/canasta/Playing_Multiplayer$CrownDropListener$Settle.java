/*
 * Runs the second stage of a group crown animation: when a bounce drop ends, each view in the
 * listener's array tilts back from 30 degrees to upright while it slides left and down by
 * screen-scaled offsets, all three moves played together over 400 ms.
 */
package com.dorlario.canasta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

class Playing_Multiplayer$CrownDropListener$Settle extends AnimatorListenerAdapter {
    final Playing_Multiplayer$CrownDropListener dropListener;

    Playing_Multiplayer$CrownDropListener$Settle(Playing_Multiplayer$CrownDropListener dropListener) {
        this.dropListener = dropListener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        for (int i = 0; i < dropListener.views.length; i++) {
            ObjectAnimator rotate = ObjectAnimator.ofFloat(dropListener.views[i], View.ROTATION, 30.0f, 0.0f);
            // With a single value, each slide starts from the view's current translation, so it
            // ends at the scaled offset wherever the drop left the view.
            ObjectAnimator slideX = ObjectAnimator.ofFloat(dropListener.views[i], View.TRANSLATION_X, dropListener.multiplayer.scaleWidth(-30));
            ObjectAnimator slideY = ObjectAnimator.ofFloat(dropListener.views[i], View.TRANSLATION_Y, dropListener.multiplayer.scaleWidth(10));
            AnimatorSet set = new AnimatorSet();
            set.playTogether(rotate, slideX, slideY);
            set.setDuration(400L);
            set.start();
        }
    }
}
