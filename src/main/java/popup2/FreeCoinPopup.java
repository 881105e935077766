/*
 * Shows a five-slot free-coins dialog where each slot pays a larger coin amount after a rewarded
 * video, and slots are claimed in order. The claimed count kept through GamePreferences decides
 * which slot is enabled. After the fifth claim the count wraps to zero and a stored reset time
 * starts a countdown; while it runs, no slot can be claimed. A click on the enabled slot opens a
 * watch-video prompt, and its reward runs claimReward. Coins are added only when the follow-up
 * LevelUpDialog completes.
 */
package popup2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorlario.canasta.HomeScreen;
import com.dorlario.canasta.R;

import app.notification.NotificationToaster;

import java.util.ArrayList;

import utility.AppUtils;
import utility.GamePreferences;
import utility.RewardCallback;
import utility.SoundManager;
import utility.TextViewOutline;

/**
 * Each instance builds and shows its own Dialog in the constructor; callers chain
 * setOnDismissListener on the returned instance.
 */
public class FreeCoinPopup {
    private Activity activity;
    private Dialog dialog;
    /**
     * These per-slot view arrays are filled by scaleViews in slot order, so index i in every array
     * refers to the same slot as rewardAmounts[i].
     */
    TextViewOutline[] claimTexts;
    TextView[] statusTexts;
    ImageView[] completedIcons;
    FrameLayout[] claimButtons;
    ImageView[] disableItemImages;
    CountDownTimer resetTimer;
    /**
     * True while a reset window is pending. It is set from the stored reset time at construction,
     * when the fifth claim wraps the count, and on every timer tick. It is cleared only in
     * onFinish.
     */
    private boolean resetActive;
    final int itemCount = 5;
    /**
     * Shared by the close button, the claim buttons and the reward completion callback, so any of
     * them within 500 ms of the last accepted one is ignored.
     */
    long lastClickTime = 0;
    private String popupKey = "_Popup_FreeCoin";
    /**
     * Indexed by the claimed count, which refreshItems keeps in 0..4 by wrapping 5 back to 0, so
     * the next payout is rewardAmounts[claimed].
     */
    private int[] rewardAmounts = {100, 300, 500, 800, 1000};

