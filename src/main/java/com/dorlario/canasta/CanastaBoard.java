/*
 * Runs a card-guessing bet game on the views of a host activity that is passed in, not on this
 * Activity's own window. startGame wires the three option panels and the blind card, scales every
 * widget from design units through get, and builds a shuffled deck. When an option is picked and
 * the bet is affordable, a tap on the blind card takes the stake, disables the controls and calls
 * showDeal. The listener classes in this package then chain the flip, the win or loss overlay and
 * the payout animations, each round ending in setButtonsEnable(true). LIMIT_OPTION, SelectedLimit,
 * lastClickTime and previousCoins are fields with package access that those listeners read or
 * write directly.
 */
package com.dorlario.canasta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdSize;

import app.notification.NotificationToaster;
import popup2.AdCompletionListener;
import popup2.CoinsConverterDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import utility.AppUtils;
import utility.Card;
import utility.GamePreferences;
import utility.ItemCatalog;
import utility.SoundManager;

/**
 * Although it extends Activity, its only constructor takes the host activity, and every view
 * lookup, sound, toast and dialog goes through that field; onClick serves only the blind card and
 * the minus and plus buttons.
 */
public class CanastaBoard extends Activity implements View.OnClickListener {

    /**
     * Host screen whose layout holds every view this class touches, also used as the Context for
     * new views, sounds, toasts and dialogs.
     */
    android.app.Activity activity;
    public CanastaBoard(android.app.Activity activity) {
        this.activity=activity;
    }

    /**
     * Bet amounts in ascending order, 18 entries from 100 to 10000, so any index kept in
     * SelectedLimit runs from 0 to 17.
     */
    int CurrentBets[] =  {100,200,300,500,750,1000,1250,1500,2000,2500,3000,4000,5000,6000,7000,8000,9000,10000};
    /**
     * Index of the current bet in betChips; changeBet keeps it inside the array and startGame
     * resets it to 0, the smallest bet.
     */
    int SelectedLimit = 0;
    /**
     * Option picked by the player: -1 for none, otherwise 0, 1 or 2, the index of the tapped panel
     * in glowViews. The blind card refuses to deal while it is -1, CardMoveListener reads it to
     * judge the drawn rank, and setButtonsEnable(true) puts it back to -1 after each round.
     */
    int LIMIT_OPTION = -1;
    /**
     * Highlights of the three option panels in the order below 7, exactly 7, above 7; the array
     * index is the value stored in LIMIT_OPTION.
     */
    ImageView[]glowViews;
    /**
     * Tick icons of the same three panels, aligned index for index with glowViews.
     */
    ImageView[] tickMarks;
    /**
     * Same array object as CurrentBets, assigned in setListener and null before it, so setLayout
     * and onClick depend on setListener having run first.
     */
    int[] betChips;// these are coins bet.

    /**
     * Undealt cards in shuffled order; showDeal removes from index 0 and onClick rebuilds the list
     * when it is empty.
     */
    ArrayList<Card> myDeal;
    /**
     * Cards dealt this session; they stay in the layout until setButtonsEnable(true) hides them.
     */
    ArrayList<Card> cards;

    /**
     * Scales a design-unit size to pixels by screenWidth / adjustedHeight, multiplying before
     * dividing so integer division loses less; with a width of 1920 and an adjusted height of
     * 1080, get(50) is 96000 / 1080 = 88.
     */
    private int get(int i) {
        return (AppUtils.getInstance().screenWidth * i) / AppUtils.getInstance().getAdjustedHeight();
    }

