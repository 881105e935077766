/*
 * Single-view counterpart of the group crown drop listener. Both crown images are hidden while the
 * preceding animation runs. When it ends they are shown again, and the given crown drops from 200
 * px above its place with a bounce over 400 ms; a Settle listener then tilts and slides it into
 * its resting pose.
 */
package com.dorlario.canasta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;

class Playing_Multiplayer$SingleCrownDropListener extends AnimatorListenerAdapter {
    final ImageView crown;
    final Playing_Multiplayer multiplayer;

    Playing_Multiplayer$SingleCrownDropListener(Playing_Multiplayer multiplayer, ImageView crown) {
        this.multiplayer = multiplayer;
        this.crown = crown;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Unlike the group version, the crowns are restored here unconditionally, outside any
        // loop.
        multiplayer.findViewById(R.id.imgCrownBottom).setVisibility(View.VISIBLE);
        multiplayer.findViewById(R.id.imgCrownTop).setVisibility(View.VISIBLE);
        ObjectAnimator drop = ObjectAnimator.ofFloat(crown, View.TRANSLATION_Y, -200.0f, 0.0f);
        drop.setInterpolator(new BounceInterpolator());
        drop.setDuration(400L);
        drop.addListener(new Playing_Multiplayer$SingleCrownDropListener$Settle(this));
        drop.start();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        multiplayer.findViewById(R.id.imgCrownBottom).setVisibility(View.GONE);
        multiplayer.findViewById(R.id.imgCrownTop).setVisibility(View.GONE);
    }
}
