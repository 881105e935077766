/*
 * A meld view on the board: it holds the cards, shows a count-and-points label at its bottom and,
 * when interactive, takes taps from the player. A rearrange call lays out every meld of one side
 * through CardLayoutHelper and snaps each meld view to its computed window position. It then posts
 * card animations for each meld to the game's delay handler. Each card animation moves the cards
 * to coordinates derived from their meld's window location, and the end of the last card refreshes
 * the label. Point totals are set on this meld first and then summed across the whole side into
 * the game's score fields.
 */
package app.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlario.canasta.Playing_Multiplayer;
import com.dorlario.canasta.R;

import utility.AppUtils;
import utility.Card;
import utility.CardProperty;
import utility.FrameOfCards;
import utility.SoundManager;

import java.util.ArrayList;

/**
 * A meld of cards on the board, with a label showing its card count and points.
 * When interactive, tapping it hands the tap to the game.
 */
@SuppressLint("ViewConstructor")
public class HandView extends FrameLayout {

    /**
     * Created by the constructor and filled by updateHouseLabel after the card animation ends.
     */
    TextView houseView;
    /**
     * Only built for interactive views and null otherwise; the image is added to the game's
     * extraFrame, not to this view.
     */
    ImageView hintView;

    /**
     * Set by CardLayoutHelper.layoutCard, then read back to add up row widths and place the next
     * meld in a row.
     */
    public float framewidth;
    public float frameheight;
    /**
     * A rank of 3 changes how rearrange schedules this meld's card animation; see the delay rules
     * in rearrangeRobot.
     */
    public int meldRank = 0;
    public int pointTotal = 0;
    private long lastTapTime = 0L;
    private final boolean interactive;
    /**
     * Refreshed as a side effect of countPoints, or set directly through setWildCount.
     */
    private int wildCount = 0;

    private final Playing_Multiplayer game;
    private final ArrayList<Card> cards;

