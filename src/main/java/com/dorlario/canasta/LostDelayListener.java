/*
 * Keeps the lost banner on screen for 1.5 s after it finishes growing, by posting
 * LostDelayRunnable on a Handler tied to the calling thread's looper.
 */
package com.dorlario.canasta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.view.View;

class LostDelayListener extends AnimatorListenerAdapter {
    final LostBannerListener bannerListener;
    final View youLost;

    LostDelayListener(LostBannerListener lostBannerListener, View view) {
        this.bannerListener = lostBannerListener;
        this.youLost = view;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        new Handler().postDelayed(new LostDelayRunnable(this), 1500);
    }
}
