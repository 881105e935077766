/*
 * Runs the single-crown entrance. When the watched animation starts, both crown images are hidden.
 * When it ends, they are shown again and the given crown drops onto its place with a bounce over
 * 400 ms. The end of that bounce hands off to CrownRotateListener, which reads this listener's
 * playing and crown fields.
 */
package com.dorlario.canasta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;

class CrownBounceListener extends AnimatorListenerAdapter {
    final Playing playing;
    final ImageView crown;

    CrownBounceListener(Playing playing, ImageView crown) {
        this.playing = playing;
        this.crown = crown;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        playing.findViewById(R.id.imgCrownBottom).setVisibility(View.VISIBLE);
        playing.findViewById(R.id.imgCrownTop).setVisibility(View.VISIBLE);

        // Y translation goes from -200 to 0, so the crown starts 200 px above its layout spot and
        // lands on it.
        ObjectAnimator translateYAnim = ObjectAnimator.ofFloat(
                crown,
                View.TRANSLATION_Y,
                -200.0f,
                0.0f
        );
        translateYAnim.setInterpolator(new BounceInterpolator());
        translateYAnim.setDuration(400L);
        // The rotate stage is attached before start() so it fires when this bounce finishes.
        translateYAnim.addListener(new CrownRotateListener(this));
        translateYAnim.start();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        playing.findViewById(R.id.imgCrownBottom).setVisibility(View.GONE);
        playing.findViewById(R.id.imgCrownTop).setVisibility(View.GONE);
    }
}