    /**
     * Only acts when checkMyTurn(false) passes. The pending discard cards are moved into the
     * shared selection and cleared first, so canPickUpDeck sees them, and the selection is added
     * to this meld only when that call returns false.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The constructor attaches this listener only to a HandView, so the cast matches the
            // clicked view.
            HandView hand = (HandView) view;
            if (game.checkMyTurn(false)) {
                Playing_Multiplayer.selectedCards.addAll(Playing_Multiplayer.discardCards);
                Playing_Multiplayer.discardCards.clear();
                if (!game.canPickUpDeck(hand)) {
                    game.addToMeld(hand);
                }
            }
        }
    };

    public HandView(Playing_Multiplayer game, boolean interactive) {
        super(game);
        // Every new meld view resets both static scales. animateCards builds its helper from these
        // statics without running a layout, so the cards animate to whatever value they hold: 0.7
        // from here, or the last scale a layout picked.
        FrameOfCards.cardScale = 0.7f;
        FrameOfCards.sideCardScale = 0.7f;
        cards = new ArrayList<>();
        this.game = game;
        this.interactive = interactive;
        addView(createHouseView());
        if (interactive) {
            setOnClickListener(clickListener);
            hintView = createHintView();
        }
    }

    private void animateCards(final int meldType, final boolean animateToDiscard, boolean cascade) {
        // updateHouseLabel later reads the first and last card in this sorted order.
        game.sortCardsByRank(cards);

        CardLayoutHelper layoutHelper;
        // Meld types 0 and 2 use the bottom layout and side scale, and all others use the board
        // and main scale, matching CardLayoutHelper's own handType split.
        if (meldType == 2 || meldType == 0) {
            layoutHelper = new CardLayoutHelper(game.bottomLayout, FrameOfCards.sideCardScale, meldType);
        } else {
            layoutHelper = new CardLayoutHelper(game.frmBoard, FrameOfCards.cardScale, meldType);
        }

        // Each x steps by cardOverlap per card and every y is the same. Both are shifted back by
        // half the gap between the unscaled and scaled size, because scaling is about the view's
        // centre. For example, a 100 px card at 0.68 shrinks to 68 px, so its left is moved 16 px
        // back to line the scaled image up with the meld's edge.
        float[] targetX = layoutHelper.computeStartCoords(this, true);
        float[] targetY = layoutHelper.computeStartCoords(this, false);

        for (int i = 0; i < cards.size(); i++) {
            Card card = cards.get(i);
            card.resetState();

            ObjectAnimator animX = ObjectAnimator.ofFloat(card, View.X, targetX[i]);
            ObjectAnimator animY = ObjectAnimator.ofFloat(card, View.Y, targetY[i]);
            ObjectAnimator animScaleX = ObjectAnimator.ofFloat(card, View.SCALE_X, layoutHelper.getScale());
            ObjectAnimator animScaleY = ObjectAnimator.ofFloat(card, View.SCALE_Y, layoutHelper.getScale());
            ObjectAnimator animRotation = ObjectAnimator.ofFloat(card, View.ROTATION, 0f);

            // Calling bringToFront in list order leaves the highest-index card drawn on top.
            card.setClickable(false);
            card.bringToFront();
            card.clearColorFilter();

            AnimatorSet animSet = new AnimatorSet();
            animSet.playTogether(animX, animY, animScaleX, animScaleY, animRotation);
            animSet.setDuration(350);
            // A cascade staggers each card by 150 ms, so the fourth card (i = 3) starts at 450 ms;
            // otherwise all cards start together.
            animSet.setStartDelay(cascade ? i * 150 : 0);

            // The listener goes on the last card's set, which starts last in a cascade and ties
            // otherwise, so it fires once every card of this meld has finished.
            if (i == cards.size() - 1) {
                animSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        updateHouseLabel();
                        // Only the last meld of a rearrange passes true. For that meld, type 0
                        // refreshes the bottom pile and any other type hands over to the game's
                        // card dealer.
                        if (animateToDiscard) {
                            if (meldType == 0) {
                                game.updateBottomPile();
                            } else {
                                game.cardAnimator.dealCards(meldType, false, 0L);
                            }
                        }
                    }
                });
            }
            animSet.start();
        }
    }

    /**
     * Integer math truncates: the value is scaled by screen width over the adjusted height.
     */
    private int scaleWidth(int value) {
        return (AppUtils.getInstance().screenWidth * value)
                / AppUtils.getInstance().getAdjustedHeight();
    }

    private int scaleHeight(int value) {
        // Uses 719 as the reference height, as CardLayoutHelper does. For example, a 1080 px
        // screen and value 43 give 46440 / 719 = 64 after truncation.
        return (AppUtils.getInstance().screenHeight * value) / 719;
    }

    /**
     * Also overwrites wildCount with the number of WildCard cards; an empty list returns 0 and
     * resets wildCount to 0.
     */
    private int countPoints(ArrayList<Card> cardList) {
        int wildCards = 0;
        int points = 0;
        for (int i = 0; i < cardList.size(); i++) {
            points += cardList.get(i).getPoint();
            if (cardList.get(i).getProperty() == CardProperty.WildCard) {
                wildCards++;
            }
        }
        wildCount = wildCards;
        return points;
    }

    public void addCard(Card card) {
        cards.add(card);
    }

