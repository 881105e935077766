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
        CanastaBoard canastaBoard = this.flipListener.board;
        CardFlipListener cardFlipListener = this.flipListener;
        // win: rank below 7 for option 0, exactly 7 for option 1, above 7 for option 2
        // The ace counts low here, while Card ranks it 14.
        int rank = cardFlipListener.card.getRank() == 14 ? 1 : cardFlipListener.card.getRank();
        boolean youWon = true;
        if (!(canastaBoard.LIMIT_OPTION == 0 && rank < 7)) {
            CardFlipListener cardFlipListener2 = this.flipListener;
            if (!(cardFlipListener2.board.LIMIT_OPTION == 1 && rank == 7)) {
                CardFlipListener cardFlipListener3 = this.flipListener;
                if (!(cardFlipListener3.board.LIMIT_OPTION == 2 && rank > 7)) {
                    // Any other option value, including -1, counts as a loss.
                    youWon = false;
                }
            }
        }
        this.flipListener.board.showResult(youWon);
    }
}
