/*
 * Builds and shows a full-screen popup that reports the last game's coin result, or the lack of
 * coins when the result is zero. It offers a horizontal strip of catalog items to buy or sell,
 * plus three image shortcuts to minigames, the coin store, free coins or a spinner. The
 * constructor runs buildDialog to size the views, pick the headline and show the window, then
 * setupViews to attach the adapter and every click and dismiss listener, then enableImmersiveMode.
 * The items list is shared with GiftAdapter: loadItems refills it from ItemCatalog and
 * GamePreferences, and refreshViews re-renders it after each buy or sell. Every tap handler,
 * including those in follow-up popups, shares lastClickTime, so a tap within 500 ms of the last
 * accepted one is dropped.
 */
package popup2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlario.canasta.CoinMarket;
import com.dorlario.canasta.HomeScreen;
import com.dorlario.canasta.Minigames;
import com.dorlario.canasta.MySpinnerClass;
import com.dorlario.canasta.R;

import custom_scrollbar.FastScroller;

import java.util.ArrayList;

import utility.AppUtils;
import utility.GamePreferences;
import utility.ItemCatalog;
import utility.PopupType;
import utility.SoundManager;
import utility.TextViewOutline;

public class OutOfCoinsDialog {
    private final Activity activity;
    private Dialog dialog;

    /**
     * Chooses the whole mode: buy lists every catalog item and links the images to minigames,
     * while sell lists only owned items and links to store, free coins and spinner.
     */
    boolean isBuyMode;

    /**
     * Sign of the last game's coin change: zero shows the out-of-coins layout, positive shows a
     * win, negative a loss, with the amount formatted in the details row.
     */
    long result;
    /**
     * Elapsed-realtime of the last accepted tap, shared by every handler in this class and by the
     * popups it opens.
     */
    long lastClickTime = 0;

    RecyclerView recyclerView;

    /**
     * Together with isStandalone, decides what the close button does; showAds also clears the
     * game-saved flag on dismiss and is forwarded to the coin store and spinner.
     */
    boolean showAds;
    boolean isStandalone;

    /**
     * Key given to placeholder cards; item clicks and bind logic compare against it
     * case-insensitively to treat a card as empty.
     */
    String emptyItemKey = "NoCollection";


    /**
     * Passes a zero result, so the popup opens in its out-of-coins variant with the win/loss
     * details hidden.
     */
    public OutOfCoinsDialog(Activity context, boolean isBuyMode, boolean showAds, boolean isStandalone) {
        this(context, isBuyMode, 0L, showAds, isStandalone);
    }
    /**
     * The order matters: buildDialog creates the dialog field that setupViews and
     * enableImmersiveMode dereference, and it already shows the window before any listeners are
     * attached.
     */
    public OutOfCoinsDialog(Activity context, boolean isBuyMode, long result, boolean showAds, boolean isStandalone){
        this.activity = context;
        this.isBuyMode = isBuyMode;
        this.result = result;
        this.showAds = showAds;
        this.isStandalone = isStandalone;

        buildDialog();
        setupViews();
        enableImmersiveMode();
    }

    /**
     * Initialised before the constructor body runs, so it exists when setupViews hands this same
     * reference to GiftAdapter; later clear/add calls in loadItems are what the adapter renders.
     */
    ArrayList<GiftItem> items = new ArrayList<>();

    /**
     * Opens a confirm popup whose question and button labels follow isBuyMode; the right button
     * routes to buyItem or sellItem.
     */
    private void confirmPurchase(GiftItem item) {
        new PopupDialog(activity, PopupType.BUYORSELL, (isBuyMode ?
                activity.getString(R.string.oc_SureToPurchase) + " " + item.getLabel() +" ? " :
                activity.getString(R.string.oc_SureToSell) + " " + item.getLabel() +" ? ")).addSellDescription(isBuyMode)
                        .setLeftButtonAction( (isBuyMode ? activity.getString(R.string._TextCANCEL) : activity.getString(R.string.oc_textKEEP)) , new PopupDialog.PopupAction() {
                    @Override
                    public void onAction(View v, Dialog dialog) {
                        // The dialog parameter here is the confirm popup, not this class's dialog,
                        // so only the popup is dismissed.
                        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        dialog.dismiss();
                    }
                }).setRightButtonAction(isBuyMode ? activity.getString(R.string.txt_Buy) : activity.getString(R.string.txt_Sell), new PopupDialog.PopupAction() {
                    @Override
                    public void onAction(View v, Dialog dialog) {
                        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();

                        // The popup is dismissed after buying or selling, so any follow-up
                        // congrats or converter popup opens while this one is still closing.
                        if(isBuyMode){
                            buyItem(item);
                        } else {
                            sellItem(item);
                        }
                        dialog.dismiss();
                    }
                }).show2();
    }

