/*
 * Runs a full-screen prize-wheel screen. Its views are sized from the screen width, brought in by
 * a chained intro animation, and taken out by a reverse chain before the activity finishes. A spin
 * either uses one stored spin or, when none remain, goes through a rewarded-video dialog that is
 * reached through the static spinHandler. Each spin turns the wheel ten full turns plus a random
 * multiple of 30 degrees, then reads the reward from where the wheel stopped and passes it to
 * applyReward and the progress notifier. pendingReward is shared state: it is written when a spin
 * ends and read by the coin-flight animation, which credits diamonds or coins from it.
 */
package com.dorlario.canasta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.makeramen.roundedimageview.RoundedImageView;

import app.handler.DelayedRunner;
import app.notification.NotificationToaster;
import popup2.LevelUpDialog;

import java.util.ArrayList;
import java.util.Random;

import utility.AppUtils;
import utility.GamePreferences;
import utility.ItemCatalog;
import utility.RewardCallback;
import utility.SoundManager;

public class MySpinnerClass extends Activity {

    /**
     * Message codes for spinHandler. WHAT_WATCH_AD shows the rewarded-video dialog before
     * spinning, and WHAT_SPIN spins directly. handleMessage also accepts code 70, which runs
     * addCoinViews.
     */
    public static int WHAT_WATCH_AD = 1;
    public static int WHAT_SPIN = 2;

    /**
     * Set in onCreate once the layout is in place. getInstance therefore returns null before any
     * creation and the most recently created screen after that.
     */
    static MySpinnerClass instance;
    public static DelayedRunner spinHandler;
    RoundedImageView spinnerImage;
    private ImageView alphaSpinner;

    ImageView spinButton, spinButton2x;
    RoundedImageView roundSpinner, roundSpinnerFrame;

    float currentRotation;
    private AnimatorSet spinAnimator;
    AnimationDrawable outerGlowAnimation = null;

    ArrayList<ImageView> coinViews = new ArrayList<>();
    /**
     * Parallel arrays: a wheel that stops at wheelAngle[i] degrees pays wheelRewards[i], so both
     * must keep the same length and order. For example, a stop at 60 pays 800. Rewards below 50
     * other than 10 (here 0, 3 and 2) are animated and credited as diamonds, and the rest as
     * coins.
     */
    int wheelAngle[] = new int[]{0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330};
    int wheelRewards[] = new int[]{0, 3, 800, 200, 1000, 50, 2, 300, 100, 2000, 100, 1500};
    /**
     * Per-coin burst offsets used by animateCoinsToTarget, indexed by coin. Each array has seven
     * entries, matching the seven coin views that addCoinViews creates, so coinViews must not grow
     * past seven.
     */
    int xcoord[] = new int[]{10, 10, 25, -10, -18, -10, 5};
    int ycoord[] = new int[]{5, -5, 10, -8, 5, 15, 15};

    AnimationDrawable backgroundAnimation = null;
    /**
     * Length of one spin in milliseconds, shared by the rotation animators and the overlay's alpha
     * keyframes.
     */
    int spinDuration = 5000;
    /**
     * Reward of the last finished spin. It is written in spinWheel's end listener and read by
     * addCoinViews and animateCoinsToTarget to choose diamonds or coins and the amount to credit.
     */
    int pendingReward = 0;
    /**
     * Shared by all three click listeners, so a tap on any one of them also blocks the other two
     * for 500 ms.
     */
    private long lastClickTime = 0;

