/*
 * Runs a four-slot timed coin reward popup whose progress is kept in AppUtils.magicCoinSlot and
 * AppUtils.magicCoinWaitMillis. Building the dialog sizes every view, then refreshDayState redraws
 * the slots and starts a countdown from the stored wait. A claim tap takes one of two paths. If
 * the wait is still running, the user is offered a rewarded ad. If it has ended, the reward is
 * claimed for free. Both paths end in claimReward, which pays the current slot, moves to the next
 * slot, stores that slot's wait and calls refreshDayState again. The static activeTimer ensures
 * that only one countdown, across all instances, writes the shared wait at a time.
 */
package popup2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorlario.canasta.R;

import java.util.Random;

import utility.AppUtils;
import utility.GamePreferences;
import utility.GameState;
import utility.RewardCallback;
import utility.SoundManager;
import utility.TextViewOutline;

/**
 * Dialog with four coin slots claimed in turn. Progress lives in AppUtils.magicCoinSlot and
 * AppUtils.magicCoinWaitMillis, so it carries over between instances. A slot is free once its countdown
 * ends, or can be taken early by watching a rewarded ad.
 */
public class MagicCoinsDialog extends Dialog {

    /**
     * The context passed to the constructor, cast in initialize. Its resources supply the prompt
     * strings, its SoundManager plays the click sounds, and its finishing state and window decide
     * whether showSafely shows the dialog.
     */
    Activity activity;

    /**
     * Payout for each slot, indexed by AppUtils.magicCoinSlot. The last entry is drawn once per
     * instance: nextInt(18) gives 0..17, adding 3 gives 3..20, and multiplying by 500 gives
     * 1500..10000. For example, a draw of 7 gives 10 * 500 = 5000. Only the first three values are
     * written to labels in resizeViews.
     */
    long[] coinRewards = {100L, 500L, 1000L, (new Random().nextInt(18) + 3) * 500};

    /**
     * Wait in milliseconds before each slot can be claimed for free: 2, 4, 8 and 15 minutes.
     * claimReward copies the new slot's entry into AppUtils.magicCoinWaitMillis, and
     * refreshDayState shows the full value on slots not yet reached.
     */
    long[] claimDurations = {120000, 240000, 480000, 900000};

    /**
     * True from the moment refreshDayState starts a countdown until that countdown's onFinish
     * runs. The claim listener reads it to choose between the ad prompt and a free claim.
     */
    boolean timerRunning;
    /**
     * This instance's own countdown. cancelTimer stops only this one; a timer left running by
     * another instance is reached through activeTimer instead.
     */
    CountDownTimer countDownTimer;

    /**
     * The countdown that currently owns AppUtils.magicCoinWaitMillis, shared across dialog instances.
     */
    private static CountDownTimer activeTimer;

    /**
     * The context must be an Activity, because initialize casts it. The transparent theme is
     * applied through the superclass before any layout is set.
     */
    public MagicCoinsDialog(Context context) {
        super(context, R.style.Theme_Transparent);
        initialize(context);
    }

    /**
     * Time of the last accepted claim tap, from SystemClock.elapsedRealtime. All four claim
     * buttons share this one value.
     */
    private long lastClickTime = 0;