    /**
     * Returns this for chaining. A Dialog keeps a single dismiss listener, so this replaces the
     * one installed in setupViews, and that listener's flag reset and message 29 no longer run.
     */
    public OutOfCoinsDialog setDismissCallback( AdCompletionListener dismissCallback){

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissCallback.onComplete();
            }
        });


        return this;
    }



    /**
     * Multiplies before dividing to keep integer precision: with screenWidth 1920 and adjusted
     * height 1080, a design size of 391 gives 1920*391/1080 = 750720/1080 = 695.
     */
    private int scaleToScreen(int size){
        return AppUtils.getInstance().screenWidth * size  / AppUtils.getInstance().getAdjustedHeight();
    }

    @SuppressLint("SetTextI18n")
    void buildDialog() {
        Log.d("___TAG___", "setLayout: IsButItem---->" + isBuyMode);

        // Not cancelable, so back presses and outside taps cannot close it; only the close button
        // or a navigation action dismisses it.
        dialog = new Dialog(activity, R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.layout_out_of_coins);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.UpDownInterpolatorAnimation;


        ((FrameLayout.LayoutParams)dialog.findViewById(R.id.linear_amount_text).getLayoutParams()).topMargin = scaleToScreen(55);



        // Height is scaled and width follows the 714:391 design ratio: a height of 695 gives
        // 695*714/391 = 1269.
        int mTemp = scaleToScreen(391);
        FrameLayout.LayoutParams pl_top = (FrameLayout.LayoutParams)dialog.findViewById(R.id.frm_top).getLayoutParams();
        pl_top.height = mTemp;
        pl_top.width = mTemp*714/391;




        // The background frame uses the same height as the top frame but a narrower 641:391 ratio.
        mTemp = scaleToScreen(391);
        FrameLayout.LayoutParams pl_bg = (FrameLayout.LayoutParams)dialog.findViewById(R.id.frm_bg).getLayoutParams();
        pl_bg.height = mTemp;
        pl_bg.width = mTemp*641/391;

        TextViewOutline imgText = dialog.findViewById(R.id.img_text);
        mTemp = scaleToScreen(43);
        ((FrameLayout.LayoutParams)imgText.getLayoutParams()).height = mTemp;
        imgText.setTypeface(AppUtils.typeface);
        imgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToScreen(25));



        // Only a positive result can set HomeScreen.followUsEnabled, and only while
        // isFollowUsOn() is false.
        if(result == 0){
            imgText.setText("out of coins");
            dialog.findViewById(R.id.lin_winloss_details).setVisibility(View.GONE);
        } else if(result > 0){
            if(!GamePreferences.isFollowUsOn()) {
                HomeScreen.followUsEnabled = true;
            }
            imgText.setText("congrats");
            dialog.findViewById(R.id.lin_winloss_details).setVisibility(View.VISIBLE);
        } else {
            // result < 0
            imgText.setText("oops...");
            dialog.findViewById(R.id.lin_winloss_details).setVisibility(View.VISIBLE);

        }


        // Width and top margin are derived from the scaled height in the 575:275 and 20:275 design
        // ratios.
        mTemp = scaleToScreen(275);
        FrameLayout.LayoutParams inner = (FrameLayout.LayoutParams)dialog.findViewById(R.id.linear_inner).getLayoutParams();
        inner.height = mTemp;
        inner.width = mTemp*575/275;
        inner.topMargin = mTemp*20/275;


        // Width of the column holding the three shortcut images; the first image sits closer to
        // the top than the other two.
        mTemp = scaleToScreen(165);
        ((LinearLayout.LayoutParams)dialog.findViewById(R.id.linear_gif).getLayoutParams()).width = mTemp;
        ((LinearLayout.LayoutParams)dialog.findViewById(R.id.gifView_1).getLayoutParams()).topMargin = scaleToScreen(5);
        ((LinearLayout.LayoutParams)dialog.findViewById(R.id.gifView_2).getLayoutParams()).topMargin = scaleToScreen(15);
        ((LinearLayout.LayoutParams)dialog.findViewById(R.id.gifView_3).getLayoutParams()).topMargin = scaleToScreen(15);



        mTemp = scaleToScreen(395);
        ((LinearLayout.LayoutParams)dialog.findViewById(R.id.linear_recycler).getLayoutParams()).width = mTemp;

        TextView _tv_txt_premsg_ = dialog.findViewById(R.id.tv_txt_premsg);
        _tv_txt_premsg_.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToScreen(15));
        _tv_txt_premsg_.setTypeface(AppUtils.typeface);


        // Coin icon is square, with a left margin of 3/20 of its side.
        mTemp = scaleToScreen(20);
        LinearLayout.LayoutParams mLp = ((LinearLayout.LayoutParams) dialog.findViewById(R.id.iv_coin).getLayoutParams());
        mLp.width = mTemp;
        mLp.height = mTemp;
        mLp.leftMargin = mTemp * 3 / 20;


        TextView tv_NoCollection_ = dialog.findViewById(R.id.tv_NoCollection);
        int mTemp1 = scaleToScreen(5);
        ((LinearLayout.LayoutParams) tv_NoCollection_.getLayoutParams()).setMargins(mTemp1, mTemp1, mTemp1, mTemp1);

        tv_NoCollection_.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToScreen(12));
        tv_NoCollection_.setTypeface(AppUtils.typeface);


        TextView _tv_coin_value_ = dialog.findViewById(R.id.tv_coin_value);


        _tv_coin_value_.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToScreen(15));
        _tv_coin_value_.setPadding(0, 0, scaleToScreen(5), 0);
        _tv_coin_value_.setTypeface(AppUtils.typeface);

        TextView _tv_txt_msg_ = dialog.findViewById(R.id.tv_txt_msg);
        _tv_txt_msg_.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToScreen(15));
        _tv_txt_msg_.setTypeface(AppUtils.typeface);


        // Zero result shows only a mode-specific message line; otherwise the line reads as prefix,
        // formatted amount, then the "in last game" text, with the prefix chosen by the sign.
        if(result == 0){
            _tv_txt_msg_.setText(activity.getString(isBuyMode ? R.string.DoMoreWithCoinstext : R.string.OutOfCoinsText));

        } else {

            _tv_txt_premsg_.setText((result > 0 ? activity.getResources().getString( R.string.oc_YouWon) :activity.getResources().getString( R.string.oc_YouLoss)) + " ");

            _tv_coin_value_ = dialog.findViewById(R.id.tv_coin_value);
            _tv_coin_value_.setText(" "+ AppUtils.formatCompact(false, result));

            _tv_txt_msg_ = dialog.findViewById(R.id.tv_txt_msg);
            _tv_txt_msg_.setText(activity.getResources().getString(R.string.oc_inlastGame));

        }


        // Scroller track keeps a 250:8 width-to-height ratio, with equal top and bottom margins of
        // 10/8 of its height.
        FastScroller fastScroller = dialog.findViewById(R.id.fastscroll);

        mTemp = scaleToScreen(8);
        ((LinearLayout.LayoutParams)fastScroller.getLayoutParams()).height = mTemp;
        ((LinearLayout.LayoutParams)fastScroller.getLayoutParams()).width = mTemp*250/8;
        ((LinearLayout.LayoutParams)fastScroller.getLayoutParams()).bottomMargin = ((LinearLayout.LayoutParams)fastScroller.getLayoutParams()).topMargin = mTemp*10/8;


        // The negative right margin pushes the close button slightly past the frame edge; for a
        // height of 81 it is 81*-5/46 = -8, since Java integer division truncates toward zero.
        mTemp = scaleToScreen(46);
        View iv_close = dialog.findViewById(R.id.iv_close);
        FrameLayout.LayoutParams mLp2 = (FrameLayout.LayoutParams)(iv_close.getLayoutParams());
        mLp2.height = mTemp;
        mLp2.width = mTemp*54/46;
        mLp2.topMargin = mTemp*45/46;
        mLp2.rightMargin = mTemp*-5/46;


        // The window is kept non-focusable while it appears and is given the activity's system UI
        // flags, then made focusable again, so it comes up with the same bar visibility as the
        // activity.
        if (!activity.isFinishing() && !dialog.isShowing()) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            dialog.show();

            View decorView = activity.getWindow().getDecorView();
            View decorView2 = dialog.getWindow().getDecorView();
            decorView2.setSystemUiVisibility(decorView.getSystemUiVisibility());

            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            activity.overridePendingTransition(R.anim.in_updownanim,0);
        }
    }

    
    /**
     * Wires the list, the fast scroller, the three shortcut images, the close button and the
     * dismiss listener. refreshViews fills the list only after the adapter exists, so its notify
     * call has a target.
     */
    private void setupViews(){


        recyclerView = dialog.findViewById(R.id.mRecyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));

        LayoutAnimationController animationSlideInLeft = AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_intoright);
        recyclerView.setLayoutAnimation(animationSlideInLeft);



        // Placeholder cards fall out before the click sound and confirm popup; their buttons are
        // also disabled at bind time.
        recyclerView.setAdapter(new GiftAdapter(isBuyMode, items, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, GiftItem item, int i) {

                if(item.getKey().equalsIgnoreCase(emptyItemKey)){
                    return;
                }

                SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);

                confirmPurchase(item);
            }
        }));

        FastScroller fastScroller = dialog.findViewById(R.id.fastscroll);
        fastScroller.setRecyclerView(recyclerView);

        refreshViews();
        
        // The drawables set here must match the per-mode actions wired into the click listeners
        // below.
        if (isBuyMode) {

            ((ImageView)dialog.findViewById(R.id.gifView_1)).setImageResource(R.drawable.click_hi_lo_img);
            ((ImageView)dialog.findViewById(R.id.gifView_2)).setImageResource(R.drawable.click_scratch_img);
            ((ImageView)dialog.findViewById(R.id.gifView_3)).setImageResource(R.drawable.click_up_down_img);

        } else {

            ((ImageView)dialog.findViewById(R.id.gifView_1)).setImageResource(R.drawable.click_buy_coin_img);
            ((ImageView)dialog.findViewById(R.id.gifView_2)).setImageResource(R.drawable.click_free_coin_img);
            ((ImageView)dialog.findViewById(R.id.gifView_3)).setImageResource(R.drawable.click_free_spin_img);
        }

        // Buy mode: HiLo opens with at least one diamond or the minigames-saved flag, otherwise
        // the store. Sell mode: the store opens with IsCoinsStore true.
        dialog.findViewById(R.id.gifView_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);

                if(isBuyMode){
                    // Failing this check ends at openCoinStore(false) through showCoinPrompt.
                    if (GamePreferences.getDiamondCount() >= 1  || GamePreferences.isMinigamesSaved()) {
                        activity.startActivity(new Intent(activity, Minigames.class).putExtra("GameType", Minigames.TYPE_HILO));
                        activity.overridePendingTransition(R.anim.outfromleft, R.anim.intoright);
                        dialog.dismiss();

                    } else {
                        showCoinPrompt(false);
                    }
                } else {
                    openCoinStore(true);
                }
            }
        });

        // Buy mode: the scratch game opens with a diamond or the scratched flag. Sell mode: a
        // stored free-coins time shows a toast, a network connection dismisses and asks HomeScreen
        // with message 2, and no connection shows a connectivity toast.
        dialog.findViewById(R.id.gifView_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
                if(isBuyMode){
                    if (GamePreferences.getDiamondCount() >= 1  || GamePreferences.isScratchedFlag()) {
                        activity.startActivity(new Intent(activity, Minigames.class).putExtra("GameType", Minigames.TYPE_SCRATCH));
                        activity.overridePendingTransition(R.anim.outfromleft, R.anim.intoright);
                        dialog.dismiss();
                    } else {
                        showCoinPrompt(false);
                    }
                } else {
                    if (!GamePreferences.getFreeCoinsTime().isEmpty()) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.txt_Coinsunlockedshortly), Toast.LENGTH_SHORT).show();

                    } else if (GamePreferences.isNetworkAvailable(activity)) {
                        dialog.dismiss();
                        // HomeScreen.handler may be null, in which case the dialog closes but
                        // nothing is requested.
                        if (HomeScreen.handler != null) {
                            Message message = new Message();
                            message.what = 2;
                            HomeScreen.handler.sendMessage(message);
                        }
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string._TextCrosscheckConnectivity), Toast.LENGTH_LONG).show();
                    }

                }
            }
        });

        // Buy mode: the up/down game needs at least 100 coins, otherwise the converter-or-store
        // prompt runs. Sell mode: the spinner opens with the showads flag.
        dialog.findViewById(R.id.gifView_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
                if(isBuyMode){
                    if (GamePreferences.getCoins() >= 100) {
                        activity.startActivity(new Intent(activity, Minigames.class).putExtra("GameType", Minigames.TYPE_UPDOWN));
                        activity.overridePendingTransition(R.anim.outfromleft, R.anim.intoright);
                        dialog.dismiss();
                    } else {
                        showCoinPrompt(true);
                    }
                }  else {
                    openActivityWithExtra(MySpinnerClass.class, "showads", showAds );

                }
            }
        });




        // Three of the four flag combinations act. With ads and standalone, the popup closes and
        // then an interstitial is requested. With ads and not standalone, it only closes. Without
        // ads and not standalone, the current activity is finished and this dialog is not
        // dismissed. Without ads and standalone, the tap only plays the click sound.
        dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
                if(showAds && isStandalone){
                    dialog.dismiss();
                    GamePreferences.getInstance().appOpenHelper.showInterstitial(null);
                }
                if(showAds && !isStandalone){
                    dialog.dismiss();
                }
                if(!showAds && !isStandalone){
                    AppUtils.currentActivity.finish();
                }

            }
        });

        // Runs on every dismissal, including those from the shortcut and store paths, unless
        // setDismissCallback later replaces it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                if(showAds){
                    GamePreferences.setGameSavedFlag(false);
                }

                if (HomeScreen.handler != null) {
                    Message message = new Message();
                    message.what = 29;
                    HomeScreen.handler.sendMessage(message);
                }


            }
        });

    }



    /**
     * From the up/down minigame, a positive step count from ItemCatalog for a 100-coin target
     * opens the converter dialog, and closing it leads to the store. A zero or negative count goes
     * straight to the store with true. Every other caller opens the store with false.
     */
    void showCoinPrompt(boolean onCallFromMinigame){

        if(onCallFromMinigame) {
            int target = 100; // coins needed for the up/down minigame
            int value = ItemCatalog.countStepsToTarget(target);
            if(value > 0){
                CoinsConverterDialog coinsConverterDialog = new CoinsConverterDialog(activity);
                coinsConverterDialog.setDiamondCount(value).setCloseListener(new AdCompletionListener() {
                    @Override
                    public void onComplete() {
                        // Shares lastClickTime, so closing the converter within 500 ms of the tap
                        // that opened it skips the store.
                        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        openCoinStore(true);
                    }
                });

            } else {
                openCoinStore(true);
            }

        } else {
            openCoinStore(false);
        }
    }




    /**
     * Dismisses this dialog after launching, so the dismiss listener fires on every store path
     * that goes through here.
     */
    void openCoinStore(boolean directToDiamonds){

        activity.startActivity(new Intent(activity, CoinMarket.class).putExtra( "IsCoinsStore", directToDiamonds).putExtra( "showads", showAds));
        activity.overridePendingTransition(R.anim.outfromleft, 0);
        dialog.dismiss();
    }

    /**
     * Launches cls with a single boolean extra under key, using the up-down entry animation, then
     * dismisses this dialog.
     */
    void openActivityWithExtra(Class<?> cls, String key, boolean enable){
        activity.startActivity(new Intent(activity, cls).putExtra(key, enable));
        activity.overridePendingTransition(R.anim.in_updownanim, 0);
        dialog.dismiss();
    }


    /**
     * With enough coins, the owned count for the item's key goes up by one and the price is
     * deducted: 500 coins and a price of 200 leave 300. The list is then reloaded so the card
     * shows the new count. Otherwise it opens the converter or the store as in showCoinPrompt; on
     * this path the dialog stays open and no showads extra is passed.
     */
    void buyItem(GiftItem item){

        if(item.getPrice() <= GamePreferences.getCoins()){

            // Count and coins are written to preferences before refreshViews, since
            // onBindViewHolder reads the count straight from GamePreferences.
            GamePreferences.setIntByKey(item.getKey(), GamePreferences.getIntByKey(item.getKey()) + 1);
            GamePreferences.setCoins(GamePreferences.getCoins() - item.getPrice());

            refreshViews();


            new PopupDialog(activity, PopupType.CONGRATS, activity.getResources().getString(R.string.ls_parchase_congrats) + " " + item.getLabel())
                    .setRightButtonAction(activity.getResources().getString(R.string._TextOK), new PopupDialog.PopupAction() {
                        @Override
                        public void onAction(View v, Dialog dialog) {
                            if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                                return;
                            }
                            lastClickTime = SystemClock.elapsedRealtime();
                            dialog.dismiss();
                        }
                    }).show2();

        } else {
            int value = ItemCatalog.countStepsToTarget(item.getPrice());
            if(value > 0){

                CoinsConverterDialog coinsConverterDialog = new CoinsConverterDialog(activity);
                coinsConverterDialog.setDiamondCount(value).setCloseListener(new AdCompletionListener() {
                    @Override
                    public void onComplete() {
                        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        activity.startActivity(new Intent(activity, CoinMarket.class).putExtra( "IsCoinsStore", true));
                        activity.overridePendingTransition(R.anim.outfromleft, 0);
                    }
                });

            } else {
                activity.startActivity(new Intent(activity, CoinMarket.class).putExtra( "IsCoinsStore", true));
                activity.overridePendingTransition(R.anim.outfromleft, 0);

            }
        }
    }

    /**
     * Does nothing for an item the player has none of. It credits 90% of the price, truncated by
     * the long cast: a price of 250 returns 225, and 15 returns 13. It then removes one from the
     * count and reloads the list, which in sell mode drops the card when the count reaches zero.
     */
    void sellItem(GiftItem item){

        if (GamePreferences.getIntByKey(item.getKey()) <= 0) return;

        long temp = (long)(item.getPrice() * 0.90f);
        GamePreferences.setCoins(GamePreferences.getCoins() + temp);
        GamePreferences.setIntByKey(item.getKey(), GamePreferences.getIntByKey(item.getKey()) - 1);

        refreshViews();

        // The popup shows the truncated credited amount, not the listed price.
        new PopupDialog(activity, PopupType.CONGRATS, activity.getResources().getString(R.string._TextCongratulations) + " "+ AppUtils.formatCompact(false, temp) + activity.getResources().getString(R.string._TextCoinsAddedto))
                .setRightButtonAction(activity.getResources().getString(R.string._TextOK), new PopupDialog.PopupAction() {
                    @Override
                    public void onAction(View v, Dialog dialog) {
                        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        dialog.dismiss();
                    }
                }).show2();
    }


    /**
     * One card's data: key is both the preference key for the owned count and the placeholder
     * marker, and amountText is the price string shown on the card.
     */
    private class GiftItem {
        private long price;
        private String label;
        private String amountText;
        private String key;

        private int iconRes;

        public GiftItem(String key, String label, long price, String amountText, int iconRes) {
            this.key = key;
            this.label = label;
            this.price = price;
            this.amountText = amountText;

            this.iconRes = iconRes;
        }


        public long getPrice() {
            return price;
        }

        public String getAmountText() {
            return amountText;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getKey() { return key;}

        public String getLabel() {
            return label;
        }

    }

    /**
     * Renders the shared items list as cards; the button label is fixed at construction from
     * isBuy, so a mode change needs a new adapter.
     */
    class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.GiftViewHolder> {
        @Override
        public int getItemCount() {
            return items.size();
        }

        boolean isBuy;
        ArrayList<GiftItem> items;
        int itemSize;
        OnItemClickListener clickListener;
        FrameLayout.LayoutParams mLp;
        LinearLayout.LayoutParams mLLp;
        String actionLabel;

        public GiftAdapter(boolean isBuy, ArrayList<GiftItem> items, OnItemClickListener clickListener) {
            this.isBuy = isBuy;
            this.items = items;
            this.clickListener = clickListener;
            this.actionLabel = activity.getString(isBuy  ? R.string.txt_Buy : R.string.txt_Sell);

        }

        /**
         * Sizes are recomputed on every bind, and the reused mLp and mLLp fields only hold the
         * current view's params. For a scaled 200 of 355, a card is 355 high and 355*120/200 = 213
         * wide.
         */
        @Override
        public void onBindViewHolder(final GiftViewHolder holder, final int position) {
            itemSize = scaleToScreen(200);
            mLp = ((FrameLayout.LayoutParams) holder.mainLayout.getLayoutParams());
            mLp.height = mLp.width = itemSize;
            mLp.width*= 120;
            mLp.width/=200;

            itemSize = scaleToScreen(6);
            mLp.setMargins(itemSize,itemSize,itemSize,itemSize);


            itemSize = scaleToScreen(200);
            mLLp = ((LinearLayout.LayoutParams) holder.itemLayout.getLayoutParams());
            mLLp.height = mLLp.width = itemSize;
            mLLp.width*= 120;
            mLLp.width/=200;


            itemSize = scaleToScreen(4);
            mLp = ((FrameLayout.LayoutParams) holder.innerLayout.getLayoutParams());
            mLp.setMargins(itemSize,itemSize,itemSize,itemSize);



            // Coin stack, icons, texts and button each get a scaled height, and some get margins
            // in proportion to that height.
            mLLp = ((LinearLayout.LayoutParams) holder.coinStack.getLayoutParams());
            mLLp.height =scaleToScreen(26);

            itemSize = scaleToScreen(15);
            mLLp = ((LinearLayout.LayoutParams) holder.chipIcon.getLayoutParams());
            mLLp.width = itemSize;
            mLLp.height = itemSize;
            mLLp.rightMargin = itemSize*3/15;


            holder.amountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToScreen(16));
            holder.amountText.setTypeface(AppUtils.typeface);



            mLLp = ((LinearLayout.LayoutParams) holder.giftIcon.getLayoutParams());
            mLLp.height = scaleToScreen(68);

            itemSize = scaleToScreen(17);
            mLLp = ((LinearLayout.LayoutParams) holder.nameText.getLayoutParams());
            mLLp.height = itemSize;
            mLLp.width = itemSize*95/17;
            mLLp.topMargin = itemSize*3/17;


            holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToScreen(12));
            holder.nameText.setTypeface(AppUtils.typeface);



            itemSize = scaleToScreen(18);
            mLLp = ((LinearLayout.LayoutParams) holder.youHaveText.getLayoutParams());
            mLLp.height = itemSize;
            mLLp.topMargin = itemSize*2/18;


            holder.youHaveText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToScreen(16));
            holder.youHaveText.setTypeface(AppUtils.typeface);


            itemSize = scaleToScreen(20);
            mLLp = ((LinearLayout.LayoutParams) holder.countText.getLayoutParams());
            mLLp.height = itemSize;
            mLLp.bottomMargin = itemSize*4/20;



            holder.countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToScreen(18));
            holder.countText.setTypeface(AppUtils.typeface);


            mLLp = ((LinearLayout.LayoutParams) holder.buyButton.getLayoutParams());
            mLLp.height = scaleToScreen(35);


            holder.buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToScreen(18));
            holder.buyButton.setTypeface(AppUtils.typeface);
            holder.buyButton.setPadding(0,0,0, scaleToScreen(3));



            // Price text and icon are set for every card, placeholders included, since a
            // placeholder carries an empty amount and the no-collection image.
            holder.amountText.setText(items.get(position).getAmountText());
            holder.giftIcon.setImageResource(items.get(position).getIconRes());

            if(items.get(position).getKey().equalsIgnoreCase(emptyItemKey)){

                holder.buyButton.setText(activity.getResources().getString(R.string.oc_noItem) );

            } else {
                holder.youHaveText.setText(""+ activity.getResources().getString(R.string.pl_youhave));
                // The count is read from preferences on each bind, which is why
                // notifyDataSetChanged after a buy or sell shows the new number.
                holder.countText.setText(GamePreferences.getIntByKey(items.get(position).getKey()) + "");
                holder.nameText.setText((items.get(position).getKey().equalsIgnoreCase(emptyItemKey) ? " "+ activity.getResources().getString(R.string.ls_collection): items.get(position).getLabel())+"");


            }


            // Both branches set visibility and enabled state explicitly because holders are
            // recycled; a card reused for a placeholder would otherwise keep the previous item's
            // visible texts and enabled button.
            if(items.get(position).getKey().equalsIgnoreCase(emptyItemKey)){
                holder.coinStack.setVisibility(View.INVISIBLE);
                holder.nameText.setVisibility(View.INVISIBLE);

                holder.youHaveText.setVisibility(View.INVISIBLE);
                holder.countText.setVisibility(View.INVISIBLE);

                holder.buyButton.setEnabled(false);
                holder.buyButton.setText("No Item");

            } else {
                holder.coinStack.setVisibility(View.VISIBLE);
                holder.nameText.setVisibility(View.VISIBLE);

                holder.youHaveText.setVisibility(View.VISIBLE);
                holder.countText.setVisibility(View.VISIBLE);

                holder.buyButton.setEnabled(true);
                holder.buyButton.setText(actionLabel + "");

            }
        }

        /**
         * Inflates without attaching to parent; the RecyclerView adds the view itself.
         */
        @Override
        public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_gift_winning_popup, parent, false);
            return new GiftViewHolder(itemView);
        }

        public class GiftViewHolder extends RecyclerView.ViewHolder{

            TextViewOutline buyButton;

            TextView countText;
            TextView youHaveText;
            TextView nameText;
            TextView amountText;

            ImageView giftIcon;
            ImageView chipIcon;
            LinearLayout coinStack;
            LinearLayout innerLayout;
            LinearLayout mainLayout;
            FrameLayout itemLayout;

            public GiftViewHolder(View v) {
                super(v);

                buyButton = v.findViewById(R.id.btn_gift_buy);
                countText = v.findViewById(R.id.tv_gift_count);
                youHaveText = v.findViewById(R.id.tv_gift_you_have);
                nameText = v.findViewById(R.id.tv_gift_name);

                amountText = v.findViewById(R.id.tvGiftAmount);
                giftIcon = v.findViewById(R.id.iv_gift);
                chipIcon = v.findViewById(R.id.iv_chip);

                coinStack = v.findViewById(R.id.linCoinStack);
                innerLayout = v.findViewById(R.id.lin_inner);
                mainLayout = v.findViewById(R.id.linear_main);
                itemLayout = v.findViewById(R.id.lin_item_1);


                // The item is looked up by the holder's current adapter position at tap time, so
                // recycled holders always report the card currently shown.
                buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        clickListener.onItemClick(view, items.get(getAdapterPosition()),getAdapterPosition());
                    }
                });
            }
        }
    }


    /**
     * Called by each card's button with the bound item and its position; setupViews supplies the
     * only implementation shown.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, GiftItem gift, int position);
    }

    /**
     * Runs after buildDialog has shown the window. On API 19+ it hides the status and navigation
     * bars, and a listener puts them back whenever the fullscreen bit drops. On API 28+ it keeps
     * content out of display cutouts.
     */
    public void enableImmersiveMode() {




        if (Build.VERSION.SDK_INT >= 19) { // 19 == Build.VERSION_CODES.KitKat

            final View decorView = dialog.getWindow().getDecorView();

            final int flags =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN;

            decorView.setSystemUiVisibility(flags);

            // Re-apply the immersive flags whenever the system bars come back
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Only reacts when the fullscreen bit has been cleared, so reapplying the
                    // flags does not loop on its own callback.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(flags);

                        if (Build.VERSION.SDK_INT >= 28) {

                            // This assignment changes the attributes object without calling
                            // setAttributes, unlike the block below.
                            dialog.getWindow().getAttributes().layoutInDisplayCutoutMode =
                                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                        }
                    }
                }
            });
        }



        if (Build.VERSION.SDK_INT >= 28) {

            dialog.getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            // Writing the attributes back is what applies the cutout mode to the window.
            dialog.getWindow().setAttributes(dialog.getWindow().getAttributes());
        }
    }




    /**
     * Reloads the items and toggles the empty-collection text from loadItems' result. The scroller
     * is hidden at three cards or fewer: one owned item is padded to three, loadItems makes the
     * scroller visible, and this hides it again. With five items its visibility is left as it was.
     */
    void refreshViews(){

        if(loadItems(isBuyMode)){
            dialog.findViewById(R.id.tv_NoCollection).setVisibility(View.VISIBLE);
        } else {
            dialog.findViewById(R.id.tv_NoCollection).setVisibility(View.GONE);
        }
        if(items.size() <= 3){
            dialog.findViewById(R.id.fastscroll).setVisibility(View.GONE);
        }
        // The adapter is null only during the first call, before setupViews has set it.
        if(recyclerView.getAdapter() != null){
            recyclerView.getAdapter().notifyDataSetChanged();
        }

    }
    /**
     * Walks the parallel ItemCatalog arrays by index, so they must be at least as long as
     * itemImageNames. Buy mode adds every entry; sell mode adds only entries with a positive owned
     * count. Returns true when no real item was added, before any padding.
     */
    private boolean loadItems(boolean isBuyMode){

        boolean noItem = false;

        items.clear();

        String[] giftItems = ItemCatalog.itemTitles;


        for(int i = 0; i < ItemCatalog.itemImageNames.length; i++){
            // Short-circuit order means owned counts are never read in buy mode.
            if(isBuyMode || GamePreferences.getIntByKey(ItemCatalog.itemImageNames[i]) > 0){
                items.add(new GiftItem(ItemCatalog.itemImageNames[i], giftItems[i], ItemCatalog.itemPrices[i], ItemCatalog.itemPriceLabels[i] , ItemCatalog.itemIcons[i]));

            } else if(isBuyMode){
                break;
            }

        }



        if(items.size() == 0){
            noItem = true;
        }



        // pad with placeholder cards so at least three are shown
        if(items.size() < 3){

            dialog.findViewById(R.id.fastscroll).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.mRecyclerView).setVisibility(View.VISIBLE);

            // Placeholders cost 0 and use emptyItemKey, so clicks on them are ignored and the
            // adapter renders them as blank cards.
            for(int k = items.size(); k < 3; k++){
                items.add(new GiftItem(emptyItemKey, "",0, "", R.drawable.no_collection_img));
            }

        }

        return noItem;
    }

}
