/*
 * Ties a toast's visibility to its animator: the view appears only when its delayed animation
 * really starts, and at the end it is hidden and detached from the group it was added to.
 */
package app.notification;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ToastAnimatorListener extends AnimatorListenerAdapter {

    final ToastRunnable runnable;

    ToastAnimatorListener(ToastRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        runnable.layout.setVisibility(View.INVISIBLE);
        runnable.group.removeView(runnable.layout);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        runnable.layout.setVisibility(View.VISIBLE);
    }

}