    /**
     * Must run before any tap. It resets the chip list, bet and option, then calls setListener
     * before setLayout because setLayout reads betChips, which setListener assigns, and setupDeck
     * fills myDeal, which setListener creates.
     */
    public void startGame()
    {
        ImageChips=new ArrayList<>();
        SelectedLimit=0;
        LIMIT_OPTION=-1;
        setListener();
        setLayout();
        setupDeck();
    }
    /**
     * Binds betChips, looks up the option views and attaches the click handlers; it also replaces
     * myDeal and cards with empty lists, so calling it again drops references to any cards already
     * made.
     */
    void setListener()
    {
        this.betChips=CurrentBets;
        glowViews=new ImageView[]{activity.findViewById(R.id.iv_glow_ato6),activity.findViewById(R.id.iv_glow_7),activity.findViewById(R.id.iv_glow_8tok)};
        tickMarks=new ImageView[]{activity.findViewById(R.id.ic_true_ato6),activity.findViewById(R.id.ic_true_7),activity.findViewById(R.id.ic_true_8tok)};
        activity.findViewById(R.id.blind_card).setOnClickListener(this);
        activity.findViewById(R.id.iv_minus).setOnClickListener(this);
        activity.findViewById(R.id.iv_plus).setOnClickListener(this);

        myDeal=new ArrayList<>();
        cards=new ArrayList<>();
        for (int i = 0; i <glowViews.length ; i++) {
            // Copy of the loop index that the anonymous listener captures to know which panel it
            // serves.
            int finalI = i;
            glowViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the same lastClickTime as onClick and the collect button, so taps on
                    // any of these controls within 500 ms of the last accepted one are ignored.
                    if (SystemClock.elapsedRealtime() - lastClickTime < 500)
                        return;
                    lastClickTime = SystemClock.elapsedRealtime();

                    // Clears every highlight and tick before setting the tapped one, so at most
                    // one panel appears selected.
                    for (int i1 = 0; i1 <glowViews.length ; i1++) {
                        glowViews[i1].setImageResource(0);
                    }
                    LIMIT_OPTION= finalI;
                    SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
                    glowViews[finalI].setImageResource(R.drawable.selected_block_glow);

                    for (int i1 = 0; i1 <tickMarks.length ; i1++) {
                        tickMarks[i1].setImageResource(0);
                    }
                    tickMarks[LIMIT_OPTION].setImageResource(R.drawable.icn_true_mark);

                }
            });
        }
    }

    /**
     * Balance where the count-up in animateCoins starts; read from preferences when this object is
     * built and set again by CollectClickListener just before winnings are added.
     */
    long previousCoins= GamePreferences.getCoins();

    /**
     * Sizes and styles every widget in design units through get. Most blocks set a height of
     * get(a) and a width of get(a) * w / a so the w:a ratio holds at any scale. It then fills in
     * the balances, the bet and the payout labels: the exactly-7 panel shows four times the bet
     * and the other two twice, the same multipliers showResult pays.
     */
    void setLayout()
    {
        if (GamePreferences.isTutorialShown())
        {
            ((ConstraintLayout.LayoutParams) activity.findViewById(R.id.lin_center).getLayoutParams()).verticalBias=(0.5f);
        }

        ConstraintLayout.LayoutParams params_frm_updown = (ConstraintLayout.LayoutParams) activity.findViewById(R.id.frm_updown).getLayoutParams();
        params_frm_updown.rightMargin=params_frm_updown.leftMargin=get(50);
        FrameLayout.LayoutParams params_10 = (FrameLayout.LayoutParams) activity.findViewById(R.id.lin_popup).getLayoutParams();
        // Lifts the popup above the height of a standard banner ad plus a small scaled gap so the
        // two do not overlap.
        params_10.bottomMargin=AdSize.BANNER.getHeightInPixels(activity)+(get(5));

        {
            int a=36;
            ConstraintLayout.LayoutParams params_frm_c = (ConstraintLayout.LayoutParams) activity.findViewById(R.id.frm_c).getLayoutParams();
            params_frm_c.height = get(a);
            // Example: with a = 36 the coin frame keeps a 129:36 ratio, so if get(36) is 64 the
            // width is 64 * 129 / 36 = 229.
            params_frm_c.width = get(a) * 129 / a;
            params_frm_c.topMargin = get(a) * 2 / a;
            ((TextView) activity.findViewById(R.id.txt_c)).setText(AppUtils.formatCompact(true,GamePreferences.getCoins()));

            a=38;
            ConstraintLayout.LayoutParams params_frm_d = (ConstraintLayout.LayoutParams) activity.findViewById(R.id.frm_d).getLayoutParams();
            params_frm_d.height = get(a);
            params_frm_d.width = get(a) * 129 / a;
            params_frm_d.topMargin = get(a) * -7 / a;
            params_frm_d.bottomMargin = get(a) * 2 / a;
            ((TextView) activity.findViewById(R.id.txt_d)).setText(GamePreferences.getDiamondCount() + "");


            ConstraintLayout.LayoutParams params_btnclose = (ConstraintLayout.LayoutParams) activity.findViewById(R.id.btnClose).getLayoutParams();
            params_btnclose.height=params_btnclose.width=get(49);



        }


        {
            ((TextView) activity.findViewById(R.id.tv_txt_info)).setTextSize(TypedValue.COMPLEX_UNIT_PX, get(18));
            ((TextView) activity.findViewById(R.id.tv_txt_info)).setTypeface(AppUtils.typeface);
            LinearLayout.LayoutParams params_3 = (LinearLayout.LayoutParams) activity.findViewById(R.id.lin_items).getLayoutParams();
            params_3.topMargin=get(10);


            // The three option panels get identical sizes for the frame, tick, labels and coin
            // row; only the middle panel also gets side margins to space it from the other two.
            int a=172;
            LinearLayout.LayoutParams params_4 = (LinearLayout.LayoutParams) activity.findViewById(R.id.frm_ato6).getLayoutParams();
            params_4.height = get(a);
            params_4.width = get(a) * 131 / a;

            a=19;
            FrameLayout.LayoutParams params_5 = (FrameLayout.LayoutParams) activity.findViewById(R.id.ic_true_ato6).getLayoutParams();
            params_5.width = params_5.height = get(a);
            params_5.topMargin=params_5.rightMargin=get(a)*10/a;

            a=39;
            FrameLayout.LayoutParams params_6 = (FrameLayout.LayoutParams) activity.findViewById(R.id.tv_txt_11).getLayoutParams();
            params_6.width = params_6.height = get(a);
            params_6.topMargin=get(a)*16/a;

            a=18;
            FrameLayout.LayoutParams params_7 = (FrameLayout.LayoutParams) activity.findViewById(R.id.lin_txt_12).getLayoutParams();
            params_7.height = get(a);
            params_7.width = get(a)*70/a;
            params_7.bottomMargin=get(a)*12/a;

            ((TextView) activity.findViewById(R.id.tv_txt_12)).setTextSize(TypedValue.COMPLEX_UNIT_PX, get(16));
            ((TextView) activity.findViewById(R.id.tv_txt_12)).setTypeface(AppUtils.typeface);

            a=22;
            FrameLayout.LayoutParams paramsBottom = (FrameLayout.LayoutParams) activity.findViewById(R.id.lin_txt_13).getLayoutParams();
            paramsBottom.height = get(a);
            paramsBottom.width = get(a)*85/a;
            paramsBottom.topMargin=get(a)*20/a;

            ((TextView) activity.findViewById(R.id.tv_txt_13)).setTextSize(TypedValue.COMPLEX_UNIT_PX, get(16));
            ((TextView) activity.findViewById(R.id.tv_txt_13)).setTypeface(AppUtils.typeface);
            ((TextView) activity.findViewById(R.id.tv_txt_13)).setPadding(0,0,0,get(3));

            FrameLayout.LayoutParams params_8 = (FrameLayout.LayoutParams) activity.findViewById(R.id.lin_coin_ato6).getLayoutParams();
            params_8.height = get(18);
            params_8.bottomMargin=get(22);

            a=15;
            LinearLayout.LayoutParams params_9 = (LinearLayout.LayoutParams) activity.findViewById(R.id.ic_coin_ato6).getLayoutParams();
            params_9.width = params_9.height = get(a);
            params_9.rightMargin=get(a)*3/a;
            ((TextView) activity.findViewById(R.id.tv_boot_ato6)).setTextSize(TypedValue.COMPLEX_UNIT_PX, get(14));//tv_boot_ato6
            ((TextView) activity.findViewById(R.id.tv_boot_ato6)).setTypeface(AppUtils.typeface);

            // a2 holds 172 for the middle panel's side margins while a is reused for the smaller
            // views inside it.
            int a2=a=172;
            LinearLayout.LayoutParams params_42 = (LinearLayout.LayoutParams) activity.findViewById(R.id.frm_7).getLayoutParams();
            params_42.height = get(a);
            params_42.width = get(a) * 131 / a;
            params_42.leftMargin=params_42.rightMargin=get(a2)*20/a2;

            a=19;
            FrameLayout.LayoutParams params_52 = (FrameLayout.LayoutParams) activity.findViewById(R.id.ic_true_7).getLayoutParams();
            params_52.width = params_52.height = get(a);
            params_52.topMargin=params_52.rightMargin=get(a)*10/a;

            a=39;
            FrameLayout.LayoutParams params_62 = (FrameLayout.LayoutParams) activity.findViewById(R.id.tv_txt_21).getLayoutParams();
            params_62.width = params_62.height = get(a);
            params_62.topMargin=get(a)*16/a;

            a=18;
            FrameLayout.LayoutParams params_72 = (FrameLayout.LayoutParams) activity.findViewById(R.id.lin_txt_22).getLayoutParams();
            params_72.height = get(a);
            params_72.width = get(a) *70/a;
            params_72.bottomMargin= get(a) *12/a;

            ((TextView) activity.findViewById(R.id.tv_txt_22)).setTextSize(TypedValue.COMPLEX_UNIT_PX, get(16));
            ((TextView) activity.findViewById(R.id.tv_txt_22)).setTypeface(AppUtils.typeface);

            a=22;
            FrameLayout.LayoutParams paramsBottom2 = (FrameLayout.LayoutParams) activity.findViewById(R.id.lin_txt_23).getLayoutParams();
            paramsBottom2.height = get(a);
            paramsBottom2.width = get(a)*85/a;
            paramsBottom2.topMargin=get(a)*20/a;

            ((TextView) activity.findViewById(R.id.tv_txt_23)).setTextSize(TypedValue.COMPLEX_UNIT_PX, get(16));
            ((TextView) activity.findViewById(R.id.tv_txt_23)).setTypeface(AppUtils.typeface);
            ((TextView) activity.findViewById(R.id.tv_txt_23)).setPadding(0,0,0,get(3));

            FrameLayout.LayoutParams params_82 = (FrameLayout.LayoutParams) activity.findViewById(R.id.lin_coin_7).getLayoutParams();
            params_82.height = get(18);
            params_82.bottomMargin= get(22);

            a2=15;
            LinearLayout.LayoutParams params_92 = (LinearLayout.LayoutParams) activity.findViewById(R.id.ic_coin_7).getLayoutParams();
            params_92.width = params_92.height = get(a2);
            params_92.rightMargin= get(a2) *3/a2;
            ((TextView) activity.findViewById(R.id.tv_boot_7)).setTextSize(TypedValue.COMPLEX_UNIT_PX, get(14));
            ((TextView) activity.findViewById(R.id.tv_boot_7)).setTypeface(AppUtils.typeface);


            int size=a=172;
            LinearLayout.LayoutParams params_43 = (LinearLayout.LayoutParams) activity.findViewById(R.id.frm_8tok).getLayoutParams();
            params_43.height = get(size);
            params_43.width = get(size) * 131 / a;

            a=19;
            FrameLayout.LayoutParams params_53 = (FrameLayout.LayoutParams) activity.findViewById(R.id.ic_true_8tok).getLayoutParams();
            params_53.width = params_53.height = get(a);
            params_53.topMargin=params_53.rightMargin=get(a)*10/a;

            a=39;
            FrameLayout.LayoutParams params_63 = (FrameLayout.LayoutParams) activity.findViewById(R.id.tv_txt_31).getLayoutParams();
            params_63.width = params_63.height = get(a);
            params_63.topMargin=get(a)*16/a;

            a=18;
            FrameLayout.LayoutParams params_73 = (FrameLayout.LayoutParams) activity.findViewById(R.id.lin_txt_32).getLayoutParams();
            params_73.height = get(a);
            params_73.width = get(a) *70/a;
            params_73.bottomMargin= get(a) *12/a;

            ((TextView) activity.findViewById(R.id.tv_txt_32)).setTextSize(TypedValue.COMPLEX_UNIT_PX, get(16));
            ((TextView) activity.findViewById(R.id.tv_txt_32)).setTypeface(AppUtils.typeface);

            a=22;
            FrameLayout.LayoutParams paramsBottom3 = (FrameLayout.LayoutParams) activity.findViewById(R.id.lin_txt_33).getLayoutParams();
            paramsBottom3.height = get(a);
            paramsBottom3.width = get(a)*85/a;
            paramsBottom3.topMargin=get(a)*20/a;

            ((TextView) activity.findViewById(R.id.tv_txt_33)).setTextSize(TypedValue.COMPLEX_UNIT_PX, get(16));
            ((TextView) activity.findViewById(R.id.tv_txt_33)).setTypeface(AppUtils.typeface);
            ((TextView) activity.findViewById(R.id.tv_txt_33)).setPadding(0,0,0,get(3));

            FrameLayout.LayoutParams params_83 = (FrameLayout.LayoutParams) activity.findViewById(R.id.lin_coin_8tok).getLayoutParams();
            params_83.height = get(18);
            params_83.bottomMargin= get(22);

            a2=15;
            LinearLayout.LayoutParams params_93 = (LinearLayout.LayoutParams) activity.findViewById(R.id.ic_coin_8tok).getLayoutParams();
            params_93.width = params_93.height = get(a2);
            params_93.rightMargin= get(a2) *3/a2;
            ((TextView) activity.findViewById(R.id.tv_boot_8tok)).setTextSize(TypedValue.COMPLEX_UNIT_PX, get(14));
            ((TextView) activity.findViewById(R.id.tv_boot_8tok)).setTypeface(AppUtils.typeface);
        }

        {
            ((TextView) activity.findViewById(R.id.tv_chooseBetValue)).setTextSize(TypedValue.COMPLEX_UNIT_PX, get(18));
            ((TextView) activity.findViewById(R.id.tv_chooseBetValue)).setTypeface(AppUtils.typeface);
            // Bet selector: a 158:28 frame between minus and plus buttons sized 39:42.
            int size=28;
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) activity.findViewById(R.id.frm_bet).getLayoutParams();
            p.height=(get(size));
            p.width=(get(size) * 158 / size);
            p.bottomMargin=(p.topMargin=(get(size) *10/size));


            size=42;
            FrameLayout.LayoutParams pp = (FrameLayout.LayoutParams) activity.findViewById(R.id.iv_minus).getLayoutParams();
            pp.height=(get(size));
            pp.width=(get(size) * 39/ size);


            size=42;
            pp = (FrameLayout.LayoutParams) activity.findViewById(R.id.iv_plus).getLayoutParams();
            pp.height=(get(size));
            pp.width=(get(size) * 39/ size);


            size=15;//iv_coin_bet
            LinearLayout.LayoutParams ppp = (LinearLayout.LayoutParams) activity.findViewById(R.id.iv_coin_bet).getLayoutParams();
            ppp.width=ppp.height=(get(size));
            ppp.rightMargin=(get(size) * 3 / size);

            ((TextView) activity.findViewById(R.id.tv_bet)).setTextSize(TypedValue.COMPLEX_UNIT_PX, get(16));
            ((TextView) activity.findViewById(R.id.tv_bet)).setTypeface(AppUtils.typeface);

        }

        {

            // Deal area: the blank slot and the blind card are each 80:103 and spaced 20 units
            // apart; setupDeck gives every Card the same 103-unit height, so a dealt card matches
            // both slots.
            int size=109;
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) activity.findViewById(R.id.lin_tiles).getLayoutParams();
            p.height=(get(size));
            p.width=(get(size) * 231 / size);
            p.topMargin=(get(size) *10/size);


            size=103;
            p = (LinearLayout.LayoutParams) activity.findViewById(R.id.blank_card).getLayoutParams();
            p.height=(get(size));
            p.width=(get(size) * 80/ size);
            p.rightMargin=(get(size) * 20/ size);


            size=103;
            p = (LinearLayout.LayoutParams) activity.findViewById(R.id.blind_card).getLayoutParams();
            p.height=(get(size));
            p.width=(get(size) * 80/ size);
            p.leftMargin=(get(size) * 20/ size);

            // Result overlay pieces (lost banner, ray, trophy, stars, win label, won-coin frame
            // and collect button) are sized once here and only made visible by showResult and its
            // listeners.
            size=45;
            FrameLayout.LayoutParams pf = (FrameLayout.LayoutParams) activity.findViewById(R.id.iv_youLost).getLayoutParams();
            pf.height=(get(size));
            pf.width=(get(size) * 219/ size);

            size=313;
            pf = (FrameLayout.LayoutParams) activity.findViewById(R.id.iv_ray).getLayoutParams();
            pf.height=(get(size));
            pf.width=(get(size) * 350/ size);
            pf.bottomMargin=(get(size) *60 /size);

             size=190;
             pf = (FrameLayout.LayoutParams) activity.findViewById(R.id.iv_trophy_view).getLayoutParams();
            pf.height=(get(size));
            pf.width=(get(size) * 242/ size);
            pf.bottomMargin=(get(size) *55 /size);

            size=69;
            pf = (FrameLayout.LayoutParams) activity.findViewById(R.id.iv_win_star_view).getLayoutParams();
            pf.height=(get(size));
            pf.width=(get(size) * 164/ size);
            pf.bottomMargin=(get(size) *152 /size);

            size=45;
            pf = (FrameLayout.LayoutParams) activity.findViewById(R.id.iv_win_view).getLayoutParams();
            pf.height=(get(size));
            pf.width=(get(size) * 194/ size);
            pf.topMargin=(get(size) *45 /size);

            size=35;
            pf = (FrameLayout.LayoutParams) activity.findViewById(R.id.frm_coin).getLayoutParams();
            pf.height=(get(size));
            pf.width=(get(size) * 107/ size);
            pf.topMargin=(get(size) *100 /size);

            size=25;
            pf = (FrameLayout.LayoutParams) activity.findViewById(R.id.iv_coin).getLayoutParams();
            pf.height=(get(size));
            pf.width=(get(size) * 25/ size);
            pf.leftMargin=(get(size) *10 /size);
            pf.bottomMargin=(get(size) *1/ size);

            ((FrameLayout.LayoutParams) activity.findViewById(R.id.tv_coin).getLayoutParams()).leftMargin=get(10);
            ((TextView) activity.findViewById(R.id.tv_coin)).setTextSize(TypedValue.COMPLEX_UNIT_PX, get(15));
            ((TextView) activity.findViewById(R.id.tv_coin)).setTypeface(AppUtils.typeface);



            ((FrameLayout.LayoutParams) activity.findViewById(R.id.lin_collect_btn).getLayoutParams()).topMargin=get(155);
            size=49;
            LinearLayout.LayoutParams ll =(LinearLayout.LayoutParams) activity.findViewById(R.id.btnCollect).getLayoutParams();
            ll.height=get(size);
            ll.width=get(size) * 122 /size;
            //tv_collect
            ((TextView) activity.findViewById(R.id.tv_collect)).setTextSize(TypedValue.COMPLEX_UNIT_PX, get(15));
            ((TextView) activity.findViewById(R.id.tv_collect)).setTypeface(AppUtils.typeface);
            ((TextView) activity.findViewById(R.id.tv_collect)).setPadding(0,0,0,get(3));

        }

        ((TextView) activity.findViewById(R.id.tv_bet)).setText(AppUtils.formatCompact(false,betChips[SelectedLimit])+"");


        ((TextView) activity.findViewById(R.id.tv_boot_ato6)).setText( AppUtils.formatCompact(false,betChips[SelectedLimit] * 2L));
        ((TextView) activity.findViewById(R.id.tv_boot_7)).setText( AppUtils.formatCompact(false,betChips[SelectedLimit] * 4L));
        ((TextView) activity.findViewById(R.id.tv_boot_8tok)).setText( AppUtils.formatCompact(false,betChips[SelectedLimit] * 2L));

    }

    /**
     * Time of the last accepted tap in elapsedRealtime milliseconds, shared by every debounced
     * handler: the option panels, this onClick, the dialog callbacks and CollectClickListener.
     */
    long lastClickTime=0;
    /**
     * Matches the tapped view against fresh findViewById results for the blind card, minus and
     * plus; any other view falls through and does nothing.
     */
    @Override
    public void onClick(View view) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 500)
            return;
        lastClickTime = SystemClock.elapsedRealtime();

        if (view == activity.findViewById(R.id.blind_card))
        {
            SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
            // With no option picked, the tap only shows a toast and nothing is charged.
            if (LIMIT_OPTION==-1)
            {
                Toast.makeText(activity, activity.getResources().getString(R.string.txt_selectOptionFirst), Toast.LENGTH_LONG).show();
            }
            else {
                // Rebuilds the deck once every card has been dealt, so showDeal has a card to
                // take.
                if (myDeal.size()==0) {
                    setupDeck();
                }

                // The bet is affordable when the balance is at least the bet; a balance of 500
                // allows indices 0 to 3 (up to 500) and blocks 750.
                if (GamePreferences.getCoins() >= betChips[SelectedLimit])
                {
                    // The close button stays unclickable until the round ends in
                    // CollectDoneListener or LostDismissListener.
                    activity.findViewById(R.id.btnClose).setClickable(false);
                    // The stake leaves the balance before the card is shown. A win later adds the
                    // whole payout, so a 2x win nets one bet and a 4x win nets three.
                    GamePreferences.setCoins(GamePreferences.getCoins()-betChips[SelectedLimit]);
                    ((TextView) activity.findViewById(R.id.txt_c)).setText(AppUtils.formatCompact(true,GamePreferences.getCoins()));
                    // Turning the controls off before showDeal blocks a second deal or an option
                    // change while the flip and result chain runs.
                    setButtonsEnable(false);
                    showDeal();
                    // Progress counters advance once per paid deal, before the result is known.
                    showCoinOffer();
                }
                else
                {
                    // When the player is short of coins, a positive count from ItemCatalog goes
                    // into the converter dialog as its diamond count; zero or less sends the
                    // player straight to the coin store.
                    int d=ItemCatalog.countStepsToTarget((int) (betChips[SelectedLimit]));
                    if (d>0)
                    {
                        // Closing the dialog opens the coin store; dismissing it refreshes both
                        // balance labels.
                        new CoinsConverterDialog(activity).setDiamondCount(d).setCloseListener(new AdCompletionListener() {
                            @Override
                            public void onComplete() {
                                // The dialog callbacks apply the same 500 ms debounce and update
                                // the same lastClickTime as the board buttons.
                                if (SystemClock.elapsedRealtime() - lastClickTime < 500)
                                    return;
                                lastClickTime = SystemClock.elapsedRealtime();
                                activity.startActivity(new Intent(activity, CoinMarket.class).putExtra("IsCoinsStore",true));
                                activity.overridePendingTransition(R.anim.outfromleft,0);
                            }
                        }).setDismissListener(new AdCompletionListener() {
                            @Override
                            public void onComplete() {
                                if (SystemClock.elapsedRealtime() - lastClickTime < 500)
                                    return;
                                lastClickTime = SystemClock.elapsedRealtime();
                                ((TextView) activity.findViewById(R.id.txt_d)).setText(AppUtils.formatCompact(true,GamePreferences.getDiamondCount()));
                                ((TextView) activity.findViewById(R.id.txt_c)).setText(AppUtils.formatCompact(true,GamePreferences.getCoins()));
                            }
                        });
                    }
                    else
                    {
                        activity.startActivity(new Intent(activity, CoinMarket.class).putExtra("IsCoinsStore",true));
                        activity.overridePendingTransition(R.anim.outfromleft,0);
                    }
                }
            }
        }
        else if (view==activity.findViewById(R.id.iv_minus))
        {
            changeBet(false);

        }
        else if (view==activity.findViewById(R.id.iv_plus))
        {
            changeBet(true);
        }


    }

    /**
     * Advances the scratch and mini-game counters by one each; an update that reports completion
     * adds a message prefixed "q-" or "a-" respectively, and the toaster is built even when the
     * list is empty.
     */
    void showCoinOffer()
    {
        ArrayList<String> notifications = new ArrayList<>();

        boolean isDone = GamePreferences.updateScratchProgress(GamePreferences.getScratchProgress() + 1);
        if (isDone) {
            notifications.add("q-" + activity.getResources().getString(R.string.dq_txt_6));
        }

        isDone = GamePreferences.updateMiniGameProgress(GamePreferences.getMiniGameProgress() + 1);
        if (isDone) {
            notifications.add("a-" + activity.getResources().getString(R.string.ac_txt_11));
        }
        new NotificationToaster(activity, null, notifications);
    }


    /**
     * Scatter offsets in design units, one pair per chip; animateCoins multiplies each by 5 before
     * scaling, so chip 2 moves get(125) across and get(50) down. Each array has seven entries,
     * matching the seven chips resetCoins creates.
     */
    int[] GUIDE_Y={5,-5,10,-8,5,12,12};
    int[] GUIDE_X={10,10,25,-10,-18,-10,5};
    /**
     * Builds two sets per chip: a 300 ms scatter inserted at the front of the list and a 700 ms
     * flight to the coin label, staggered 50 ms per chip, appended at the back. With seven chips,
     * indices 0..6 hold the scatters for chips 6..0 and indices 7..13 the flights for chips 0..6;
     * every set is started in the second loop.
     */
    void animateCoins() {
        ArrayList<AnimatorSet> animatorSets = new ArrayList<>();

        int[] locs = new int[2];
        // The coin label's window position is the flight target for every chip.
        activity.findViewById(R.id.txt_c).getLocationInWindow(locs);
        for (int i = 0; i < ImageChips.size(); i++) {

            ObjectAnimator position = ObjectAnimator.ofFloat(ImageChips.get(i), View.X, ImageChips.get(i).getX() + get(GUIDE_X[i]*5));
            ObjectAnimator position2 = ObjectAnimator.ofFloat(ImageChips.get(i), View.Y, ImageChips.get(i).getY() + get(GUIDE_Y[i]*5));
            AnimatorSet se = new AnimatorSet();
            se.playTogether(position, position2);
            se.setDuration(300);
            animatorSets.add(0,se);


            ObjectAnimator position3 = ObjectAnimator.ofFloat(ImageChips.get(i), View.X,locs[0]);
            ObjectAnimator position4 = ObjectAnimator.ofFloat(ImageChips.get(i), View.Y,locs[1]);
            AnimatorSet se2 = new AnimatorSet();
            se2.playTogether(position3, position4);
            se2.setDuration(700);
            // The anticipate curve pulls each chip back briefly before it flies to the label.
            se2.setInterpolator(new AnticipateInterpolator(1.5f));
            se2.setStartDelay(i*50);
            animatorSets.add(se2);
        }

        // Taken before any listener runs, so count/2 splits the scatter half from the flight half.
        int count= animatorSets.size();
        for (int i = 0; i < animatorSets.size(); i++) {
            animatorSets.get(i).start();

            int finalI = i;
            animatorSets.get(i).addListener(new AnimatorListenerAdapter(){
                public void onAnimationEnd(Animator animator){
                    // Index 0 is the scatter of the last chip; when it ends, the balance label
                    // counts up over one second.
                    if(finalI ==0)
                    {
                        ValueAnimator animator1=new ValueAnimator();
                        // previousCoins was saved by CollectClickListener before the winnings were
                        // added, so the count runs from the old balance to the new one.
                        animator1.setObjectValues((int) previousCoins,(int) GamePreferences.getCoins());
                        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            public void onAnimationUpdate(ValueAnimator anim) {
                                long percent = (int) anim.getAnimatedValue();
                                ((TextView) activity.findViewById(R.id.txt_c)).setText(AppUtils.formatCompact(true, percent));
                            }
                        });
                        animator1.setDuration(1000);
                        animator1.start();
                    }

                    // the second half of the list holds each chip's flight to the coin counter
                    if(finalI >=count/2) {
                        // Maps a flight index back to its chip: with 14 sets, finalI 9 hides chip
                        // 9 - 7 = 2 once it reaches the label.
                        ImageChips.get(finalI -count/2).setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Coin chip views reused from one win to the next; startGame replaces the list, and resetCoins
     * adds seven chips the first time it finds the list empty.
     */
    ArrayList<ImageView> ImageChips=new ArrayList<>();
    /**
     * Plays the coin sound, returns the chips to their start point and shows them, creating seven
     * 30-unit chips in frmTemp if fewer than seven exist, then runs animateCoins.
     * CollectDoneListener calls it after the win overlay has faded out.
     */
    void resetCoins()
    {

        SoundManager.getInstance(activity).playSound(SoundManager.coinSoundId);
        if (ImageChips.size()>=7) {
            for (int i = 0; i < ImageChips.size(); i++) {
                ImageChips.get(i).setX(AppUtils.getInstance().screenHeight / 2);
                ImageChips.get(i).setY(AppUtils.getInstance().screenWidth / 2);
                ImageChips.get(i).setVisibility(View.VISIBLE);
            }

        }
        else {

            for (int i = 0; i < 7; i++) {
                ImageView im=new ImageView(activity);
                im.setX(AppUtils.getInstance().screenHeight / 2);
                im.setY(AppUtils.getInstance().screenWidth / 2);
                im.setImageResource(R.drawable.coin_chip);
                ((ViewGroup) activity.findViewById(R.id.frmTemp)).addView(im,new FrameLayout.LayoutParams(get(30),get(30)));
                ImageChips.add(im);
            }
        }
        animateCoins();

    }

    /**
     * Starts the end-of-round overlay. Both branches fade frm_black in over 800 ms and pass
     * control to a listener; the win branch also fills in and shows the popup and starts the ray
     * spin.
     */
    void showResult(boolean youWon ){

        if (youWon)
        {
            View frm_black= activity.findViewById(R.id.frm_black);
            frm_black.setVisibility(View.VISIBLE);
            // Payout is four times the bet for option 1 and twice the bet otherwise; a 750 bet on
            // option 1 gives 3000. The product is taken in int before widening, and the largest
            // bet, 10000, gives only 40000.
            long coinsWon = betChips[SelectedLimit] * (LIMIT_OPTION == 1 ? 4 : 2);
            activity.findViewById(R.id.lin_popup).setVisibility(View.VISIBLE);
            ((TextView)activity.findViewById(R.id.tv_coin)).setText(AppUtils.formatCompact(false,coinsWon));
            startRayAnimation();

            // Collection waits for the fade: ShowCollectListener attaches the collect handler only
            // once the overlay is fully shown.
            fadeView(frm_black,0,1,800).addListener(new ShowCollectListener(this, coinsWon, frm_black));
        }
        else
        {
            View frm_black= activity.findViewById(R.id.frm_black);
            frm_black.setVisibility(View.VISIBLE);
            fadeView(frm_black,0,1,800).addListener(new LostBannerListener(this, frm_black));
        }

    }

    /**
     * Brings the view to the front so the overlay draws over the dealt card and its other
     * siblings, starts the alpha animation and returns it. Callers add their listeners after
     * start; onAnimationEnd still fires because the animation finishes on a later frame.
     */
    ObjectAnimator fadeView(View v,int from,int to,int duration)
    {
        v.bringToFront();
        ObjectAnimator gone = ObjectAnimator.ofFloat(v, View.ALPHA, from,to).setDuration(duration);
        gone.start();
        return gone;
    }

    /**
     * Turns the ray image about its own centre once every 4.5 s, repeating until
     * CollectDoneListener clears it; the linear interpolator keeps the speed even across each
     * restart.
     */
    void startRayAnimation()
    {
            RotateAnimation rotateAnimation=new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setRepeatMode(Animation.RESTART);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setDuration(4500);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            activity.findViewById(R.id.iv_ray).startAnimation(rotateAnimation);
    }

    /**
     * Moves SelectedLimit one step and rewrites the bet label and the three payout labels, four
     * times the bet for the exactly-7 panel and twice for the others. The click sound plays even
     * when the step is refused at either end, index 0 or betChips.length - 1.
     */
    void changeBet(boolean isIncrease)
    {
                SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
                if ((!isIncrease && SelectedLimit == 0)||(isIncrease && SelectedLimit == betChips.length-1))
                    return;

                SelectedLimit = isIncrease?SelectedLimit + 1:SelectedLimit - 1;
                ((TextView) activity.findViewById(R.id.tv_bet)).setText(AppUtils.formatCompact(false,betChips[SelectedLimit])+"");


                ((TextView) activity.findViewById(R.id.tv_boot_ato6)).setText(AppUtils.formatCompact(false,(betChips[SelectedLimit] * 2L))+" ");//tv_boot_ato6
                ((TextView) activity.findViewById(R.id.tv_boot_7)).setText(AppUtils.formatCompact(false,(betChips[SelectedLimit] * 4L)) +" ");
                ((TextView) activity.findViewById(R.id.tv_boot_8tok)).setText(AppUtils.formatCompact(false,(betChips[SelectedLimit] * 2L))+" ");


    }


    /**
     * Creates one Card view for every name in Card.CARD_NAMES except the last, adds each to
     * frmTemp at the blind card's 80:103 size, and shuffles the list. onClick calls it again each
     * time the deck runs out, adding a new set of views to frmTemp.
     */
    void setupDeck()
    {
        ArrayList<String> deck = new ArrayList(Arrays.asList(Card.CARD_NAMES));
        for (int j = 0; j < deck.size()-1; j++) {
            Card card = new Card(activity);
            card.setCard(deck.get(j));
            // Undealt cards lie unseen in frmTemp; showDeal gives each its back, then its face.
            card.setImageDrawable(null);
            int size = get(103);
            ((ViewGroup) activity.findViewById(R.id.frmTemp)).addView(card, new FrameLayout.LayoutParams(size*80/103, size));
            myDeal.add(card);
        }
        // The card views themselves are shuffled, which fixes the order in which showDeal draws
        // from index 0.
        Collections.shuffle(myDeal);
    }


    /**
     * Turns the option panels, ticks, bet buttons, close button and blind card on or off together.
     * Turning them on also clears the round: LIMIT_OPTION goes back to -1, highlights and ticks
     * are removed and every dealt card is hidden, so the player must pick an option again before
     * the next deal.
     */
    void setButtonsEnable(boolean enable)
    {
        for (ImageView glowview:glowViews) {
            glowview.setEnabled(enable);
        }

        for (ImageView mark:tickMarks) {
            mark.setEnabled(enable);
        }

        activity.findViewById(R.id.iv_minus).setEnabled(enable);
        activity.findViewById(R.id.iv_plus).setEnabled(enable);
        activity.findViewById(R.id.btnClose).setEnabled(enable);
        activity.findViewById(R.id.blind_card).setEnabled(enable);
        if (enable)
        {
            LIMIT_OPTION=-1;
            for (ImageView glowview:glowViews) {
                glowview.setImageResource(0);
            }

            for (ImageView mark:tickMarks) {
                mark.setImageResource(0);
            }

            for (int i = 0; i <cards.size() ; i++) {
                cards.get(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Deals the top card: it moves from myDeal to cards, sits over the blind card showing its
     * back, and turns edge-on and back in two 500 ms rotations, since the set's duration applies
     * to each child. CardFlipListener on the second rotation shows the face and slides the card to
     * the blank slot. It needs a non-empty myDeal, which onClick ensures.
     */
    void showDeal()
    {

        Card card =myDeal.get(0);
        myDeal.remove(0);
        cards.add(card);
        int[] loc = new int[2];
        activity.findViewById(R.id.blind_card).getLocationInWindow(loc);
        // Raises the card above the other deck views in frmTemp so it is visible.
        card.bringToFront();
        card.setX(loc[0]);
        card.setY(loc[1]);
        card.setImageResource(R.drawable.blind_card1);


        ObjectAnimator rotationYtohalf = ObjectAnimator.ofFloat(card, View.ROTATION_Y, 0f, 90f);
        // The second half turns from -90 to 0, so the card comes back from edge-on facing forward.
        ObjectAnimator delayanim1 = ObjectAnimator.ofFloat(card, View.ROTATION_Y, -90f, 0f);
        AnimatorSet anim = new AnimatorSet();
        anim.play(delayanim1).after(rotationYtohalf);
        anim.setDuration(500);
        // The listener is attached only to the second half, so showFace runs just as the card is
        // edge-on.
        delayanim1.addListener(new CardFlipListener(this, card, loc));
        anim.start();
    }


}