    /**
     * Floats a "+N" or "-N" digit image beside the spin counter. The image starts half the
     * counter's width to the right of the counter's window x and scaleWidth(40) below its y, then
     * its vertical translation is animated to the counter's window y. For a difference of -1, the
     * text is "-" followed by the compact form of 1, which buildNumberBitmap draws in red digits.
     */
    private void showCoinDelta(long difference) {
        final int loc[] = new int[2];
        TextView txtCount = findViewById(R.id.txt_s);
        txtCount.getLocationInWindow(loc);

        final ImageView coinView = new ImageView(this);
        coinView.setImageBitmap(this.buildNumberBitmap((difference < 0 ? "-" : "+") + AppUtils.formatCompact(true, difference < 0 ? -difference : difference)));
        FrameLayout.LayoutParams coinParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ((FrameLayout) findViewById(R.id.frmfirst)).addView(coinView, coinParams);
        coinView.setX(loc[0] + (txtCount.getWidth() / 2));
        coinView.setY(loc[1] + (scaleWidth(40)));

        ObjectAnimator moveObj = ObjectAnimator.ofFloat(coinView, View.TRANSLATION_Y, loc[1]);
        // Keeps alpha at 1 for the whole run, so the image stays fully opaque until the end
        // listener hides it.
        ObjectAnimator fadeObj = ObjectAnimator.ofFloat(coinView, View.ALPHA, 1.0f, 1.0f);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(moveObj, fadeObj);
        // The duration scales with GamePreferences.getScaleFactor(), giving 2000 ms at a factor of
        // 1.
        animSet.setDuration((long) (2000 * GamePreferences.getScaleFactor()));
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                coinView.setVisibility(View.GONE);
                ViewGroup parent = (ViewGroup) coinView.getParent();

                ((TextView) findViewById(R.id.txt_s)).setText(AppUtils.formatCompact(true, GamePreferences.getSpinnerDefault()));
                try {
                    // The hidden view is detached from its parent one second later rather than
                    // inside the listener. The parent is captured before the delay.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            parent.removeView(coinView);
                        }
                    }, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        animSet.start();
    }

    /**
     * Builds the static spinHandler, which maps message codes to actions on this activity. It must
     * be set up before any tap on the ad-backed spin button, because that listener sends
     * WHAT_WATCH_AD through it. onCreate calls it right after setupViews.
     */
    @SuppressLint("HandlerLeak")
    private void initSpinHandler() {
        spinHandler = new DelayedRunner(this, "SpinHandler") {

            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                // Any code other than WHAT_WATCH_AD comes to this branch, and codes other than
                // WHAT_SPIN and 70 are ignored.
                if (what != MySpinnerClass.WHAT_WATCH_AD) {
                    if (what == MySpinnerClass.WHAT_SPIN) {
                        MySpinnerClass.this.spinWheel();
                    } else if (what == 70) {
                        MySpinnerClass.this.addCoinViews();
                    }
                } else {
                    MySpinnerClass.this.showWatchAdDialog(MySpinnerClass.this.getResources().getString(R.string.hsWatchadtoGetSpin), MySpinnerClass.this.getResources().getString(R.string.titleSpin), new RewardCallback() {
                        @Override
                        public void onReward() {
                            // The spin is posted with runOnUiThread, so the animator starts on the
                            // UI thread whichever thread delivers the reward.
                            MySpinnerClass.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MySpinnerClass.this.spinWheel();
                                }
                            });
                        }
                    });
                }
            }
        };
    }

    /**
     * Sets the frame animation as the outer ring's background and starts it. It is called from
     * onCreate and again on every onResume, and each call replaces the background drawable.
     */
    private void startOuterGlow() {
        ImageView glowView = findViewById(R.id.rndouter_main);
        glowView.setBackgroundResource(R.drawable.spinner_outer);
        outerGlowAnimation = (AnimationDrawable) glowView.getBackground();
        outerGlowAnimation.setVisible(true, false);
        outerGlowAnimation.start();
    }

    /**
     * Picks a random stop from wheelAngle and animates the wheel and its overlay together from
     * their current rotation to that stop plus 3600 degrees. Both spin buttons and close are
     * locked for the duration. The end listener releases them and pays the reward.
     */
    private void spinWheel() {
        Random rand = new Random();
        final int animIndex = rand.nextInt(wheelAngle.length);
        // spinnerImage and roundSpinner are both the roundspinner view, so this start rotation
        // matches the animator's start value. For example, starting from 0 with animIndex 2, the
        // target is 0 + 3600 + 60 = 3660.
        float angle = spinnerImage.getRotation() + 3600.0f + wheelAngle[animIndex];
        Log.d("___TAG___", "Run: Animation degree---->" + angle);

        ObjectAnimator spinSlow = ObjectAnimator.ofFloat(this.roundSpinner, View.ROTATION, this.roundSpinner.getRotation(), angle);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this.alphaSpinner, View.ROTATION, this.alphaSpinner.getRotation(), angle);
        // Ten evenly spaced alpha keyframes across the spin: the overlay fades in, holds full
        // opacity, then fades out to 0 by the end.
        ObjectAnimator alphaMask = ObjectAnimator.ofFloat(this.alphaSpinner, View.ALPHA, 0, 0.5f, 1f, 1f, 1f, 1f, 1f, 0.8f, 0.5f, 0f);

        // A fresh set per spin: a reused AnimatorSet would keep the animators of earlier spins.
        this.spinAnimator = new AnimatorSet();
        this.spinAnimator.playTogether(spinSlow, alphaAnim, alphaMask);
        this.spinAnimator.setDuration(this.spinDuration);
        // The interpolator pulls back slightly at the start and overshoots past the target, but it
        // finishes exactly on the target value, which the reward lookup relies on.
        this.spinAnimator.setInterpolator(new AnticipateOvershootInterpolator(0.25f));
        this.spinAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                SoundManager.getInstance(MySpinnerClass.this).pauseBackgroundMusic();
                SoundManager.getInstance(MySpinnerClass.this).playSound(SoundManager.spinnerSoundId);
                // Disabling both spin buttons and making close unclickable stops a second spin or
                // an exit while the wheel is turning.
                spinButton.setEnabled(false);
                spinButton2x.setEnabled(false);
                findViewById(R.id.close).setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                SoundManager.getInstance(MySpinnerClass.this).resumeBackgroundMusic();
                // The overlay is set to the chosen wheelAngle value itself, while the wheel keeps
                // the reduced rotation computed below.
                alphaSpinner.setRotation((float) wheelAngle[animIndex]);
                spinButton.setEnabled(true);
                spinButton2x.setEnabled(true);
                findViewById(R.id.close).setClickable(true);
                currentRotation = spinnerImage.getRotation();
                // Reduces the end rotation to within one turn, so the next spin starts from a
                // small value and the reward can be read from it. Stops add up across spins: from
                // 60, animIndex 3 ends at 60 + 3600 + 90 = 3750, and 3750 % 360 = 150, which pays
                // wheelRewards[5] = 50 rather than the entry at animIndex.
                currentRotation %= 360.0f;
                Log.d("___TAG___", "Run: Animation degree---->" + currentRotation);
                spinnerImage.setRotation(currentRotation);
                spinnerImage.invalidate();
                int i = 0;
                // Linear search for the wheelAngle entry equal to the reduced rotation. While the
                // rotations stay whole numbers, the exact float comparison matches. If the residue
                // is not a multiple of 30, no reward is applied, but the result notifications
                // below still run.
                while (true) {
                    if (i >= wheelAngle.length) {
                        break;
                    } else if (((float) wheelAngle[i]) == currentRotation) {
                        pendingReward = wheelRewards[i];
                        applyReward(pendingReward);
                        break;
                    } else {
                        i++;
                    }
                }
                // Progress notifications are raised after every finished spin, whether or not a
                // reward matched.
                showResultDialog();
                // The reward is applied once; the set is not used again.
                spinAnimator.removeAllListeners();
                animation.cancel();
            }
        });
        this.spinAnimator.start();
    }

    /**
     * Shows a non-cancelable dialog that offers a rewarded video. The callback runs only from the
     * ad's onRewarded, before the dialog is dismissed. Cancel only dismisses the dialog, so no
     * spin happens.
     */
    private void showWatchAdDialog(String strMsg, String strTitle, final RewardCallback callback) {
        Context context = new ContextThemeWrapper(MySpinnerClass.this, R.style.Theme_AppCompat_Light_Dialog);

        final AlertDialog alert = new AlertDialog.Builder(context).setTitle(strTitle).setCancelable(false).setMessage(strMsg).setIcon(R.drawable.ad_icon_interstitial).setPositiveButton(getResources().getString(R.string.hsWatchVideo), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, int i) {
                SoundManager.getInstance(MySpinnerClass.this).playSound(SoundManager.buttonClickSoundId);
                GamePreferences.getInstance().appOpenHelper.showRewardedVideo(new CyreNo.AdCallback() {
                    @Override
                    public void onRewarded() {
                        super.onRewarded();
                        if (callback != null) {
                            callback.onReward();
                        }
                        dialogInterface.dismiss();
                    }
                });
            }
        }).setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                SoundManager.getInstance(MySpinnerClass.this).playSound(SoundManager.buttonClickSoundId);
                dialogInterface.dismiss();
            }
        }).create();
        // Nothing is shown while the activity is finishing. The window flag is set before show and
        // cleared after it, and between the two the activity's system UI visibility is copied onto
        // the dialog's decor view.
        if (!this.isFinishing() && !alert.isShowing()) {
            alert.getWindow().setFlags(8, 8);
            alert.show();
            alert.getWindow().getDecorView().setSystemUiVisibility(MySpinnerClass.this.getWindow().getDecorView().getSystemUiVisibility());
            alert.getWindow().clearFlags(8);
            overridePendingTransition(R.anim.outfromleft, 0);
        }
    }

    /**
     * Returns the activity stored in onCreate, or null until one has been created.
     */
    public static MySpinnerClass getInstance() {
        return instance;
    }

    /**
     * Scales a base size by screenWidth / getAdjustedHeight() using integer division, which
     * truncates, so the divisor must be non-zero. With a screen width of 1920 and an adjusted
     * height of 1080, scaleWidth(60) = 115200 / 1080 = 106. Negative bases give negative results,
     * which the starting translations use.
     */
    private int scaleWidth(int baseValue) {
        return (AppUtils.getInstance().screenWidth * baseValue) / AppUtils.getInstance().getAdjustedHeight();
    }

    /**
     * Same integer scaling applied to the screen height, with the fixed divisor 719.
     */
    private int scaleHeight(int baseValue) {
        return (AppUtils.getInstance().screenHeight * baseValue) / 719;
    }

    /**
     * Sizes every view from scaleWidth, fills the three counters and wires the three buttons, so
     * it must run after setContentView. Only one spin button is visible: the plain one when spins
     * remain, and the ad-backed one when the stored count is zero or less.
     */
    private void setupViews() {
        this.roundSpinnerFrame = findViewById(R.id.roundspinner);

        if (GamePreferences.getSpinnerDefault() > 0) {
            findViewById(R.id.btn_spin).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_spin2x).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_spin).setVisibility(View.GONE);
            findViewById(R.id.btn_spin2x).setVisibility(View.VISIBLE);
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) findViewById(R.id.spinner_main).getLayoutParams();
        int spinner = scaleWidth(274);
        lp.height = spinner;
        lp.width = spinner;
        // The bottom margin keeps a 15:274 proportion to the wheel size.
        int size = (spinner * 15) / 274;
        lp.bottomMargin = size;

        // This starting offset and the ones below keep the pieces out of place until
        // playIntroAnimation moves them in. The intro animates from its own fixed pixel offsets,
        // not from these values.
        findViewById(R.id.spinner_main).setTranslationY(scaleWidth(-500));


        this.spinnerImage = findViewById(R.id.roundspinner);

        findViewById(R.id.rndouter_main).setScaleX(1.3f);
        findViewById(R.id.rndouter_main).setScaleY(1.3f);

        lp = (FrameLayout.LayoutParams) findViewById(R.id.close).getLayoutParams();
        size = scaleWidth(60);
        lp.height = size;
        lp.width = size;
        lp.topMargin = scaleWidth(10);
        lp.rightMargin = scaleWidth(10);

        lp = (FrameLayout.LayoutParams) findViewById(R.id.img_glow).getLayoutParams();
        size = scaleWidth(160);
        lp.leftMargin = size;
        size = scaleWidth(120);
        lp.rightMargin = size;
        findViewById(R.id.img_glow).setAlpha(0.0f);

        findViewById(R.id.rndouter_main).setPadding(scaleWidth(6), scaleWidth(6), scaleWidth(6), scaleWidth(6));

        lp = (FrameLayout.LayoutParams) findViewById(R.id.spinner_btn).getLayoutParams();
        size = scaleWidth(114);
        lp.height = size;
        lp.width = size;

        lp = (FrameLayout.LayoutParams) findViewById(R.id.img_cursur).getLayoutParams();
        size = scaleWidth(43);
        lp.height = size;
        // The pointer keeps a 29:43 width-to-height ratio and a negative top margin of 25/43 of
        // its height, which lifts it upward. With a height of 43, the width becomes 29 and the top
        // margin -25.
        size = (size * 29) / 43;
        lp.width = size;
        size = (lp.height * -25) / 43;
        lp.topMargin = size;

        lp = (FrameLayout.LayoutParams) findViewById(R.id.frm_base_spin).getLayoutParams();
        size = scaleWidth(99);
        lp.height = size;
        lp.width = size;
        // The width is recomputed from the height at 414:99, replacing the square width set just
        // above.
        size = (size * 414) / 99;
        lp.width = size;

        findViewById(R.id.frm_base_spin).setTranslationY(scaleWidth(200));

        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) findViewById(R.id.btn_spin).getLayoutParams();
        size = scaleWidth(67);
        llp.height = size;
        // The spin buttons keep a 184:67 aspect; the same ratio is applied to btn_spin2x below.
        size = (size * 184) / 67;
        llp.width = size;

        llp = (LinearLayout.LayoutParams) findViewById(R.id.btn_spin2x).getLayoutParams();
        size = scaleWidth(67);
        llp.height = size;
        size = (size * 184) / 67;
        llp.width = size;

        lp = (FrameLayout.LayoutParams) findViewById(R.id.lin_data).getLayoutParams();
        lp.leftMargin = scaleWidth(15);
        lp.topMargin = scaleWidth(10);

        llp = (LinearLayout.LayoutParams) findViewById(R.id.frm_c).getLayoutParams();
        size = scaleWidth(46);
        llp.height = size;
        // The counter frames keep a 150:46 aspect, with the height as the base.
        size = (size * 150) / 46;
        llp.width = size;
        findViewById(R.id.frm_c).setTranslationX(scaleWidth(-300));

        llp = (LinearLayout.LayoutParams) findViewById(R.id.frm_d).getLayoutParams();
        size = scaleWidth(46);
        llp.height = size;
        size = (size * 150) / 46;
        llp.width = size;
        findViewById(R.id.frm_d).setTranslationX(scaleWidth(-300));

        llp = (LinearLayout.LayoutParams) findViewById(R.id.frm_s).getLayoutParams();
        size = scaleWidth(46);
        llp.height = size;
        size = (size * 150) / 46;
        llp.width = size;
        findViewById(R.id.frm_s).setTranslationX(scaleWidth(-300));

        findViewById(R.id.frm_close).setTranslationY(scaleWidth(-150));

        ((TextView) findViewById(R.id.txt_c)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(15));
        ((TextView) findViewById(R.id.txt_c)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.txt_c)).setText(AppUtils.formatCompact(false, GamePreferences.getCoins()));

        ((TextView) findViewById(R.id.txt_d)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(15));
        ((TextView) findViewById(R.id.txt_d)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.txt_d)).setText(AppUtils.formatCompact(true, GamePreferences.getDiamondCount()));

        ((TextView) findViewById(R.id.txt_s)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(15));
        ((TextView) findViewById(R.id.txt_s)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.txt_s)).setText(AppUtils.formatCompact(false, GamePreferences.getSpinnerDefault()));

        spinButton2x = findViewById(R.id.btn_spin2x);
        spinButton = findViewById(R.id.btn_spin);
        roundSpinner = findViewById(R.id.roundspinner);
        alphaSpinner = findViewById(R.id.alpha_spinner);

        spinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prevent spamming with 500ms throttle
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) return;
                lastClickTime = SystemClock.elapsedRealtime();

                SoundManager.getInstance(MySpinnerClass.this).playSound(SoundManager.buttonClickSoundId);
                // Uses one spin before animating: the stored count drops by one and a "-1" floats
                // beside the counter. With no spins left, a toast is shown instead and the wheel
                // does not turn.
                if (GamePreferences.getSpinnerDefault() > 0) {
                    GamePreferences.setSpinnerPosition(GamePreferences.getSpinnerDefault() - 1);
                    showCoinDelta(-1);
                    spinWheel();
                } else {
                    Toast.makeText(MySpinnerClass.this, getResources().getString(R.string.txt_NotEnoughSpin), Toast.LENGTH_LONG).show();
                }
            }
        });
        spinButton2x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prevent spamming with 500ms throttle
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) return;
                lastClickTime = SystemClock.elapsedRealtime();

                SoundManager.getInstance(MySpinnerClass.this).playSound(SoundManager.buttonClickSoundId);
                // The ad dialog is not opened here. A WHAT_WATCH_AD message goes through
                // spinHandler, whose handleMessage opens it. If sending throws, the exception is
                // printed and the tap has no effect.
                try {
                    Message msg = new Message();
                    msg.what = WHAT_WATCH_AD;
                    spinHandler.sendOrQueue(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prevent spamming with 500ms throttle
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) return;
                lastClickTime = SystemClock.elapsedRealtime();

                SoundManager.getInstance(MySpinnerClass.this).playSound(SoundManager.buttonClickSoundId);
                // Close does not finish the activity at once. playExitAnimation calls finish at
                // the end of its chain.
                playExitAnimation();
            }
        });
    }

    /**
     * Chains six animations, each started from the previous one's end listener: the wheel slides
     * down, the base rises, the three counters slide in one after another, the glow fades in, and
     * close bounces in. All three buttons stay disabled until the last step ends, about 100 + 700
     * + 400 + 750 + 300 + 300 = 2550 ms after the call.
     */
    void playIntroAnimation() {
        findViewById(R.id.btn_spin2x).setEnabled(false);
        findViewById(R.id.btn_spin).setEnabled(false);
        findViewById(R.id.close).setEnabled(false);

        ObjectAnimator slideCharacterDown = ObjectAnimator.ofFloat(findViewById(R.id.spinner_main), View.TRANSLATION_Y, -1000f, 0f);
        slideCharacterDown.setInterpolator(new FastOutSlowInInterpolator());
        slideCharacterDown.setDuration(700L);
        slideCharacterDown.setStartDelay(100L);
        slideCharacterDown.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ObjectAnimator baseAnim = ObjectAnimator.ofFloat(findViewById(R.id.frm_base_spin), View.TRANSLATION_Y, 400f, 0f);
                baseAnim.setDuration(400L);
                baseAnim.addListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        ObjectAnimator anim1 = ObjectAnimator.ofFloat(findViewById(R.id.frm_c), View.TRANSLATION_X, -600f, 0f);
                        ObjectAnimator anim2 = ObjectAnimator.ofFloat(findViewById(R.id.frm_d), View.TRANSLATION_X, -600f, 0f);
                        ObjectAnimator anim3 = ObjectAnimator.ofFloat(findViewById(R.id.frm_s), View.TRANSLATION_X, -600f, 0f);
                        AnimatorSet animSet = new AnimatorSet();
                        animSet.setDuration(250L);
                        animSet.setInterpolator(new OvershootInterpolator());
                        animSet.playSequentially(anim1, anim2, anim3);
                        animSet.addListener(new AnimatorListenerAdapter() {
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                ObjectAnimator glowAnim = ObjectAnimator.ofFloat(findViewById(R.id.img_glow), View.ALPHA, 0f, 1f);

                                glowAnim.setDuration(300L);
                                glowAnim.addListener(new AnimatorListenerAdapter() {
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        ObjectAnimator closeAnim = ObjectAnimator.ofFloat(findViewById(R.id.frm_close), View.TRANSLATION_Y, -400f, 0f);
                                        closeAnim.setDuration(300L);
                                        closeAnim.setInterpolator(new BounceInterpolator());
                                        closeAnim.addListener(new AnimatorListenerAdapter() {
                                                                  public void onAnimationEnd(Animator animation) {
                                                                      super.onAnimationEnd(animation);
                                                                      findViewById(R.id.btn_spin2x).setEnabled(true);
                                                                      findViewById(R.id.btn_spin).setEnabled(true);
                                                                      findViewById(R.id.close).setEnabled(true);
                                                                  }
                                                              }
                                        );
                                        closeAnim.start();
                                    }
                                }
                                );
                                glowAnim.start();

                            }
                        }
                        );
                        animSet.start();
                    }
                }
                );
                baseAnim.start();
            }
        }
        );
        slideCharacterDown.start();
    }


    /**
     * Prepares seven coin or diamond images at a fixed start point and launches their flight. The
     * first call creates the seven views and adds them to the layout; later calls reuse them.
     * Diamond images are used when pendingReward is below 50 and not 10, and coin images
     * otherwise.
     */
    void addCoinViews() {
        SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.coinSoundId);
        // Taken once the seven views exist. The previous flight hid them, so each one is reset to
        // the start point, made visible again and given the image for the current pendingReward.
        if (coinViews.size() >= 7) {
            int i1 = 0;
            while (i1 < coinViews.size()) {
                ImageView coinView = coinViews.get(i1);
                coinView.setX((float) (AppUtils.getInstance().screenHeight / 2));
                coinView.setY((float) (AppUtils.getInstance().screenWidth / 2));
                coinView.setVisibility(View.VISIBLE);
                if (pendingReward < 50 && pendingReward != 10) {
                    coinView.setImageResource(R.drawable.blue_diamond);
                } else {
                    coinView.setImageResource(R.drawable.coin_chip);
                }
                i1++;
            }
        } else {
            for (int i = 0; i < 7; i++) {
                ImageView coinImg = new ImageView(this);
                coinImg.setLayoutParams(new FrameLayout.LayoutParams(scaleWidth(30), scaleWidth(30)));
                coinImg.setX((float) (AppUtils.getInstance().screenHeight / 2));
                coinImg.setY((float) (AppUtils.getInstance().screenWidth / 2));
                if (pendingReward < 50 && pendingReward != 10) {
                    coinImg.setImageResource(R.drawable.blue_diamond);
                } else {
                    coinImg.setImageResource(R.drawable.coin_chip);
                }
                ((FrameLayout) findViewById(R.id.frmfirst)).addView(coinImg);
                this.coinViews.add(coinImg);
            }
        }
        animateCoinsToTarget();
    }

    /**
     * Reverse of the intro, each step started from the previous one's end listener: close slides
     * up, the glow fades out, the counters slide out in turn, the base drops and the wheel slides
     * up. The activity then finishes. The buttons stay disabled until that final step, so repeated
     * close taps are ignored.
     */
    void playExitAnimation() {
        findViewById(R.id.btn_spin2x).setEnabled(false);
        findViewById(R.id.btn_spin).setEnabled(false);
        findViewById(R.id.close).setEnabled(false);

        ObjectAnimator backAnim = ObjectAnimator.ofFloat(findViewById(R.id.frm_close), View.TRANSLATION_Y, 0f, -400f);
        backAnim.setDuration(300L);
        backAnim.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ObjectAnimator glowAnim = ObjectAnimator.ofFloat(findViewById(R.id.img_glow), View.ALPHA, 1f, 0f);
                glowAnim.setDuration(300L);
                glowAnim.addListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        ObjectAnimator anim1 = ObjectAnimator.ofFloat(findViewById(R.id.frm_c), View.TRANSLATION_X, 0f, -600f);
                        ObjectAnimator anim2 = ObjectAnimator.ofFloat(findViewById(R.id.frm_d), View.TRANSLATION_X, 0f, -600f);
                        ObjectAnimator anim3 = ObjectAnimator.ofFloat(findViewById(R.id.frm_s), View.TRANSLATION_X, 0f, -600f);
                        AnimatorSet animSet = new AnimatorSet();
                        animSet.setDuration(250L);
                        animSet.playSequentially(anim1, anim2, anim3);
                        animSet.addListener(new AnimatorListenerAdapter() {
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                ObjectAnimator anim1 = ObjectAnimator.ofFloat(findViewById(R.id.frm_base_spin), View.TRANSLATION_Y, 0f, 400f);
                                anim1.setDuration(300L);
                                anim1.addListener(new AnimatorListenerAdapter() {
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);

                                        ObjectAnimator slideCharacterUp = ObjectAnimator.ofFloat(findViewById(R.id.spinner_main), View.TRANSLATION_Y, 0f, -1000f);
                                        slideCharacterUp.setDuration(500L);
                                        slideCharacterUp.addListener(new AnimatorListenerAdapter() {
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                findViewById(R.id.btn_spin2x).setEnabled(true);
                                                findViewById(R.id.btn_spin).setEnabled(true);
                                                findViewById(R.id.close).setEnabled(true);
                                                MySpinnerClass.this.finish();
                                            }
                                        }
                                        );
                                        slideCharacterUp.start();

                                    }
                                }
                                );
                                anim1.start();

                            }
                        }
                        );
                        animSet.start();
                    }
                }
                );
                glowAnim.start();
            }
        }
        );
        backAnim.start();
    }

    /**
     * Builds two animator sets per coin. The first is a 300 ms burst by xcoord and ycoord times
     * five, scaled. The second is a 700 ms flight to the screen position of the diamond or coin
     * counter, staggered by 50 ms per coin. The reward is credited once, when the flight at the
     * last list position ends.
     */
    void animateCoinsToTarget() {
        ArrayList<AnimatorSet> coinAnimators = new ArrayList<>();
        TextView counterView;
        int[] counterLoc = new int[2];
        if (pendingReward < 50 && pendingReward != 10) {
            counterView = findViewById(R.id.txt_d);
            counterView.getLocationOnScreen(counterLoc);
        } else {
            counterView = findViewById(R.id.txt_c);
            counterView.getLocationOnScreen(counterLoc);
        }

        for (int i = 0; i < coinViews.size(); i++) {
            ImageView coinView = coinViews.get(i);
            ObjectAnimator spinXAnim = ObjectAnimator.ofFloat(coinView, View.X, coinView.getX() + (float) scaleWidth(xcoord[i] * 5));
            ObjectAnimator spinYAnim = ObjectAnimator.ofFloat(coinView, View.Y, coinView.getY() + (float) scaleWidth(ycoord[i] * 5));
            AnimatorSet spinSet = new AnimatorSet();
            spinSet.playTogether(spinXAnim, spinYAnim);
            spinSet.setDuration(300L);
            // Bursts are inserted at the front and flights are appended. With seven coins the list
            // is burst6..burst0 followed by flight0..flight6, so positions 7 to 13 are the
            // flights, and position - 7 is the coin that each one moves.
            coinAnimators.add(0, spinSet);
            ObjectAnimator flyToTarget = ObjectAnimator.ofFloat(coinView, View.X, (float) counterLoc[0]);
            ObjectAnimator flyYAnim = ObjectAnimator.ofFloat(coinView, View.Y, (float) counterLoc[1]);
            AnimatorSet flyToTargetSet = new AnimatorSet();
            flyToTargetSet.playTogether(flyToTarget, flyYAnim);
            flyToTargetSet.setDuration(700L);
            flyToTargetSet.setInterpolator(new AnticipateInterpolator(1.5f));
            // Coin i's flight starts i * 50 ms late. Coin 6 therefore starts at 300 ms and ends
            // last at 1000 ms, and it is the one at the final list position.
            flyToTargetSet.setStartDelay(i * 50);
            coinAnimators.add(flyToTargetSet);
        }

        final int totalAnimations = coinAnimators.size();
        for (int j = 0; j < coinAnimators.size(); j++) {
            final int position = j;
            coinAnimators.get(j).start();
            coinAnimators.get(j).addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only flight ends act here: each hides its coin, and the flight at the last
                    // position credits pendingReward and refreshes the matching counter. For
                    // example, a pendingReward of 800 adds 800 coins, and 3 adds 3 diamonds.
                    if (position >= totalAnimations / 2) {
                        int hideIndex = position - (totalAnimations / 2);
                        coinViews.get(hideIndex).setVisibility(View.GONE);
                        if (position == totalAnimations - 1) {
                            if (pendingReward < 50 && pendingReward != 10) {
                                GamePreferences.setDiamondCount(GamePreferences.getDiamondCount() + pendingReward);
                                ((TextView) findViewById(R.id.txt_d)).setText(AppUtils.formatCompact(true, GamePreferences.getDiamondCount()));
                            } else {
                                GamePreferences.setCoins(GamePreferences.getCoins() + pendingReward);
                                ((TextView) findViewById(R.id.txt_c)).setText(AppUtils.formatCompact(false, GamePreferences.getCoins()));
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Compares the stored process id with the current one. A stored 0, or a match, means no
     * restart. Otherwise it closes every activity in the task, starts Splash and returns true, so
     * the caller skips the rest of its own setup.
     */
    public boolean restartIfPidChanged() {
        if (GamePreferences.getProcessId() == 0 || GamePreferences.getProcessId() == android.os.Process.myPid()) {
            return false;
        }
        Log.d("__Spinner Activity__", "MyPIDisChanged: ---------------------->");
        finishAffinity();
        startActivity(new Intent(getApplicationContext(), Splash.class));
        return true;
    }

    /**
     * Routes a wheel reward. The 0 case also floats "+1" beside the counter. Values below 10 open
     * a LevelUpDialog with the amount in its last argument, and 10 or more pass it as the third
     * argument. Afterwards, the plain spin button is shown when spins remain and the ad-backed one
     * otherwise.
     */
    void applyReward(int reward) {
        // 0 grants an extra spin
        if (reward == 0) {
            GamePreferences.setSpinnerPosition(GamePreferences.getSpinnerDefault() + 1);
            showCoinDelta(1L);
        } else if (reward < 10) {
            new LevelUpDialog(this, LevelUpDialog.spinType, 0L, reward);
        } else {
            new LevelUpDialog(this, LevelUpDialog.spinType, reward, 0);
        }
        if (GamePreferences.getSpinnerDefault() > 0) {
            findViewById(R.id.btn_spin).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_spin2x).setVisibility(View.GONE);
            return;
        }
        findViewById(R.id.btn_spin).setVisibility(View.GONE);
        findViewById(R.id.btn_spin2x).setVisibility(View.VISIBLE);
    }

    /**
     * Advances the gift and spin progress counters by one each. When an update returns true, a
     * message with a prefix is added. NotificationToaster is created even when the list is empty.
     */
    void showResultDialog() {
        ArrayList<String> messages = new ArrayList<>();
        if (GamePreferences.updateGiftProgress(GamePreferences.getGiftProgress() + 1)) {
            messages.add("q-" + getResources().getString(R.string.dq_txt_7));
        }
        if (GamePreferences.updateSpinProgress(GamePreferences.getSpinProgress() + 1)) {
            messages.add("a-" + getResources().getString(R.string.ac_txt_17));
        }
        new NotificationToaster(this, null, messages);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On API 26 only, the extra style is applied to the theme before super.onCreate and
        // setContentView run.
        if (Build.VERSION.SDK_INT == 26) {
            getTheme().applyStyle(R.style.Transparen11, true);
        }
        super.onCreate(savedInstanceState);
        // A changed process id restarts from Splash and returns early, so no layout, handler or
        // animation is set up on that path.
        if (restartIfPidChanged()) {
            return;
        }
        setContentView(R.layout.layout_spinner);
        instance = this;

        // The order matters: setupViews needs the layout, and the intro runs last, after the views
        // are sized, the handler exists and the outer glow has started.
        setupViews();
        initSpinHandler();
        startOuterGlow();
        setFullscreen();
        playIntroAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the background frame animation if one is set and running, and clears any view
        // animation on the outer ring. The ring's frame animation is set up again by
        // startOuterGlow in onResume.
        if (backgroundAnimation != null && backgroundAnimation.isRunning()) {
            backgroundAnimation.stop();
        }
        findViewById(R.id.rndouter_main).clearAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the process-id check, then resumes music, restarts the outer ring and refreshes
        // the spin counter from storage.
        if (restartIfPidChanged()) {
            return;
        }
        if (backgroundAnimation != null) {
            backgroundAnimation.start();
        }
        SoundManager.getInstance(this).resumeBackgroundMusic();
        startOuterGlow();
        ((TextView) findViewById(R.id.txt_s)).setText(AppUtils.formatCompact(true, GamePreferences.getSpinnerDefault()));

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On API 19 and above, re-applies a fixed system UI visibility value each time the window
        // regains focus. On API 28 and above, it also sets the display cutout mode.
        if (Build.VERSION.SDK_INT >= 19 && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(5894);
            if (Build.VERSION.SDK_INT >= 28) {
                getWindow().getAttributes().layoutInDisplayCutoutMode = 2;
            }
        }
    }

    /**
     * Back presses are ignored, so the screen can only be left through close and its exit
     * animation.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Turns a score string into a single bitmap of digit images. A leading '-' selects the red
     * digit set, and anything else the green set. Each character is looked up in
     * ItemCatalog.numberChars, and an unknown character falls back to index 0. An empty string
     * returns null.
     */
    public Bitmap buildNumberBitmap(String score) {
        ArrayList<Bitmap> numberBitmaps = new ArrayList<Bitmap>();
        int number[] = ItemCatalog.greenDigitImages;
        if (!score.equals("")) {
            char[] digits = score.toCharArray();
            if (digits[0] == '-') {
                number = ItemCatalog.redDigitImages;
            } else {
                number = ItemCatalog.greenDigitImages;
            }

            for (char digit : digits) {
                int position = 0;
                for (int j = 0; j < ItemCatalog.numberChars.length; j++) {
                    if (digit == ItemCatalog.numberChars[j]) {
                        position = j;
                        break;
                    }
                }
                // Note the argument order: scaleHeight(12) is passed as the maximum width and
                // scaleWidth(16) as the maximum height.
                numberBitmaps.add(scaleBitmap(BitmapFactory.decodeResource(getResources(), number[position]), scaleHeight(12), scaleWidth(16)));
            }

            // The canvas width is the sum of each image's width plus scaleWidth(4). The height is
            // the last image's height plus scaleWidth(15), leaving space below the digits.
            int width = 0;
            int height = 0;
            for (int i = 0; i < numberBitmaps.size(); i++) {
                width += numberBitmaps.get(i).getWidth() + scaleWidth(4);
                height = numberBitmaps.get(i).getHeight() + scaleWidth(15);
            }
            Bitmap s = null;
            try {
                s = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                Canvas c = new Canvas(s);
                int startWidth = 0;
                for (int i = 0; i < numberBitmaps.size(); i++) {
                    c.drawBitmap(numberBitmaps.get(i), startWidth, 0, null);
                    // Images are drawn 3 px apart, while the width above reserves scaleWidth(4)
                    // per image, so any extra space ends up on the right.
                    startWidth += numberBitmaps.get(i).getWidth() + 3;
                }
            } catch (Exception e) {
                // If creating or drawing the bitmap throws, the error is printed and s is returned
                // as it stands, null when createBitmap itself failed.
                e.printStackTrace();
            }
            return s;
        }
        return null;
    }

    /**
     * Fits a bitmap to a bound while keeping its aspect. Landscape images take maxWidth and
     * portrait ones take maxHeight. Square images take both bounds, which changes their aspect
     * when the bounds differ. For example, a 40x60 image with a maxHeight of 16 gives a ratio of
     * 3.75 and a 10x16 result.
     */
    public Bitmap scaleBitmap(Bitmap bitmapT, int maxWidth, int maxHeight) {
        int width = bitmapT.getWidth();
        int height = bitmapT.getHeight();

        Log.v("Pictures", "Width and height are " + width + "--" + height);

        if (width > height) {
            // landscape
            float ratio = (float) width / maxWidth;
            width = maxWidth;
            height = (int) (height / ratio);
        } else if (height > width) {
            // portrait
            float ratio = (float) height / maxHeight;
            height = maxHeight;
            width = (int) (width / ratio);
        } else {
            // square
            height = maxHeight;
            width = maxWidth;
        }

        Log.v("Pictures", "after scaling Width and height are " + width + "--" + height);

        bitmapT = Bitmap.createScaledBitmap(bitmapT, width, height, true);
        return bitmapT;
    }

    /**
     * On API 19 and above, hides the status and navigation bars in sticky immersive mode, and
     * registers a listener that re-applies the same flags.
     */
    public void setFullscreen() {

        if (Build.VERSION.SDK_INT >= 19) {
            final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            final View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(flags);


            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // The listener re-applies the flags, and the cutout mode on API 28 and above,
                    // only when SYSTEM_UI_FLAG_FULLSCREEN has been cleared from the reported
                    // visibility.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) { // left full-screen
                        decorView.setSystemUiVisibility(flags);
                        if (Build.VERSION.SDK_INT >= 28) {
                            getWindow().getAttributes().layoutInDisplayCutoutMode = 2;
                        }
                    }
                }
            });


        }

        if (Build.VERSION.SDK_INT >= 28) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = 2;
        }

    }
}
