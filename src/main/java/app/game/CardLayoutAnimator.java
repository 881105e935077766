/*
 * Lays out a seat's face-down cards in a fan beside that seat's profile picture, either with a 300
 * ms animation or at once. computeCardOffsets reads the profile view's window position and size.
 * It combines them with the card size from GameState and a screen-ratio scale to give one X per
 * card and a shared Y. dealCards applies these to each Card view from GameState.players and, when
 * asked, reports the end to the game through onRobotAnimationEnd after a delay. The views must
 * already be laid out, because the offsets come from their measured positions.
 */
package app.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.dorlario.canasta.Playing_Multiplayer;
import com.dorlario.canasta.R;

import java.util.ArrayList;

import utility.AppUtils;
import utility.Card;
import utility.GameState;

public class CardLayoutAnimator {
    private final Playing_Multiplayer game;

    public CardLayoutAnimator(Playing_Multiplayer game) {
        this.game = game;
    }

    /**
     * Returns the full card view size from GameState as {width, height}; the 0.37 scale applied
     * later is relative to this size.
     */
    private float[] getTableSize() {
        return new float[]{GameState.cardWidth, GameState.cardHeight};
    }

    /**
     * Scales a base pixel amount by the ratio of screen width to adjusted height using integer
     * math, so results truncate: with width 1920 and adjusted height 1080, scale(10) is 19200 /
     * 1080 = 17.
     */
    private int scale(int value) {
        return AppUtils.getInstance().screenWidth * value / AppUtils.getInstance().getAdjustedHeight();
    }

    /**
     * Gives X offsets when horizontal is true, otherwise Y offsets, always with the narrower
     * spacing.
     */
    public float[] getCardOffsets(int seat, ArrayList<Card> cards, boolean horizontal) {
        return computeCardOffsets(seat, cards, horizontal, false);
    }

    public float[] computeCardOffsets(int seat, ArrayList<Card> cards, boolean horizontal, boolean wideSpacing) {
        boolean isRight = seat == 3;
        // Spacing stays fixed up to 13 cards; beyond that the 13-card width is shared out, e.g.
        // step 17 gives total 221, and 17 cards get 221 / 17 = 13 each.
        int step = scale(wideSpacing ? 15 : 10);
        int total = step * 13;
        if (cards.size() > 13) {
            step = total / cards.size();
        }
        int margin = scale(2);
        float[] offsets = new float[cards.size()];
        // Seats other than 1, 2 and 3 match no branch below, so the anchor stays at (0, 0) with
        // zero width and height.
        int[] location = new int[2];
        int width = 0, height = 0;

        if (seat == 1) {
            game.findViewById(R.id.ivProfileLeft).getLocationInWindow(location);
            width = game.findViewById(R.id.ivProfileLeft).getWidth();
            height = game.findViewById(R.id.ivProfileLeft).getHeight();
        } else if (seat == 2) {
            game.findViewById(R.id.ivProfileTop).getLocationInWindow(location);
            width = game.findViewById(R.id.ivProfileTop).getWidth();
            height = game.findViewById(R.id.ivProfileTop).getHeight();
        } else if (seat == 3) {
            game.findViewById(R.id.ivProfileRight).getLocationInWindow(location);
            width = game.findViewById(R.id.ivProfileRight).getWidth();
            height = game.findViewById(R.id.ivProfileRight).getHeight();
        }

        float[] table = getTableSize();
        // Cards are shown at 37% size, matching the scale set in dealCards. A scaled view keeps
        // its center in place under the default pivot, so the visible card starts (full - scaled)
        // / 2 inside the view's X and Y. Subtracting these margins lines the visible card up with
        // the computed edge.
        float[] cardSize = {table[0] * 0.37f, table[1] * 0.37f};
        float centerX = (table[0] - cardSize[0]) / 2f;
        float centerY = (table[1] - cardSize[1]) / 2f - scale(6);

        for (int i = 0; i < cards.size(); i++) {
            if (horizontal) {
                // The right seat fans leftward from just left of its profile, so offsets shrink as
                // i grows; other seats fan rightward from the profile's right edge.
                if (isRight) {
                    offsets[i] = location[0] - margin - (scale(2) + centerX) - cardSize[0] - (step * i);
                } else {
                    offsets[i] = location[0] + width + margin - (centerX - scale(2)) + (step * i);
                }
            } else {
                // Every card gets the same Y. Because centerY already had scale(6) taken off, the
                // visible bottom of the scaled card lands scale(6) below the profile's bottom.
                offsets[i] = (location[1] + height) - centerY - cardSize[1];
            }
        }
        return offsets;
    }

    /**
     * delay is both a mode flag and a wait: exactly 600 means place the cards without animation,
     * and any value is also how long to wait after the last card before calling
     * onRobotAnimationEnd. onComplete only matters for the last card.
     */
    public void dealCards(int seat, boolean onComplete, long delay) {
        ArrayList<Card> cards = GameState.players.get(seat).getCards();
        int size = cards.size();
        float[] x = new float[size];

        // Right seat offsets run right to left, so they are reversed
        if (seat == 3) {
            float[] reversed = getCardOffsets(seat, cards, true);
            for (int i = 0; i < reversed.length; i++) {
                x[i] = reversed[reversed.length - 1 - i];
            }
        } else {
            x = getCardOffsets(seat, cards, true);
        }

        // All Y entries are equal, so they need no reversal for the right seat.
        float[] y = getCardOffsets(seat, cards, false);

        for (int i = 0; i < size; i++) {
            Card card = cards.get(i);
            // One set per card: restarting a shared set left all cards but one where they were.
            AnimatorSet set = new AnimatorSet();
            // A delay of 600 places the cards directly without animating
            if (delay == 600) {
                card.setX(x[i]);
                card.setY(y[i]);
                card.setScaleX(0.37f);
                card.setScaleY(0.37f);
                card.bringToFront();
                card.showBack();
                card.setOnClickListener(null);
                card.setVisibility(View.VISIBLE);
            } else {
                ObjectAnimator tx = ObjectAnimator.ofFloat(card, View.X, x[i]);
                ObjectAnimator ty = ObjectAnimator.ofFloat(card, View.Y, y[i]);
                ObjectAnimator sx = ObjectAnimator.ofFloat(card, View.SCALE_X, 0.37f);
                ObjectAnimator sy = ObjectAnimator.ofFloat(card, View.SCALE_Y, 0.37f);
                // Rotation is animated back to 0 together with the move and the 0.37 scale, so any
                // rotation the view carries is undone.
                ObjectAnimator rot = ObjectAnimator.ofFloat(card, View.ROTATION, 0f);
                card.bringToFront();
                card.showBack();
                card.setOnClickListener(null);
                card.setVisibility(View.VISIBLE);
                set.playTogether(tx, ty, sx, sy, rot);
                set.setDuration(300);
                set.start();
            }

            // Only the last card's set carries the listener, so the game is told once per deal. In
            // the animated branch the set was already started above, but the listener added right
            // after still sees its end 300 ms later.
            if (i == size - 1 && onComplete) {
                set.addListener(new AnimatorListenerAdapter() {
                    private void notifyEnd(int s){
                        game.onRobotAnimationEnd(s);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Worked case: delay 600 places the cards instantly and the game is told
                        // 600 ms later; delay 0 animates and tells the game 0 ms after the 300 ms
                        // animation ends.
                        Playing_Multiplayer.delayHandler.runDelayed(()->notifyEnd(seat), delay);
                    }
                });
                // Placed without animating: the empty set ends at once, so the listener still runs.
                if (delay == 600) set.start();
            }
        }
    }
}
