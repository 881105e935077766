/*
 * Lays out and animates a robot player's hand as a small row of cards beside that player's profile
 * picture. rearrangeRobotCards picks the hand list from the Playing activity by player id. It asks
 * computeCardLocations for X and Y positions measured from the profile view's window location,
 * then animates each card there at 37% scale. When playing, a zero-point card is sent to the meld
 * area; on a take-turn the method waits a second, draws from the deck and lays the hand out again.
 * Pixel values are scaled by screen width over adjusted height.
 */
package robot;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.View;

import com.dorlario.canasta.Playing;
import com.dorlario.canasta.R;

import java.util.ArrayList;
import java.util.Arrays;

import analytics.Analytics;
import analytics.AnalyticsEvent;
import utility.AppUtils;
import utility.Card;
import utility.GameState;

public class RobotCardLayout {
    /**
     * Hosting screen; supplies the hand lists, profile views, deck, and the meld and score-card
     * actions used below.
     */
    private final Playing activity;

    public RobotCardLayout(Playing activity) {
        this.activity = activity;
    }

    /**
     * Read on every call, so the layout follows the current GameState card size.
     */
    private float[] getCardSize() {
        return new float[]{
                GameState.cardWidth,
                GameState.cardHeight
        };
    }


    /**
     * Default layout with the narrower 10-unit spacing.
     */
    public float[] getCardLocations(int pid, ArrayList<Card> cards, boolean isX) {
        return computeCardLocations(pid, cards, isX, false);
    }

    // Places the robot's cards, scaled to 37%, in a row beside its profile image.
    public float[] computeCardLocations(int pid, ArrayList<Card> cards, boolean isX, boolean hasHand) {
        Log.d("_MultiPlayer___", "RobotCardsLocationsArray: " );
        // Spacing is fixed for up to 13 cards; beyond that the 13-card row width is shared out.
        // For example, spacing 10 gives a row of 130, and 20 cards get 130 / 20 = 6 each (integer
        // division).
        int cardSpacing = scaleToScreenWidth(hasHand ? 15 : 10);
        int rowWidth = cardSpacing * 13;
        cardSpacing = cards.size() > 13 ? rowWidth / cards.size() : cardSpacing;
        int profileMargin = scaleToScreenWidth(2);

        float[] locations = new float[cards.size()];
        int[] profileLocation = new int[2];
        View profileView = this.getProfileView(pid);
        int profileWidth = profileView.getWidth();
        int profileHeight = profileView.getHeight();
        profileView.getLocationInWindow(profileLocation);
        float[] cardSize = getCardSize();
        float[] scaledSize = new float[]{0.37F * cardSize[0], cardSize[1] * 0.37F};
        // offsetX and offsetY are half the width and height lost at 37% scale. That is how far the
        // shrunk card's visible edge sits inside the view's unscaled bounds when it scales about
        // its centre.
        float offsetX = (cardSize[0] - scaledSize[0]) / 2.0F;

        float offsetY = (cardSize[1] - scaledSize[1]) / 2.0F - this.scaleToScreenWidth(6);

        for(int i = 0; i < cards.size(); ++i) {
            if (isX) {
                // Player 3's row grows leftward from the profile's left edge, each later card one
                // spacing further left; every other player's row grows rightward from the
                // profile's right edge.
                if (pid == 3) {
                    locations[i] = (float)profileLocation[0] - (float)profileMargin - (offsetX + this.scaleToScreenWidth(2)) - scaledSize[0] - (float)(cardSpacing * i);
                } else {
                    locations[i] = (float)profileLocation[0] + (float)profileWidth + (float)profileMargin - (offsetX - this.scaleToScreenWidth(2)) + (float)(cardSpacing * i);
                }
            } else {
                // Every card shares one Y; with the 6-unit term in offsetY, the visible card
                // bottom lands 6 scaled units below the profile's bottom edge.
                locations[i] = (float)profileLocation[1] + (float)profileHeight - offsetY - scaledSize[1];
            }
        }

        return locations;
    }

    private View getProfileView(int pid) {
        // Player 1 maps to the left profile, 2 to the top, and any other id to the right.
        return pid == 1 ? this.activity.findViewById(R.id.ivProfileLeft) : (pid == 2 ? this.activity.findViewById(R.id.ivProfileTop) : this.activity.findViewById(R.id.ivProfileRight));
    }

    private int scaleToScreenWidth(int value) {
        // Multiplication happens before the integer division. For example, width 1920, adjusted
        // height 1080 and value 10 give 19200 / 1080 = 17.
        return AppUtils.getInstance().screenWidth * value / AppUtils.getInstance().getAdjustedHeight();
    }

