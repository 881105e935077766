/*
 * A FrameLayout view for one meld on the table. It holds the meld's Card list and a bottom label
 * with the card count and points, and, when built with showHint, a tap handler that passes the
 * meld to Playing.handleMeld. arrangeMeldCards and arrangeRobotMelds place every border of the
 * user's or the robot's meld list with CardPositioner, then post animateCards on each border.
 * animateCards slides the border's cards into place, refreshes the label, and lets the last border
 * trigger a hand rearrange. The static cardScale and sideCardScale are shared with CardPositioner:
 * the constructor resets them and the positioner's fit steps set them.
 */
package utility;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import analytics.Analytics;
import analytics.AnalyticsEvent;
import com.dorlario.canasta.Playing;
import com.dorlario.canasta.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Container view representing a Canasta meld on the table.
 */
@SuppressLint("ViewConstructor")
public class FrameOfCards extends FrameLayout {

    /**
     * Written by computePoints or setWildCardCount; counts cards whose property is WildCard.
     */
    private  int wildCardCount = 0;
    /**
     * Set only through setPointTotal. addCard and removeCard leave it unchanged, so callers must
     * recompute it.
     */
    private  int pointTotal = 0;
    /**
     * Rank 3 changes the animation delays in the arrange methods; no other value is checked here.
     */
    private  int meldRank = 0;
    public ArrayList<Card> cards;
    /**
     * Elapsed-realtime stamp of the last accepted tap.
     */
    private long lastClickTime = 0;

    private final Playing playing;
    /**
     * Width and height are written by CardPositioner and stay 0 until a positioner lays this
     * border out.
     */
    private float frameWidth;
    private float frameHeight;
    TextView houseView;
    /**
     * Exists only when showHint was true, and it is added to playing.bottomFrame rather than to
     * this border; otherwise getHintView returns null.
     */
    ImageView hintView;

    // Card scales shared by all frames; reset by every new frame
    public static float cardScale;
    public static float sideCardScale;

    @SuppressLint("ResourceAsColor")
    public FrameOfCards(Playing playing, boolean showHint) {
        // Playing serves as the Context for this view and for every child view created here.
        super(playing);
        sideCardScale = 0.7f;
        cardScale = 0.7f;
        cards = new ArrayList<>();
        this.playing = playing;
        // createHouseView also stores the label in houseView before it becomes a child of this
        // border.
        this.addView(createHouseView());
        if (showHint) {
            // clickListener is a field initializer, which runs before this constructor body, so it
            // is already non-null here.
            this.setOnClickListener(clickListener);
            hintView = new ImageView(playing);
            playing.bottomFrame.addView(hintView);
        }
    }

    private int scaleToScreen(int dimension) {
        // Scales a design size by screen width over the adjusted height, truncated by integer
        // division.
        return (AppUtils.getInstance().screenWidth * dimension) / AppUtils.getInstance().getAdjustedHeight();
    }

