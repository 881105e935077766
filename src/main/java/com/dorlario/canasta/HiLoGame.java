package com.dorlario.canasta;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import utility.AppUtils;
import utility.Card;
import utility.GamePreferences;
import utility.SoundManager;

/**
 * Hi-Lo round on Minigames' frame frm_hilo. One card lies face up and the player calls whether the
 * next card is higher or lower (ace high). Each right call pays HILO_PRIZE coins and the new card
 * becomes the one to beat; a wrong call, or an equal rank, ends the round and shows the game-over
 * overlay frm_stover, whose btn_over Minigames handles. A new round costs one diamond; a round left
 * open is saved by saveState and resumes for free.
 */
public class HiLoGame implements View.OnClickListener {

    static final int HILO_PRIZE = 500;

    final Activity activity;
    ArrayList<Card> deck = new ArrayList<>();
    Card current;
    boolean roundOpen = false;
    long wonInRound = 0;
    private long lastClickTime = 0;

    public HiLoGame(Activity activity) {
        this.activity = activity;
        activity.findViewById(R.id.btn_high).setOnClickListener(this);
        activity.findViewById(R.id.btn_low).setOnClickListener(this);
    }

    private int scale(int size) {
        return (AppUtils.getInstance().screenWidth * size) / AppUtils.getInstance().getAdjustedHeight();
    }

    /**
     * Opens a round: a saved one resumes without charge, otherwise one diamond is taken. Minigames
     * only calls this with a diamond in hand or a saved round.
     */
    public void startGame() {
        if (GamePreferences.isMinigamesSaved()) {
            GamePreferences.setMinigamesSavedFlag(false);
        } else {
            GamePreferences.setDiamondCount(GamePreferences.getDiamondCount() - 1);
        }
        ((TextView) activity.findViewById(R.id.txt_d)).setText(AppUtils.formatCompact(true, GamePreferences.getDiamondCount()));
        roundOpen = true;
        wonInRound = 0;
        activity.findViewById(R.id.frm_stover).setVisibility(View.GONE);
        deck.clear();
        current = drawCard();
        showCards(null);
        ((TextView) activity.findViewById(R.id.tv_hilo_info)).setText(R.string.mg_hilo_call);
        ((TextView) activity.findViewById(R.id.tv_hilo_won)).setText(activity.getString(R.string.mg_hilo_won, AppUtils.formatCompact(false, wonInRound)));
    }

    /** Keeps an open round for the next visit; a finished one is not saved. */
    public void saveState() {
        GamePreferences.setMinigamesSavedFlag(roundOpen);
    }

    /** Top card of the deck; a fresh shuffled deck (no joker) when it runs out. */
    private Card drawCard() {
        if (deck.isEmpty()) {
            ArrayList<String> names = new ArrayList<>(Arrays.asList(Card.CARD_NAMES));
            for (int i = 0; i < names.size() - 1; i++) {
                Card card = new Card(activity);
                card.setCard(names.get(i));
                deck.add(card);
            }
            Collections.shuffle(deck);
        }
        return deck.remove(0);
    }

    /** The card in play goes to frm_hilo_card, the one before it (if any) to frm_hilo_prev. */
    private void showCards(Card previous) {
        int height = scale(103);
        FrameLayout prevSlot = activity.findViewById(R.id.frm_hilo_prev);
        FrameLayout cardSlot = activity.findViewById(R.id.frm_hilo_card);
        prevSlot.removeAllViews();
        cardSlot.removeAllViews();
        if (previous != null) {
            prevSlot.addView(previous, new FrameLayout.LayoutParams(height * 80 / 103, height));
        }
        cardSlot.addView(current, new FrameLayout.LayoutParams(height * 80 / 103, height));
    }

    @Override
    public void onClick(View v) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        if (!roundOpen) {
            return;
        }
        SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
        boolean callHigh = v == activity.findViewById(R.id.btn_high);
        Card last = current;
        Card next = drawCard();
        boolean won = callHigh ? next.getRank() > last.getRank() : next.getRank() < last.getRank();
        current = next;
        showCards(last);
        if (won) {
            SoundManager.getInstance(activity).playSound(SoundManager.coinSoundId);
            wonInRound += HILO_PRIZE;
            GamePreferences.setCoins(GamePreferences.getCoins() + HILO_PRIZE);
            ((TextView) activity.findViewById(R.id.txt_c)).setText(AppUtils.formatCompact(true, GamePreferences.getCoins()));
            ((TextView) activity.findViewById(R.id.tv_hilo_won)).setText(activity.getString(R.string.mg_hilo_won, AppUtils.formatCompact(false, wonInRound)));
        } else {
            // The round ends; Minigames' btn_over makes these clickable again.
            roundOpen = false;
            activity.findViewById(R.id.btn_low).setClickable(false);
            activity.findViewById(R.id.btn_high).setClickable(false);
            activity.findViewById(R.id.btnClose).setClickable(false);
            ((TextView) activity.findViewById(R.id.tv_stover)).setText(activity.getString(R.string.mg_hilo_over, AppUtils.formatCompact(false, wonInRound)));
            activity.findViewById(R.id.frm_stover).setVisibility(View.VISIBLE);
        }
    }
}