    public void rearrangeRobotCards(final int pid, final boolean isPlaying, final boolean isTakeTurn) {
        Log.d("_MultiPlayer___", "RobotRearrange: " + pid);
        Log.d(Playing.LOG_TAG,"RobotRearrange: ");
        ArrayList<Card> handCards = new ArrayList<>();
        // Player 0 uses bottomCards; an id outside 0 to 3 leaves an empty list, so nothing is laid
        // out and onRobotCardsArranged is not called.
        if (pid != 0) {
            if (pid != 1) {
                if (pid != 2) {
                    if (pid == 3) {
                        handCards = this.activity.rightHand;
                    }
                } else {
                    handCards = this.activity.topHand;
                }
            } else {
                handCards = this.activity.leftHand;
            }
        } else {
            handCards = this.activity.bottomCards;
        }
        final ArrayList<Card> cards = handCards;
        Log.d("_MultiPlayer___", "RobotRearrange: " + cards.toString());
        float[] cardLocationsX = this.getCardLocations(pid,cards ,true);
        float[] cardLocationsY = this.getCardLocations(pid,cards, false);
        Log.d("_MultiPlayer___", "RobotRearrange: " + Arrays.toString(cardLocationsX)+Arrays.toString(cardLocationsY));

        // Loop over a copy so the delayed draw below can append to the live hand without changing
        // this pass's list.
        ArrayList<Card> finalCards = new ArrayList<>(cards);

        for(int i = 0; i < finalCards.size(); ++i) {

            final Card card = finalCards.get(i);
            // Brought to front in list order so each card draws over the one before it.
            card.bringToFront();
            card.resetState();
            // While playing a robot's hand is hidden (cards taken from the pile come face up).
            if (isPlaying) card.showBack();

            float scale = 0.37f;
            float cardCenterX = cardLocationsX[i];
            float cardCenterY = cardLocationsY[i];

            if (card.getPoint() == 0 && isPlaying) {
                Log.d(Playing.LOG_TAG,"RobotRearrange: ");
                Log.d("_MultiPlayer___", "RobotRearrange:    card.getPoint() == 0 && isTakeTurn   ---->   " + isTakeTurn);
                activity.setMeldImage(pid, null,card);
                if (isTakeTurn) {
                    // On a take-turn, after one second a deck card is drawn, appended to the hand
                    // and the whole layout redone. With the deck empty, the layout is redone again
                    // if the hand's last card is zero-point, otherwise the score card opens.
                    Playing.animationScheduler.runDelayed(new Runnable() {
                                                         @Override
                                                         public void run() {
                                                             Card cardtoadd = activity.drawCardFromDeck();
                                                             if (cardtoadd != null) {
                                                                 Log.d("_MultiPlayer___", "RobotRearrange:    cardtoadd != null  ");
                                                                 cards.add(cardtoadd);
                                                                 rearrangeRobotCards(pid, isPlaying, isTakeTurn);
                                                             } else {
                                                                 if (cards.get(cards.size() - 1).getPoint() == 0) {
                                                                     Log.d("_MultiPlayer___", "RobotRearrange:   finalCards.get(finalCards.size() - 1).getPoint() == 0  ");
                                                                     rearrangeRobotCards(pid, isPlaying, isTakeTurn);
                                                                 } else {
                                                                     // No card left to draw: open the score card
                                                                     Analytics.getInstance().logEvent(AnalyticsEvent.RobotRearrange.name(), "OpenScoreCard()");
                                                                     activity.openScoreCard();
                                                                 }

                                                             }
                                                         }
                                                     },
                            1000L);
                    // Returning skips positioning the remaining cards; the delayed pass lays out
                    // the full hand.
                    return;
                } else {
                    // Outside a take-turn the zero-point card is still laid out below, and picking
                    // up is allowed again.
                    activity.cannotPickup = false;
                }
            }

            card.setOnClickListener(null);
            // 0 is View.VISIBLE.
            card.setVisibility(0);

            AnimatorSet cardAnimator = new AnimatorSet();
            cardAnimator.playTogether(
                    ObjectAnimator.ofFloat(card, View.X, cardCenterX),
                    ObjectAnimator.ofFloat(card, View.Y, cardCenterY),
                    ObjectAnimator.ofFloat(card, View.SCALE_X, scale),
                    ObjectAnimator.ofFloat(card, View.SCALE_Y, scale),
                    ObjectAnimator.ofFloat(card, View.ROTATION, 0.0F)
            );
            cardAnimator.setDuration(250L);
            cardAnimator.start();

            // Only the last card's animation reports completion, and only while playing. The
            // listener is attached just after start, before the 250 ms run ends, so onAnimationEnd
            // still fires.
            if (i == finalCards.size() - 1 && isPlaying) {
                cardAnimator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Log.d("_MultiPlayer___", "RobotCardsLocationsArray: ");
                        activity.onRobotCardsArranged(pid);

                    }
                });
            }
        }
    }
}
