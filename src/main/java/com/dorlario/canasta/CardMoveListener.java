package com.dorlario.canasta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Decides the round once the slide to blank_card ends.
 */
class CardMoveListener extends AnimatorListenerAdapter {
    final CardFlipListener flipListener;

    CardMoveListener(CardFlipListener cardFlipListener) {
        this.flipListener = cardFlipListener;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // win: rank below 7 for option 0, exactly 7 for option 1, above 7 for option 2
        // The ace counts low here, while Card ranks it 14.
        int rank = flipListener.card.getRank() == 14 ? 1 : flipListener.card.getRank();
        boolean youWon = true;
        if (!(flipListener.board.LIMIT_OPTION == 0 && rank < 7)) {
            if (!(flipListener.board.LIMIT_OPTION == 1 && rank == 7)) {
                if (!(flipListener.board.LIMIT_OPTION == 2 && rank > 7)) {
                    // Any other option value, including -1, counts as a loss.
                    youWon = false;
                }
            }
        }
        this.flipListener.board.showResult(youWon);
    }
}
