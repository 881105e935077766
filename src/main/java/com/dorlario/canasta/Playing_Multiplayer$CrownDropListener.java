/*
 * Drives the drop of a group of crown images once another animation finishes. While that animation
 * runs, both crown views are hidden. At its end they are shown again, and each view in the array
 * falls from 200 px above its place with a bounce over 400 ms. Each view's drop gets its own
 * Settle listener, and each Settle walks the whole array.
 */
package com.dorlario.canasta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;

class Playing_Multiplayer$CrownDropListener extends AnimatorListenerAdapter {
    final Playing_Multiplayer multiplayer;
    final ImageView[] views;

    Playing_Multiplayer$CrownDropListener(Playing_Multiplayer multiplayer, ImageView[] imageViews) {
        this.multiplayer = multiplayer;
        this.views = imageViews;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // With an empty array the loop body never runs, so both crowns stay hidden after the start
        // callback.
        for (int i = 0; i < views.length; i++) {
            multiplayer.findViewById(R.id.imgCrownBottom).setVisibility(View.VISIBLE);
            multiplayer.findViewById(R.id.imgCrownTop).setVisibility(View.VISIBLE);
            ObjectAnimator drop = ObjectAnimator.ofFloat(views[i], View.TRANSLATION_Y, -200.0f, 0.0f);
            drop.setInterpolator(new BounceInterpolator());
            drop.setDuration(400L);
            drop.addListener(new Playing_Multiplayer$CrownDropListener$Settle(this));
            drop.start();
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        multiplayer.findViewById(R.id.imgCrownBottom).setVisibility(View.GONE);
        multiplayer.findViewById(R.id.imgCrownTop).setVisibility(View.GONE);
    }
}
