/*
 * Shows a full-screen dialog where the player watches up to three rewarded ads to earn one
 * diamond, then waits out a 30-minute reset. The constructor builds and sizes the views, wires the
 * buttons and shows the dialog at once. Each reward goes through offerWatchAd, showWatchAdDialog
 * and onRewardEarned, which adds one to the stored gem count and calls refreshRewardState to
 * redraw the three slots and animate the progress bar. When the count reaches maxRewards, the
 * start of the bar animation clears the count and stores a reset time, and its end runs
 * playDiamondAnimation, which adds the diamond and tells the listener. While the stored reset time
 * in GamePreferences is non-empty, startCountdown hides the watch button and shows the time left.
 */
package popup2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlario.canasta.CoinMarket;
import com.dorlario.canasta.R;

import app.notification.NotificationToaster;

import java.util.ArrayList;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import utility.AppUtils;
import utility.GamePreferences;
import utility.RewardCallback;
import utility.SoundManager;
import utility.TextViewOutline;

public class FreeDiamondPopup {
    /**
     * Host activity; the dialog copies its system UI flags, and after an award
     * playDiamondAnimation updates its txt_d counter.
     */
    private Activity activity;
    private Dialog dialog;
    /**
     * Also the divisor of the progress bar: each earned reward fills 100/3 percent, and reaching
     * this count triggers the award.
     */
    private final int maxRewards = 3; // Max rewards required
    /**
     * The three slot checkboxes, filled in layout order by bindViews; refreshRewardState checks
     * slot i when i <= the earned count.
     */
    private CheckBox[] checkBoxes;
    /**
     * Tick images over the same slots, in the same index order; they show for slots below the
     * earned count.
     */
    private ImageView[] checkImages;
    private String logTag = "_" + "Popup_FreeDiamond";
    /**
     * Reset countdown; startCountdown replaces it on every call and the close button cancels it.
     */
    CountDownTimer countDownTimer;
    /**
     * True while the reset countdown runs. Set by the constructor and by the timer callbacks; when
     * true, refreshRewardState blanks the slots and the progress bar.
     */
    private boolean counting;

    /**
     * Told when a diamond is awarded in playDiamondAnimation; it stays null until
     * setDismissListener is called.
     */
    AdCompletionListener listener;
    /**
     * Time of the last accepted click, shared by the close and watch buttons, so a click within
     * 500 ms of either one is ignored.
     */
    private long lastClickTime = 0;

