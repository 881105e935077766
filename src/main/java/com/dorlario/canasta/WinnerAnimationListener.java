/*
 * Finishes the winner display after its fade-out. It resets the winner layout and both crowns,
 * hides the overlay frame and lays out the cards. It then opens the score board popup and tells
 * the screen that the winner display is dismissed.
 */
package com.dorlario.canasta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import popup2.ScoreBoardPopup;

class WinnerAnimationListener extends AnimatorListenerAdapter {
    final WinnerAnimationTask task;

    WinnerAnimationListener(WinnerAnimationTask task) {
        this.task = task;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Restore the winner layout and crowns to their starting state
        task.playing.findViewById(R.id.linWinner).setAlpha(1.0f);
        // Rotation 30 with zero translation matches the pose the crown rotate stage starts from,
        // so a later crown animation begins cleanly.
        task.playing.findViewById(R.id.imgCrownBottom).setRotation(30.0f);
        task.playing.findViewById(R.id.imgCrownBottom).setTranslationX(0.0f);
        task.playing.findViewById(R.id.imgCrownBottom).setTranslationY(0.0f);
        task.playing.findViewById(R.id.imgCrownTop).setRotation(30.0f);
        task.playing.findViewById(R.id.imgCrownTop).setTranslationX(0.0f);
        task.playing.findViewById(R.id.imgCrownTop).setTranslationY(0.0f);

        task.playing.findViewById(R.id.frmOverAnim).setVisibility(View.GONE);
        task.playing.layoutCards();
        // The popup is stored in the dialog field before onWinnerDismissed is called, so that call
        // already sees the new dialog.
        task.playing.dialog = new ScoreBoardPopup(
                task.playing.isMatchStopped,
                task.userWin,
                task.gameOver,
                false,
                false,
                task.playing
        );
        task.playing.onWinnerDismissed();
    }
}