    /**
     * Builds a non-cancelable alert on AppUtils.currentActivity, not on this dialog's activity,
     * with str as the message and string as the title. Only the watch button can lead to a reward,
     * and rewardCallback2 runs only when showRewardedVideo calls onRewarded, so tapping the button
     * alone pays nothing.
     */
    private void showAdPrompt(String str, String string, RewardCallback rewardCallback2) {
        AlertDialog create = new AlertDialog.Builder(new ContextThemeWrapper(AppUtils.currentActivity, R.style.Theme_AppCompat_Light_Dialog))
                .setTitle(string)
                .setCancelable(false)
                .setMessage(str)
                .setIcon(R.drawable.ad_icon_interstitial)
                .setPositiveButton(AppUtils.currentActivity.getResources().getString(R.string.hsWatchVideo), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        SoundManager.getInstance(AppUtils.currentActivity).playSound(SoundManager.buttonClickSoundId);
                        GamePreferences.getInstance().appOpenHelper.showRewardedVideo(new CyreNo.AdCallback() {
                            @Override
                            public void onRewarded() {
                                // The parent onRewarded runs first, then the reward callback, then
                                // the prompt is dismissed.
                                super.onRewarded();
                                // A null callback is allowed; in that case the prompt is only
                                // dismissed.
                                if (rewardCallback2 != null) {
                                    rewardCallback2.onReward();
                                }

                                dialogInterface.dismiss();
                            }
                        });

                    }
                })
                .setNegativeButton(AppUtils.currentActivity.getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancel plays the click sound and dismisses without touching the slot or
                        // the countdown.
                        SoundManager.getInstance(AppUtils.currentActivity).playSound(SoundManager.buttonClickSoundId);

                        dialogInterface.dismiss();
                    }
                })
                .create();
        // The prompt is shown only while the current activity is not finishing. Otherwise it is
        // built and dropped, and no ad is offered.
        if (!AppUtils.currentActivity.isFinishing() && !create.isShowing()) {
            // Flag 8 is set before show and cleared only after the activity's system UI visibility
            // has been copied onto the prompt's decor view. showSafely uses the same sequence for
            // this dialog.
            create.getWindow().setFlags(8, 8);
            create.show();
            create.getWindow().getDecorView().setSystemUiVisibility(AppUtils.currentActivity.getWindow().getDecorView().getSystemUiVisibility());
            create.getWindow().clearFlags(8);
            AppUtils.currentActivity.overridePendingTransition(R.anim.outfromleft, 0);
        }
    }

    /**
     * Pays the current slot, advances the slot and restarts the countdown for it. It is reached
     * from the free-claim branch once the wait has ended, and from the ad reward callback, which
     * may run while the wait is still going.
     */
    private void claimReward() {
        // The old timer must be stopped before refreshDayState creates a new one. Otherwise both
        // would keep writing AppUtils.magicCoinWaitMillis and the timer labels.
        cancelTimer();

        SoundManager.getInstance(getContext()).playSound(SoundManager.coinSoundId);
        // Coins are sent to GameState.handler as message 13 with the amount as obj while the
        // activity is alive. When the activity is finishing, the amount is added directly to
        // GamePreferences instead. Either way the amount is read before magicCoinSlot advances, so
        // it pays the slot just finished; slot 3 pays its random 1500..10000 value.
        Message message = new Message();
        message.obj = coinRewards[AppUtils.magicCoinSlot];
        message.what = 13;
        if (AppUtils.currentActivity.isFinishing()){
            GamePreferences.setCoins(GamePreferences.getCoins() + coinRewards[AppUtils.magicCoinSlot]);
        } else {
            GameState.handler.sendMessage(message);
        }
        // Slots cycle 0, 1, 2, 3, 0. magicCoinSlot must stay within 0..3 because it indexes both
        // four-element arrays, and any other value throws at the array reads above.
        if (AppUtils.magicCoinSlot >= 3) {
            AppUtils.magicCoinSlot = 0;
        } else {
            AppUtils.magicCoinSlot++;
        }

        // The next countdown uses the new slot's duration. Claiming slot 1 pays 500, sets
        // magicCoinSlot to 2 and starts an 8-minute wait (480000 ms).
        AppUtils.magicCoinWaitMillis = claimDurations[AppUtils.magicCoinSlot];

        // Redraws the slots for the new index and starts the new wait. It also cancels
        // activeTimer, so a timer started by another instance stops too.
        refreshDayState();
    }

    /**
     * The window feature must be requested before setContentView. The views must exist before
     * resizeViews and refreshDayState look them up by id.
     */
    private void initialize(Context context) {
        requestWindowFeature(1);

        setContentView(R.layout.dialog_magiccoins);

        // Not cancelable, so back and outside taps do not dismiss it. Within this class, only
        // btnClose and a free claim call close.
        setCancelable(false);
        getWindow().getAttributes().windowAnimations = R.style.UpDownInterpolatorAnimation;

        // Throws ClassCastException if the context is not an Activity.
        activity = (Activity) context;
        resizeViews();

        // Views are sized first, then refreshDayState sets the slot state and starts the countdown
        // from AppUtils.magicCoinWaitMillis.
        refreshDayState();
    }

    /**
     * Builds the prompt text for the current slot. Slot 3 shows the tvUpTo10k string in place of
     * its random amount. For slot 1 the message reads hsWatchadtoGet, then 500, then Txt_coins and
     * a period.
     */
    private void showWatchAdDialog() {
        String s = AppUtils.magicCoinSlot == 3 ? activity.getResources().getString(R.string.tvUpTo10k) : "" + coinRewards[AppUtils.magicCoinSlot];
        showAdPrompt(activity.getResources().getString(R.string.hsWatchadtoGet) + " " + s + " "
                + activity.getResources().getString(R.string.Txt_coins) + ".",
                activity.getResources().getString(R.string.magicCoins),
                new RewardCallback() {
                    @Override
                    public void onReward() {
                        // An ad claim goes through claimReward while this dialog stays open. The
                        // free claim closes the dialog first. In both cases the countdown restarts
                        // for the next slot.
                        claimReward();
                    }
                });
    }

    /**
     * Sizes each view from a base height scaled by AppUtils.scaleToScreen, then derives the width
     * from the design ratio with integer math. For clParent, the height is scaleToScreen(391) and
     * the width is that height times 641 / 391. A scaled height of 782 gives a width of 1282, and
     * truncation can drop a pixel for other heights.
     */
    private void resizeViews() {
        ConstraintLayout.LayoutParams constraintParam = (ConstraintLayout.LayoutParams) findViewById(R.id.clParent).getLayoutParams();
        constraintParam.height = constraintParam.width = AppUtils.scaleToScreen(391);
        constraintParam.width = constraintParam.width * 641 / 391;

        constraintParam = (ConstraintLayout.LayoutParams) findViewById(R.id.ivMCBG).getLayoutParams();
        // The background image is inset from its parent by scaled margins of 30, 55, 30 and 35, in
        // that order: left, top, right, bottom.
        constraintParam.setMargins(AppUtils.scaleToScreen(30), AppUtils.scaleToScreen(55), AppUtils.scaleToScreen(30), AppUtils.scaleToScreen(35));

        constraintParam = (ConstraintLayout.LayoutParams) findViewById(R.id.tvDesc).getLayoutParams();
        constraintParam.height = constraintParam.width = AppUtils.scaleToScreen(26);
        constraintParam.width = constraintParam.width * 500 / 26;

        constraintParam = (ConstraintLayout.LayoutParams) findViewById(R.id.constraintLayout1).getLayoutParams();
        // Each of the four slot containers gets the same proportion, with width = height * 139 /
        // 241. A height of 482 gives a width of 278.
        constraintParam.height = constraintParam.width = AppUtils.scaleToScreen(241);
        constraintParam.width = constraintParam.width * 139 / 241;

        constraintParam = (ConstraintLayout.LayoutParams) findViewById(R.id.constraintLayout2).getLayoutParams();
        constraintParam.height = constraintParam.width = AppUtils.scaleToScreen(241);
        constraintParam.width = constraintParam.width * 139 / 241;

        constraintParam = (ConstraintLayout.LayoutParams) findViewById(R.id.constraintLayout3).getLayoutParams();
        constraintParam.height = constraintParam.width = AppUtils.scaleToScreen(241);
        constraintParam.width = constraintParam.width * 139 / 241;

        constraintParam = (ConstraintLayout.LayoutParams) findViewById(R.id.constraintLayout4).getLayoutParams();
        constraintParam.height = constraintParam.width = AppUtils.scaleToScreen(241);
        constraintParam.width = constraintParam.width * 139 / 241;

        //Day 1
        constraintParam = (ConstraintLayout.LayoutParams) findViewById(R.id.frmDay1).getLayoutParams();
        // The day 1 to 3 frames share one pattern. The frame is 150 tall. The coin row is 27 tall
        // and raised by a negative top margin. The coin icon is square, 20 tall, with a right
        // margin of 3/20 of that. The slot image is pushed down by 30.
        constraintParam.height = AppUtils.scaleToScreen(150);

        FrameLayout.LayoutParams frameParam = (FrameLayout.LayoutParams) findViewById(R.id.llCoinDetailsDay1).getLayoutParams();
        frameParam.height = AppUtils.scaleToScreen(27);
        // A negative top margin pulls the coin row upward: a height of 27 gives -6, and a height
        // of 54 gives -12.
        frameParam.topMargin = frameParam.height * -6 / 27;

        LinearLayout.LayoutParams linearParam1 = (LinearLayout.LayoutParams) findViewById(R.id.ivCoinDay1).getLayoutParams();
        linearParam1.height = AppUtils.scaleToScreen(20);
        linearParam1.width = linearParam1.height;
        // The right margin keeps the gap in step with the icon: an icon height of 40 gives a
        // margin of 6.
        linearParam1.rightMargin = linearParam1.height * 3 / 20;

        frameParam = (FrameLayout.LayoutParams) findViewById(R.id.ivImgDay1).getLayoutParams();
        frameParam.topMargin = AppUtils.scaleToScreen(30);


        constraintParam = (ConstraintLayout.LayoutParams) findViewById(R.id.frmDay2).getLayoutParams();
        constraintParam.height = AppUtils.scaleToScreen(150);

        frameParam = (FrameLayout.LayoutParams) findViewById(R.id.llCoinDetailsDay2).getLayoutParams();
        frameParam.height = AppUtils.scaleToScreen(27);
        frameParam.topMargin = frameParam.height * -6 / 27;

        linearParam1 = (LinearLayout.LayoutParams) findViewById(R.id.ivCoinDay2).getLayoutParams();
        linearParam1.height = AppUtils.scaleToScreen(20);
        linearParam1.width = linearParam1.height;
        linearParam1.rightMargin = linearParam1.height * 3 / 20;

        frameParam = (FrameLayout.LayoutParams) findViewById(R.id.ivImgDay2).getLayoutParams();
        frameParam.topMargin = AppUtils.scaleToScreen(30);

        constraintParam = (ConstraintLayout.LayoutParams) findViewById(R.id.frmDay3).getLayoutParams();
        constraintParam.height = AppUtils.scaleToScreen(150);

        frameParam = (FrameLayout.LayoutParams) findViewById(R.id.llCoinDetailsDay3).getLayoutParams();
        frameParam.height = AppUtils.scaleToScreen(27);
        frameParam.topMargin = frameParam.height * -6 / 27;

        linearParam1 = (LinearLayout.LayoutParams) findViewById(R.id.ivCoinDay3).getLayoutParams();
        linearParam1.height = AppUtils.scaleToScreen(20);
        linearParam1.width = linearParam1.height;
        linearParam1.rightMargin = linearParam1.height * 3 / 20;

        frameParam = (FrameLayout.LayoutParams) findViewById(R.id.ivImgDay3).getLayoutParams();
        frameParam.topMargin = AppUtils.scaleToScreen(30);

        // ivLuckyDraw gets only a height here; its width is left untouched.
        constraintParam = (ConstraintLayout.LayoutParams) findViewById(R.id.ivLuckyDraw).getLayoutParams();
        constraintParam.height = AppUtils.scaleToScreen(180);

        // Timer labels keep a 93:24 proportion, with left padding of 18/24 of the height.
        // tvTimerMC4 uses 15/24 instead, so a height of 48 gives a padding of 36 for the first
        // three labels and 30 for the fourth.
        constraintParam = (ConstraintLayout.LayoutParams) findViewById(R.id.tvTimerMC1).getLayoutParams();
        constraintParam.height = AppUtils.scaleToScreen(24);
        constraintParam.width = constraintParam.height * 93 / 24;

        findViewById(R.id.tvTimerMC1).setPadding(constraintParam.height * 18 / 24, 0, 0, 0);


        constraintParam = (ConstraintLayout.LayoutParams) findViewById(R.id.tvTimerMC2).getLayoutParams();
        constraintParam.height = AppUtils.scaleToScreen(24);
        constraintParam.width = constraintParam.height * 93 / 24;

        findViewById(R.id.tvTimerMC2).setPadding(constraintParam.height * 18 / 24, 0, 0, 0);

        constraintParam = (ConstraintLayout.LayoutParams) findViewById(R.id.tvTimerMC3).getLayoutParams();
        constraintParam.height = AppUtils.scaleToScreen(24);
        constraintParam.width = constraintParam.height * 93 / 24;

        findViewById(R.id.tvTimerMC3).setPadding(constraintParam.height * 18 / 24, 0, 0, 0);

        constraintParam = (ConstraintLayout.LayoutParams) findViewById(R.id.tvTimerMC4).getLayoutParams();
        constraintParam.height = AppUtils.scaleToScreen(24);
        constraintParam.width = constraintParam.height * 93 / 24;

        findViewById(R.id.tvTimerMC4).setPadding(constraintParam.height * 15 / 24, 0, 0, 0);

        // Claim buttons keep a 130:43 ratio, so a height of 86 gives a width of 260.
        constraintParam = (ConstraintLayout.LayoutParams) findViewById(R.id.btnClaim1).getLayoutParams();
        constraintParam.height = AppUtils.scaleToScreen(43);
        constraintParam.width = constraintParam.height * 130 / 43;

        constraintParam = (ConstraintLayout.LayoutParams) findViewById(R.id.btnClaim2).getLayoutParams();
        constraintParam.height = AppUtils.scaleToScreen(43);
        constraintParam.width = constraintParam.height * 130 / 43;

        constraintParam = (ConstraintLayout.LayoutParams) findViewById(R.id.btnClaim3).getLayoutParams();
        constraintParam.height = AppUtils.scaleToScreen(43);
        constraintParam.width = constraintParam.height * 130 / 43;

        constraintParam = (ConstraintLayout.LayoutParams) findViewById(R.id.btnClaim4).getLayoutParams();
        constraintParam.height = AppUtils.scaleToScreen(43);
        constraintParam.width = constraintParam.height * 130 / 43;

        // The small ivAI images keep a 27:15 ratio. They are the per-slot images that
        // refreshDayState and onFinish hide.
        frameParam = (FrameLayout.LayoutParams) findViewById(R.id.ivAI1).getLayoutParams();
        frameParam.height = AppUtils.scaleToScreen(15);
        frameParam.width = frameParam.height * 27 / 15;

        frameParam = (FrameLayout.LayoutParams) findViewById(R.id.ivAI2).getLayoutParams();
        frameParam.height = AppUtils.scaleToScreen(15);
        frameParam.width = frameParam.height * 27 / 15;

        frameParam = (FrameLayout.LayoutParams) findViewById(R.id.ivAI3).getLayoutParams();
        frameParam.height = AppUtils.scaleToScreen(15);
        frameParam.width = frameParam.height * 27 / 15;

        frameParam = (FrameLayout.LayoutParams) findViewById(R.id.ivAI4).getLayoutParams();
        frameParam.height = AppUtils.scaleToScreen(15);
        frameParam.width = frameParam.height * 27 / 15;

        // The title keeps a 211:50 ratio, and a bottom padding of 7/50 of its height lifts the
        // outlined text inside its box.
        constraintParam = (ConstraintLayout.LayoutParams) findViewById(R.id.tvTitle).getLayoutParams();
        constraintParam.height = AppUtils.scaleToScreen(50);
        constraintParam.width = constraintParam.height * 211 / 50;
        ((TextViewOutline) findViewById(R.id.tvTitle)).setPadding(0, 0, 0, constraintParam.height * 7 / 50);

        // btnClose sits partly outside its anchor. The left margin is -10/46 of its height and the
        // top margin is 50/46, so a height of 46 gives -10 and 50.
        constraintParam = (ConstraintLayout.LayoutParams) findViewById(R.id.btnClose).getLayoutParams();
        constraintParam.height = AppUtils.scaleToScreen(46);
        constraintParam.width = constraintParam.height * 54 / 46;
        constraintParam.leftMargin = constraintParam.height * -10 / 46;
        constraintParam.topMargin = constraintParam.height * 50 / 46;

        // Completion marks keep a 72:59 ratio; refreshDayState decides which of them are visible.
        constraintParam = (ConstraintLayout.LayoutParams) findViewById(R.id.ivComplete1).getLayoutParams();
        constraintParam.height = AppUtils.scaleToScreen(59);
        constraintParam.width = constraintParam.height * 72 / 59;

        constraintParam = (ConstraintLayout.LayoutParams) findViewById(R.id.ivComplete2).getLayoutParams();
        constraintParam.height = AppUtils.scaleToScreen(59);
        constraintParam.width = constraintParam.height * 72 / 59;

        constraintParam = (ConstraintLayout.LayoutParams) findViewById(R.id.ivComplete3).getLayoutParams();
        constraintParam.height = AppUtils.scaleToScreen(59);
        constraintParam.width = constraintParam.height * 72 / 59;

        constraintParam = (ConstraintLayout.LayoutParams) findViewById(R.id.ivComplete4).getLayoutParams();
        constraintParam.height = AppUtils.scaleToScreen(59);
        constraintParam.width = constraintParam.height * 72 / 59;


        ((TextViewOutline) findViewById(R.id.tvTitle)).setTypeface(AppUtils.typeface);

        ((TextView) findViewById(R.id.tvDesc)).setTypeface(AppUtils.typeface);

        ((TextView) findViewById(R.id.tvCoinValueDay1)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.tvCoinValueDay2)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.tvCoinValueDay3)).setTypeface(AppUtils.typeface);

        ((TextView) findViewById(R.id.tvTimerMC1)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.tvTimerMC2)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.tvTimerMC3)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.tvTimerMC4)).setTypeface(AppUtils.typeface);

        ((TextViewOutline) findViewById(R.id.tvC1)).setTypeface(AppUtils.typeface);
        ((TextViewOutline) findViewById(R.id.tvC2)).setTypeface(AppUtils.typeface);
        ((TextViewOutline) findViewById(R.id.tvC3)).setTypeface(AppUtils.typeface);
        ((TextViewOutline) findViewById(R.id.tvC4)).setTypeface(AppUtils.typeface);


        ((TextViewOutline) findViewById(R.id.tvTitle)).setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleToScreen(25));
        ((TextView) findViewById(R.id.tvDesc)).setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleToScreen(18));

        ((TextView) findViewById(R.id.tvCoinValueDay1)).setText(String.valueOf(coinRewards[0]));
        ((TextView) findViewById(R.id.tvCoinValueDay2)).setText(String.valueOf(coinRewards[1]));
        ((TextView) findViewById(R.id.tvCoinValueDay3)).setText(String.valueOf(coinRewards[2]));

        ((TextView) findViewById(R.id.tvCoinValueDay1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleToScreen(20));
        ((TextView) findViewById(R.id.tvCoinValueDay2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleToScreen(20));
        ((TextView) findViewById(R.id.tvCoinValueDay3)).setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleToScreen(20));

        ((TextView) findViewById(R.id.tvTimerMC1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleToScreen(17));
        ((TextView) findViewById(R.id.tvTimerMC2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleToScreen(17));
        ((TextView) findViewById(R.id.tvTimerMC3)).setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleToScreen(17));
        ((TextView) findViewById(R.id.tvTimerMC4)).setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleToScreen(17));

        ((TextViewOutline) findViewById(R.id.tvC1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleToScreen(15));
        ((TextViewOutline) findViewById(R.id.tvC2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleToScreen(15));
        ((TextViewOutline) findViewById(R.id.tvC3)).setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleToScreen(15));
        ((TextViewOutline) findViewById(R.id.tvC4)).setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleToScreen(15));



        // Shared by all four claim buttons. A tap within 3000 ms of the last accepted one is
        // dropped before any sound plays, even on a different button. This keeps a quick double
        // tap from opening two prompts or claiming twice.
        View.OnClickListener btnClaim = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if (SystemClock.elapsedRealtime() - lastClickTime < 3000) return;

                lastClickTime = SystemClock.elapsedRealtime();
                SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
                // Every claim button acts on the slot in AppUtils.magicCoinSlot, not on the button
                // that was pressed.
                if(timerRunning) {
                    showWatchAdDialog();
                }
                else {
                    // The dialog is dismissed first. claimReward still starts the next slot's
                    // countdown, which keeps running and updating AppUtils.magicCoinWaitMillis after
                    // dismissal.
                    close();
                    claimReward();
                    // The interstitial is requested with no callback, after the reward has been
                    // paid and the dialog dismissed.
                    GamePreferences.getInstance().appOpenHelper.showInterstitial(null);
                }
            }
        };

        findViewById(R.id.btnClaim1).setOnClickListener(btnClaim);
        findViewById(R.id.btnClaim2).setOnClickListener(btnClaim);
        findViewById(R.id.btnClaim3).setOnClickListener(btnClaim);
        findViewById(R.id.btnClaim4).setOnClickListener(btnClaim);

        View.OnClickListener onlineListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        };

        findViewById(R.id.ivOL1).setOnClickListener(onlineListener);
        findViewById(R.id.ivOL2).setOnClickListener(onlineListener);
        findViewById(R.id.ivOL3).setOnClickListener(onlineListener);
        findViewById(R.id.ivOL4).setOnClickListener(onlineListener);

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
                close();
            }
        });

    }

    /**
     * Redraws the four slots from AppUtils.magicCoinSlot. Slots before it are marked claimed, the
     * current slot loses its overlay, and later slots show their full wait. A value outside 0..3
     * leaves the slot views as they are, but the countdown below is still started.
     */
    private void refreshDayState() {
        // Slot 0 starts a fresh cycle. Nothing is marked complete, every label reads CLAIM NOW,
        // and slots 2 to 4 show their full waits. Slot 1's own timer label is left for the
        // countdown to fill on its first tick.
        if (AppUtils.magicCoinSlot == 0) {
            findViewById(R.id.ivOL1).setVisibility(View.GONE);
            findViewById(R.id.ivOL2).setVisibility(View.VISIBLE);
            findViewById(R.id.ivOL3).setVisibility(View.VISIBLE);
            findViewById(R.id.ivOL4).setVisibility(View.VISIBLE);

            findViewById(R.id.ivComplete1).setVisibility(View.GONE);
            findViewById(R.id.ivComplete2).setVisibility(View.GONE);
            findViewById(R.id.ivComplete3).setVisibility(View.GONE);
            findViewById(R.id.ivComplete4).setVisibility(View.GONE);

            ((TextViewOutline) findViewById(R.id.tvC1)).setText("CLAIM NOW");
            ((TextViewOutline) findViewById(R.id.tvC2)).setText("CLAIM NOW");
            ((TextViewOutline) findViewById(R.id.tvC3)).setText("CLAIM NOW");
            ((TextViewOutline) findViewById(R.id.tvC4)).setText("CLAIM NOW");

            ((ImageView) findViewById(R.id.ivAI1)).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.ivAI2)).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.ivAI3)).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.ivAI4)).setVisibility(View.VISIBLE);

            // Splits a duration into minutes and seconds. For 240000 ms, (240000 / 60000) % 60 = 4
            // and (240000 / 1000) % 60 = 0, which is shown as 04 : 00.
            int min_ad2 = (int) ((claimDurations[1] / (1000 * 60)) % 60);
            int second_ad2 = (int) ((claimDurations[1] / 1000) % 60);
            ((TextView) findViewById(R.id.tvTimerMC2)).setText(String.format("%02d : %02d", min_ad2, second_ad2));

            int min_ad3 = (int) ((claimDurations[2] / (1000 * 60)) % 60);
            int second_ad3 = (int) ((claimDurations[2] / 1000) % 60);
            ((TextView) findViewById(R.id.tvTimerMC3)).setText(String.format("%02d : %02d", min_ad3, second_ad3));

            int min_ad4 = (int) ((claimDurations[3] / (1000 * 60)) % 60);
            int second_ad4 = (int) ((claimDurations[3] / 1000) % 60);
            ((TextView) findViewById(R.id.tvTimerMC4)).setText(String.format("%02d : %02d", min_ad4, second_ad4));

        } else if (AppUtils.magicCoinSlot == 1) {
            // Slot 1: the first slot is shown as claimed with its timer at 00:00, slot 2 is live,
            // and slots 3 and 4 show their full waits.
            findViewById(R.id.ivOL1).setVisibility(View.VISIBLE);
            findViewById(R.id.ivOL2).setVisibility(View.GONE);
            findViewById(R.id.ivOL3).setVisibility(View.VISIBLE);
            findViewById(R.id.ivOL4).setVisibility(View.VISIBLE);

            findViewById(R.id.ivComplete1).setVisibility(View.VISIBLE);
            findViewById(R.id.ivComplete2).setVisibility(View.GONE);
            findViewById(R.id.ivComplete3).setVisibility(View.GONE);
            findViewById(R.id.ivComplete4).setVisibility(View.GONE);

            ((TextViewOutline) findViewById(R.id.tvC1)).setText("CLAIMED");
            ((TextViewOutline) findViewById(R.id.tvC2)).setText("CLAIM NOW");
            ((TextViewOutline) findViewById(R.id.tvC3)).setText("CLAIM NOW");
            ((TextViewOutline) findViewById(R.id.tvC4)).setText("CLAIM NOW");

            ((ImageView) findViewById(R.id.ivAI1)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.ivAI2)).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.ivAI3)).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.ivAI4)).setVisibility(View.VISIBLE);

            ((TextView) findViewById(R.id.tvTimerMC1)).setText("00:00");

            int min_ad3 = (int) ((claimDurations[2] / (1000 * 60)) % 60);
            int second_ad3 = (int) ((claimDurations[2] / 1000) % 60);
            ((TextView) findViewById(R.id.tvTimerMC3)).setText(String.format("%02d : %02d", min_ad3, second_ad3));

            int min_ad4 = (int) ((claimDurations[3] / (1000 * 60)) % 60);
            int second_ad4 = (int) ((claimDurations[3] / 1000) % 60);
            ((TextView) findViewById(R.id.tvTimerMC4)).setText(String.format("%02d : %02d", min_ad4, second_ad4));

        } else if (AppUtils.magicCoinSlot == 2) {
            // Slot 2: slots 1 and 2 are marked claimed, and only slot 2's timer label is reset to
            // 00:00 in this branch. Slot 4 shows its full wait, and slot 3's label is left for the
            // countdown.
            findViewById(R.id.ivOL1).setVisibility(View.VISIBLE);
            findViewById(R.id.ivOL2).setVisibility(View.VISIBLE);
            findViewById(R.id.ivOL3).setVisibility(View.GONE);
            findViewById(R.id.ivOL4).setVisibility(View.VISIBLE);

            ((TextViewOutline) findViewById(R.id.tvC1)).setText("CLAIMED");
            ((TextViewOutline) findViewById(R.id.tvC2)).setText("CLAIMED");
            ((TextViewOutline) findViewById(R.id.tvC3)).setText("CLAIM Now");
            ((TextViewOutline) findViewById(R.id.tvC4)).setText("CLAIM NOW");

            findViewById(R.id.ivComplete1).setVisibility(View.VISIBLE);
            findViewById(R.id.ivComplete2).setVisibility(View.VISIBLE);
            findViewById(R.id.ivComplete3).setVisibility(View.GONE);
            findViewById(R.id.ivComplete4).setVisibility(View.GONE);

            ((ImageView) findViewById(R.id.ivAI1)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.ivAI2)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.ivAI3)).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.ivAI4)).setVisibility(View.VISIBLE);

            ((TextView) findViewById(R.id.tvTimerMC2)).setText("00:00");

            int min_ad4 = (int) ((claimDurations[3] / (1000 * 60)) % 60);
            int second_ad4 = (int) ((claimDurations[3] / 1000) % 60);
            ((TextView) findViewById(R.id.tvTimerMC4)).setText(String.format("%02d : %02d", min_ad4, second_ad4));

        } else if (AppUtils.magicCoinSlot == 3) {

            // Slot 3: the three earlier slots are claimed and only slot 4 is live. Its ivAI image
            // stays visible until its countdown ends.
            findViewById(R.id.ivOL1).setVisibility(View.VISIBLE);
            findViewById(R.id.ivOL2).setVisibility(View.VISIBLE);
            findViewById(R.id.ivOL3).setVisibility(View.VISIBLE);
            findViewById(R.id.ivOL4).setVisibility(View.GONE);

            findViewById(R.id.ivComplete1).setVisibility(View.VISIBLE);
            findViewById(R.id.ivComplete2).setVisibility(View.VISIBLE);
            findViewById(R.id.ivComplete3).setVisibility(View.VISIBLE);
            findViewById(R.id.ivComplete4).setVisibility(View.GONE);

            ((TextViewOutline) findViewById(R.id.tvC1)).setText("CLAIMED");
            ((TextViewOutline) findViewById(R.id.tvC2)).setText("CLAIMED");
            ((TextViewOutline) findViewById(R.id.tvC3)).setText("CLAIMED");
            ((TextViewOutline) findViewById(R.id.tvC4)).setText("CLAIM NOW");

            ((ImageView) findViewById(R.id.ivAI1)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.ivAI2)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.ivAI3)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.ivAI4)).setVisibility(View.VISIBLE);

            ((TextView) findViewById(R.id.tvTimerMC3)).setText("00:00");

        }

        // Set before the countdown starts, so a tap during the wait opens the ad prompt instead of
        // claiming. onFinish clears it again.
        timerRunning = true;
        {
            // Starts from the time left in AppUtils.magicCoinWaitMillis, not from a fixed duration, so a
            // new dialog resumes the countdown where it stood. A value of zero or less finishes at
            // once and makes the slot claimable.
            countDownTimer = new CountDownTimer(AppUtils.magicCoinWaitMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Uses the same minute and second split as the static labels: 125000 ms left
                    // gives 2 and 5, which is shown as 02 : 05.
                    int min = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                    int second = (int) ((millisUntilFinished / 1000) % 60);

                    // Writing the remaining time back on every tick lets a later dialog resume
                    // from the right point. After close, these writes continue, along with label
                    // updates on the dismissed dialog's views.
                    AppUtils.magicCoinWaitMillis = millisUntilFinished;
                    // The label that gets updated follows magicCoinSlot at tick time. After a
                    // claim advances the slot, ticks from the new timer go to the new slot's
                    // label.
                    if (AppUtils.magicCoinSlot == 0) {
                        ((TextView) findViewById(R.id.tvTimerMC1)).setText(String.format("%02d : %02d", min, second));
                    } else if (AppUtils.magicCoinSlot == 1) {
                        ((TextView) findViewById(R.id.tvTimerMC2)).setText(String.format("%02d : %02d", min, second));
                    } else if (AppUtils.magicCoinSlot == 2) {
                        ((TextView) findViewById(R.id.tvTimerMC3)).setText(String.format("%02d : %02d", min, second));
                    } else if (AppUtils.magicCoinSlot == 3) {
                        ((TextView) findViewById(R.id.tvTimerMC4)).setText(String.format("%02d : %02d", min, second));
                    }
                }

                @Override
                public void onFinish() {
                    timerRunning = false;
                    // Clears the shared reference only if it still points to this timer, so that
                    // finishing does not drop a newer timer that another instance started.
                    if (activeTimer == this) activeTimer = null;
                    // The current slot's timer reads 00:00 and its ivAI image is hidden. With
                    // timerRunning now false, the next claim tap claims without an ad.
                    if (AppUtils.magicCoinSlot == 0) {
                        ((TextView) findViewById(R.id.tvTimerMC1)).setText("00:00");
                        ((ImageView) findViewById(R.id.ivAI1)).setVisibility(View.GONE);
                    } else if (AppUtils.magicCoinSlot == 1) {
                        ((TextView) findViewById(R.id.tvTimerMC2)).setText("00:00");
                        ((ImageView) findViewById(R.id.ivAI2)).setVisibility(View.GONE);
                    } else if (AppUtils.magicCoinSlot == 2) {
                        ((TextView) findViewById(R.id.tvTimerMC3)).setText("00:00");
                        ((ImageView) findViewById(R.id.ivAI3)).setVisibility(View.GONE);
                    } else if (AppUtils.magicCoinSlot == 3) {
                        ((TextView) findViewById(R.id.tvTimerMC4)).setText("00:00");
                        ((ImageView) findViewById(R.id.ivAI4)).setVisibility(View.GONE);
                    }
                }
            };
            // Any countdown left by an earlier instance, or by this one, is cancelled before the
            // new one starts, so only one timer writes AppUtils.magicCoinWaitMillis.
            if (activeTimer != null) {
                activeTimer.cancel();
            }
            countDownTimer.start();
            activeTimer = countDownTimer;
        }
    }

    /**
     * countDownTimer is assigned in refreshDayState, which initialize calls, so the null check
     * only matters before construction has finished.
     */
    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Dismisses without cancelling the countdown, so AppUtils.magicCoinWaitMillis keeps falling while
     * the dialog is closed.
     */
    public void close() {
        dismiss();
    }

    /**
     * Shows the dialog only while the activity is alive and the dialog is not already showing;
     * while it is up, repeated calls do nothing.
     */
    public void showSafely() {
        if (!activity.isFinishing() && !isShowing()) {
            // Flag 8 stays set across show and across copying the activity's system UI visibility
            // onto the dialog's decor view, and is cleared only afterwards.
            getWindow().setFlags(8, 8);
            show();
            getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
            final View decorView = getWindow().getDecorView();
            // When the dialog's system UI visibility changes and bit 4 of the new value is clear,
            // the activity's current flags are copied back onto the dialog, so it keeps matching
            // the activity.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int i) {
                    if ((i & 4) == 0) {
                        decorView.setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
                    }
                }
            });
            getWindow().clearFlags(8);
        }
    }
}