    public FreeDiamondPopup(Activity activity) {
        // The dialog is built first because bindViews, setupButtons and applyFullscreen all reach
        // views or the window through it.
        dialog = new Dialog(activity, R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_freedimaond);
        // Back presses and outside taps do not close it, so the path out is the close button's
        // handler, which also cancels the countdown.
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.UpDownInterpolatorAnimation;
        this.activity = activity;
        // A non-empty getFreeDiamondTime() value means a cooldown is running. The watch button stays
        // hidden and startCountdown measures the time left from this value.
        counting=!GamePreferences.getFreeDiamondTime().isEmpty();
        // Order matters: bindViews fills checkBoxes and checkImages, which refreshRewardState
        // reads when setupButtons calls it.
        bindViews();
        setupButtons();
        applyFullscreen();
        // Skips showing when the activity is finishing, because adding a window to a finishing
        // activity can fail with a bad token error.
        if (!activity.isFinishing() && !dialog.isShowing()) {
            // The window is made non-focusable while it is shown and takes the activity's system
            // UI flags, and only then gets focus back; this keeps the system bars from coming back
            // when the dialog takes focus.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.show();
            dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            final View decorView = dialog.getWindow().getDecorView();
            // This listener replaces the one applyFullscreen set on the same decor view. From here
            // on the dialog restores the activity's current flags, not the fixed value, whenever
            // fullscreen is lost.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
                    }
                }
            });
            activity.overridePendingTransition(R.anim.in_updownanim, 0);
        }
    }

    /**
     * Flies a copy of the dialog's diamond icon to a point near the screen middle, then on to the
     * host's diamond counter when the host is CoinMarket, then shrinks it away, and at the end
     * adds one diamond. It is started by the end of the progress bar animation in
     * refreshRewardState once the earned count reaches maxRewards.
     */
    private void playDiamondAnimation() {
        // 0 when there is no counter to fly to, 1 when the host is CoinMarket. It picks the glow
        // duration, whether rn2 has a leg, and the scale rn3 starts from.
        int levelCount = 0;
        int[] pos1 = new int[2];
        int[] pos2 = new int[2];
        ImageView glow = new ImageView(activity);
        dialog.addContentView(glow, new LinearLayout.LayoutParams(scale(67), scale(67)));
        glow.setImageResource(R.drawable.diamond_glow);
        // Placed at (screenHeight/2, screenWidth/2) minus scale(35), about half of its 67-unit
        // size, so its centre sits on that point, which rn1 also targets.
        glow.setX((AppUtils.getInstance().screenHeight / 2) - scale(35));
        glow.setY((AppUtils.getInstance().screenWidth / 2) - scale(35));
        glow.setScaleX(1.6F);
        glow.setScaleY(1.6F);
        glow.setAlpha(0f);

        // The flying diamond is a new view added over the dialog, so the layout's iv_dimaond is
        // hidden instead of moved.
        final ImageView iv_dimond = new ImageView(activity);
        dialog.addContentView(iv_dimond, new LinearLayout.LayoutParams(scale(33), scale(33)));
        iv_dimond.setImageResource(R.drawable.blue_diamond);

        // Starts the copy exactly over iv_dimaond, using its window coordinates.
        dialog.findViewById(R.id.iv_dimaond).getLocationInWindow(pos2);
        iv_dimond.setX(pos2[0]);
        iv_dimond.setY(pos2[1]);

        Activity act = activity;
        // Only a CoinMarket host is assumed to have img_d, whose window position becomes the
        // second target. For other hosts pos1 keeps the middle point, but rn2 stays empty and pos1
        // goes unused.
        if (act instanceof CoinMarket) {
            act.findViewById(R.id.img_d).getLocationInWindow(pos1);
            levelCount = 1;
        } else {
            pos1[0] = AppUtils.getInstance().screenHeight / 2;
            pos1[1] = AppUtils.getInstance().screenWidth / 2;
        }


        dialog.findViewById(R.id.iv_dimaond).setAlpha(0f);
        ObjectAnimator o3 = ObjectAnimator.ofFloat(dialog.findViewById(R.id.frm_highLight), View.ALPHA, 1f, 0f);
        o3.setDuration(200);
        o3.start();

        // Fades the glow in, holds it and fades it out, starting 1 s in while rn1 is still moving.
        // It lasts 1 s alone, or 2 s when rn2 adds the flight to the counter.
        ObjectAnimator o1 = ObjectAnimator.ofFloat(glow, View.ALPHA, 0f, 1f, 1f, 1f, 0f);
        o1.setStartDelay(1000);
        o1.setDuration(levelCount == 0 ? 1000 : 2000);
        o1.start();
        AnimatorSet rn1 = new AnimatorSet();
        rn1.setDuration(1500);

        // Moves the copy to the middle point minus scale(16), half of its 33-unit size, and
        // enlarges it 1.6 times. The rotation from 0 to 0 leaves it unrotated.
        rn1.playTogether(
                ObjectAnimator.ofFloat(iv_dimond, View.TRANSLATION_X, (AppUtils.getInstance().screenHeight / 2) - scale(16)),
                ObjectAnimator.ofFloat(iv_dimond, View.TRANSLATION_Y, (AppUtils.getInstance().screenWidth / 2) - scale(16)),
                ObjectAnimator.ofFloat(iv_dimond, View.SCALE_X, 1.6F),
                ObjectAnimator.ofFloat(iv_dimond, View.SCALE_Y, 1.6F),
                ObjectAnimator.ofFloat(iv_dimond, View.ROTATION, 0f, 0f));
        rn1.setInterpolator(new LinearOutSlowInInterpolator());

        AnimatorSet rn2 = new AnimatorSet();
        // Second leg for CoinMarket only: after a 1 s pause at the middle it flies to img_d and
        // settles at 1.1 times. Otherwise rn2 stays empty and the sequence goes straight on to
        // rn3.
        if (levelCount != 0) {
            rn2.setInterpolator(new FastOutSlowInInterpolator());
            rn2.setDuration(1500);
            rn2.setStartDelay(1000);
            rn2.playTogether(

                    ObjectAnimator.ofFloat(iv_dimond, View.TRANSLATION_X, pos1[0]),
                    ObjectAnimator.ofFloat(iv_dimond, View.TRANSLATION_Y, pos1[1]),
                    ObjectAnimator.ofFloat(iv_dimond, View.SCALE_X, 1.1F),
                    ObjectAnimator.ofFloat(iv_dimond, View.SCALE_Y, 1.1F));
        }

        AnimatorSet rn3 = new AnimatorSet();
        rn3.setDuration(500);
        rn3.setInterpolator(new AnticipateInterpolator());
        // Shrinks from the scale the previous leg left, 1.6 or 1.1, down to 0, so there is no jump
        // between legs.
        rn3.playTogether(ObjectAnimator.ofFloat(iv_dimond, View.SCALE_X, levelCount == 0 ? 1.6F : 1.1F, 0f), ObjectAnimator.ofFloat(iv_dimond, View.SCALE_Y, levelCount == 0 ? 1.6F : 1.1F, 0f));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(rn1, rn2, rn3);
        animatorSet.start();

        // Adding the listener after start still works, because the sequence ends seconds later on
        // the UI thread.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Removes both temporary views so repeated awards do not pile them up in the
                // dialog. Errors are only printed, so the award below still happens.
                try {
                    ImageView imageView = iv_dimond;
                    if (imageView != null) {
                        ViewGroup parent = (ViewGroup) imageView.getParent();
                        parent.removeView(iv_dimond);
                    }

                    ImageView glowView = glow;
                    if (glowView != null) {
                        ViewGroup parent = (ViewGroup) glowView.getParent();
                        parent.removeView(glow);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // By now onAnimationStart has reset the count to 0 and stored a reset time, so
                // this redraw clears the ticks and restarts the countdown. It is skipped if the
                // dialog was closed.
                if (dialog.isShowing()) refreshRewardState();
                ((TextView)activity.findViewById(R.id.txt_d)).setText(AppUtils.formatCompact(true, GamePreferences.getDiamondCount()+1));
                // Stores the award after the host's txt_d was already given the same total, which
                // is why +1 appears in both places.
                GamePreferences.setDiamondCount(GamePreferences.getDiamondCount() + 1);
                // The listener given to setDismissListener also hears of the diamond added.
                if(listener!=null)listener.onComplete();
            }
        });
    }


    /**
     * Runs after a watched ad pays out: counts one more reward toward maxRewards, advances the
     * side counters and redraws. For example, with 2 already stored the redraw sees 3 and starts
     * the award.
     */
    private void onRewardEarned() {
        GamePreferences.setGems(GamePreferences.getGems() + 1);
        showRewardNotice();
        refreshRewardState();
    }

    @SuppressLint("DefaultLocale")
    private void startCountdown() {
        long finishTime = AppUtils.getTimeDifference(GamePreferences.getFreeDiamondTime());
        // Cancels any earlier timer so that repeated refreshes never leave two timers writing to
        // the same views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(finishTime, 1000) {
            public void onTick(long millisUntilFinished) {
                // Example: 1,234,567 ms left gives minutes 1234567 / 60000 = 20 and seconds 1234 %
                // 60 = 34, shown as 20 : 34. Minutes wrap past 60.
                int minutes = (int) (millisUntilFinished / 60000) % 60;
                int seconds = (int) (millisUntilFinished / 1000) % 60;
                counting = true;
                dialog.findViewById(R.id.btn_watchAd).setEnabled(false);
                dialog.findViewById(R.id.btn_watchAd).setVisibility(View.INVISIBLE);
                ((TextView) dialog.findViewById(R.id.tv_desc)).setText("Rewards will be reset after   " + String.format("%02d : %02d", minutes, seconds));
            }

            public void onFinish() {
                counting = false;
                // Clearing the stored time lets the watch button's click handler offer ads again
                // and lets the next refresh show the button.
                GamePreferences.setFreeDiamondTime("");
                dialog.findViewById(R.id.btn_watchAd).setEnabled(true);
                dialog.findViewById(R.id.btn_watchAd).setVisibility(View.VISIBLE);
                ((TextView) dialog.findViewById(R.id.tv_desc)).setText("Complete Your Streak TO Get A Free Diamond");
                ((TextView) dialog.findViewById(R.id.tv_watch_ad)).setText(activity.getString(R.string.txt_WatchAD));
            }
        }.start();
    }

    /**
     * Advances two other progress counters by one each. Each one whose update returns true adds
     * its message, with a prefix, to the list handed to NotificationToaster, which draws on the
     * dialog's window. The list may be empty.
     */
    private void showRewardNotice() {
        ArrayList<String> rewardMessages = new ArrayList<>();
        if (GamePreferences.updateJokerProgress(GamePreferences.getJokerProgress() + 1)) {
            rewardMessages.add("q-" + activity.getResources().getString(R.string.dq_txt_8));
        }
        if (GamePreferences.updateVideoProgress(GamePreferences.getVideoProgress() + 1)) {
            rewardMessages.add("a-" + activity.getResources().getString(R.string.ac_txt_16));
        }
        new NotificationToaster(activity, dialog.getWindow(), rewardMessages);
    }

    /**
     * Redraws the slots, the progress bar and the watch button from the stored gem count and the
     * counting flag, and restarts the reset countdown. At maxRewards, the start of the progress
     * animation resets the count and stores a reset time 30 minutes ahead, and its end plays the
     * diamond animation. The work is posted to the UI thread so callbacks can call this from
     * anywhere.
     */
    private void refreshRewardState() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The countdown restarts on every refresh. counting changes only inside its
                // callbacks, so the loop below still sees the value from before this call.
                startCountdown();
                int rewardsEarned = GamePreferences.getGems();
                for (int i = 0; i < checkBoxes.length; i++) {
                    // Uses <= so the slot after the last earned one is also checked: with 1
                    // earned, slots 0 and 1 are checked but only tick 0 shows. While counting, no
                    // slot is checked.
                    checkBoxes[i].setChecked(i <= rewardsEarned && !counting);

                    if (i < rewardsEarned && !counting) {
                        // Only a hidden tick gets the fill animation, so a newly earned slot fills
                        // in once and earlier ones stay as they are. This check must run before
                        // the visibility is set below.
                        if (checkImages[i].getVisibility() == View.GONE) {
                            final int finalI = i;
                            // Over 1 s the image level rises from 0 toward 10000 as 10 × (1000 −
                            // ms left); for example, 500 ms left gives level 5000.
                            new CountDownTimer(1000, 1) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    checkImages[finalI].setImageLevel((int) (10 * (1000 - millisUntilFinished)));
                                    checkImages[finalI].setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onFinish() {

                                }
                            }.start();
                        }
                    }
                    checkImages[i].setVisibility((i < rewardsEarned && !counting) ? View.VISIBLE : View.GONE);
                }

                // Target percent is 0 when nothing is earned or while counting; otherwise it is
                // 100 / (3 / earned), truncated, so 1 gives 33, 2 gives 66 and 3 gives 100. It
                // animates from the bar's current value.
                ObjectAnimator objectAnimator = ObjectAnimator.ofInt(dialog.findViewById(R.id.mProgressBar), "progress",
                        ((ProgressBar) dialog.findViewById(R.id.mProgressBar)).getProgress(), rewardsEarned == 0 ? 0 : counting ? 0 : (int) (100 / (maxRewards / (float) rewardsEarned)));

                objectAnimator.setDuration(1000);
                objectAnimator.setStartDelay(500);
                objectAnimator.setInterpolator(new LinearInterpolator());
                objectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Uses the count read when this refresh ran, not the reset value, so the
                        // award still plays after the count is set to 0.
                        if (rewardsEarned >= maxRewards)
                            playDiamondAnimation();
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // Runs 500 ms after start, after the visibility block below. At the third
                        // reward it hides the button, resets the count and stores the reset time;
                        // from then on the watch button's handler, which needs an empty stored
                        // time, stops offering ads.
                        if (rewardsEarned >= maxRewards) {
                            dialog.findViewById(R.id.btn_watchAd).setEnabled(false);
                            dialog.findViewById(R.id.btn_watchAd).setVisibility(View.INVISIBLE);
                            GamePreferences.setGems(0);
                            GamePreferences.setFreeDiamondTime(AppUtils.getDateAfterMinutes(30));
                            Log.d(logTag, "onAnimationStart: ------->" + GamePreferences.getFreeDiamondTime());
                        }
                    }
                });
                objectAnimator.start();

                ((TextView) dialog.findViewById(R.id.tv_watch_ad)).setText(activity.getString(R.string.txt_WatchAD));
                // This runs before onAnimationStart, so at the third reward the stored time is
                // still empty here, and it is onAnimationStart that later hides the button.
                if (GamePreferences.getFreeDiamondTime().isEmpty()) {
                    dialog.findViewById(R.id.btn_watchAd).setEnabled(true);
                    dialog.findViewById(R.id.btn_watchAd).setVisibility(View.VISIBLE);
                } else {
                    dialog.findViewById(R.id.btn_watchAd).setEnabled(false);
                    dialog.findViewById(R.id.btn_watchAd).setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Asks before showing a rewarded video. The positive button plays a click and requests the
     * video; rewardCallback is called and the prompt dismissed only from the ad's onRewarded.
     * Cancel just dismisses. It is shown with the same focus sequence as the popup.
     */
    private void showWatchAdDialog(String msg, String title, final RewardCallback rewardCallback) {
        AlertDialog ad = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_AppCompat_Light_Dialog)).setTitle(title).setCancelable(false).setMessage(msg).setIcon(R.drawable.ad_icon_interstitial).setPositiveButton(activity.getResources().getString(R.string.hsWatchVideo), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, int i) {
                SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
                GamePreferences.getInstance().appOpenHelper.showRewardedVideo(new CyreNo.AdCallback(){
                    @Override
                    public void onRewarded() {
                        super.onRewarded();
                        RewardCallback callback = rewardCallback;
                        // If rewardCallback is null, the ad still plays but nothing is credited.
                        if (callback != null) {
                            callback.onReward();
                        }
                        dialogInterface.dismiss();

                    }
                });
            }
        }).setNegativeButton(activity.getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
                dialogInterface.dismiss();
            }
        }).create();
        // Same guard and focus sequence as the constructor uses for the popup.
        if (!activity.isFinishing() && !ad.isShowing()) {
            ad.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            ad.show();
            ad.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
            ad.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            activity.overridePendingTransition(R.anim.outfromleft, 0);
        }
    }

    // Scales a design size to the current screen
    private int scale(int size) {
        // Multiplies before dividing so integer math keeps precision: with screenWidth 1080 and
        // getAdjustedHeight() 360, scale(33) = 35640 / 360 = 99.
        return AppUtils.getInstance().screenWidth * size / AppUtils.getInstance().getAdjustedHeight();
    }

    private void setupButtons() {
        // Draws the current state first, which also starts the countdown, before the handlers are
        // wired.
        refreshRewardState();
        // Any layout type other than 1 shows as a multiplier label, for example 2 becomes " 2X ";
        // type 1 hides the label.
        if(AppUtils.getInstance().getLayoutType()!=1) {
            dialog.findViewById(R.id.tv_benefits).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.tv_benefits)).setText(" " + AppUtils.getInstance().getLayoutType() + "X ");
        }else{
            dialog.findViewById(R.id.tv_benefits).setVisibility(View.GONE);
        }
        dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a click within 500 ms of the last accepted one on either button, so a
                // double tap cannot play twice or open two ad prompts.
                if (SystemClock.elapsedRealtime() - lastClickTime <= 500) return;
                lastClickTime = SystemClock.elapsedRealtime();
                SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
                // Stops the countdown so it does not keep writing to views of a dismissed dialog.
                if (countDownTimer != null) countDownTimer.cancel();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_watchAd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime <= 500) return;
                lastClickTime = SystemClock.elapsedRealtime();
                SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
                // Offers an ad only while no reset time is stored; during the cooldown a click
                // only plays the sound.
                if (GamePreferences.getFreeDiamondTime().isEmpty()) {
                    offerWatchAd();
                }
            }
        });
    }

    /**
     * Public entry that opens the ad prompt. The reward is routed to onRewardEarned on the UI
     * thread, whatever thread the ad callback uses.
     */
    public void offerWatchAd() {
        showWatchAdDialog(activity.getResources().getString(R.string.hsWatchadtoGet) + " A" + activity.getResources().getString(R.string.diamond1) + ".", activity.getResources().getString(R.string.freeDiamonds), new RewardCallback() {

            @Override
            public void onReward() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRewardEarned();
                    }
                });
            }
        });
    }

    /**
     * From API 19 it hides the system bars with a fixed flag value and sets it again whenever the
     * system clears the fullscreen flag. From API 28 the window is kept out of the display cutout.
     */
    public void applyFullscreen() {
        int version = Build.VERSION.SDK_INT;
        if (version >= 19) {
            final View decorView = dialog.getWindow().getDecorView();
            decorView.setSystemUiVisibility(5894);
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(5894);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            dialog.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                        }
                    }
                }
            });
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            dialog.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        }
    }

    /**
     * Collects the slot views in order 1, 2, 3, which refreshRewardState indexes by, then sizes
     * every view. Each size starts from scale(height) and keeps the design aspect ratio with
     * integer math: at a scale factor of 3, frmChipsStore gets height 153, width 153 × 152 / 51 =
     * 456 and right margin 255.
     */
    void bindViews() {
        checkBoxes = new CheckBox[]{dialog.findViewById(R.id.cb_watchAd_1), dialog.findViewById(R.id.cb_watchAd_2), dialog.findViewById(R.id.cb_watchAd_3),};
        checkImages = new ImageView[]{dialog.findViewById(R.id.iv_watchAd_1_comp), dialog.findViewById(R.id.iv_watchAd_2_comp), dialog.findViewById(R.id.iv_watchAd_3_comp)};
        int f2;
        FrameLayout.LayoutParams layoutParams1;
        FrameLayout.LayoutParams layoutParams2;
        LinearLayout.LayoutParams layoutParams3;
        LinearLayout.LayoutParams layoutParams4;
        FrameLayout.LayoutParams layoutParams5;
        FrameLayout.LayoutParams layoutParams6;
        FrameLayout.LayoutParams layoutParams7;

        f2 = scale(85);
        ((FrameLayout.LayoutParams) dialog.findViewById(R.id.frmtop).getLayoutParams()).height = f2;

        f2 = scale(51);
        layoutParams1 = (FrameLayout.LayoutParams) dialog.findViewById(R.id.frmChipsStore).getLayoutParams();
        layoutParams1.height = f2;
        layoutParams1.width = (layoutParams1.height * 152) / 51;
        layoutParams1.rightMargin = (layoutParams1.height * 85) / 51;
        f2 = scale(29);
        layoutParams2 = (FrameLayout.LayoutParams) dialog.findViewById(R.id.imgChip).getLayoutParams();
        layoutParams2.height = f2;
        layoutParams2.width = (layoutParams2.height * 29) / 29;
        layoutParams2.leftMargin = (layoutParams2.height * 11) / 29;
        final TextView chips = dialog.findViewById(R.id.tvUserCoin);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) chips.getLayoutParams();
        layoutParams.width = scale(90);
        layoutParams.leftMargin = scale(12);
        chips.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(15));
        chips.setPadding(0, 0, scale(10), 0);
        chips.setText(AppUtils.formatCompact(true, GamePreferences.getCoins()));
        chips.setTypeface(AppUtils.typeface);

        f2 = scale(51);
        layoutParams1 = (FrameLayout.LayoutParams) dialog.findViewById(R.id.frmdimonds).getLayoutParams();
        layoutParams1.height = f2;
        layoutParams1.width = (layoutParams1.height * 152) / 51;
        layoutParams1.leftMargin = (layoutParams1.height * 85) / 51;
        f2 = scale(28);
        layoutParams2 = (FrameLayout.LayoutParams) dialog.findViewById(R.id.imgDim).getLayoutParams();
        layoutParams2.height = f2;
        layoutParams2.width = (layoutParams2.height * 30) / 28;
        layoutParams2.leftMargin = (layoutParams2.height * 10) / 29;
        layoutParams2.topMargin = (layoutParams2.height * 2) / 29;
        TextView tvdimonds = dialog.findViewById(R.id.tvdimonds);
        FrameLayout.LayoutParams layoutParams__ = (FrameLayout.LayoutParams) tvdimonds.getLayoutParams();
        layoutParams__.width = scale(90);
        layoutParams__.leftMargin = scale(9);
        tvdimonds.setPadding(0, 0, scale(10), 0);
        tvdimonds.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(15));
        tvdimonds.setTypeface(AppUtils.typeface);
        // This counter is filled only here, so an award in playDiamondAnimation updates the host's
        // txt_d but not this view.
        tvdimonds.setText(AppUtils.formatCompact(true, GamePreferences.getDiamondCount()));

        layoutParams3 = (LinearLayout.LayoutParams) dialog.findViewById(R.id.llbuttonsLayernew).getLayoutParams();
        layoutParams3.rightMargin = scale(5);

        f2 = scale(320);
        layoutParams1 = (FrameLayout.LayoutParams) dialog.findViewById(R.id.frm_background).getLayoutParams();
        layoutParams1.height = f2;
        layoutParams1.width = (layoutParams1.height * 576) / 320;

        f2 = scale(320);
        layoutParams1 = (FrameLayout.LayoutParams) dialog.findViewById(R.id.imgFreeDiamond).getLayoutParams();
        layoutParams1.height = f2;
        layoutParams1.width = (layoutParams1.height * 500) / 320;

        TextViewOutline txt = dialog.findViewById(R.id.textSetting);

        f2 = scale(35);
        layoutParams1 = (FrameLayout.LayoutParams) txt.getLayoutParams();
        layoutParams1.height = f2;
        layoutParams1.width = (layoutParams1.height * 170) / 35;
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(20));
        txt.setTypeface(AppUtils.typeface);

        f2 = scale(41);
        layoutParams1 = (FrameLayout.LayoutParams) dialog.findViewById(R.id.iv_close).getLayoutParams();
        layoutParams1.height = f2;
        layoutParams1.width = (layoutParams1.height * 48) / 41;
        layoutParams1.topMargin = (layoutParams1.height * 45) / 41;

        f2 = scale(240);
        layoutParams1 = (FrameLayout.LayoutParams) dialog.findViewById(R.id.lin_main).getLayoutParams();
        layoutParams1.height = f2;
        layoutParams1.width = (layoutParams1.height * 450) / 240;
        layoutParams1.topMargin = (layoutParams1.height * 10) / 240;

        layoutParams3 = (LinearLayout.LayoutParams) dialog.findViewById(R.id.lin_center).getLayoutParams();
        layoutParams3.topMargin = layoutParams3.bottomMargin = scale(30);

        TextView tv_desc = dialog.findViewById(R.id.tv_desc);
        tv_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(15));
        tv_desc.setTypeface(AppUtils.typeface);
        layoutParams4 = (LinearLayout.LayoutParams) tv_desc.getLayoutParams();
        layoutParams4.height = scale(27);
        layoutParams4.width = (layoutParams4.height * 393) / 27;

        layoutParams5 = (FrameLayout.LayoutParams) dialog.findViewById(R.id.frm_watchAd_1).getLayoutParams();
        f2 = scale(48);
        layoutParams5.height = f2;
        layoutParams5.width = (layoutParams5.height * 51) / 48;
        layoutParams5.rightMargin = (layoutParams5.height * 175) / 48;
        // Negative design margins (−3 here, −5 and −30 below) pull views past their frame edges.
        // At height 144 this gives 144 × −3 / 48 = −9.
        layoutParams5.bottomMargin = (layoutParams5.height * -3) / 48;

        layoutParams6 = (FrameLayout.LayoutParams) dialog.findViewById(R.id.frm_watchAd_2).getLayoutParams();
        f2 = scale(48);
        layoutParams6.height = f2;
        layoutParams6.width = (layoutParams6.height * 51) / 48;
        layoutParams6.rightMargin = (layoutParams6.height * 60) / 48;

        layoutParams7 = (FrameLayout.LayoutParams) dialog.findViewById(R.id.frm_watchAd_3).getLayoutParams();
        f2 = scale(48);
        layoutParams7.height = f2;
        layoutParams7.width = (layoutParams7.height * 51) / 48;
        layoutParams7.leftMargin = (layoutParams7.height * 58) / 48;

        for (ImageView img : checkImages) {
            FrameLayout.LayoutParams lprc = (FrameLayout.LayoutParams) img.getLayoutParams();
            f2 = scale(19);
            lprc.height = f2;
            lprc.width = (lprc.height * 19) / 19;
            lprc.rightMargin = (lprc.height * -5) / 19;
        }

        layoutParams3 = (LinearLayout.LayoutParams) dialog.findViewById(R.id.frm_center).getLayoutParams();
        layoutParams3.height = scale(29);
        layoutParams3.width = (layoutParams3.height * 361) / 29;

        layoutParams5 = (FrameLayout.LayoutParams) dialog.findViewById(R.id.frm_highLight).getLayoutParams();
        f2 = scale(68);
        layoutParams5.width = f2;
        layoutParams5.height = f2;
        layoutParams5.rightMargin = (layoutParams5.height * -30) / 68;
        layoutParams5.bottomMargin = (layoutParams5.height * 5) / 68;

        layoutParams6 = (FrameLayout.LayoutParams) dialog.findViewById(R.id.img_pg2).getLayoutParams();
        f2 = scale(26);
        layoutParams6.height = f2;
        layoutParams6.width = (layoutParams6.height * 2) / 26;
        layoutParams6.leftMargin = (layoutParams6.height * 58) / 26;

        layoutParams7 = (FrameLayout.LayoutParams) dialog.findViewById(R.id.img_pg1).getLayoutParams();
        f2 = scale(26);
        layoutParams7.height = f2;
        layoutParams7.width = (layoutParams7.height * 2) / 26;
        layoutParams7.rightMargin = (layoutParams7.height * 61) / 26;

        layoutParams1 = (FrameLayout.LayoutParams) dialog.findViewById(R.id.iv_glow).getLayoutParams();
        layoutParams1.topMargin = scale(5);

        layoutParams1 = (FrameLayout.LayoutParams) dialog.findViewById(R.id.iv_dimaond).getLayoutParams();
        f2 = scale(33);
        layoutParams1.width = layoutParams1.height = f2;
        layoutParams1.topMargin = (layoutParams1.height * 5) / 33;

        // btn_watchAd is a FrameLayout inside a LinearLayout, hence the casts; setupButtons sets
        // its click handler on the same view.
        layoutParams3 = (LinearLayout.LayoutParams) ((FrameLayout) dialog.findViewById(R.id.btn_watchAd)).getLayoutParams();
        layoutParams3.height = scale(36);
        layoutParams3.width = (layoutParams3.height * 91) / 36;
        layoutParams1 = (FrameLayout.LayoutParams) dialog.findViewById(R.id.iv_ad).getLayoutParams();
        layoutParams1.height = scale(15);
        layoutParams1.width = (layoutParams1.height * 27) / 15;

        tv_desc = dialog.findViewById(R.id.tv_watch_ad);
        tv_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(12));
        tv_desc.setTypeface(AppUtils.typeface);
        tv_desc.setPadding(0, 0, 0, scale(3));


        // The benefits label gets its size here, but setupButtons decides whether it shows and
        // what it says.
        tv_desc = dialog.findViewById(R.id.tv_benefits);
        layoutParams1 = (FrameLayout.LayoutParams) tv_desc.getLayoutParams();
        layoutParams1.topMargin = layoutParams1.rightMargin = scale(10);
        tv_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(15));
        tv_desc.setTypeface(AppUtils.typeface);

    }

    /**
     * Keeps the listener for the diamond award. The callback also runs on every dismiss,
     * including the close button.
     */
    public FreeDiamondPopup setDismissListener(AdCompletionListener listener) {
        // Kept in the field so playDiamondAnimation can call the same listener; the dismiss hook
        // below uses the parameter directly.
        this.listener = listener;
        if (dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    listener.onComplete();
                }
            });
        }
        // Returns this so the call can be chained on the constructor, which has already shown the
        // dialog.
        return this;
    }
}
