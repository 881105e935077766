/*
 * Runs the bounce stage for an array of crowns. When the watched animation starts, both crown
 * images are hidden. When it ends, each crown in the array gets its own 400 ms bounce from 200 px
 * above. Every bounce carries a separate CrownsRotateListener, so the rotate stage is started once
 * per finished bounce.
 */
package com.dorlario.canasta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;

class CrownsBounceListener extends AnimatorListenerAdapter {
    final Playing playing;
    final ImageView[] crowns;

    CrownsBounceListener(Playing playing, ImageView[] crowns) {
        this.playing = playing;
        this.crowns = crowns;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // With an empty array the loop body never runs, so both crown images stay hidden after the
        // start callback.
        for (int i = 0; i < crowns.length; i++) {
            playing.findViewById(R.id.imgCrownBottom).setVisibility(View.VISIBLE);
            playing.findViewById(R.id.imgCrownTop).setVisibility(View.VISIBLE);
            ObjectAnimator moveAnim = ObjectAnimator.ofFloat(
                    crowns[i],
                    View.TRANSLATION_Y,
                    -200.0f,
                    0.0f
            );
            moveAnim.setInterpolator(new BounceInterpolator());
            moveAnim.setDuration(400L);
            moveAnim.addListener(new CrownsRotateListener(this));
            // Each bounce starts at once, so all crowns fall at the same time.
            moveAnim.start();
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        playing.findViewById(R.id.imgCrownBottom).setVisibility(View.GONE);
        playing.findViewById(R.id.imgCrownTop).setVisibility(View.GONE);
    }
}