    public FreeCoinPopup(Activity activity) {
        this.activity = activity;
        // Not cancelable, so Back does not close it; this class dismisses it only from the close
        // button and after the last claim.
        this.dialog = new Dialog(activity, R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_free_coins);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.SlideAnimation;
        // An empty stored time means no reset window; any other value marks one as pending before
        // the first timer tick arrives, which refreshItems relies on when it draws the slots.
        resetActive = !GamePreferences.getFreeCoinsTime().isEmpty();

        // Order matters. scaleViews fills claimButtons and the other slot arrays, setupViews then
        // calls refreshItems, which reads them, and applyImmersiveMode sets the decor flags before
        // show.
        scaleViews();
        setupViews();
        applyImmersiveMode();

        if (!activity.isFinishing() && !dialog.isShowing()) {
            // The window stays non-focusable while it is shown, so the activity's system UI flags
            // can be copied onto the dialog decor before the dialog takes focus. The flag is
            // cleared right after.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.show();
            dialog.getWindow().getDecorView().setSystemUiVisibility(
                    activity.getWindow().getDecorView().getSystemUiVisibility());
            View decorView = dialog.getWindow().getDecorView();
            // A view holds one such listener, so this replaces the one set in applyImmersiveMode.
            // Once shown, the dialog re-copies the activity's flags, instead of the fixed
            // immersive set, whenever the fullscreen bit drops.
            decorView.setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView
                                        .setSystemUiVisibility(
                                                activity.getWindow().getDecorView()
                                                        .getSystemUiVisibility());
                            }
                        }
                    });

            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            // Runs only when the dialog was actually shown; if the activity is finishing, the
            // object still exists but nothing appears.
            activity.overridePendingTransition(R.anim.in_updownanim, 0);
        }
    }

    private void claimReward() {
        // The amount is read before the count is incremented. For example, with 4 already claimed
        // it pays 1000 and moves the count to 5, which refreshItems then wraps to 0 while starting
        // the reset window.
        int reward = rewardAmounts[GamePreferences.getFreeCoinsClaimed()];
        GamePreferences.setFreeCoinsClaimed(GamePreferences.getFreeCoinsClaimed() + 1);
        refreshItems();

        // Coins are credited only inside this completion callback, so the claim count advances at
        // once while the coin total changes only when the level-up dialog completes.
        new LevelUpDialog(activity, LevelUpDialog.coinsType, reward, 0).setCallback(new AdCompletionListener() {
            @Override
            public void onComplete() {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                SoundManager.getInstance(activity)
                        .playSound(SoundManager.coinSoundId);

                // Read, add and write back, using the reward captured when the claim began, which
                // is the amount the level-up dialog was given.
                long newCoins = GamePreferences.getCoins();
                newCoins += reward;
                GamePreferences.setCoins(newCoins);

                // Progress counters advance once per credited claim, and any resulting notices are
                // raised over this dialog.
                showUnlockedPopups();

                // All rewards claimed: notify the home screen and close the popup
                if (GamePreferences.getFreeCoinsClaimed() == 0 && HomeScreen.handler != null) {
                    // A zero count here means refreshItems wrapped it after the fifth claim. The
                    // message code is passed to the home screen handler as is, and the popup
                    // closes only when that handler exists.
                    Message m2 = new Message();
                    m2.what = 29;
                    HomeScreen.handler.sendMessage(m2);
                    dialog.dismiss();
                }
            }
        });
    }

    @SuppressLint("DefaultLocale")
    private void startResetTimer() {
        // Remaining time until the stored reset moment. Any earlier timer is cancelled first, so
        // repeated refreshItems calls leave a single countdown updating the text.
        long millis = AppUtils.getTimeDifference(GamePreferences.getFreeCoinsTime());
        if (resetTimer != null) {
            resetTimer.cancel();
        }
        resetTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long l) {
                // Hours are dropped by the modulo: 125000 ms left shows 02 : 05, and 3665000 ms
                // shows 01 : 05.
                int minutes = (int) ((l / (1000 * 60)) % 60);
                int seconds = (int) ((l / 1000) % 60);
                // Set on every tick so a window started in an earlier session is marked active,
                // though slots are not redrawn here.
                resetActive = true;
                ((TextView) dialog.findViewById(R.id.tv_desc))
                        .setText(
                                "Rewards will be reset after   "
                                        + String.format("%02d : %02d", minutes, seconds));
            }

            @Override
            public void onFinish() {
                // Clearing the stored time ends the window for later constructions too; the slots
                // stay as last drawn until refreshItems runs again.
                resetActive = false;
                GamePreferences.setFreeCoinsTime("");
                ((TextView) dialog.findViewById(R.id.tv_desc))
                        .setText("Get Higher Reward On Every Claim");
            }
        }.start();
    }

    private void showUnlockedPopups() {
        // Each entry is a one-letter tag, a hyphen and a resource string, added only when the
        // matching update method returns true. The list can be empty and is still passed on.
        ArrayList<String> types = new ArrayList<>();
        if (GamePreferences.updateJokerProgress(GamePreferences.getJokerProgress() + 1)) {
            String emoji = activity.getResources().getString(R.string.dq_txt_8);
            String msg = "q-" + emoji;
            types.add(msg);
        }
        if (GamePreferences.updateVideoProgress(GamePreferences.getVideoProgress() + 1)) {
            String emoji = activity.getResources().getString(R.string.ac_txt_16);
            String msg = "a-" + emoji;
            types.add(msg);
        }
        // Given the dialog's window rather than the activity's, along with the collected entries.
        new NotificationToaster(activity, dialog.getWindow(), types);
    }

    private void refreshItems() {
        // Posted to the UI thread because it touches views and can be reached from the
        // rewarded-video callback path.
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Wrapping happens here, not in claimReward. The fifth claim returns the
                        // count to 0 and stores a reset moment computed with a 30-minute argument.
                        if (GamePreferences.getFreeCoinsClaimed() == 5) {
                            GamePreferences.setFreeCoinsClaimed(0);
                            GamePreferences.setFreeCoinsTime(AppUtils.getDateAfterMinutes(30));
                            resetActive = true;
                        }

                        // Started before the slot loop on purpose. When no time remains,
                        // CountDownTimer.start calls onFinish at once, so resetActive is already
                        // false when the slots are drawn. The first onTick arrives only later, so
                        // during a running window the loop relies on the value set in the
                        // constructor or in the block above.
                        startResetTimer();

                        // Example with resetActive false and 2 claimed: slots 0 and 1 show Claimed
                        // with the completed icon and no button. Slot 2 is the only enabled
                        // button, and slots 3 and 4 show a disabled cover over an inert Claim
                        // button. During a reset window the count is 0, so every slot takes the
                        // disabled branch.
                        int claimedItems = GamePreferences.getFreeCoinsClaimed();
                        for (int i = 0; i < disableItemImages.length; i++) {
                            // At most one slot is enabled, the one whose index equals the claimed
                            // count, which keeps claims in order.
                            if (i == claimedItems && !resetActive) {
                                disableItemImages[i].setVisibility(View.GONE);
                                claimButtons[i].setEnabled(true);
                                claimButtons[i].setVisibility(View.VISIBLE);
                                claimTexts[i].setText(
                                        " "
                                                + activity
                                                        .getResources()
                                                        .getString(R.string.txt_Claim)
                                                + " ");
                            } else {
                                claimButtons[i].setEnabled(false);
                                disableItemImages[i].setVisibility(View.VISIBLE);
                                // Past slots hide the button and show the status text and
                                // completed icon; future slots keep the button visible but
                                // disabled.
                                claimButtons[i].setVisibility(
                                        i < claimedItems ? View.GONE : View.VISIBLE);
                                statusTexts[i].setVisibility(i < claimedItems ? View.VISIBLE : View.GONE);
                                completedIcons[i].setVisibility(
                                        i < claimedItems ? View.VISIBLE : View.GONE);
                                claimTexts[i].setText(
                                        " "
                                                + (i < claimedItems
                                                        ? activity
                                                                .getResources()
                                                                .getString(R.string.txt_Claimed)
                                                        : activity
                                                                .getResources()
                                                                .getString(
                                                                        R.string.txt_Claim))
                                                + " ");
                                // Status text reads completed for past slots and the claim label
                                // for the rest, matching the button text set just above.
                                statusTexts[i].setText(
                                        activity
                                                .getResources()
                                                .getString(
                                                        i < claimedItems
                                                                ? R.string.bCompleted
                                                                : R.string.txt_Claim));
                            }
                        }
                    }
                });
    }

    /**
     * Uses AppUtils.currentActivity for the theme, resources, sounds and finishing check rather
     * than this popup's activity, so it follows whatever activity that field holds at call time.
     */
    private void showWatchVideoDialog(
            String message, String title, final RewardCallback callback) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(
                        new ContextThemeWrapper(
                                AppUtils.currentActivity,
                                R.style.Theme_AppCompat_Light_Dialog));
        // Not cancelable, so the prompt closes only through its buttons or after the reward.
        builder.setTitle(title)
                .setCancelable(false)
                .setMessage(message)
                .setIcon(R.drawable.ad_icon_interstitial)
                .setPositiveButton(
                        AppUtils.currentActivity.getResources().getString(R.string.hsWatchVideo),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SoundManager.getInstance(AppUtils.currentActivity)
                                        .playSound(SoundManager.buttonClickSoundId);
                                GamePreferences.getInstance()
                                        .appOpenHelper
                                        .showRewardedVideo(
                                                new CyreNo.AdCallback() {
                                                    @Override
                                                    public void onRewarded() {
                                                        super.onRewarded();
                                                        if (callback != null) {
                                                            callback.onReward();
                                                        }
                                                        // dialog here is the prompt's DialogInterface
                                                        // parameter, which shadows the popup's field, so
                                                        // only the prompt closes after the reward callback
                                                        // has run.
                                                        dialog.dismiss();
                                                    }
                                                });
                            }
                        })
                .setNegativeButton(
                        AppUtils.currentActivity.getResources().getString(R.string.Cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SoundManager.getInstance(AppUtils.currentActivity)
                                        .playSound(SoundManager.buttonClickSoundId);
                                dialog.dismiss();
                            }
                        });

        AlertDialog dialogIn = builder.create();
        // The prompt is shown only if that activity is not finishing; otherwise the video offer is
        // skipped and nothing is claimed.
        if (!AppUtils.currentActivity.isFinishing() && !dialogIn.isShowing()) {
            dialogIn.getWindow().setFlags(8, 8);
            dialogIn.show();
            // Copies the activity's system UI flags onto the prompt while its focus flag is still
            // set, the same sequence the popup itself uses.
            dialogIn.getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(
                            AppUtils.currentActivity
                                    .getWindow()
                                    .getDecorView()
                                    .getSystemUiVisibility());
            dialogIn.getWindow().clearFlags(8);
            AppUtils.currentActivity.overridePendingTransition(R.anim.outfromleft, 0);
        }
    }

    private int scaleToScreen(int value) {
        // Maps a design size to pixels by screen width over adjusted height, with integer
        // division. For example, width 1920, adjusted height 1080 and value 26 give 49920 / 1080 =
        // 46.
        return (AppUtils.getInstance().screenWidth * value) / AppUtils.getInstance().getAdjustedHeight();
    }

    private void showWatchAdDialog() {
        // The amount shown comes from the claimed count now, and claimReward reads the count again
        // when the reward arrives, so the two match while the count is unchanged in between.
        long reward = rewardAmounts[GamePreferences.getFreeCoinsClaimed()];
        showWatchVideoDialog(
                activity.getResources().getString(R.string.hsWatchadtoGet)
                        + " "
                        + AppUtils.formatCompact(true, reward)
                        + activity.getResources().getString(R.string.Txt_coins)
                        + ".",
                activity.getResources().getString(R.string.hsFreeCoins),
                new RewardCallback() {
                    @Override
                    public void onReward() {
                        // Runs only from the rewarded-video callback; cancelling the prompt leaves
                        // the count and coins as they were.
                        claimReward();
                    }
                });
    }

    private void setupViews() {
        ((ImageView) dialog.findViewById(R.id.iv_coinitem_1)).setImageResource(R.drawable.coins_stack_1);
        ((ImageView) dialog.findViewById(R.id.iv_coinitem_2)).setImageResource(R.drawable.coins_stack_2);
        ((ImageView) dialog.findViewById(R.id.iv_coinitem_3)).setImageResource(R.drawable.coins_stack_5);
        ((ImageView) dialog.findViewById(R.id.iv_coinitem_4)).setImageResource(R.drawable.coins_stack_6);
        ((ImageView) dialog.findViewById(R.id.iv_coinitem_5)).setImageResource(R.drawable.coins_stack_7);

        // Draws slot states before listeners are attached; it depends on the arrays that
        // scaleViews has already filled.
        refreshItems();

        dialog.findViewById(R.id.btnClose)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (SystemClock.elapsedRealtime() - lastClickTime
                                        <= 500) {
                                    return;
                                }
                                lastClickTime = SystemClock.elapsedRealtime();
                                SoundManager.getInstance(activity)
                                        .playSound(SoundManager.buttonClickSoundId);
                                dialog.dismiss();
                            }
                        });

        // The loop index is not used inside the listener. Disabled buttons do not receive clicks,
        // so the one enabled slot fires, and the payout is rewardAmounts[claimed] rather than an
        // amount tied to the button.
        for (int index = 0; index < claimButtons.length; index++) {
            claimButtons[index].setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (SystemClock.elapsedRealtime() - lastClickTime
                                    <= 500) {
                                return;
                            }
                            lastClickTime = SystemClock.elapsedRealtime();
                            SoundManager.getInstance(activity)
                                    .playSound(SoundManager.buttonClickSoundId);
                            showWatchAdDialog();
                        }
                    });
        }
    }

    public void applyImmersiveMode() {
        // Hides the status and navigation bars in sticky immersive mode. The listener restores the
        // same set whenever the fullscreen bit is cleared, until the constructor replaces it after
        // show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final View decorView = dialog.getWindow().getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            decorView.setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView.setSystemUiVisibility(
                                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                                // Re-applies the cutout mode with the flags, so the window stays
                                // out of cutout areas after the bars are restored.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    dialog.getWindow().getAttributes().layoutInDisplayCutoutMode =
                                            WindowManager.LayoutParams
                                                    .LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                                }
                            }
                        }
                    });
        }
        // Outside the KitKat block, so any Android P or newer device keeps the window out of
        // display cutout areas.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            dialog.getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        }
    }

    /**
     * Sizes views from fixed design numbers through scaleToScreen, and each dependent size keeps
     * its design ratio to one scaled base. It also fills the slot arrays that refreshItems and the
     * listeners read later.
     */
    void scaleViews() {
        // Title text scaling
        TextViewOutline title = dialog.findViewById(R.id.textFreeCoin);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToScreen(26));
        ((TextViewOutline) dialog.findViewById(R.id.textFreeCoin)).setTypeface(AppUtils.typeface);

        // Close button scaling
        int closeButtonSize = scaleToScreen(49);
        // Layout params are edited in place before the dialog is shown, so the first layout pass
        // already uses them.
        ConstraintLayout.LayoutParams closeParams = (ConstraintLayout.LayoutParams) dialog.findViewById(R.id.btnClose).getLayoutParams();
        closeParams.width = closeButtonSize;
        closeParams.height = closeButtonSize;

        // Description text scaling
        int descHeight = scaleToScreen(27);
        LinearLayout.LayoutParams descParams = (LinearLayout.LayoutParams) dialog.findViewById(R.id.tv_desc).getLayoutParams();
        descParams.height = descHeight;
        // Width and margin keep the 500 by 27 and 20 by 27 design ratios: a descHeight of 54 gives
        // width 1000 and bottom margin 40.
        descParams.width = descHeight * 500 / 27;
        descParams.bottomMargin = descHeight * 20 / 27;
        ((TextView) dialog.findViewById(R.id.tv_desc)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToScreen(18));
        ((TextView) dialog.findViewById(R.id.tv_desc)).setTypeface(AppUtils.typeface);

        // Item layouts scaling for all 5 reward slots
        FrameLayout[] itemLayouts = new FrameLayout[]{
                dialog.findViewById(R.id.lin_item_1),
                dialog.findViewById(R.id.lin_item_2),
                dialog.findViewById(R.id.lin_item_3),
                dialog.findViewById(R.id.lin_item_4),
                dialog.findViewById(R.id.lin_item_5),
        };
        for (FrameLayout item : itemLayouts) {
            LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams) item.getLayoutParams();
            // Item width is 152/227 of the scaled height, with a 3/227 margin: a height of 454
            // gives width 304 and margin 6.
            int itemHeight = scaleToScreen(227);
            itemParams.height = itemHeight;
            itemParams.width = itemHeight * 152 / 227;
            int margin = 3 * itemHeight / 227;
            itemParams.setMargins(margin, margin, margin, margin);
        }

        // Amount status layouts
        LinearLayout[] amountLayouts = new LinearLayout[]{
                dialog.findViewById(R.id.lin_amount_1),
                dialog.findViewById(R.id.lin_amount_2),
                dialog.findViewById(R.id.lin_amount_3),
                dialog.findViewById(R.id.lin_amount_4),
                dialog.findViewById(R.id.lin_amount_5),
        };
        for (LinearLayout amount : amountLayouts) {
            LinearLayout.LayoutParams amountParams = (LinearLayout.LayoutParams) amount.getLayoutParams();
            amountParams.height = scaleToScreen(30);
            // The margin uses the already scaled height, so a height of 60 gives 12.
            amountParams.bottomMargin = 6 * amountParams.height / 30;
        }

        // Coin icons scaling
        ImageView[] coinIcons = new ImageView[]{
                dialog.findViewById(R.id.iv_coin_1),
                dialog.findViewById(R.id.iv_coin_2),
                dialog.findViewById(R.id.iv_coin_3),
                dialog.findViewById(R.id.iv_coin_4),
                dialog.findViewById(R.id.iv_coin_5),
        };
        for (ImageView coin : coinIcons) {
            LinearLayout.LayoutParams coinParams = (LinearLayout.LayoutParams) coin.getLayoutParams();
            int coinSize = scaleToScreen(20);
            coinParams.height = coinSize;
            coinParams.width = coinSize;
            coinParams.rightMargin = coinSize * 3 / 20;
        }

        // Amount texts scaling
        TextView[] texts = new TextView[]{
                dialog.findViewById(R.id.tv_coin1),
                dialog.findViewById(R.id.tv_coin2),
                dialog.findViewById(R.id.tv_coin3),
                dialog.findViewById(R.id.tv_coin4),
                dialog.findViewById(R.id.tv_coin5),
        };
        // Labels come from the same rewardAmounts used for payouts, so the shown and paid amounts
        // share one source.
        int[] values = rewardAmounts;
        for (int i = 0; i < texts.length; i++) {
            texts[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToScreen(20));
            texts[i].setTypeface(AppUtils.typeface);
            texts[i].setText(AppUtils.formatCompact(true, (long) values[i]));
        }

        // Coin item icons scaling
        ImageView[] coinItems = new ImageView[]{
                dialog.findViewById(R.id.iv_coinitem_1),
                dialog.findViewById(R.id.iv_coinitem_2),
                dialog.findViewById(R.id.iv_coinitem_3),
                dialog.findViewById(R.id.iv_coinitem_4),
                dialog.findViewById(R.id.iv_coinitem_5),
        };
        for (ImageView item : coinItems) {
            int size = scaleToScreen(108);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) item.getLayoutParams();
            params.height = size;
            // The top margin keeps 26/108 of the scaled size: a size of 216 gives 52.
            params.topMargin = size * 26 / 108;
        }

        // Claim now layouts scaling
        LinearLayout[] claimLayouts = {
                dialog.findViewById(R.id.lin_claim_now_1),
                dialog.findViewById(R.id.lin_claim_now_2),
                dialog.findViewById(R.id.lin_claim_now_3),
                dialog.findViewById(R.id.lin_claim_now_4),
                dialog.findViewById(R.id.lin_claim_now_5),
        };
        for (LinearLayout layout : claimLayouts) {
            int height = scaleToScreen(47);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
            params.height = height;
            // Width keeps the 142 by 47 ratio: a height of 94 gives 284.
            params.width = height * 142 / 47;
        }

        // Status texts scaling
        statusTexts = new TextView[]{
                dialog.findViewById(R.id.txt_1),
                dialog.findViewById(R.id.txt_2),
                dialog.findViewById(R.id.txt_3),
                dialog.findViewById(R.id.txt_4),
                dialog.findViewById(R.id.txt_5),
        };
        // statusTexts is assigned to the field above, as are claimButtons, completedIcons,
        // claimTexts and disableItemImages below. These are the arrays refreshItems needs before
        // setupViews runs.
        for (TextView status : statusTexts) {
            status.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToScreen(20));
            status.setTypeface(AppUtils.typeface);
        }

        // Claim button buttons
        claimButtons = new FrameLayout[]{
                dialog.findViewById(R.id.btn_claim_1),
                dialog.findViewById(R.id.btn_claim_2),
                dialog.findViewById(R.id.btn_claim_3),
                dialog.findViewById(R.id.btn_claim_4),
                dialog.findViewById(R.id.btn_claim_5),
        };

        // Uses the same view ids as completedImages below. This field keeps them for refreshItems;
        // the local array is used only for sizing.
        completedIcons = new ImageView[]{
                dialog.findViewById(R.id.iv_completed_1),
                dialog.findViewById(R.id.iv_completed_2),
                dialog.findViewById(R.id.iv_completed_3),
                dialog.findViewById(R.id.iv_completed_4),
                dialog.findViewById(R.id.iv_completed_5),
        };

        ImageView[] adIcons = new ImageView[]{
                dialog.findViewById(R.id.iv_adicon_1),
                dialog.findViewById(R.id.iv_adicon_2),
                dialog.findViewById(R.id.iv_adicon_3),
                dialog.findViewById(R.id.iv_adicon_4),
                dialog.findViewById(R.id.iv_adicon_5),
        };
        for (ImageView icon : adIcons) {
            int size = scaleToScreen(20);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) icon.getLayoutParams();
            params.height = size;
            // Width keeps 36/20 of the scaled size: a size of 40 gives 72.
            params.width = size * 36 / 20;
        }

        claimTexts = new TextViewOutline[]{
                dialog.findViewById(R.id.tv_claim_1),
                dialog.findViewById(R.id.tv_claim_2),
                dialog.findViewById(R.id.tv_claim_3),
                dialog.findViewById(R.id.tv_claim_4),
                dialog.findViewById(R.id.tv_claim_5),
        };
        for (TextViewOutline text : claimTexts) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToScreen(18));
            text.setTypeface(AppUtils.typeface);
        }

        disableItemImages = new ImageView[]{
                dialog.findViewById(R.id.iv_disable_item_1),
                dialog.findViewById(R.id.iv_disable_item_2),
                dialog.findViewById(R.id.iv_disable_item_3),
                dialog.findViewById(R.id.iv_disable_item_4),
                dialog.findViewById(R.id.iv_disable_item_5),
        };

        ImageView[] completedImages = new ImageView[]{
                dialog.findViewById(R.id.iv_completed_1),
                dialog.findViewById(R.id.iv_completed_2),
                dialog.findViewById(R.id.iv_completed_3),
                dialog.findViewById(R.id.iv_completed_4),
                dialog.findViewById(R.id.iv_completed_5),
        };
        for (ImageView icon : completedImages) {
            int size = scaleToScreen(59);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) icon.getLayoutParams();
            params.height = size;
            // Width keeps 72/59 of the scaled size: a size of 118 gives 144.
            params.width = size * 72 / 59;
        }
    }

    /**
     * Returns this so callers can chain it after construction. The callback runs on every
     * dismissal, from the close button or after the last claim, and is called without a null
     * check, so it must be non-null.
     */
    public FreeCoinPopup setOnDismissListener(final AdCompletionListener callback) {
        dialog.setOnDismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        callback.onComplete();
                    }
                });
        return this;
    }
}