    // Ignores taps closer than 500 ms to the previous one.
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 500) return;
            lastClickTime = SystemClock.elapsedRealtime();

            Log.d("TESTING____", "frnTouch: ");
            // The cast holds because the constructor attaches this listener to the border itself.
            FrameOfCards frnTouch = (FrameOfCards) v;

            if (playing.checkTurn(false)) {
                // Extra cards are moved into the selection before the early-go-out check, so they
                // stay selected even when that check rejects the move.
                playing.selectedCards.addAll(playing.extraCards);
                playing.extraCards.clear();
                if (!playing.rejectEarlyGoOut(frnTouch)) {
                    playing.handleMeld(frnTouch);
                }
            }
        }
    };

    /**
     * Sums getPoint over the given cards and, as a side effect, overwrites wildCardCount; the
     * caller stores the sum with setPointTotal. An empty list gives 0 and resets the count to 0.
     */
    private int computePoints(ArrayList<Card> cards) {
        int total = 0;
        int wildCount = 0;

        for (int i = 0; i < cards.size(); i++) {
            total += cards.get(i).getPoint();
            if (cards.get(i).getProperty() == CardProperty.WildCard) {
                wildCount++;
            }
        }

        wildCardCount = wildCount;
        return total;
    }

    /**
     * Only appends; the totals and the label change only when a caller recomputes them.
     */
    public void addCard(Card c) {
        cards.add(c);
    }

    /**
     * Recompute the house view: how many cards sit in this border
     * and the total points it is worth so far.
     */
    void refreshHouseView() {
        // Needs at least one card, since get(0) throws on an empty list.
        Card firstCard = cards.get(0);
        Card lastCard = cards.get(cards.size() - 1);

        // Example: seven cards whose first card scores 0 show 7 followed by 700. Otherwise the
        // count is followed by the stored pointTotal, which this method does not recompute.
        String label = " " + cards.size() + "  " + (firstCard.getPoint() == 0 ? cards.size() * 100 : getPointTotal());
        // The colour span below covers characters 1 and 2, which hold the count, or a single-digit
        // count and the space after it.
        SpannableString ss = new SpannableString(label);

        // Green when the border is still consistent, red when mismatched.
        if (firstCard.getRank() == lastCard.getRank() || (AppUtils.jokerCanasta && lastCard.getProperty() == CardProperty.WildCard))
            ss.setSpan(new ForegroundColorSpan(Color.GREEN), 1, 3, 0);
        else
            ss.setSpan(new ForegroundColorSpan(Color.rgb(255, 0, 0)), 1, 3, 0);

        // BufferType.SPANNABLE keeps the colour span on the displayed text.
        houseView.setText(ss, TextView.BufferType.SPANNABLE);
    }

    public TextView createHouseView() {
        houseView = new TextView(playing);
        // Example: if scaleToScreen(18) is 36, the label is 90 wide (45/18 of its height) and
        // anchored bottom centre.
        int viewHeight = scaleToScreen(18);
        int viewWidth = viewHeight * 45 / 18;

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(viewWidth, viewHeight, Gravity.CENTER | Gravity.BOTTOM);
        houseView.setLayoutParams(lp);
        houseView.setTypeface(AppUtils.typeface);
        // The size is given in raw pixels so the text follows the same screen scaling as the label
        // box.
        houseView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToScreen(11));
        houseView.setTextColor(getResources().getColor(R.color.white));
        houseView.setGravity(Gravity.CENTER);
        houseView.setBackgroundResource(R.drawable.housview);

        return houseView;
    }

    public int getWildCardCount() {
        return wildCardCount;
    }

    public int getPointTotal() {
        return pointTotal;
    }
    public int getMeldRank() {
        return meldRank;
    }

    /**
     * Animate every card in this border lying flat at the given seat,
     * optionally rearranging sibling borders once the moves finish.
     *
     * @param rearrange    rearrange sibling borders after the animation ends
     * @param sortCards    sort cards within the border
     * @param delayCascade stagger each card's animation slightly
     */
    public void animateCards(int seat, boolean rearrange, final boolean sortCards, boolean delayCascade) {

        // Cards are sorted on every call, whatever sortCards says; that flag only reaches
        // ReArrange.
        playing.sortCards(cards);

        CardPositioner positioner = null;

        // Seats 0 and 2 use the main scale, the other seats the side scale.
        if (seat == 2 || seat == 0) {
            // This positioner is used only for computeStartPositions and getScale, so its scale is
            // the static value the last fit step stored, or 0.7 if a border has been built since.
            positioner = new CardPositioner(playing.overlayLayer, cardScale, seat);
        } else {
            positioner = new CardPositioner(playing.cardFrame, sideCardScale, seat);
        }
        // Targets come from this border's current window location, so the arrange methods must
        // place the border before this runs.
        float[] xTargets = positioner.computeStartPositions(this, true);
        float[] yTargets = positioner.computeStartPositions(this, false);

        for (int i = 0; i < cards.size(); i++) {
            Card card = cards.get(i);
            card.resetState();
            // A meld's cards lie face up, also those a robot adds from its hidden hand.
            card.showFace();

            // All cards lie flat.
            ObjectAnimator slideX = ObjectAnimator.ofFloat(card, View.X, xTargets[i]);
            ObjectAnimator slideY = ObjectAnimator.ofFloat(card, View.Y, yTargets[i]);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(card, View.SCALE_X, positioner.getScale());
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(card, View.SCALE_Y, positioner.getScale());
            ObjectAnimator easeQuad = ObjectAnimator.ofFloat(card, View.ROTATION, 0);

            card.clearColorFilter();
            // Meld cards no longer take taps themselves.
            card.setClickable(false);
            // Bringing each card to front in list order stacks later cards over earlier ones,
            // matching the left-to-right overlap.
            card.bringToFront();

            AnimatorSet moveSet = new AnimatorSet();
            moveSet.playTogether(slideX, slideY, scaleX, scaleY, easeQuad);
            moveSet.setDuration(350);
            // With cascade, card i starts after i*150 ms: four cards start at 0, 150, 300 and 450
            // ms, and the last ends at 800 ms. Without cascade all end together, so the last card
            // never finishes before the others.
            moveSet.setStartDelay(delayCascade ? i * 150 : 0);

            // Only the last card in the border triggers the follow-up refresh.
            if (i == cards.size() - 1) {
                moveSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Refreshes the label once the last card has landed; a border with no
                        // cards gets no listener and no refresh.
                        refreshHouseView();
                        if (rearrange) {
                            // Seat 0 rearranges through Playing.arrangeCards; every other seat
                            // goes to rearrangeRobotCards.
                            if (seat == 0) {
                                ReArrange(sortCards);
                            } else {
                                playing.cardLayout.rearrangeRobotCards(seat, false, true);
                            }
                        }

                    }
                });

            }

            moveSet.start();
        }
    }

    public ArrayList<Card> getCards() {
        return cards;
    }

    public float getFrameheight() {
        return frameHeight;
    }

    public float getFramewidth() {
        return frameWidth;
    }

    public ImageView getHintView() {
        return hintView;
    }

    public TextView getHouseView() {
        return houseView;
    }

    /**
     * Place and animate the robot borders on the table.
     */
    public void arrangeRobotFrame(int playerSeat, int sequenceNo) {
        int seat = playerSeat;
        // Sorting on and skipDelay off, so the last border cascades its cards.
        arrangeRobotMelds(seat, true, false, sequenceNo);
    }

    public void arrangeRobotMelds(int seat, final boolean sortCards, boolean skipDelay, int seq) {

        SoundManager.getInstance(playing).playSound(SoundManager.winnerSoundId);

        // The scale passed here is replaced inside computePositions, whose fit steps also set the
        // static scale that animateCards reads. Positions must therefore be computed before the
        // posted animations run.
        CardPositioner positioner = new CardPositioner(playing.cardFrame, sideCardScale, seat);
        ArrayList<CardPositioner.Position> slots = positioner.computePositions(playing.robotMelds);

        int borders = playing.robotMelds.size();

        for (int b = 0; b < borders; b++) {

            final FrameOfCards border = playing.robotMelds.get(b);

            // A zero-duration animator moves the border to its slot at once.
            ObjectAnimator placeX = ObjectAnimator.ofFloat(border, View.X, slots.get(b).posX).setDuration(0);
            placeX.start();

            ObjectAnimator placeY = ObjectAnimator.ofFloat(border, View.Y, slots.get(b).posY).setDuration(0);
            placeY.start();

            // The last border staggers its cards.
            if (b == borders - 1 && !skipDelay && border.getMeldRank()!=3) {

                final int index = b;
                final int target = seat;
                final int total = borders;
                Playing.animationScheduler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        border.animateCards(target, index == total - 1, sortCards, true);
                    }
                }, 100);
            } else {

                // Every other border waits 100 ms, except a first border of rank 3, which starts
                // at once.
                final boolean staggerBeyondFirst = !(b == 0 && border.getMeldRank()==3);
                final int index = b;
                final int target = seat;
                final int total = borders;
                Playing.animationScheduler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        border.animateCards(target, index == total - 1, sortCards, false);
                    }
                }, staggerBeyondFirst ? 100 : 0);
            }
        }

        // Recomputes only this border's total and wild count, then sums the stored totals of all
        // robot borders, so the other borders must already hold current totals.
        this.setPointTotal(computePoints(this.cards));

        // sumFrameScores(false) also sets playing.robotCanastas.
        playing.robotMeldPoints = sumFrameScores(false);
        playing.playerScoreText.setText(String.valueOf(AppUtils.formatWithCommas((playing.robotMeldPoints))));

    }

    public void arrangeMeldFrame(int playerSeat, int sequenceNo) {
        int seat = playerSeat;
        arrangeMeldCards(seat, true, false, sequenceNo);
    }

    public void arrangeMeldCards(int seat, final boolean sortCards, boolean skipDelay, int seq) {
        // Mirrors arrangeRobotMelds for playing.userMelds on overlayLayer with cardScale, without
        // the sound and with an analytics event that carries seq.
        CardPositioner positioner = new CardPositioner(playing.overlayLayer, cardScale, seat);
        ArrayList<CardPositioner.Position> slots = positioner.computePositions(playing.userMelds);

        int borders = playing.userMelds.size();

        // Logged before any border moves.
        Analytics.getInstance().logEvent(AnalyticsEvent.MeldFrame.name(),buildDetailsJson("ReArrange_UserFrame_Function_Number ->"+seq, seat, playing.userMelds));
        for (int b = 0; b < borders; b++) {

            final FrameOfCards border = playing.userMelds.get(b);

            ObjectAnimator placeX = ObjectAnimator.ofFloat(border, View.X, slots.get(b).posX).setDuration(0);
            placeX.start();

            ObjectAnimator placeY = ObjectAnimator.ofFloat(border, View.Y, slots.get(b).posY).setDuration(0);
            placeY.start();

            if (b == borders - 1 && !skipDelay && border.getMeldRank()!=3) {

                final int index = b;
                final int target = seat;
                final int total = borders;
                Playing.animationScheduler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        border.animateCards(target, index == total - 1, sortCards, true);
                    }
                }, 100);
            } else {
                final boolean staggerBeyondFirst = !(b == 0 && border.getMeldRank()==3);
                final int index = b;
                final int target = seat;
                final int total = borders;
                Playing.animationScheduler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        border.animateCards(target, index == total - 1, sortCards, false);
                    }
                }, staggerBeyondFirst ? 100 : 0);
            }
        }

        // Same ordering rule as on the robot side: only this border's total is recomputed before
        // all user borders are summed.
        this.setPointTotal(computePoints(this.cards));

        // sumFrameScores(true) also sets playing.userCanastas.
        playing.userMeldPoints = sumFrameScores(true);
        playing.roundScoreText.setText(String.valueOf(AppUtils.formatWithCommas((playing.userMeldPoints))));

    }

    public void removeCards(ArrayList<Card> cardsToRemove) {
        // Removes every element equal to one in the argument; the totals and the label are not
        // updated here.
        cards.removeAll(cardsToRemove);
    }

    public void removeCard(Card card) {
        // Removes only the first equal card.
        cards.remove(card);
    }

    public int setWildCardCount(int i){
        // Returns the stored value so the call can be used inline.
        this.wildCardCount = i;
        return i;
    }

    public void setPointTotal(int points) {
        this.pointTotal = points;
    }

    public void setMeldRank(int rank) {
        this.meldRank= rank;
    }

    public void setFrameheight(float height) {
        this.frameHeight = height;
    }

    public void setFramewidth(float width) {
        this.frameWidth = width;
    }

    public String buildDetailsJson(String function, int seat, ArrayList<FrameOfCards> melds) {
        JSONObject details = new JSONObject();

        try {

            // An empty function string leaves the object empty, so the result is {}.
            if (!function.isEmpty()) {
                // The text is padded with one space on each side.
                details.put(AnalyticsEvent.Details.name(), (" " + function + " "));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return details.toString();
    }
    /**
     * Adds the stored pointTotal values without recomputing them and counts borders of seven or
     * more cards as canastas; for example, borders of 3 and 7 cards count one canasta.
     */
    public int sumFrameScores(boolean isUser) {
        int sum = 0;

        if (isUser) {

            int userCanastas=0;
            for (int i = 0; i < playing.userMelds.size(); i++) {
                FrameOfCards frame = playing.userMelds.get(i);
                sum += frame.getPointTotal();
                if (frame.getCards().size()>=7) userCanastas += 1;
            }
            playing.userCanastas = userCanastas;

        } else {

            int robotCanastas=0;
            for (int i = 0; i < playing.robotMelds.size(); i++) {
                FrameOfCards frame = playing.robotMelds.get(i);
                sum += frame.getPointTotal();
                if (frame.getCards().size()>=7) robotCanastas += 1;
            }
            playing.robotCanastas = robotCanastas;

        }

        return sum;
    }

    void ReArrange(final boolean isSortCards){
         // Logs an analytics event, then Playing.arrangeCards redoes the hand with the sort flag
         // passed through.
         Analytics.getInstance().logEvent(AnalyticsEvent.ReArrange.name(),"ReArrange Function Call in (Class--FrameOfCards,function--ReArrange)");
        playing.arrangeCards(isSortCards);
}

}
