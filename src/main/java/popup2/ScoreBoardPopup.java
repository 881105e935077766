/*
 * Builds and shows the end-of-round score board over the game activity: a column of row labels
 * beside a column of the two sides' points, browsable back through GameState.rounds with the
 * previous and next arrows. The constructor fixes the order of work: immersive mode, an optional
 * 15-second multiplayer countdown, setupDialog (sizing, seats, latest round, show), setupState
 * (which exits exist), achievement updates, then review or rate prompts on some wins. Every exit
 * dismisses the dialog and sends a Message to GameState.scheduler: 23 after an interstitial, 22
 * from home, 28 when AppUtils.bootValue exceeds the player's coins. The continue and home paths
 * cancel countDownTimer so the countdown does not fire a second exit after them.
 */
package popup2;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.game.PairList.Pair;
import app.notification.NotificationToaster;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorlario.canasta.R;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Random;

import utility.AppUtils;
import utility.GamePreferences;
import utility.GameState;
import utility.ItemCatalog;
import utility.SoundManager;
import utility.TextViewOutline;

/**
 * Each instance builds its own Dialog in the constructor; callers keep the instance to reach
 * getDialog, cancelTimer or dismissDialog later.
 */
public class ScoreBoardPopup {
    /**
     * Static so the review callbacks can reach it; a fresh manager is created in the constructor
     * just before each review request.
     */
    public static ReviewManager reviewManager;
    ImageView rightImage;
    TextView RoundNo;
    ImageView image_prev;
    CountDownTimer countDownTimer;
    RecyclerView scroe_recycleView, scroe_recycleView1;
    ScoreAdapter scoreAdapter;
    LabelAdapter labelAdapter;
    TextViewOutline btnContinueGame;
    /**
     * How many rounds back from the latest the shown table is, counting the latest as 1; once the
     * previous arrow has been used, the arrows keep roundPosition equal to rounds.size() + 1 -
     * roundNo.
     */
    int roundNo = 1;
    /**
     * One-based number of the round shown after an arrow press; it stays 0 until the previous
     * arrow is first pressed, and reaching rounds.size() hides the next arrow.
     */
    int roundPosition;
    SoundManager soundManager;
    /**
     * Captions of the label column; LabelAdapter picks one by row position, so row i of the score
     * column lines up with labels[i].
     */
    String[] labels = {"Going Out", "Natural Canasta", "Mix Canasta", "Card Melded", "Card on Hands", "Red Threes", "Round Total", "Grand Total"};
    private Dialog dialog;
    /**
     * Time of the last accepted continue or home press, shared by both so a tap on either within
     * 500 ms of the other is ignored.
     */
    private long lastClickTime = 0L;
    private final boolean forSpeed;
    private final boolean userWin;
    private final boolean gameOver;
    private final boolean fromScoreCardClick;
    private final boolean fromMultiplayer;
    private final Activity activity;


