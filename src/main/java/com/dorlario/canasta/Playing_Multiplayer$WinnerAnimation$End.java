/*
 * Finishes the end-of-round winner sequence once the winner banner has faded. It restores the
 * banner and crown poses, hides the over-animation frame and lays out the hands. It then opens the
 * score board with the stored win and game-over flags, marks cards as not dealt and starts the
 * next round's countdown.
 */
package com.dorlario.canasta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import popup2.ScoreBoardPopup;

class Playing_Multiplayer$WinnerAnimation$End extends AnimatorListenerAdapter {
    final Playing_Multiplayer$WinnerAnimation winner;

    Playing_Multiplayer$WinnerAnimation$End(Playing_Multiplayer$WinnerAnimation winner) {
        this.winner = winner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // The fade leaves the banner at alpha 0, so it is reset here. The crowns go back to 30
        // degrees with no offset, which is the pose the settle animation starts from.
        winner.multiplayer.findViewById(R.id.linWinner).setAlpha(1.0f);
        winner.multiplayer.findViewById(R.id.imgCrownBottom).setRotation(30.0f);
        winner.multiplayer.findViewById(R.id.imgCrownBottom).setTranslationX(0.0f);
        winner.multiplayer.findViewById(R.id.imgCrownBottom).setTranslationY(0.0f);
        winner.multiplayer.findViewById(R.id.imgCrownTop).setRotation(30.0f);
        winner.multiplayer.findViewById(R.id.imgCrownTop).setTranslationX(0.0f);
        winner.multiplayer.findViewById(R.id.imgCrownTop).setTranslationY(0.0f);
        winner.multiplayer.findViewById(R.id.frmOverAnim).setVisibility(View.GONE);
        winner.multiplayer.arrangeAllHands();
        winner.multiplayer.gameState = new ScoreBoardPopup(false, winner.userWin, winner.gameOver, false, true,
                winner.multiplayer);
        winner.multiplayer.cardsDealt = false;
        winner.multiplayer.clearWinnerAnimations();
        winner.multiplayer.startRoundCountdown();
    }
}