    void updateHouseLabel() {
        // The meld must hold at least one card, or get(0) throws.
        Card lowest = cards.get(0);
        Card highest = cards.get(cards.size() - 1);
        // The label is a space, the count, two spaces, then a value. When the first card scores 0,
        // the value is count × 100 (7 cards show 700); otherwise it is pointTotal. The span over
        // characters 1–2 is green when the first and last cards share a rank and red otherwise.
        String label = " " + cards.size() + "  " + (lowest.getPoint() == 0 ? cards.size() * 100 : getPointTotal());
        SpannableString spannable = new SpannableString(label);
        if (lowest.getRank() == highest.getRank()) {
            spannable.setSpan(new ForegroundColorSpan(Color.GREEN), 1, 3, 0);
        } else {
            spannable.setSpan(new ForegroundColorSpan(Color.rgb(255, 0, 0)), 1, 3, 0);
        }
        houseView.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    public TextView createHouseView() {
        houseView = new TextView(game);
        // Keeps a 45:18 box: h = 36 gives w = 90. Text size unit 0 is pixels, and gravity 17 is
        // Gravity.CENTER.
        int h = scaleWidth(18);
        int w = h * 45 / 18;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        houseView.setLayoutParams(params);
        houseView.setTypeface(AppUtils.typeface);
        houseView.setTextSize(0, scaleWidth(11));
        houseView.setTextColor(getResources().getColor(R.color.white));
        houseView.setGravity(17);
        houseView.setBackgroundResource(R.drawable.housview);
        return houseView;
    }

    public int getWildCount() {
        return wildCount;
    }

    public int getPointTotal() {
        return pointTotal;
    }

    public int getMeldRank() {
        return meldRank;
    }

    ImageView createHintView() {
        ImageView hint = new ImageView(game);
        // Sized from the side scale as it stands at construction, with a 43:50 width-to-height
        // ratio. It is centred on this view's window position, bottom-aligned, and starts hidden.
        int w = (int) (scaleHeight(43) * FrameOfCards.sideCardScale);
        int h = w * 50 / 43;
        hint.setLayoutParams(new FrameLayout.LayoutParams(w, h));
        int[] loc = new int[2];
        getLocationInWindow(loc);
        hint.setX((loc[0] + getWidth() / 2) - (w / 2));
        hint.setY((loc[1] + getHeight()) - h);
        game.extraFrame.addView(hint);
        hint.setImageResource(R.drawable.hint_arrow);
        hint.setVisibility(View.GONE);
        return hint;
    }

    public ArrayList<Card> getCards() {
        return cards;
    }

    public float getFrameheight() {
        return frameheight;
    }

    public float getFramewidth() {
        return framewidth;
    }

    public ImageView getHintView() {
        return hintView;
    }

    public TextView getHouseView() {
        return houseView;
    }

    /**
     * Interactive views lay out the human side and all others the robot side.
     */
    public void rearrange(int meldType, boolean cascade) {
        if (interactive) {
            rearrangeHuman(meldType, cascade);
        } else {
            rearrangeRobot(meldType, cascade);
        }
    }

    /**
     * Lays out all robot melds, not just this one; positions line up index for index with
     * robotMelds. The zero-duration animators set X and Y at once, before any card animation is
     * posted.
     */
    public void rearrangeRobot(final int meldType, final boolean cascade) {
        SoundManager.getInstance(game).playSound(SoundManager.winnerSoundId);
        CardLayoutHelper layoutHelper = new CardLayoutHelper(game.frmBoard, FrameOfCards.cardScale, meldType);
        ArrayList<CardLayoutHelper.CardPosition> positions = layoutHelper.layoutCards(game.robotMelds);
        final int totalMelds = game.robotMelds.size();
        Log.d(AppUtils.logTag, " --------------------------------------------------------");

        for (int i = 0; i < totalMelds; i++) {
            final HandView hand = game.robotMelds.get(i);
            Log.d(AppUtils.logTag, "ReArrangeRobotFrame --->" + game.robotMelds.get(i).getCards());
            ObjectAnimator.ofFloat(hand, View.X, positions.get(i).left).setDuration(0L).start();
            ObjectAnimator.ofFloat(hand, View.Y, positions.get(i).top).setDuration(0L).start();

            // The last meld cascades its cards after 100 ms unless cascade was requested or its
            // rank is 3. Every other meld animates all its cards at once after 100 ms, or straight
            // away when it is the first meld and has rank 3.
            if (i == totalMelds - 1 && !cascade && hand.getMeldRank() != 3) {
                final int index = i;
                Playing_Multiplayer.delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hand.animateCards(meldType, index == totalMelds - 1, true);
                    }
                }, 100L);
            } else {
                final int index = i;
                final Runnable animateRunnable = new Runnable() {
                    @Override
                    public void run() {
                        hand.animateCards(meldType, index == totalMelds - 1, false);
                    }
                };
                long delay = (i == 0 && hand.getMeldRank() == 3) ? 0L : 100L;
                Playing_Multiplayer.delayHandler.postDelayed(animateRunnable, delay);
            }
        }

        // These run synchronously, before the posted animations. The robot total lands in
        // opponentMeldPoints and leftLabel.
        setPointTotal(countPoints(cards));
        // setPointTotal must run first so this meld's new total is in the sum; the call also
        // updates opponentCanastaCount.
        game.opponentMeldPoints = computeTotals(false);
        game.leftLabel.setText(String.valueOf(AppUtils.formatWithCommas(game.opponentMeldPoints)));
    }

    /**
     * Mirrors rearrangeRobot for userMelds on the bottom layout with the side scale, writing
     * meldPoints and scoreText instead.
     */
    public void rearrangeHuman(final int meldType, final boolean cascade) {
        SoundManager.getInstance(game).playSound(SoundManager.winnerSoundId);
        CardLayoutHelper layoutHelper2 = new CardLayoutHelper(game.bottomLayout, FrameOfCards.sideCardScale, meldType);
        ArrayList<CardLayoutHelper.CardPosition> positions = layoutHelper2.layoutCards(game.userMelds);
        final int totalMelds = game.userMelds.size();
        Log.d(AppUtils.logTag, " --------------------------------------------------------");

        for (int i = 0; i < totalMelds; i++) {
            final HandView hand = game.userMelds.get(i);
            ObjectAnimator.ofFloat(hand, View.X, positions.get(i).left).setDuration(0L).start();
            ObjectAnimator.ofFloat(hand, View.Y, positions.get(i).top).setDuration(0L).start();

            if (i == totalMelds - 1 && !cascade && hand.getMeldRank() != 3) {
                final int index = i;
                Playing_Multiplayer.delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hand.animateCards(meldType, index == totalMelds - 1, true);
                    }
                }, 100L);
            } else {
                final int index = i;
                final Runnable animateRunnable = new Runnable() {
                    @Override
                    public void run() {
                        hand.animateCards(meldType, index == totalMelds - 1, false);
                    }
                };
                long delay = (i == 0 && hand.getMeldRank() == 3) ? 0L : 100L;
                Playing_Multiplayer.delayHandler.postDelayed(animateRunnable, delay);
            }
        }

        // Set before computeTotals(true) so this meld's fresh total is counted; that call also
        // refreshes the game's canastaCount.
        setPointTotal(countPoints(cards));
        game.meldPoints = computeTotals(true);
        game.scoreText.setText(String.valueOf(AppUtils.formatWithCommas(game.meldPoints)));
    }

    /**
     * Removes every card equal to any listed card; the label keeps its old text until the next
     * updateHouseLabel.
     */
    public void removeCards(ArrayList<Card> list) {
        cards.removeAll(list);
    }

    public void removeCard(Card card) {
        cards.remove(card);
    }

    /**
     * Returns the value just stored.
     */
    public int setWildCount(int value) {
        wildCount = value;
        return wildCount;
    }

    public void setPointTotal(int value) {
        pointTotal = value;
    }

    public void setMeldRank(int value) {
        meldRank = value;
    }

    public void setFrameheight(float value) {
        frameheight = value;
    }

    public void setFramewidth(float value) {
        framewidth = value;
    }

    /**
     * Sums the point totals of all melds of the given side and stores how many
     * of them hold at least seven cards.
     *
     * @param isHuman true for the human player's melds, false for the robot's.
     * @return The total score for all melds of that side.
     */
    public int computeTotals(boolean isHuman) {
        // For example, melds of 7, 5 and 8 cards give a count of 2. An empty side returns 0 and
        // stores a count of 0.
        int totalScore = 0;
        int canastaCount = 0;

        if (isHuman) {
            for (int j = 0; j < game.userMelds.size(); j++) {
                totalScore += game.userMelds.get(j).getPointTotal();
                if (game.userMelds.get(j).getCards().size() >= 7) {
                    canastaCount++;
                }
            }
            game.canastaCount = canastaCount;
            return totalScore;
        }

        for (int k = 0; k < game.robotMelds.size(); k++) {
            totalScore += game.robotMelds.get(k).getPointTotal();
            if (game.robotMelds.get(k).getCards().size() >= 7) {
                canastaCount++;
            }
        }
        game.opponentCanastaCount = canastaCount;
        return totalScore;
    }
}