    public ScoreBoardPopup(boolean forSpeed, boolean userWin, boolean gameOver, boolean fromScoreCardClick, boolean fromMultiplayer, Activity activity) {
        this.forSpeed = forSpeed;
        this.userWin = userWin;
        this.gameOver = gameOver;
        this.fromScoreCardClick = fromScoreCardClick;
        this.fromMultiplayer = fromMultiplayer;
        this.activity = activity;
        Log.d("__Popup_ScoreBoard__", "Popup_ScoreBoard: ----> isForSpeed : " + forSpeed);
        Log.d("__Popup_ScoreBoard__", "Popup_ScoreBoard: ----> isUserWin : " + userWin);
        Log.d("__Popup_ScoreBoard__", "Popup_ScoreBoard: ----> isGameOver : " + gameOver);
        Log.d("__Popup_ScoreBoard__", "Popup_ScoreBoard: ----> isBtnScorCardClick : " + fromScoreCardClick);
        Log.d("__Popup_ScoreBoard__", "Popup_ScoreBoard: ----> isFromMultiplayer : " + fromMultiplayer);
        // Set as soon as a board is built; nothing in this class resets it.
        ItemCatalog.isLocked = true;
        // The level-up check runs 1200 ms later on the main looper, after the board has appeared;
        // the value passed is the current level times 100, e.g. 700 at level 7.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (GamePreferences.isLevelRaised() == true) {
                    new LevelUpDialog(activity, LevelUpDialog.levelUpType, (long) (GamePreferences.getLevel() * 100), 0);
                }

            }
        }, 1200);

        // Hides the system bars on the activity first; setupDialog later copies the activity's
        // decor flags onto the dialog window, so this call has to come before it.
        enableImmersiveMode();

        // Only a multiplayer board opened at round end counts down; one opened from the score-card
        // button waits for the player. The timer's ticks arrive later through the main looper, by
        // which time setupDialog has assigned btnContinueGame.
        if (fromMultiplayer && !fromScoreCardClick) {
            startCountdown();
        }

        // setupDialog must precede setupState and updateAchievements: both use dialog, and
        // updateAchievements hands the dialog's window to NotificationToaster.
        setupDialog();
        setupState();

        updateAchievements(userWin);

        // Sum of three stored counters, used as the games-played count for prompt timing, e.g. 12
        // + 5 + 3 = 20.
        int totalGamesPlayed = GamePreferences.getFrameCount() + GamePreferences.getBonusCount() + GamePreferences.getSpinLevel();
        if (userWin) {
            // The review flow comes on a total of 1 and on every multiple of 10, e.g. 1, 10, 20.
            if ((totalGamesPlayed % 10 == 0 || totalGamesPlayed == 1)) {
                reviewManager = ReviewManagerFactory.create(activity);
                requestReviewIfNeeded();
            }

            // The rate dialog comes on totals 5, 15, 25 and so on, so it never falls on the same
            // total as the review flow.
            if (totalGamesPlayed % 10 == 5 || totalGamesPlayed == 5) {
                showRateDialog();
            }
        }
    }

    /**
     * Maps a size from the design layout to pixels for this screen; multiplying before dividing
     * keeps precision, e.g. with screenWidth 1080 and an adjusted height of 720, scale(63) = 63 *
     * 1080 / 720 = 94.
     */
    private int scale(int value) {
        return value * AppUtils.getInstance().screenWidth / AppUtils.getInstance().getAdjustedHeight();
    }

    /**
     * Launches the in-app review once the flow info has arrived; it gives up quietly if the
     * request failed, another dialog holds ItemCatalog.isShowingDialog, or the activity is
     * finishing.
     */
    private void onReviewTaskComplete(Task<ReviewInfo> task) {
        if (!task.isSuccessful()) {
            return;
        }

        if (ItemCatalog.isShowingDialog || activity.isFinishing()) {
            return;
        }
        // Claimed before launch so no other dialog opens over the review; the completion and
        // failure listeners both release it.
        ItemCatalog.isShowingDialog = true;

        ReviewInfo reviewInfo = task.getResult();
        Task<Void> flowTask = reviewManager.launchReviewFlow(activity, reviewInfo);

        flowTask.addOnCompleteListener(task2 -> ItemCatalog.isShowingDialog = false);
        flowTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d("__Popup_ScoreBoard__", "onFailure: " + e.getMessage());
                ItemCatalog.isShowingDialog = false;
            }
        });
    }

    /**
     * Inflates the scoreboard layout into a transparent, untitled dialog, sizes each element
     * through scale with its artwork's aspect ratio, fills the seats and the latest round, then
     * shows it. It is not cancelable, so back does nothing and the buttons wired in setupState are
     * the only ways out.
     */
    private void setupDialog() {
        dialog = new Dialog(activity, R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.scoreboard);
        dialog.setCancelable(false);

        // Set on the window attributes before show so the entrance and exit use this animation.
        dialog.getWindow().getAttributes().windowAnimations = R.style.UpDownInterpolatorAnimation;
        image_prev = dialog.findViewById(R.id.btn_previous);
        rightImage = dialog.findViewById(R.id.btn_next);
        btnContinueGame = dialog.findViewById(R.id.btnContinueGameScoreCard);
        RoundNo = dialog.findViewById(R.id.tvRoundNoText);
        scroe_recycleView = dialog.findViewById(R.id.scroe_recycleView);
        scroe_recycleView1 = dialog.findViewById(R.id.scroe_recycleView1);
        soundManager = SoundManager.getInstance(activity);

        FrameLayout.LayoutParams pileDeckParams = (FrameLayout.LayoutParams) dialog.findViewById(R.id.scroe_recycleView1).getLayoutParams();
        pileDeckParams.width = scale(158);

        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) dialog.findViewById(R.id.frm_background).getLayoutParams();

        // Height comes from scale and width keeps the 715:410 frame ratio, e.g. a height of 615
        // gives 615 * 715 / 410 = 1072.
        int newHeight = scale(410);
        frameParams.height = newHeight;
        frameParams.width = newHeight * 715 / 410;

        FrameLayout.LayoutParams scoreboardParams = (FrameLayout.LayoutParams) dialog.findViewById(R.id.imgScoreBoard).getLayoutParams();
        int newImageHeight = scale(391);
        scoreboardParams.height = newImageHeight;
        scoreboardParams.width = newImageHeight * 641 / 391;

        TextView scoreRoundGameOver = dialog.findViewById(R.id.iv_scoreRoundGameOver);
        FrameLayout.LayoutParams scoreGameOverFrameLayOut = (FrameLayout.LayoutParams) scoreRoundGameOver.getLayoutParams();
        int newScoreGameOvextHeight = scale(42);
        scoreGameOverFrameLayOut.height = newScoreGameOvextHeight;
        scoreGameOverFrameLayOut.width = newScoreGameOvextHeight * 200 / 42;
        // Text sizes go in raw pixels from scale so text grows with the artwork rather than with
        // the system font setting.
        scoreRoundGameOver.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(25));
        scoreRoundGameOver.setTypeface(AppUtils.typeface);

        FrameLayout.LayoutParams close = (FrameLayout.LayoutParams) dialog.findViewById(R.id.btnCloseScorecard).getLayoutParams();
        int newCloseHeight = scale(46);
        close.height = newCloseHeight;
        close.width = newCloseHeight * 54 / 46;
        // Margins are ratios of the button height too, so the close button keeps its place on any
        // screen; the negative right margin pushes it slightly past the frame edge.
        close.topMargin = newCloseHeight * 50 / 46;
        close.rightMargin = newCloseHeight * -5 / 46;

        FrameLayout.LayoutParams close1 = (FrameLayout.LayoutParams) dialog.findViewById(R.id.btnEye).getLayoutParams();
        int closeEye = scale(63);
        close1.height = closeEye;
        close1.width = closeEye * 59 / 63;
        close1.topMargin = closeEye * 10 / 63;
        close1.leftMargin = closeEye * 15 / 63;

        FrameLayout.LayoutParams next = (FrameLayout.LayoutParams) dialog.findViewById(R.id.btn_next).getLayoutParams();
        int newnext = scale(63);
        next.height = newnext;
        next.width = newnext * 59 / 63;
        next.rightMargin = newnext * 5 / 63;


        FrameLayout.LayoutParams previous = (FrameLayout.LayoutParams) dialog.findViewById(R.id.btn_previous).getLayoutParams();
        int newprevious = scale(63);
        previous.height = newprevious;
        previous.width = newprevious * 59 / 63;
        previous.leftMargin = newprevious * 5 / 63;

        FrameLayout.LayoutParams scrollveryLay = (FrameLayout.LayoutParams) dialog.findViewById(R.id.linear_scoreboard).getLayoutParams();
        int scrollWidth = scale(582);
        scrollveryLay.width = scrollWidth;
        scrollveryLay.topMargin = scale(65);
        scrollveryLay.bottomMargin = scale(45);

        LinearLayout.LayoutParams layTop = (LinearLayout.LayoutParams) dialog.findViewById(R.id.linear_score_top).getLayoutParams();
        int scorelay1height = scale(69);
        layTop.height = scorelay1height;

        LinearLayout.LayoutParams frameBottom = (LinearLayout.LayoutParams) dialog.findViewById(R.id.frmBottom_score4).getLayoutParams();
        int newimageheight = scale(38);
        frameBottom.width = newimageheight;
        frameBottom.height = newimageheight;

        FrameLayout.LayoutParams iv_saccrowinner_tag_bottom = (FrameLayout.LayoutParams) dialog.findViewById(R.id.ivWinnerTagBottom).getLayoutParams();
        iv_saccrowinner_tag_bottom.width = scale(50);
        iv_saccrowinner_tag_bottom.leftMargin = scale(-5);
        iv_saccrowinner_tag_bottom.bottomMargin = scale(-5);

        TextView tvBottomName = dialog.findViewById(R.id.tvBottomName);
        ((LinearLayout.LayoutParams) tvBottomName.getLayoutParams()).topMargin = scale(3);
        tvBottomName.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(10));
        tvBottomName.setTypeface(AppUtils.typeface);
        // Selected state lets a long name scroll as a marquee when the layout sets marquee
        // ellipsizing.
        tvBottomName.setSelected(true);

        LinearLayout.LayoutParams linearTopContainer = (LinearLayout.LayoutParams) dialog.findViewById(R.id.llTopContainer).getLayoutParams();
        linearTopContainer.leftMargin = scale(20);

        LinearLayout.LayoutParams frmtopLinearTop = (LinearLayout.LayoutParams) dialog.findViewById(R.id.frmTop_score4).getLayoutParams();
        int linearString = scale(38);
        frmtopLinearTop.width = linearString;
        frmtopLinearTop.height = linearString;

        FrameLayout.LayoutParams ivWinnerTagTop = (FrameLayout.LayoutParams) dialog.findViewById(R.id.ivWinnerTagTop).getLayoutParams();
        ivWinnerTagTop.width = scale(50);
        ivWinnerTagTop.leftMargin = scale(-5);
        ivWinnerTagTop.bottomMargin = scale(-5);

        TextView tvTopName = dialog.findViewById(R.id.tvTopName);
        ((LinearLayout.LayoutParams) tvTopName.getLayoutParams()).topMargin = scale(3);
        tvTopName.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(10));
        tvTopName.setTypeface(AppUtils.typeface);
        tvTopName.setSelected(true);


        LinearLayout.LayoutParams ivVsLinear = (LinearLayout.LayoutParams) dialog.findViewById(R.id.ivVs).getLayoutParams();
        int valve = scale(46);
        ivVsLinear.height = valve;
        ivVsLinear.width = valve * 70 / 46;


        TextView tvnoround = dialog.findViewById(R.id.tvRoundNoText);
        tvnoround.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(14));
        tvnoround.setTypeface(AppUtils.typeface);

        LinearLayout.LayoutParams frmlayLeft = (LinearLayout.LayoutParams) dialog.findViewById(R.id.frmLeft_score4).getLayoutParams();
        int newframmleft = scale(38);
        frmlayLeft.width = newframmleft;
        frmlayLeft.height = newframmleft;

        FrameLayout.LayoutParams ivWinnerTagLeft = (FrameLayout.LayoutParams) dialog.findViewById(R.id.ivWinnerTagLeft).getLayoutParams();
        ivWinnerTagLeft.width = scale(50);
        ivWinnerTagLeft.leftMargin = scale(-5);
        ivWinnerTagLeft.bottomMargin = scale(-5);

        TextView tvLeftName = dialog.findViewById(R.id.tvLeftName);
        ((LinearLayout.LayoutParams) tvLeftName.getLayoutParams()).topMargin = scale(3);
        tvLeftName.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(10));
        tvLeftName.setTypeface(AppUtils.typeface);
        tvLeftName.setSelected(true);

        LinearLayout.LayoutParams linearRightContainer = (LinearLayout.LayoutParams) dialog.findViewById(R.id.llRightContainer).getLayoutParams();
        linearRightContainer.leftMargin = scale(20);

        LinearLayout.LayoutParams frmlayRight = (LinearLayout.LayoutParams) dialog.findViewById(R.id.frmRight_score4).getLayoutParams();
        int newright = scale(38);
        frmlayRight.width = newright;
        frmlayRight.height = newright;

        FrameLayout.LayoutParams ivWinnerTagRight = (FrameLayout.LayoutParams) dialog.findViewById(R.id.ivWinnerTagRight).getLayoutParams();
        ivWinnerTagRight.width = scale(50);
        ivWinnerTagRight.leftMargin = scale(-5);
        ivWinnerTagRight.bottomMargin = scale(-5);

        TextView tvRightName = dialog.findViewById(R.id.tvRightName);
        ((LinearLayout.LayoutParams) tvRightName.getLayoutParams()).topMargin = scale(3);
        tvRightName.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(10));
        tvRightName.setTypeface(AppUtils.typeface);
        tvRightName.setSelected(true);


        LinearLayout.LayoutParams menuLinear24 = (LinearLayout.LayoutParams) dialog.findViewById(R.id.btnHomeScorecard).getLayoutParams();
        int newMenu = scale(47);
        menuLinear24.height = newMenu;
        menuLinear24.width = newMenu * 118 / 47;
        menuLinear24.rightMargin = newMenu * 5 / 47;
        ((TextViewOutline) dialog.findViewById(R.id.btnHomeScorecard)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(15));
        ((TextViewOutline) dialog.findViewById(R.id.btnHomeScorecard)).setTypeface(AppUtils.typeface);

        int btnContinueHeight = scale(47);
        LinearLayout.LayoutParams btnContinueParams = (LinearLayout.LayoutParams) dialog.findViewById(R.id.btnContinueGameScoreCard).getLayoutParams();
        btnContinueParams.height = btnContinueHeight;
        btnContinueParams.width = btnContinueHeight * 118 / 47;
        btnContinueParams.leftMargin = btnContinueHeight * 5 / 47;

        ((TextViewOutline) dialog.findViewById(R.id.btnContinueGameScoreCard)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(15));
        ((TextViewOutline) dialog.findViewById(R.id.btnContinueGameScoreCard)).setTypeface(AppUtils.typeface);

        FrameLayout.LayoutParams linBtn = (FrameLayout.LayoutParams) dialog.findViewById(R.id.linBtn).getLayoutParams();
        linBtn.bottomMargin = scale(-12);

        // Seat names and pictures are filled before the dialog is shown.
        setupPlayerNames();


        // With no rounds recorded both lists stay without adapters and the round label keeps its
        // layout text; otherwise both start on the latest round, e.g. 4 rounds show rounds.get(3)
        // as round 4.
        if (GameState.rounds.size() > 0) {
            setRoundText(GameState.rounds.size());
            scroe_recycleView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
            scoreAdapter = new ScoreAdapter(GameState.rounds.get(GameState.rounds.size() - 1).getPairs());
            scroe_recycleView.setAdapter(scoreAdapter);

            scroe_recycleView1.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
            labelAdapter = new LabelAdapter(GameState.rounds.get(GameState.rounds.size() - 1).getPairs());
            scroe_recycleView1.setAdapter(labelAdapter);
        }

        // Nothing is shown once the activity is finishing, so the flag juggling below is skipped
        // too.
        if (!activity.isFinishing() && !dialog.isShowing()) {
            // Shown without focus first so the immersive flags of the activity can be copied over
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.show();
            dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            activity.overridePendingTransition(R.anim.in_updownanim, 0);

        }
    }

    /**
     * Asks for a store rating; the AlertDialog is not cancelable, so the player has to pick one of
     * its two buttons.
     */
    private void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity,
                R.style.Theme_AppCompat_Light_Dialog));

        builder.setMessage(activity.getResources().getString(R.string._TextRATEGame))
                .setCancelable(false)
                .setNegativeButton(activity.getResources().getString(R.string._TextCANCEL), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);

                        if (dialog != null)
                            dialog.dismiss();
                    }
                })
                .setPositiveButton(activity.getResources().getString(R.string._TextRATEGAME), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);

                        try {
                            // Opens this package's page in the store app; if no app handles that,
                            // the same page opens on the web instead.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
                            activity.startActivity(intent);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                            activity.startActivity(intent);
                        }

                        if (dialog != null)
                            dialog.dismiss();
                    }
                });
        builder.setIcon(R.mipmap.ic_launcher);

        AlertDialog alert = builder.create();
        alert.setTitle(activity.getResources().getString(R.string._TextRATE));
        // Shown only while the activity still has an intent.
        if (activity.getIntent() != null) {
            alert.show();
        }
    }

    /**
     * Alpha runs from 0 to 1 and back every 800 ms until the view is detached from its window.
     */
    private void blinkViews(View[] views) {
        for (View v : views) {
            // Made visible first; the alpha animation alone does not change visibility.
            v.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(v, View.ALPHA, 0, 1);
            animator.setDuration(400);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.start();
            // The animator repeats without end, so it is cancelled when the view leaves its
            // window, e.g. when the dialog is dismissed.
            v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    animator.cancel();
                }
            });
        }
    }

    /**
     * Chooses the board's exits. A multiplayer board at round end loses close and gets continue,
     * plus home and blinking winner tags on game over. Otherwise a speed game or game over gets
     * the tags, home and continue, again without close. Any other board only has close wired.
     */
    private void setupState() {
        setupEyeButton();
        setupPreviousButton();
        setupNextButton();

        if (fromMultiplayer && !fromScoreCardClick) {
            dialog.findViewById(R.id.btnCloseScorecard).setVisibility(View.GONE);
            setupContinueButton();
            btnContinueGame.setVisibility(View.VISIBLE);

            if (gameOver) {
                View[] views;
                // The bottom seat shows the local player and the top seat the other member of that
                // side, so a win blinks those two tags and a loss the left and right ones.
                if (userWin) {
                    views = new View[]{
                            dialog.findViewById(R.id.ivWinnerTagTop),
                            dialog.findViewById(R.id.ivWinnerTagBottom)
                    };
                } else {
                    views = new View[]{
                            dialog.findViewById(R.id.ivWinnerTagLeft),
                            dialog.findViewById(R.id.ivWinnerTagRight)
                    };
                }
                blinkViews(views);

                ((TextViewOutline) dialog.findViewById(R.id.iv_scoreRoundGameOver)).setText("Game over");
                dialog.findViewById(R.id.btnHomeScorecard).setVisibility(View.VISIBLE);
                setupHomeButton();
            } else {
                setupCloseButton();
            }

        } else if (forSpeed || gameOver) {
            View[] views;
            if (userWin) {
                views = new View[]{
                        dialog.findViewById(R.id.ivWinnerTagTop),
                        dialog.findViewById(R.id.ivWinnerTagBottom)
                };
            } else {
                views = new View[]{
                        dialog.findViewById(R.id.ivWinnerTagLeft),
                        dialog.findViewById(R.id.ivWinnerTagRight)
                };
            }
            blinkViews(views);

            ((TextViewOutline) dialog.findViewById(R.id.iv_scoreRoundGameOver)).setText("Game over");
            dialog.findViewById(R.id.btnHomeScorecard).setVisibility(View.VISIBLE);
            setupHomeButton();

            dialog.findViewById(R.id.btnCloseScorecard).setVisibility(View.GONE);

            setupContinueButton();
            btnContinueGame.setVisibility(View.VISIBLE);

        } else {
            setupCloseButton();
        }

        // With two or more rounds there is an earlier one to step back to, so the previous arrow
        // appears.
        if (GameState.rounds.size() >= 2)
            image_prev.setVisibility(View.VISIBLE);
    }

    /**
     * Close dismisses the board; unless it was opened from the score-card button, an interstitial
     * follows and message 23 goes to GameState.scheduler only once the ad has finished.
     */
    private void setupCloseButton() {
        dialog.findViewById(R.id.btnCloseScorecard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playSound(SoundManager.buttonClickSoundId);
                dialog.dismiss();
                if (!fromScoreCardClick) {
                    GamePreferences.getInstance().appOpenHelper.showInterstitial(new CyreNo.AdCallback() {
                        @Override
                        public void onAdFinished(boolean z) {
                            super.onAdFinished(z);
                            try {
                                Message obtain = new Message();
                                obtain.what = 23;
                                // A failed send, such as with no scheduler set, is logged and
                                // dropped.
                                GameState.scheduler.sendMessage(obtain);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Holding the eye button hides frmfirst so what lies under it can be seen; release or cancel
     * brings it back and clears the press tint.
     */
    private void setupEyeButton() {
        dialog.findViewById(R.id.btnEye).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView view = (ImageView) v;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        view.setColorFilter(activity.getResources().getColor(R.color.ClickEffectcolor), android.graphics.PorterDuff.Mode.SRC_ATOP);

                        if (v == dialog.findViewById(R.id.btnEye)) {
                            dialog.findViewById(R.id.frmfirst).setVisibility(View.INVISIBLE);
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        view.clearColorFilter();
                        dialog.findViewById(R.id.frmfirst).setVisibility(View.VISIBLE);
                        break;

                    case MotionEvent.ACTION_HOVER_EXIT:
                        if (v == dialog.findViewById(R.id.btnEye)) {
                            dialog.findViewById(R.id.frmfirst).setVisibility(View.VISIBLE);
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL: {
                        view.clearColorFilter();
                        if (v == dialog.findViewById(R.id.btnEye)) {
                            dialog.findViewById(R.id.frmfirst).setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                }

                // Consuming every event keeps ACTION_UP and ACTION_CANCEL coming to this listener
                // after ACTION_DOWN, so frmfirst is always restored.
                return true;
            }
        });
    }

    /**
     * Steps toward the latest round. With 3 rounds after going back to round 1 (roundPosition 1,
     * roundNo 3), a press shows rounds.get(1) as round 2 with roundNo 2 and roundPosition 2; the
     * next shows round 3, roundNo 1, roundPosition 3, and hides this arrow.
     */
    private void setupNextButton() {
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (roundPosition != GameState.rounds.size()) {

                    image_prev.setVisibility(View.VISIBLE);
                    setRoundText(roundPosition + 1);
                    scoreAdapter = new ScoreAdapter(GameState.rounds.get(roundPosition).getPairs());
                    scroe_recycleView.setAdapter(scoreAdapter);

                    labelAdapter = new LabelAdapter(GameState.rounds.get(roundPosition).getPairs());
                    scroe_recycleView1.setAdapter(labelAdapter);
                    // roundNo does not drop below 1, which stands for the latest round.
                    if (roundNo > 1) {
                        roundNo--;
                    }
                    roundPosition++;
                    if (roundPosition == GameState.rounds.size()) {
                        roundPosition = GameState.rounds.size();
                        rightImage.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Steps one round back. With 3 rounds from the latest (roundNo 1), a press makes roundNo 2 and
     * roundPosition 3 + 1 - 2 = 2, showing rounds.get(1); another makes roundNo 3 and
     * roundPosition 1, showing rounds.get(0).
     */
    private void setupPreviousButton() {
        image_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (roundNo >= 1) {
                    roundNo = roundNo + 1;
                    rightImage.setVisibility(View.VISIBLE);
                    roundPosition = ((GameState.rounds.size() + 1) - (roundNo));
                    setRoundText(roundPosition);
                    // rounds.size() - roundNo is the zero-based index of the round numbered
                    // roundPosition, e.g. 3 - 2 = 1 for round 2.
                    scoreAdapter = new ScoreAdapter(GameState.rounds.get(GameState.rounds.size() - roundNo).getPairs());
                    scroe_recycleView.setAdapter(scoreAdapter);

                    labelAdapter = new LabelAdapter(GameState.rounds.get(GameState.rounds.size() - roundNo).getPairs());
                    scroe_recycleView1.setAdapter(labelAdapter);

                    // At the first round roundNo equals the round count and the previous arrow is
                    // hidden, so the previous arrow cannot step below round 1 from here.
                    if (roundPosition == 1) {

                        roundNo = GameState.rounds.size();
                        image_prev.setVisibility(View.GONE);
                    }

                }

            }
        });
    }

    /**
     * Hides the status and navigation bars on the activity's window with sticky immersive flags,
     * and puts the flags back whenever the system reports the fullscreen bit cleared, e.g. after a
     * swipe has brought the bars in.
     */
    public void enableImmersiveMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This work only for android 4.4+
            final View decorView = activity.getWindow().getDecorView();

            int uiOptions =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);

            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(uiOptions);

                        if (Build.VERSION.SDK_INT >= 28) {
                            activity.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                        }
                    }
                }
            });
        }
        // On API 28 and up the window is kept out of the display cutout area.
        if (Build.VERSION.SDK_INT >= 28) {
            activity.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        }
    }

    /**
     * Makes sure the value stored under getSelectedPlayerSound holds Base64 image data. A non-URL
     * of 1000 or more characters counts as Base64 already; anything else is read as an image file,
     * cut to a quarter of each side and stored as Base64 PNG, e.g. 800 x 600 becomes 200 x 150.
     * Any failure falls back to a random bundled avatar.
     */
    void saveDefaultAvatar() {
        try {
            if (!URLUtil.isValidUrl(GamePreferences.getSelectedPlayerSound()) && GamePreferences.getSelectedPlayerSound().length() >= 1000) {
                byte[] data = Base64.decode(GamePreferences.getSelectedPlayerSound(), Base64.DEFAULT);
                // Base64 that decodes to nothing is replaced by a random avatar named a_man_ or
                // a_female_ plus 1 to 3, e.g. a_female_2, looked up among the package's drawables.
                if (data == null || data.length == 0) {
                    boolean isMan = (new Random()).nextBoolean();
                    String avatarName = isMan ? "a_man_" : "a_female_";
                    avatarName += ((new Random()).nextInt(3) + 1);
                    int id = activity.getResources().getIdentifier(avatarName, "drawable", activity.getPackageName());
                    GamePreferences.setSelectedPlayerSound(encodeDrawableToBase64(id), true);
                    GamePreferences.setScavValue(avatarName);
                }
            } else {
                Bitmap bitMapImg = null;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // BitmapFactory returns null for a path it cannot decode, so getWidth then throws
                // and the catch below picks a fallback avatar.
                bitMapImg = BitmapFactory.decodeFile(GamePreferences.getSelectedPlayerSound(), options);

                int newWidth, newHeight;
                newWidth = bitMapImg.getWidth() / 4;
                newHeight = bitMapImg.getHeight() / 4;
                Bitmap newBitmap = Bitmap.createScaledBitmap(bitMapImg, newWidth, newHeight, true);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                newBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

                GamePreferences.setSelectedPlayerSound(Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT), false);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Fall back to a random bundled avatar
            boolean isMan = (new Random()).nextBoolean();
            String avatarName = isMan ? "a_man_" : "a_female_";
            avatarName += ((new Random()).nextInt(3) + 1);
            int id = activity.getResources().getIdentifier(avatarName, "drawable", activity.getPackageName());
            GamePreferences.setSelectedPlayerSound(encodeDrawableToBase64(id), true);
            GamePreferences.setScavValue(avatarName);
        }
    }

    /**
     * Shows the local player's name from getDeviceKey and the stored Base64 picture; Glide caches
     * neither on disk nor in memory so a newly saved picture is not replaced by an old copy, and
     * default_img shows while loading or on failure.
     */
    void loadBottomProfile(TextView nameView, ImageView profileView) {
        try {
            nameView.setText(GamePreferences.getDeviceKey());
            // Glide is not started for an activity that is finishing.
            if (activity.isFinishing())
                return;
            Glide.with(activity).load(Base64.decode(GamePreferences.getSelectedPlayerSound(), Base64.DEFAULT)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).placeholder(R.drawable.default_img).error(R.drawable.default_img).into(profileView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks the review service for flow info on API 21 and up; the answer comes back asynchronously
     * to onReviewTaskComplete, so reviewManager must exist first, as the constructor ensures.
     */
    public void requestReviewIfNeeded() {
        if (Build.VERSION.SDK_INT >= 21) {
            Task<ReviewInfo> flowTask = reviewManager.requestReviewFlow();
            flowTask.addOnCompleteListener(task -> onReviewTaskComplete(task));
        }
    }

    /**
     * Cancels and forgets the countdown so later null checks see no timer; it also works when none
     * was started.
     */
    public void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
    }

    void setupContinueButton() {
        btnContinueGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                soundManager.playSound(SoundManager.buttonClickSoundId);
                // On game over or in a speed game, result 28 is posted when AppUtils.bootValue
                // exceeds GamePreferences.getCoins(). Otherwise the dialog closes and message
                // 23 is sent after the ad.
                if ((forSpeed || gameOver) && AppUtils.bootValue > GamePreferences.getCoins())
                    postResult(28);
                else {
                    // The countdown is cancelled before dismissing so its onFinish cannot run a
                    // second exit.
                    cancelTimer();
                    dialog.dismiss();
                    if (!fromScoreCardClick) {
                        GamePreferences.getInstance().appOpenHelper.showInterstitial(new CyreNo.AdCallback() {
                            @Override
                            public void onAdFinished(boolean z) {
                                super.onAdFinished(z);
                                try {
                                    Message obtain = new Message();
                                    obtain.what = 23;
                                    GameState.scheduler.sendMessage(obtain);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Home sends message 22 through postResult, which also dismisses the board and stops the
     * countdown.
     */
    void setupHomeButton() {
        dialog.findViewById(R.id.btnHomeScorecard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                soundManager.playSound(SoundManager.buttonClickSoundId);
                postResult(22);
                if (countDownTimer != null) countDownTimer.cancel();
            }
        });
    }

    /**
     * Sends message what = i to GameState.scheduler, then dismisses and stops the countdown; a
     * failed send is logged and the dialog still closes.
     */
    void postResult(int i) {
        try {
            Message obtain = new Message();
            obtain.what = i;
            GameState.scheduler.sendMessage(obtain);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.dismiss();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Bumps stored quest and achievement counters after a win, and resets streak, challenge and
     * rank after a loss. Each update call's boolean result decides whether a line goes into
     * toastMessages, prefixed q- or a-, and NotificationToaster shows them over the dialog's
     * window, so dialog must already exist.
     */
    public void updateAchievements(boolean isWinner) {
        ArrayList<String> toastMessages = new ArrayList<>();
        if (isWinner) {
                if (GamePreferences.updateDeuceProgress(GamePreferences.getDeuceProgress() + 1))
                    toastMessages.add("q-" + "Games Won");
                if (GamePreferences.updateWinProgress(GamePreferences.getWinProgress() + 1))
                    toastMessages.add("a-" + activity.getResources().getString(R.string.ac_txt_1));
                if (GamePreferences.updateStreakProgress(GamePreferences.getStreakProgress() + 1))
                    toastMessages.add("a-" + activity.getResources().getString(R.string.ac_txt_2));
                if (GamePreferences.updateChallengeProgress(GamePreferences.getChallengeProgress() + 1))
                    toastMessages.add("a-" + activity.getResources().getString(R.string.ac_txt_3));
                if (GamePreferences.updateRankProgress(GamePreferences.getRankProgress() + 1))
                    toastMessages.add("a-" + activity.getResources().getString(R.string.ac_txt_4));
                // Speed-game counters move only when forSpeed is set.
                if (forSpeed) {
                    if (GamePreferences.updateBonusProgress(GamePreferences.getBonusProgress() + 1))
                        toastMessages.add("q-" + activity.getResources().getString(R.string.dq_txt_3));
                    if (GamePreferences.updateJackpotProgress(GamePreferences.getJackpotProgress() + 1))
                        toastMessages.add("a-" + activity.getResources().getString(R.string.ac_txt_7));
                }
                // Two-player wins count toward round and play progress; four-player wins outside
                // speed games count toward partner and team progress.
                if (AppUtils.playerCount == 2) {
                    if (GamePreferences.updateRoundProgress(GamePreferences.getRoundProgress() + 1))
                        toastMessages.add("q-" + activity.getResources().getString(R.string.dq_txt_2));
                    if (GamePreferences.updatePlayProgress(GamePreferences.getPlayProgress() + 1))
                        toastMessages.add("a-" + activity.getResources().getString(R.string.ac_txt_6));
                } else if (AppUtils.playerCount == 4 && !forSpeed) {
                    if (GamePreferences.updatePartnerProgress(GamePreferences.getPartnerProgress() + 1))
                        toastMessages.add("q-" + activity.getResources().getString(R.string.dq_txt_1));
                    if (GamePreferences.updateTeamProgress(GamePreferences.getTeamProgress() + 1))
                        toastMessages.add("a-" + activity.getResources().getString(R.string.ac_txt_5));
                }
        } else {
                // A loss sets these to 0; the returned values are not used here.
                GamePreferences.updateStreakProgress(0);
                GamePreferences.updateChallengeProgress(0);
                GamePreferences.updateRankProgress(0);
        }
        // Built even with an empty list, as after a loss.
        new NotificationToaster(activity, dialog.getWindow(), toastMessages);
    }

    void setRoundText(int roundNo) {
        RoundNo.setText("ROUND NO." + roundNo);
    }

    /**
     * Fills the seats: with 4 players index 2 is the top seat and 3 the right one, otherwise those
     * containers are hidden; index 1 is always the left seat and the bottom seat is the local
     * player. A seat with a profile image is drawn from its Base64 data, otherwise from its avatar
     * background resource.
     */
    void setupPlayerNames() {
        if (AppUtils.playerCount == 4) {
            ((TextView) dialog.findViewById(R.id.tvTopName)).setText(GameState.players.get(2).getUserName() + "");
            ((TextView) dialog.findViewById(R.id.tvRightName)).setText(GameState.players.get(3).getUserName() + "");

            String playername = GameState.players.get(2).getProfileImage();
            if (playername != null)
                dialog.findViewById(R.id.ivTopProfile).setBackground(new BitmapDrawable(activity.getResources(), decodeBase64Bitmap(playername)));
            else
                dialog.findViewById(R.id.ivTopProfile).setBackgroundResource(GameState.players.get(2).getAvatarBackground());

            playername = GameState.players.get(3).getProfileImage();
            if (playername != null)
                dialog.findViewById(R.id.ivRightProfile).setBackground(new BitmapDrawable(activity.getResources(), decodeBase64Bitmap(playername)));
            else
                dialog.findViewById(R.id.ivRightProfile).setBackgroundResource(GameState.players.get(3).getAvatarBackground());

        } else {
            dialog.findViewById(R.id.llTopContainer).setVisibility(View.GONE);
            dialog.findViewById(R.id.llRightContainer).setVisibility(View.GONE);
        }

        String playername = GameState.players.get(1).getProfileImage();
        if (playername != null)
            dialog.findViewById(R.id.ivLeftProfile).setBackground(new BitmapDrawable(activity.getResources(), decodeBase64Bitmap(playername)));
        else
            dialog.findViewById(R.id.ivLeftProfile).setBackgroundResource(GameState.players.get(1).getAvatarBackground());
        ((TextView) dialog.findViewById(R.id.tvLeftName)).setText(GameState.players.get(1).getUserName() + "");
        // Run before loadBottomProfile so the stored value is Base64 image data by the time Glide
        // decodes it.
        saveDefaultAvatar();
        loadBottomProfile((TextView) dialog.findViewById(R.id.tvBottomName), (ImageView) dialog.findViewById(R.id.ivBottomProfile));

    }

    /**
     * Score column: one row per Pair of the round, first and second shown with thousands
     * separators.
     */
    public class ScoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<Pair> items;

        ScoreAdapter(ArrayList<Pair> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ScoreHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scorecard, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Pair item = items.get(position);
            ScoreHolder vh = (ScoreHolder) holder;

            // Sizes are set on every bind, so each recycled row gets them.
            vh.scoreText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(16));
            vh.scoreText1.setTypeface(AppUtils.typeface);
            vh.scoreText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(16));
            vh.scoreText2.setTypeface(AppUtils.typeface);

            LinearLayout.LayoutParams linearDis = (LinearLayout.LayoutParams) vh.divider.getLayoutParams();
            linearDis.width = scale(158);

            LinearLayout.LayoutParams linearTopContainer = (LinearLayout.LayoutParams) vh.container.getLayoutParams();
            linearTopContainer.height = scale(25);
            // Row width keeps the 582:25 ratio, e.g. a height of 37 gives 37 * 582 / 25 = 861.
            linearTopContainer.width = linearTopContainer.height * 582 / 25;
            int margin = scale(2);
            linearTopContainer.setMargins(margin, margin, margin, margin);

            vh.scoreText1.setText(AppUtils.formatWithCommas(item.first));
            vh.scoreText2.setText(AppUtils.formatWithCommas(item.second));

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ScoreHolder extends RecyclerView.ViewHolder {
            TextView scoreText1, scoreText2;
            View divider;
            LinearLayout container;

            ScoreHolder(View itemView) {
                super(itemView);
                scoreText1 = itemView.findViewById(R.id.tvScore_1);
                scoreText2 = itemView.findViewById(R.id.tvScore_2);
                divider = itemView.findViewById(R.id.view_dis);
                container = itemView.findViewById(R.id.llItemContainerscore);
            }
        }
    }

    /**
     * Label column: as many rows as the pairs list, each captioned from labels by its position.
     */
    public class LabelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<Pair> items;

        LabelAdapter(ArrayList<Pair> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LabelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scorecard_middle, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LabelHolder vh = (LabelHolder) holder;

            LinearLayout.LayoutParams linearTop = (LinearLayout.LayoutParams) vh.container.getLayoutParams();
            linearTop.height = scale(25);
            linearTop.width = linearTop.height * 158 /25;
            int margin = scale(2);
            linearTop.setMargins(margin, margin, margin, margin);

            LinearLayout.LayoutParams linearsub = (LinearLayout.LayoutParams) vh.patti.getLayoutParams();
            linearsub.height = scale(20);
            linearsub.width = linearsub.height * 132 / 20;

            vh.labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(14));
            vh.labelText.setTypeface(AppUtils.typeface);

            // Position comes from the holder, so row i reads labels[i], e.g. row 6 reads Round
            // Total.
            vh.labelText.setText(labels[vh.getAdapterPosition()]);

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class LabelHolder extends RecyclerView.ViewHolder {
            LinearLayout patti;
            TextView labelText;
            LinearLayout container;

            LabelHolder(View v) {
                super(v);
                patti = v.findViewById(R.id.linear_patti);
                labelText = v.findViewById(R.id.tvDis);
                container = v.findViewById(R.id.llItemContainerscore);
            }
        }
    }


    /**
     * Flag 0 is Base64.DEFAULT; decodeByteArray returns null for bytes that are not an image.
     */
    Bitmap decodeBase64Bitmap(String playername) {
        byte[] decodedByte = Base64.decode(playername, 0);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /**
     * Gives callers the dialog, e.g. to check whether it is still showing.
     */
    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Encodes a drawable resource as Base64 JPEG at quality 100; used for the bundled fallback
     * avatars.
     */
    String encodeDrawableToBase64(int id) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), id);
        bm.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        String encImage = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
        return encImage;
    }

    /**
     * Counts 15.5 s in 1 s ticks on the continue button; the extra half second makes the first
     * tick read 15 (15500 / 1000 in integer division). On finish it sends 28 when gameOver holds
     * with forSpeed or fromMultiplayer and bootValue exceeds coins; otherwise it dismisses and,
     * unless opened from the score-card button, sends 23 after an interstitial.
     */
    void startCountdown() {
        // Any earlier timer is cancelled so two countdowns never drive the same label.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(15500, 1000) {
            @Override
            public void onFinish() {
                if ((forSpeed && gameOver || fromMultiplayer && gameOver) && AppUtils.bootValue > GamePreferences.getCoins())
                    postResult(28);
                else {
                    dialog.dismiss();
                    if (!fromScoreCardClick) {
                        GamePreferences.getInstance().appOpenHelper.showInterstitial(new CyreNo.AdCallback() {
                            @Override
                            public void onAdFinished(boolean z) {
                                super.onAdFinished(z);
                                try {
                                    Message obtain = new Message();
                                    obtain.what = 23;
                                    GameState.scheduler.sendMessage(obtain);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                btnContinueGame.setText("Continue (" + (millisUntilFinished / 1000) + ")");
            }
        }.start();
    }

    /**
     * Lets the owner close the board from outside; the countdown is stopped first so it does not
     * fire after the dismissal.
     */
    public void dismissDialog() {
        if (dialog == null) return;
        cancelTimer();
        dialog.dismiss();
    }
}
