/*
 * Runs the game's home screen: it sizes the header, mode buttons, side menus, chip stack and rooms
 * grid from the screen size, sends most menu taps through one shared click listener, and starts
 * the other screens. A static Handler is the hub for follow-up work, and the chain of dialogs
 * (game result, remove-ads, follow-us, daily bonus, rate, low-coin offer, level-up) moves on by
 * posting the next numbered message or calling onResume when each dialog closes. Static flags such
 * as gameFinished, gameLost, resultCoins, outOfCoinsPending, offerWatchAd and checkLowCoins are
 * set from outside and consumed, then cleared, in onResume and onStart. onCreate must run
 * layoutHeader before updateHeaderUi, because it binds the badge views; setClickListeners before
 * any mode tap, because it creates pendingButton and fills the rooms grid; and initHandler before
 * anything posts to handler. A single lastClickTime debounces taps across the listener, the
 * dialogs and game start.
 */
package com.dorlario.canasta;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ironsource.mediationsdk.IronSource;
import com.makeramen.roundedimageview.RoundedImageView;

import analytics.Analytics;
import android.view.ContextThemeWrapper;
import app.moreapps.MoreAppsDialog;
import app.notification.NotificationToaster;
import popup2.AdCompletionListener;
import popup2.CoinsConverterDialog;
import popup2.ScoreBoard;
import popup2.FollowUsDialog;
import popup2.FreeCoinPopup;
import popup2.LevelUpDialog;
import popup2.OutOfCoinsDialog;
import popup2.PopupDialog;
import popup2.PromoAdDialog;
import popup2.RemoveAdsPopup;
import popup2.WhatsAppSharePopup;
import app.handler.DelayedRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import utility.AppUtils;
import utility.GameNotification_New;
import utility.GamePreferences;
import utility.GameSaveLoader;
import utility.ItemCatalog;
import utility.LeaderboardHelper;
import utility.PopupType;
import utility.RewardCallback;
import utility.SoundManager;

public class HomeScreen extends Activity {
    /**
     * Cross-screen flags, public and static so other classes can read and set them.
     * dailyBonusShown and rateDialogShown record what onCreate already opened, so the promo dialog
     * stays closed. outOfCoinsPending (set by message 28) makes onResume show the buy-coins
     * prompt. showInterstitialOnResume is consumed once by onResume. showAdAfterDailyBonus decides
     * whether collecting the daily bonus also shows an interstitial. followUsEnabled gates every
     * follow-us dialog.
     */
    public static boolean dailyBonusShown, rateDialogShown, showAdAfterDailyBonus, outOfCoinsPending, followUsEnabled, showInterstitialOnResume;
    /**
     * Set when a game ends. onResume reads them together with resultCoins to pick the result
     * dialog, then sets both back to false; onStart posts nothing while either is set.
     */
    public static boolean gameFinished, gameLost;
    private final DelayedRunner delayedRunner = new DelayedRunner(this, "HomeScreen");
    /**
     * Public and static so any class can post to the current home screen. initHandler assigns it
     * on each onCreate, and onDestroy sets it to null only if it still holds this instance's
     * handler, so callers must check for null.
     */
    public static Handler handler;
    public static int defaultSelection = 1;
    /**
     * One-shot requests read by onResume: checkLowCoins triggers the low-coin free-coins check and
     * offerWatchAd the watch-ad offer. Each is cleared when acted on; offerWatchAd stays set while
     * isTutorialShown() is true.
     */
    public static boolean checkLowCoins, offerWatchAd;
    /**
     * Request code compared in onActivityResult. A RESULT_OK (-1) result with this code opens the
     * achievements popup.
     */
    public static int achievementRequestCode = 2222;

    /**
     * Coin result of the last game. With zero, no result dialog opens unless gameLost is set.
     * Otherwise its sign picks the form of OutOfCoinsDialog: non-negative and not lost counts as a
     * win.
     */
    public static long resultCoins;

    /**
     * Achievement targets read by updateBadges. Each is copied into requiredValues at a fixed
     * index and compared for exact equality with the GamePreferences progress value at the same
     * index, so the order there, not the name here, decides which progress a target is checked
     * against.
     */
    public static int roundCountLimitGoal = 5, rankCountGoal = 10, tableLevelGoal = 1, lastLevelGoal = 3, quickLevelGoal = 100, coinLimitGoal = 100, scoreValueGoal = 100, levelScoreGoal = 100, totalPointsGoal = 100, pileCountGoal = 100, winLevelGoal = 100, roundLimitGoal = 25;
    /**
     * The first five continue the achievement targets. maxLevelGoal through goLevelGoal are the
     * eight daily-quest targets that updateBadges places in reuqiredLevelCount at indexes 0 to 7.
     */
    public static int boostCountGoal = 50, selectedCardCountGoal = 5, spinCountGoal = 100, shuffleCountGoal = 100, currentScoreGoal = 100, winCountGoal = 1, maxLevelGoal = 5, openCountGoal = 5, roundCountGoal = 5, tableCountGoal = 10, drawLevelGoal = 5, betLevelGoal = 3, drawUnlockLevelGoal = 3, goLevelGoal = 3;
    /**
     * dailyQuestGoalCount is the number of daily quests (8) that must all be complete before the
     * all-quests bonus adds one more to the daily badge. levelCountGoal is achievement index 11.
     */
    public static int dailyQuestGoalCount = 8, extraQuestGoal = 5, extraBonusGoal = 10, levelCountGoal = 7;

    LeaderboardHelper leaderboardHelper;
    /**
     * Bet choices per room. Row i belongs to roomImages[i], and layoutViews hands each row to a
     * RoomItem by reference. Rows hold four to six entries, and neighbouring ranges share an end
     * value: the first row ends at 500 and the second starts there.
     */
    long bootValues[][] = new long[][]{{100, 200, 300, 400, 500}, {500, 600, 700, 800, 900, 1000}, {1000, 2000, 3000, 4000, 5000}, {5000, 10000, 15000, 20000, 25000}, {25000, 50000, 75000, 100000}, {100000, 150000, 200000, 250000}, {250000, 300000, 350000, 400000, 450000, 500000}, {500000, 600000, 700000, 800000, 900000, 1000000}};
    /**
     * layoutViews replaces this with the thirty chip views in a fixed order; the starting
     * thirty-slot array holds only nulls.
     */
    ImageView chipViews[] = new ImageView[30];
    /**
     * Holds the mode chosen when a saved game triggers the resume prompt; the M_START_ANIM message
     * reads it to start the rooms animation. setClickListeners creates it, so it must exist before
     * any mode tap is handled.
     */
    PendingButtonState pendingButton;
    /**
     * selectedRoomIcon is the enlarged mode image that animateRoomSelect shows over the rooms
     * window. flyingRoomIcon and roomIconFrame are what bindRoomClick's back button animates
     * between.
     */
    ImageView flyingRoomIcon = null, selectedRoomIcon = null;
    FrameLayout roomIconFrame = null;
    boolean roomsOpen = false;
    /**
     * The bet picked for the next game. The play button compares it with the coin balance and
     * copies it into AppUtils.bootValue before starting.
     */
    long selectedBet;
    /**
     * Coins below this make showSpecialOfferIfLow open the special offer. onResume's low-coin
     * check uses the same number as a literal.
     */
    int lowCoinsLimit = 25000;
    /**
     * False until the first onStart finishes, so the first start does not post
     * M_HOME_CALL_HALF_ON_START_USER.
     */
    private boolean started;
    /**
     * This instance's own handler. onDestroy compares it with the static handler so that it clears
     * only its own, never one a newer HomeScreen installed.
     */
    private Handler ownHandler;
    /**
     * The open daily-bonus board. While non-null, onStart posts nothing; message 69 cancels and
     * clears it.
     */
    private ScoreBoard dailyBonusDialog;
    /**
     * Non-null while a free-coins popup is open, which keeps message 2 from stacking a second one.
     */
    private FreeCoinPopup freeCoinPopup;
    private TextView tvDailyQuestsBadge, tvMoreGamesBadge, tvAchievementsBadge, tvShareGameBadge, tvFreeCoinsBadge;
    /**
     * Time of the last accepted tap in elapsedRealtime milliseconds, shared by every debounce
     * guard here. Game starts set it 7000 ms ahead, which blocks a 700 ms guard for about 7.7 s
     * and a 500 ms guard for about 7.5 s.
     */
    long lastClickTime = 0;
    /**
     * Packages offered by the promo dialog. findInstalledGameIndex returns an index into this
     * list.
     */
    protected ArrayList<String> otherGamePackages = new ArrayList<>(Arrays.asList(
            "com.dorlario.courtpiece",
            "com.dorlario.marriage",
            "com.dorlario.hazari",
            "com.dorlario.rummygold",
            "com.mobilix.shooter",
            "com.dorlario.bhabhi",
            "com.mobilix.marblecarrom"));
    private NativeAd nativeAd = null;

    /**
     * Scales a design size by the ratio of AppUtils' screenWidth to getAdjustedHeight(), with
     * integer division. Example: screenWidth 1280 and an adjusted height of 720 make
     * scaleWidth(63) = 1280*63/720 = 112. Nearly every size here goes through it, and the
     * artwork's aspect ratio is then applied to the result.
     */
    @SuppressWarnings("SameParameterValue")
    final int scaleWidth(int originW) {
        return (AppUtils.getInstance().screenWidth * originW) / AppUtils.getInstance().getAdjustedHeight();
    }

    /**
     * Scales against a fixed design height of 719 px. Example: screenHeight 720 gives
     * scaleHeight(90) = 64800/719 = 90.
     */
    private int scaleHeight(int originH) {
        return (AppUtils.getInstance().screenHeight * originH) / 719;
    }

    /**
     * One listener for most home buttons. It drops taps within 700 ms of the last accepted one,
     * plays the click sound, and compares the view with each button in turn, so the first match
     * decides the action.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d("__HomeScreen__", "onClick: " + lastClickTime);
            Log.d("__HomeScreen__", "onClick: " + (SystemClock.elapsedRealtime() - lastClickTime < 700));
            if (SystemClock.elapsedRealtime() - lastClickTime < 700) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);
            if (view == findViewById(R.id.roundspinner)) {
                Intent i = new Intent(HomeScreen.this, MySpinnerClass.class);
                startActivity(i);
            } else if (view == findViewById(R.id.viewdimonds)) {
                openStoreActivity(CoinMarket.class, false, true, 1);
            } else if (view == findViewById(R.id.ivChipstore)) {
                openStoreActivity(CoinMarket.class, true, true, 1);
            } else if (view == findViewById(R.id.ivuserProfile) || view == findViewById(R.id.linUserdails)) {
                openActivity(UserProfile.class);
            } else if (view == findViewById(R.id.btnSettings)) {
                Intent i = new Intent(HomeScreen.this, HomeScreenSetting.class);
                startActivity(i);
                overridePendingTransition(R.anim.in_updownanim, 0);
            } else if (view == findViewById(R.id.btninvitefriend)) {
                new WhatsAppSharePopup(HomeScreen.this);
            } else if (view == findViewById(R.id.btnFreeCoins)) {
                // Free coins go through the handler as message 2 rather than opening the popup
                // here, so the handler's freeCoinPopup check keeps only one popup open at a time.
                // With no handler the tap does nothing.
                if (handler != null) {
                    Message msgMessage = new Message();
                    msgMessage.what = 2;
                    handler.sendMessage(msgMessage);
                }
            } else if (view == findViewById(R.id.btnRateUs)) {
                // Marked as rated before the store opens, so handleRatePopup stops offering the
                // rate dialog even if the user backs out of the store.
                GamePreferences.setRated(true);

                try {
                    // The market: scheme opens the store app. When no activity handles it,
                    // ActivityNotFoundException falls back to the store web page for the same
                    // package.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(intent);
                }
            } else if (view == findViewById(R.id.btnDailyQuests)) {
                Intent i = new Intent(HomeScreen.this, AchivementClass.class);
                i.putExtra("isAchievements", false);
                startActivity(i);
                overridePendingTransition(R.anim.outfromleft, 0);
            } else if (view == findViewById(R.id.btnSpecialOffer)) {
                Intent i = new Intent(HomeScreen.this, SpecialOffer.class);
                i.putExtra("showads", true);
                startActivity(i);
                overridePendingTransition(R.anim.in_updownanim, 0);
            } else if (view == findViewById(R.id.btnAchievements)) {
                Intent i = new Intent(HomeScreen.this, AchivementClass.class);
                i.putExtra("isAchievements", true);
                startActivity(i);
                overridePendingTransition(R.anim.outfromleft, 0);
            } else if (view == findViewById(R.id.btnShareGame)) {
                // Plain-text ACTION_SEND carrying the store link for this package, started without
                // a chooser intent, so the system's own resolver picks the target.
                String sShareBody = "Download Most Amazing Canasta Game to Improve Your Judgement Skills :  http://play.google.com/store/apps/details?id=" + getPackageName();
                Intent sharingIntent = new Intent();
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, " Canasta For Android v-" + "3.4.6");
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, sShareBody);
                sharingIntent.setType("text/plain");
                startActivity(sharingIntent);
            } else if (view == findViewById(R.id.btnMoreGames)) {
                // More games needs a connection; without one the tap only shows a toast.
                if (!GamePreferences.isNetworkAvailable(HomeScreen.this)) {
                    Toast.makeText(HomeScreen.this, getResources().getString(R.string._TextCrosscheckConnectivity), Toast.LENGTH_SHORT).show();
                } else {

                    new MoreAppsDialog(HomeScreen.this, true);


                }
            } else if (view == findViewById(R.id.btnLeaderboard)) {
                try {

                    // When signed in, the leaderboard opens for the signed-in account. Otherwise
                    // sign-in starts with the argument false, while onCreate's delayed attempt
                    // passes true.
                    if (GamePreferences.isNetworkAvailable(HomeScreen.this)) {
                        if (leaderboardHelper.isSignedIn()) {
                            leaderboardHelper.showLeaderboard(leaderboardHelper.getSignedInAccount());
                        } else {
                            try {
                                leaderboardHelper.signIn(false);
                            } catch (Exception inner) {
                                inner.printStackTrace();
                            }
                        }
                    } else {
                        new PopupDialog(AppUtils.currentActivity, PopupType.ALERT,
                                AppUtils.currentActivity.getString(R.string._TextCrosscheckConnectivity),
                                AppUtils.currentActivity.getString(R.string._TextOK), "", 1).show2();
                    }
                } catch (Exception e2) {
                    // Any exception in this branch, from the helper included, ends in the same
                    // connectivity alert as having no network.
                    Log.d("failed_llogin", "failed: " + e2.getMessage());

                    e2.printStackTrace();
                    new PopupDialog(AppUtils.currentActivity, PopupType.ALERT,
                            AppUtils.currentActivity.getString(R.string._TextCrosscheckConnectivity),
                            AppUtils.currentActivity.getString(R.string._TextOK), "", 1).show2();
                }

            } else if (view == findViewById(R.id.btnTeam)) {
                // A saved game asks first. The chosen mode is stored in pendingButton, and the
                // prompt's Resume button resumes through startGameFromDialog. The return skips the
                // rooms animation, which the M_START_ANIM handler can run later from
                // pendingButton.
                if (GamePreferences.isGameSaved()) {
                    pendingButton.buttonView = findViewById(R.id.btnTeam);
                    pendingButton.imageRes = R.drawable.team_play;
                    pendingButton.gameType = 4;
                    pendingButton.speedMode = false;
                    new PopupDialog(HomeScreen.this, PopupType.ALERT, "Would you like to Resume your previously unfinished game or start a new game ?  ", "Resume", "New game", 33).setLeftButton("Resume", R.drawable.click_btn_green_squre, new PopupDialog.PopupAction() {
                        @Override
                        public void onAction(View v, Dialog dialog) {
                            startGameFromDialog(dialog);
                        }
                    }).show2();

                    return;
                }
                // playerCount takes the mode value (4 for team and speed, 2 for solo). speedMode is
                // true only for speed.
                AppUtils.playerCount = 4;
                AppUtils.speedMode = false;
                animateRoomSelect(view, R.drawable.team_play);
            } else if (view == findViewById(R.id.btnMultiP)) {
                // speedMode is reset after the multiplayer screen is started. startActivity
                // returns before that screen runs, so it still sees false.
                openActivity(Multiplayer.class);
                AppUtils.speedMode = false;
            } else if (view == findViewById(R.id.btnSolo)) {
                // Same resume prompt as team play, stored with gameType 2 and speedMode off.
                if (GamePreferences.isGameSaved()) {
                    pendingButton.buttonView = findViewById(R.id.btnSolo);
                    pendingButton.imageRes = R.drawable.solo_play;
                    pendingButton.gameType = 2;
                    pendingButton.speedMode = false;
                    new PopupDialog(HomeScreen.this, PopupType.ALERT, "Would you like to Resume your previously unfinished game or start a new game ?  ", "Resume", "New game", 33).setLeftButton("Resume", R.drawable.click_btn_green_squre, new PopupDialog.PopupAction() {
                        @Override
                        public void onAction(View v, Dialog dialog) {
                            startGameFromDialog(dialog);
                        }
                    }).show2();

                    return;
                }
                AppUtils.playerCount = 2;
                AppUtils.speedMode = false;
                animateRoomSelect(view, R.drawable.solo_play);
            } else if (view == findViewById(R.id.btnSpeed)) {
                // Speed mode stores gameType 4 with speedMode on; of the three modes it is the
                // only one that sets it true.
                if (GamePreferences.isGameSaved()) {
                    pendingButton.buttonView = findViewById(R.id.btnSpeed);
                    pendingButton.imageRes = R.drawable.speed_canasta;
                    pendingButton.gameType = 4;
                    pendingButton.speedMode = true;
                    new PopupDialog(HomeScreen.this, PopupType.ALERT, "Would you like to Resume your previously unfinished game or start a new game ?  ", "Resume", "New game", 33).setLeftButton("Resume", R.drawable.click_btn_green_squre, new PopupDialog.PopupAction() {
                        @Override
                        public void onAction(View v, Dialog dialog) {
                            startGameFromDialog(dialog);
                        }
                    }).show2();
                    return;
                }
                AppUtils.playerCount = 4;
                AppUtils.speedMode = true;
                animateRoomSelect(view, R.drawable.speed_canasta);
            } else if (view == findViewById(R.id.btnMinigames)) {
                openMinigameActivity(Minigames.class);
            } else if (view == findViewById(R.id.btnShop)) {
                openActivity(GiftStore.class);
            }
        }
    };
    /**
     * Room background drawables. Index i pairs with bootValues[i], and the room index later goes
     * to setCardBackground when a game starts.
     */
    private int[] roomImages = {R.drawable.btn_rio, R.drawable.btn_moscow, R.drawable.btn_amazon, R.drawable.btn_bombay, R.drawable.btn_istambul, R.drawable.btn_london, R.drawable.btn_vegas, R.drawable.btn_paris};


    /**
     * Creates the handler on the main thread and stores it both in the static handler and in
     * ownHandler. Messages are matched on what through an if-else chain; codes 2, 3, 7 and 8 are
     * used as literals, the rest through the named constants.
     */
    @SuppressLint("HandlerLeak")
    private void initHandler() {
        handler = ownHandler = new Handler() {
            @Override
            @SuppressLint("WrongViewCast")
            public void handleMessage(Message msg) {

                // 8: opens the coin store with Home 0.
                if (msg.what == 8) {
                    openStoreActivity(CoinMarket.class, true, true, 0);
                } else if (msg.what == 2) {
                    if (freeCoinPopup != null) {
                        return;
                    }
                    // The dismiss callback clears the guard, then, after its own 500 ms debounce,
                    // reruns onResume to refresh coins and badges. A dismissal within 500 ms of
                    // another tap skips that refresh.
                    freeCoinPopup = new FreeCoinPopup(HomeScreen.this).setOnDismissListener(new AdCompletionListener() {

                        @Override
                        public void onComplete() {
                            freeCoinPopup = null;
                            if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                                return;
                            }
                            lastClickTime = SystemClock.elapsedRealtime();
                            onResume();
                        }
                    });

                } else if (msg.what == 3) {
                    Log.d("__HomeScreen__", "M_SHOWOFFERWALL");
                    // 3: shows the IronSource offerwall when one is available; otherwise a toast.
                    if (IronSource.isOfferwallAvailable()) {
                        IronSource.showOfferwall();
                    } else {
                        Toast.makeText(HomeScreen.this, getResources().getString(R.string.txt_offerwallNotAvailable), Toast.LENGTH_SHORT).show();
                    }
                } else if (msg.what == 7) {
                    // 7: submits the chips score to the leaderboard.
                    leaderboardHelper.submitChipsScore();
                } else if (msg.what == M_SET_PROFILE_IMAGE) {
                    // 25: reloads and redraws the profile image and name after a change.
                    loadProfileImage();
                    showProfile((RoundedImageView) findViewById(R.id.ivuserProfile), (TextView) findViewById(R.id.tvUsername));
                } else if (msg.what == M_MULTIPLAYER_NOTENOUGHCOINS) {
                    // 11: the out-of-coins popup for a player removed from a multiplayer table.
                    new PopupDialog(HomeScreen.this, PopupType.OUT_OF_COINS, "You are booted out of the table because of insufficient coins", "Cancel ", "Buy Coins", 11).show2();

                } else if (msg.what == M_SHOW_MINI_GAME_PLAYED_REWARD) {
                    // 12: msg.obj must be a boxed Long holding the coin delta; the unboxing cast
                    // fails on null or any other type. The level-raised flag is cleared before the
                    // level achievements are advanced.
                    GamePreferences.setLevelRaised(false);
                    long delta = (long) msg.obj;
                    animateCoinReward(delta);
                    showLevelUpRewards();
                } else if (msg.what == M_RESET_NEW_USER_POPUP) {
                    // 28 only sets the flag; the buy-coins prompt appears in the next onResume.
                    outOfCoinsPending = true;
                } else if (msg.what == M_SHOW_MINI_GAME_PLAYED_ENABLED) {
                    // 15: a fixed reward of 1000 coins.
                    animateCoinReward(1000);
                } else if (msg.what == M_SHOW_DAILY_SPIN_REWARD) {
                    // 16: msg.obj's text must be JSON with a long "coins" field; for example
                    // {"coins":500} animates +500. If parsing fails, coins stays at 0 and the
                    // animation still runs with 0.
                    long coins = 0;
                    try {
                        JSONObject jsonData = new JSONObject(msg.obj.toString());
                        coins = jsonData.getLong("coins");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    animateCoinReward(coins);

                } else if (msg.what == M_ON_RESUME) {
                    // 26: lets other code rerun the resume refresh on this thread.
                    onResume();
                } else if (msg.what == M_START_ANIM) {
                    // 39: restores the mode saved before the resume prompt and opens the rooms
                    // window from the same button.
                    PendingButtonState state = pendingButton;
                    AppUtils.playerCount = state.gameType;
                    AppUtils.speedMode = state.speedMode;
                    animateRoomSelect(state.buttonView, state.imageRes);
                }

                else if (msg.what == M_HOME_CALL_HALF_ON_START_USER) {

                    // Both paths end in onResume followed, when followUsEnabled is set and
                    // isFollowUsOn() is false, by the follow-us dialog. With the popup, that
                    // happens only when it closes and passes the 500 ms debounce.
                    if (!GamePreferences.isTutorialShown()) {
                        Random rand = new Random();
                        int n = rand.nextInt(3);
                        if (n == 0) {
                            new RemoveAdsPopup(HomeScreen.this).setDismissCallback(new AdCompletionListener() {

                                @Override
                                public void onComplete() {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                                        return;
                                    }
                                    lastClickTime = SystemClock.elapsedRealtime();
                                    onResume();
                                    if (followUsEnabled && !GamePreferences.isFollowUsOn()) {
                                        new FollowUsDialog(HomeScreen.this).displayIfNotShowing();
                                    }

                                }
                            });
                        } else {
                            onResume();
                            if (followUsEnabled && !GamePreferences.isFollowUsOn()) {
                                new FollowUsDialog(HomeScreen.this).displayIfNotShowing();
                            }
                        }

                    } else {
                        onResume();
                        if (followUsEnabled && !GamePreferences.isFollowUsOn()) {
                            new FollowUsDialog(HomeScreen.this).displayIfNotShowing();
                        }
                    }


                } else if (msg.what == M_SHOW_DIALOG_PREM) {
                    // 72: shows the game result once. Closing it opens the level-up dialog if a
                    // level was gained; otherwise it posts 32 for the remove-ads and follow-us
                    // step. Example: resultCoins -500 shows the loss form, and 0 shows nothing
                    // here.
                    long result = resultCoins;
                    if (result != 0) {
                        new OutOfCoinsDialog(HomeScreen.this, result >= 0 && !gameLost, resultCoins, true, true).setDismissCallback(new AdCompletionListener() {

                            @Override
                            public void onComplete() {
                                if (GamePreferences.isLevelRaised()) {
                                    ItemCatalog.isLocked = false;
                                    // The value passed is the stored level times 100, truncated; a
                                    // level of 12.5 gives 1250.
                                    new LevelUpDialog(HomeScreen.this, LevelUpDialog.levelUpType, (int) (GamePreferences.getLevel() * 100), 0);
                                } else {
                                    handler.sendEmptyMessage(M_HOME_CALL_HALF_ON_START_USER);
                                }
                            }
                        });
                    }

                } else if (msg.what == M_START_SPECIAL_OFFER) {
                    // 68: reruns the resume refresh, then the follow-us dialog under the same
                    // conditions as message 32.
                    onResume();
                    if (followUsEnabled && !GamePreferences.isFollowUsOn()) {
                        new FollowUsDialog(HomeScreen.this).displayIfNotShowing();
                    }

                } else if (msg.what == M_START_DAILT_BONUS) {
                    // 69: the daily bonus was collected. The board is closed if still showing, and
                    // the pending flag is cleared so checkDailyReset will not reopen it.
                    // ScoreBoard.collectedReward is animated into the coins, then the rate and
                    // offer step follows.
                    if (dailyBonusDialog != null && dailyBonusDialog.getDialog().isShowing()) {
                        dailyBonusDialog.getDialog().cancel();
                    }
                    dailyBonusDialog = null;
                    GamePreferences.setDailyBonusPending(false);
                    animateCoinReward(ScoreBoard.collectedReward);
                    if (showAdAfterDailyBonus) {
                        GamePreferences.getInstance().appOpenHelper.showInterstitial(null);
                    }
                    handleRatePopup();
                } else if (msg.what == M_UPDATE_HEADER_UI) {
                    // 29 refreshes the whole header with badges; 31 refreshes only the diamond and
                    // coin labels.
                    updateHeaderUi();
                } else if (msg.what == M_UPDATE_COINS_DIMONDS) {
                    ((TextView) findViewById(R.id.tvdimonds)).setText(AppUtils.formatCompact(false, GamePreferences.getDiamondCount()));
                    ((TextView) findViewById(R.id.tvUserCoin)).setText(AppUtils.formatCompact(true, GamePreferences.getCoins()));
                }

            }
        };
    }

    /**
     * lpp is btnselectroom's own LayoutParams object, changed in place and then also given to the
     * new icon, so both share one size: height scaleWidth(230) and width 176/230 of that, so 402
     * px high gives 307 px wide.
     */
    @SuppressLint("WrongViewCast")
    private void animateRoomSelect(View v, int buttonImage) {
        FrameLayout.LayoutParams lpp = (FrameLayout.LayoutParams) findViewById(R.id.btnselectroom).getLayoutParams();
        lpp.height = scaleWidth(230);
        lpp.width = (176 * lpp.height / 230);
        findViewById(R.id.frmRoomsMain).setVisibility(View.VISIBLE);
        // A new icon is added to the rooms window on each call; the homemain listener removes it
        // when the window closes.
        selectedRoomIcon = new ImageView(this);
        ((FrameLayout) findViewById(R.id.frmRoomsMain)).addView(selectedRoomIcon, lpp);

        int[] loc = new int[2];
        // The icon starts over the tapped button, which is hidden so the image seems to lift out
        // of it.
        v.getLocationInWindow(loc);
        selectedRoomIcon.setAlpha(0.0f);
        selectedRoomIcon.setX(loc[0]);
        selectedRoomIcon.setY(loc[1]);
        selectedRoomIcon.setImageResource(buttonImage);
        v.setVisibility(View.INVISIBLE);

        // Target position: x is a quarter of screenHeight minus half the icon width, and y is a
        // quarter of screenWidth.
        loc[0] = ((AppUtils.getInstance().screenHeight / 4) - (lpp.width / 2));
        loc[1] = ((AppUtils.getInstance().screenWidth / 4));

        Log.d("TAG___", "openSelectRoomsWindow: loc[0]----->" + loc[0]);
        Log.d("TAG___", "openSelectRoomsWindow: loc[1]----->" + loc[1]);

        AnimatorSet bouncer = new AnimatorSet();

        // The alpha keyframes 0,1,1,1,1 are spread over 400 ms, so the icon is fully opaque after
        // the first 100 ms and stays so while it moves and grows to 1.2x.
        bouncer.playTogether(
                ObjectAnimator.ofFloat(selectedRoomIcon, View.X, loc[0]),
                ObjectAnimator.ofFloat(selectedRoomIcon, View.Y, loc[1]),
                ObjectAnimator.ofFloat(selectedRoomIcon, View.SCALE_X, 1.2f),
                ObjectAnimator.ofFloat(selectedRoomIcon, View.SCALE_Y, 1.2f),
                ObjectAnimator.ofFloat(selectedRoomIcon, View.ALPHA, 0, 1, 1, 1, 1)
        );
        bouncer.setInterpolator(new LinearInterpolator());
        bouncer.setDuration(400);
        bouncer.start();

        // Scrolls the rooms grid back to the first room each time the window opens.
        GridView gridview = findViewById(R.id.gridview_rooms);
        gridview.setSelection(0);

        // The listener is replaced on every open, so it always returns to the button v of this
        // call. onBackPressed triggers it with performClick while the rooms window is showing.
        findViewById(R.id.homemain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SoundManager.getInstance(HomeScreen.this).playSound(SoundManager.buttonClickSoundId);
                // The return flight uses a fresh icon in frmfirst, starting at btnselectroom's
                // position on screen.
                final ImageView flyIcon = new ImageView(HomeScreen.this);
                ((FrameLayout) findViewById(R.id.frmfirst)).addView(flyIcon, lpp);
                int[] flyIconloc = new int[2];
                findViewById(R.id.btnselectroom).getLocationInWindow(flyIconloc);
                flyIcon.setX(flyIconloc[0]);
                flyIcon.setY(flyIconloc[1]);
                flyIcon.setImageResource(buttonImage);
                // fly back to the mode button that opened the rooms window
                v.getLocationInWindow(flyIconloc);
                ObjectAnimator tx = ObjectAnimator.ofFloat(flyIcon, View.X, flyIconloc[0]);
                ObjectAnimator ty = ObjectAnimator.ofFloat(flyIcon, View.Y, flyIconloc[1]);
                ObjectAnimator sx = ObjectAnimator.ofFloat(flyIcon, View.SCALE_X, 1.0f);
                ObjectAnimator sy = ObjectAnimator.ofFloat(flyIcon, View.SCALE_Y, 1.0f);
                ObjectAnimator rot = ObjectAnimator.ofFloat(flyIcon, View.ROTATION_Y, 0.0f);
                AnimatorSet set = new AnimatorSet();
                set.setInterpolator(new LinearInterpolator());
                set.playTogether(tx, ty, sx, sy, rot);
                set.setDuration(400);
                // When the flight starts, the rooms window and the enlarged icon are removed,
                // leaving only the flying copy. When it ends, the mode button reappears and the
                // copy is removed.
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        v.setVisibility(View.VISIBLE);
                        flyIcon.setVisibility(View.GONE);
                        ((FrameLayout) findViewById(R.id.frmfirst)).removeView(flyIcon);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        findViewById(R.id.frmRoomsMain).setVisibility(View.GONE);
                        if (selectedRoomIcon != null) {
                            selectedRoomIcon.setVisibility(View.GONE);
                            try {
                                ((ViewGroup) selectedRoomIcon.getParent()).removeView(selectedRoomIcon);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                set.start();
            }
        });
    }

    /**
     * Resumes the saved game in Playing. lastClickTime moves 7 s ahead to lock out taps while the
     * screen changes. One call in four (nextInt(4) == 0) shows an interstitial first and starts
     * the game from its callback, which renews the lock. The dialog is cancelled only after the
     * start, and AppUtils.currentActivity is the starting context.
     */
    private void startGameFromDialog(Dialog dialog) {
        lastClickTime = SystemClock.elapsedRealtime() + 7000;
        Random rand = new Random();
        int n = rand.nextInt(4);
        if (n == 0) {
            GamePreferences.getInstance().appOpenHelper.showInterstitial(new CyreNo.AdCallback() {
                @Override
                public void onAdFinished(boolean shown) {
                    super.onAdFinished(shown);
                    lastClickTime = SystemClock.elapsedRealtime() + 7000;
                    AppUtils.currentActivity.startActivity(new Intent(AppUtils.currentActivity, Playing.class));
                    AppUtils.currentActivity.overridePendingTransition(0, R.anim.out_updownanim);

                    dialog.cancel();
                }
            });
        } else {
            AppUtils.currentActivity.startActivity(new Intent(AppUtils.currentActivity, Playing.class));
            AppUtils.currentActivity.overridePendingTransition(0, R.anim.out_updownanim);
            dialog.cancel();
        }
    }

    /**
     * Sets three daily repeating RTC alarms that broadcast to GameNotification_New. Request codes
     * 0, 1 and 2 keep the PendingIntents apart, since ones that differ only in extras would match;
     * with FLAG_UPDATE_CURRENT, a later call replaces the alarm with the same code instead of
     * adding one. From Android 12 (S) a mutability flag is required, hence FLAG_IMMUTABLE there.
     */
    private void scheduleNotifications() {

        Intent alarmIntent = new Intent(this, GameNotification_New.class);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(HomeScreen.this, 0, alarmIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(HomeScreen.this, 0, alarmIntent, 0);
        }
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // Daily alarm at 9:00 p.m.
        Calendar calendar = Calendar.getInstance(), currentTimeCal = Calendar.getInstance();
        // Calendar.HOUR is the 12-hour field, so HOUR 9 with AM_PM set to PM is 21:00 today.
        calendar.set(Calendar.HOUR, 9);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.AM_PM, Calendar.PM);
        long triggetTime = calendar.getTimeInMillis();
        // If 21:00 has already passed, the first trigger moves to tomorrow: at 22:30 it becomes
        // 21:00 the next day. RTC alarms do not wake a sleeping device.
        if (triggetTime >= currentTimeCal.getTimeInMillis()) {
            if (am != null) {
                am.setRepeating(AlarmManager.RTC, triggetTime, AlarmManager.INTERVAL_DAY, pendingIntent);
            }
        } else {
            calendar.add(Calendar.DATE, 1);
            triggetTime = calendar.getTimeInMillis();
            if (am != null) {
                am.setRepeating(AlarmManager.RTC, triggetTime, AlarmManager.INTERVAL_DAY, pendingIntent);
            }
        }

        Intent alarmIntent2 = new Intent(this, GameNotification_New.class);

        PendingIntent pendingIntent2;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent2 = PendingIntent.getBroadcast(HomeScreen.this, 1, alarmIntent2,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent2 = PendingIntent.getBroadcast(HomeScreen.this, 1, alarmIntent2, 0);
        }
        AlarmManager am2 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // Daily alarm at 4:00 p.m.
        Calendar calendar2 = Calendar.getInstance(), calCurrentTime2 = Calendar.getInstance();
        // Hour 4 in the p.m. half is 16:00, moved to tomorrow if already past.
        calendar2.set(Calendar.HOUR, 4);
        calendar2.set(Calendar.MINUTE, 0);
        calendar2.set(Calendar.SECOND, 0);
        calendar2.set(Calendar.AM_PM, Calendar.PM);
        long timeTest2 = calendar2.getTimeInMillis();
        if (timeTest2 >= calCurrentTime2.getTimeInMillis()) {
            if (am2 != null) {
                am2.setRepeating(AlarmManager.RTC, timeTest2, AlarmManager.INTERVAL_DAY, pendingIntent2);
            }
        } else {
            calendar2.add(Calendar.DATE, 1);
            timeTest2 = calendar2.getTimeInMillis();
            if (am2 != null) {
                am2.setRepeating(AlarmManager.RTC, timeTest2, AlarmManager.INTERVAL_DAY, pendingIntent2);
            }
        }

        Intent serviceIntent = new Intent(this, GameNotification_New.class);
        // The extra rc = 2 is the only content that sets this intent apart from the other two.
        serviceIntent.putExtra("rc", 2);
        PendingIntent pendingIntentService;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentService = PendingIntent.getBroadcast(HomeScreen.this, 2, serviceIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntentService = PendingIntent.getBroadcast(HomeScreen.this, 2, serviceIntent, 0);
        }
        AlarmManager amService = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // Daily alarm with the hour field set to 12 in the p.m. half, which rolls over to midnight
        Calendar calendar3 = Calendar.getInstance(), calCurrentTime3 = Calendar.getInstance();
        calendar3.set(Calendar.HOUR, 12);
        calendar3.set(Calendar.MINUTE, 0);
        calendar3.set(Calendar.SECOND, 0);
        calendar3.set(Calendar.AM_PM, Calendar.PM);
        long timeTestService = calendar3.getTimeInMillis();
        if (timeTestService >= calCurrentTime3.getTimeInMillis()) {
            if (amService != null) {
                amService.setRepeating(AlarmManager.RTC, timeTestService, AlarmManager.INTERVAL_DAY, pendingIntentService);
            }
        } else {
            calendar3.add(Calendar.DATE, 1);
            timeTestService = calendar3.getTimeInMillis();
            if (amService != null) {
                amService.setRepeating(AlarmManager.RTC, timeTestService, AlarmManager.INTERVAL_DAY, pendingIntentService);
            }
        }
    }

    /**
     * Sizes the rooms window, bet slider, room button and the thirty-chip stack, then fills the
     * rooms grid with eight RoomItems. Every size comes from scaleWidth and the artwork's ratio;
     * the back button, for instance, is scaleWidth(63) high and 60/63 of that wide.
     */
    @SuppressLint({"CutPasteId", "WrongViewCast"})
    private void layoutViews() {

        FrameLayout.LayoutParams rlLp = (FrameLayout.LayoutParams) findViewById(R.id.homemain).getLayoutParams();
        rlLp.height = scaleWidth(63);
        rlLp.width = (rlLp.height * 60 / 63);
        rlLp.topMargin = (rlLp.height * 5 / 63);
        rlLp.leftMargin = (rlLp.height * 5 / 63);

        FrameLayout.LayoutParams glLp = (FrameLayout.LayoutParams) findViewById(R.id.gridview_rooms).getLayoutParams();
        glLp.topMargin = (scaleWidth(20));
        glLp.rightMargin = (scaleWidth(20));
        glLp.leftMargin = (scaleWidth(60));
        glLp.bottomMargin = (scaleWidth(20));

        LinearLayout.LayoutParams cofLP = (LinearLayout.LayoutParams) findViewById(R.id.frmcoins).getLayoutParams();
        cofLP.width = (scaleWidth(470));

        FrameLayout.LayoutParams newRp = (FrameLayout.LayoutParams) findViewById(R.id.linear_bet_value).getLayoutParams();

        newRp.height = scaleWidth(30);
        newRp.width = (newRp.height * 224 / 30);
        newRp.topMargin = (newRp.height * 40 / 30);
        // Exactly eight rooms: index idex pairs roomImages with bootValues, and both arrays have
        // eight entries.
        ArrayList<RoomItem> items = new ArrayList<>();
        for (int idex = 0; idex < 8; idex++) {
            long[] bs = bootValues[idex];
            items.add(new RoomItem(roomImages[idex], bs));
        }

        SeekBar bootseek = findViewById(R.id.bootseek);
        // The slider starts at the first bet.
        bootseek.setProgress(0);

        int w = scaleWidth(40);
        FrameLayout.LayoutParams rpsk = (FrameLayout.LayoutParams) findViewById(R.id.bootseek).getLayoutParams();
        rpsk.height = w;
        rpsk.width = w * 300 / 40;
        rpsk.topMargin = w * 100 / 40;


        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.slider_button);
        // Scaling is skipped when screenWidth is 0, where scaleWidth would return 0 and
        // createScaledBitmap rejects a zero size; the unscaled thumb is used instead.
        if (AppUtils.getInstance().screenWidth > 0) {
            thumb = Bitmap.createScaledBitmap(thumb, scaleWidth(35), scaleWidth(35), true);
        }
        bootseek.setThumb(new BitmapDrawable(getResources(), thumb));

        FrameLayout.LayoutParams lblp = (FrameLayout.LayoutParams) findViewById(R.id.btnselectroom).getLayoutParams();
        lblp.height = scaleWidth(230);
        lblp.width = (176 * lblp.height / 230);
        lblp.leftMargin = (lblp.height * 30 / 230);

        FrameLayout.LayoutParams llbtnlp = (FrameLayout.LayoutParams) findViewById(R.id.llbtn).getLayoutParams();
        llbtnlp.width = scaleWidth(300);

        FrameLayout.LayoutParams frmp = (FrameLayout.LayoutParams) findViewById(R.id.frm_room_gridview_bg).getLayoutParams();
        frmp.width = scaleWidth(470);

        FrameLayout.LayoutParams glbgp = (FrameLayout.LayoutParams) findViewById(R.id.img_room_glow).getLayoutParams();
        glbgp.width = scaleWidth(440);

        FrameLayout.LayoutParams parm = (FrameLayout.LayoutParams) findViewById(R.id.frm_coin_animation).getLayoutParams();
        parm.topMargin = scaleWidth(20);

        // Chip size: chw is scaleWidth(35) and chh is 53/35 of it, so 62 gives 93. Each chip is
        // chh wide and chw high. Growing negative top margins stack the chips of a column upward,
        // and the right margin places the column.
        int chw = scaleWidth(35);
        int chh = chw * 53 / 35;
        FrameLayout.LayoutParams chp = (FrameLayout.LayoutParams) findViewById(R.id.iv1).getLayoutParams();
        chp.width = chh;
        chp.height = chw;
        chp.topMargin = (chh * -20 / 35);
        chp.rightMargin = (chh * 60 / 35);

        chp = (FrameLayout.LayoutParams) findViewById(R.id.iv2).getLayoutParams();
        chp.width = chh;
        chp.height = chw;
        chp.topMargin = (chh * -26 / 35);
        chp.rightMargin = (chh * 60 / 35);

        chp = (FrameLayout.LayoutParams) findViewById(R.id.iv3).getLayoutParams();
        chp.width = chh;
        chp.height = chw;
        chp.topMargin = (chh * -31 / 35);
        chp.rightMargin = (chh * 60 / 35);

        chp = (FrameLayout.LayoutParams) findViewById(R.id.iv4).getLayoutParams();
        chp.width = chh;
        chp.height = chw;
        chp.topMargin = (chh * -36 / 35);
        chp.rightMargin = (chh * 60 / 35);

        chp = (FrameLayout.LayoutParams) findViewById(R.id.iv5).getLayoutParams();
        chp.width = chh;
        chp.height = chw;
        chp.topMargin = (chh * -41 / 35);
        chp.rightMargin = (chh * 60 / 35);


        chp = (FrameLayout.LayoutParams) findViewById(R.id.iv6).getLayoutParams();
        chp.width = chh;
        chp.height = chw;
        chp.topMargin = (chh * -20 / 35);
        chp.rightMargin = (chh * 30 / 35);

        chp = (FrameLayout.LayoutParams) findViewById(R.id.iv7).getLayoutParams();
        chp.width = chh;
        chp.height = chw;
        chp.topMargin = (chh * -26 / 35);
        chp.rightMargin = (chh * 30 / 35);

        chp = (FrameLayout.LayoutParams) findViewById(R.id.iv8).getLayoutParams();
        chp.width = chh;
        chp.height = chw;
        chp.topMargin = (chh * -31 / 35);
        chp.rightMargin = (chh * 30 / 35);

        chp = (FrameLayout.LayoutParams) findViewById(R.id.iv9).getLayoutParams();
        chp.width = chh;
        chp.height = chw;
        chp.topMargin = (chh * -37 / 35);
        chp.rightMargin = (chh * 30 / 35);

        chp = (FrameLayout.LayoutParams) findViewById(R.id.iv10).getLayoutParams();
        chp.width = chh;
        chp.height = chw;
        // iv10 and iv11 to iv14 take their right margin from chw rather than chh, which puts this
        // column nearer the edge than the others.
        chp.rightMargin = (chw * 15 / 35);


        chp = (FrameLayout.LayoutParams) findViewById(R.id.iv11).getLayoutParams();
        chp.width = chh;
        chp.height = chw;
        chp.topMargin = (chh * -6 / 35);
        chp.rightMargin = (chw * 15 / 35);

        chp = (FrameLayout.LayoutParams) findViewById(R.id.iv12).getLayoutParams();
        chp.width = chh;
        chp.height = chw;
        chp.topMargin = (chh * -12 / 35);
        chp.rightMargin = (chw * 15 / 35);

        chp = (FrameLayout.LayoutParams) findViewById(R.id.iv13).getLayoutParams();
        chp.width = chh;
        chp.height = chw;
        chp.topMargin = (chh * -18 / 35);
        chp.rightMargin = (chw * 15 / 35);

        chp = (FrameLayout.LayoutParams) findViewById(R.id.iv14).getLayoutParams();
        chp.width = chh;
        chp.height = chw;
        chp.topMargin = (chh * -24 / 35);
        chp.rightMargin = (chw * 15 / 35);

        chp = (FrameLayout.LayoutParams) findViewById(R.id.iv15).getLayoutParams();
        chp.width = chh;
        chp.height = chw;
        chp.rightMargin = (chh * 80 / 35);

        chp = (FrameLayout.LayoutParams) findViewById(R.id.iv16).getLayoutParams();
        chp.width = chh;
        chp.height = chw;
        chp.rightMargin = (chh * 80 / 35);
        // The top margin uses chp.width, which was just set to chh, so it equals chh * -6 / 35.
        chp.topMargin = (chp.width * -6 / 35);


        chp = (FrameLayout.LayoutParams) findViewById(R.id.iv17).getLayoutParams();
        chp.width = chh;
        chp.height = chw;
        chp.rightMargin = (chh * 80 / 35);
        chp.topMargin = (chh * -12 / 35);

        chp = (FrameLayout.LayoutParams) findViewById(R.id.iv18).getLayoutParams();
        chp.width = chh;
        chp.height = chw;
        chp.rightMargin = (chh * 80 / 35);
        chp.topMargin = (chh * -18 / 35);

        chp = (FrameLayout.LayoutParams) findViewById(R.id.iv19).getLayoutParams();
        chp.width = chh;
        chp.height = chw;
        chp.rightMargin = (chh * 80 / 35);
        chp.topMargin = (chh * -24 / 35);

        chp = (FrameLayout.LayoutParams) findViewById(R.id.iv20).getLayoutParams();
        chp.width = chh;
        chp.height = chw;
        chp.rightMargin = (chh * 50 / 35);
        chp.topMargin = (chh * 10 / 35);

        chp = (FrameLayout.LayoutParams) findViewById(R.id.iv21).getLayoutParams();
        chp.width = chh;
        chp.height = chw;
        chp.topMargin = (chh * 4 / 35);
        chp.rightMargin = (chh * 50 / 35);

        chp = (FrameLayout.LayoutParams) findViewById(R.id.iv22).getLayoutParams();
        chp.width = chh;
        chp.height = chw;
        chp.rightMargin = (chh * 50 / 35);
        chp.bottomMargin = (chh * 2 / 35);

        chp = (FrameLayout.LayoutParams) findViewById(R.id.iv23).getLayoutParams();
        chp.width = chh;
        chp.height = chw;
        chp.topMargin = (chh * -9 / 35);
        chp.rightMargin = (chh * 50 / 35);

        chp = (FrameLayout.LayoutParams) findViewById(R.id.iv24).getLayoutParams();
        chp.width = chh;
        chp.height = chw;
        chp.topMargin = (chh * -16 / 35);
        chp.rightMargin = (chh * 50 / 35);

        chp = (FrameLayout.LayoutParams) findViewById(R.id.iv25).getLayoutParams();
        chp.width = chh;
        chp.height = chw;
        chp.topMargin = (chh * 20 / 35);
        chp.rightMargin = (chh * 90 / 35);

        chp = (FrameLayout.LayoutParams) findViewById(R.id.iv26).getLayoutParams();
        chp.width = chh;
        chp.height = chw;
        chp.topMargin = (chh * 14 / 35);
        chp.rightMargin = (chh * 90 / 35);

        chp = (FrameLayout.LayoutParams) findViewById(R.id.iv27).getLayoutParams();
        chp.width = chh;
        chp.height = chw;
        chp.topMargin = (chh * 8 / 35);
        chp.rightMargin = (chh * 90 / 35);


        chp = (FrameLayout.LayoutParams) findViewById(R.id.iv28).getLayoutParams();
        chp.width = chh;
        chp.height = chw;
        // As with iv16, chp.width already equals chh here.
        chp.topMargin = (chp.width * 2 / 35);
        chp.rightMargin = (chp.width * 90 / 35);

        chp = (FrameLayout.LayoutParams) findViewById(R.id.iv29).getLayoutParams();
        chp.width = chh;
        chp.height = chw;
        chp.topMargin = (chh * -5 / 35);
        chp.rightMargin = (chh * 90 / 35);


        chp = (FrameLayout.LayoutParams) findViewById(R.id.iv30).getLayoutParams();
        chp.width = chh;
        chp.height = chw;
        chp.topMargin = (chh * -11 / 35);
        chp.rightMargin = (chh * 90 / 35);


        FrameLayout.LayoutParams llbt = (FrameLayout.LayoutParams) findViewById(R.id.llDeshButtonList).getLayoutParams();
        llbt.bottomMargin = scaleWidth(10);

        // The order of this array, not the view numbers, is the order it holds; layoutViews uses
        // it only to give every chip the same left margin.
        chipViews = new ImageView[]{findViewById(R.id.iv1), findViewById(R.id.iv10), findViewById(R.id.iv15), findViewById(R.id.iv2), findViewById(R.id.iv6), findViewById(R.id.iv16), findViewById(R.id.iv3), findViewById(R.id.iv7), findViewById(R.id.iv17), findViewById(R.id.iv20), findViewById(R.id.iv25), findViewById(R.id.iv21), findViewById(R.id.iv4), findViewById(R.id.iv8), findViewById(R.id.iv18), findViewById(R.id.iv26), findViewById(R.id.iv22), findViewById(R.id.iv23), findViewById(R.id.iv19), findViewById(R.id.iv5), findViewById(R.id.iv9), findViewById(R.id.iv11), findViewById(R.id.iv24), findViewById(R.id.iv27), findViewById(R.id.iv28), findViewById(R.id.iv29), findViewById(R.id.iv30), findViewById(R.id.iv12), findViewById(R.id.iv13), findViewById(R.id.iv14),};

        FrameLayout.LayoutParams bp = (FrameLayout.LayoutParams) findViewById(R.id.llbottomroom).getLayoutParams();
        bp.bottomMargin = scaleWidth(40);

        FrameLayout.LayoutParams blp = (FrameLayout.LayoutParams) findViewById(R.id.backroom).getLayoutParams();
        blp.height = scaleWidth(63);
        blp.width = (blp.height * 60 / 63);
        blp.leftMargin = (blp.height * 5 / 63);
        blp.topMargin = (blp.height * 5 / 63);

        LinearLayout.LayoutParams roomplay = (LinearLayout.LayoutParams) findViewById(R.id.playroom).getLayoutParams();
        roomplay.height = scaleWidth(54);
        roomplay.width = (roomplay.height * 136 / 54);

        ((TextView) findViewById(R.id.playroom)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(20));
        ((TextView) findViewById(R.id.playroom)).setTypeface(AppUtils.typeface);
        findViewById(R.id.playroom).setPadding(0, 0, 0, scaleWidth(3));

        // Every chip gets the same left margin after its own margins were set above.
        for (int index = 0; index < chipViews.length; index++) {
            FrameLayout.LayoutParams lpp = (FrameLayout.LayoutParams) chipViews[index].getLayoutParams();
            lpp.leftMargin = scaleWidth(60);
            chipViews[index].setLayoutParams(lpp);
        }

        ((TextView) findViewById(R.id.txbootvalue)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(15));
        ((TextView) findViewById(R.id.txbootvalue)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.tvbootvalue)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(15));
        ((TextView) findViewById(R.id.tvbootvalue)).setTypeface(AppUtils.typeface);

        // The adapter keeps the list, and its getView binds each room button.
        RoomAdapter adapter = new RoomAdapter(items);
        GridView gridView = findViewById(R.id.gridview_rooms);
        gridView.setAdapter(adapter);
    }

    /**
     * Runs after the achievements screen returns RESULT_OK. A pending intro reward (isIntroShown)
     * first opens a 1000-coin dialog and clears the flag. Then share progress goes up by one, and
     * when updateShareProgress reports true the matching achievement text, prefixed "a-", is
     * passed to the toaster. The toaster is created even when the list is empty.
     */
    private void showAchievementsPopup() {
        if (GamePreferences.isIntroShown()) {
            new LevelUpDialog(this, LevelUpDialog.coinsType, 1000L, 0);
            GamePreferences.setIntroShown(false);

        }
        ArrayList<String> message = new ArrayList<String>();

        if (GamePreferences.updateShareProgress(GamePreferences.getShareProgress() + 1)) {
            message.add("a-" + getResources().getString(R.string.ac_txt_18));
        }

        new NotificationToaster(this, null, message);
    }

    /**
     * Turns the round spinner once every 2.5 s around its centre without end, then starts the
     * frame animation around it. onPause clears the rotation and onResume calls this again.
     */
    private void startSpinnerAnimation() {
        ImageView roundSpinner = findViewById(R.id.roundspinner);
        roundSpinner.setVisibility(View.VISIBLE);
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        rotate.setDuration(2500);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        roundSpinner.startAnimation(rotate);
        startOuterAnimation();
    }

    /**
     * Resets the ten daily quests: progress to 0, claimed and completed flags to false, plus the
     * all-quests claimed flag. checkDailyReset calls it when a new day's bonus is granted; it is
     * static and touches only GamePreferences.
     */
    public static void resetDailyFlags() {
        GamePreferences.updateDeuceProgress(0);
        GamePreferences.updateFreezeProgress(0);
        GamePreferences.updateGoOutProgress(0);
        GamePreferences.updateDiscardProgress(0);
        GamePreferences.updateJokerProgress(0);
        GamePreferences.updateGiftProgress(0);
        GamePreferences.updatePartnerProgress(0);
        GamePreferences.updateRoundProgress(0);
        GamePreferences.updateBonusProgress(0);
        GamePreferences.updateScratchProgress(0);
        GamePreferences.setDeuceClaimed(false);
        GamePreferences.setJokerClaimed(false);
        GamePreferences.setGoOutClaimed(false);
        GamePreferences.setDiscardClaimed(false);
        GamePreferences.setFreezeClaimed(false);
        GamePreferences.setGiftClaimed(false);
        GamePreferences.setPartnerClaimed(false);
        GamePreferences.setRoundClaimed(false);
        GamePreferences.setBonusClaimed(false);
        GamePreferences.setScratchClaimed(false);
        GamePreferences.setAllQuestsClaimed(false);
        GamePreferences.setDeuceCompleted(false);
        GamePreferences.setJokerCompleted(false);
        GamePreferences.setGoOutCompleted(false);
        GamePreferences.setDiscardCompleted(false);
        GamePreferences.setFreezeCompleted(false);
        GamePreferences.setGiftCompleted(false);
        GamePreferences.setPartnerCompleted(false);
        GamePreferences.setRoundCompleted(false);
        GamePreferences.setBonusCompleted(false);
        GamePreferences.setScratchCompleted(false);
    }

    /**
     * Shows +delta as digit images beside the coin count and lets them rise 40 px into place over
     * 2.5 s. Only when that ends is delta added to the stored coins and the label refreshed, so
     * the stored balance stays old during the animation. The view is hidden at the end and removed
     * 200 ms later.
     */
    private void animateCoinReward(final long delta) {

        SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.coinSoundId);
        final ImageView img = new ImageView(this);
        // The leading '+' keeps stringToBitmap on the green digit set.
        img.setImageBitmap(stringToBitmap("+" + AppUtils.formatCompact(false, delta)));
        int[] loc = new int[2];
        findViewById(R.id.tvUserCoin).getLocationInWindow(loc);
        final int tvX = loc[0];
        final int tvY = loc[1];

        img.setX(tvX + scaleWidth(10));
        img.setY(tvY);

        FrameLayout.LayoutParams lpp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        img.setLayoutParams(lpp);
        FrameLayout frm = findViewById(R.id.frmfirst);
        frm.addView(img, lpp);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(img, View.Y, img.getY() + 40f, img.getY()).setDuration(2500);
        fadeOut.start();
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                img.setVisibility(View.GONE);
                GamePreferences.setCoins(GamePreferences.getCoins() + delta);
                ((TextView) findViewById(R.id.tvUserCoin)).setText(AppUtils.formatCompact(true, GamePreferences.getCoins()));

                try {
                    new android.os.Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((ViewGroup) img.getParent()).removeView(img);
                        }
                    }, 200);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Requests the FCM registration token and only logs the outcome; the token value is not stored
     * or passed on here.
     */
    private void registerPushToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w("FirebaseMessaging", "Fetching FCM registration token failed", task.getException());
                    return;
                }
                Log.d("FirebaseMessaging", "onComplete: token received");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d("FirebaseMessaging", "onFailure: " + e.getMessage());

            }
        });
    }

    /**
     * rndouter_main's background must be an AnimationDrawable for the cast. setImageResource(0)
     * clears any foreground image so the frames can be seen, and setVisible(true, false) makes it
     * visible without a restart before start().
     */
    private void startOuterAnimation() {
        ImageView roundSpinnerOuter = findViewById(R.id.rndouter_main);
        roundSpinnerOuter.setImageResource(0);
        roundSpinnerOuter.setVisibility(View.VISIBLE);
        roundSpinnerOuter.setBackgroundResource(R.drawable.home_outer);
        AnimationDrawable animation = (AnimationDrawable) roundSpinnerOuter.getBackground();
        animation.setVisible(true, false);
        animation.start();
    }

    /**
     * Recomputes the three badge counts from stored progress. An achievement counts when its
     * progress equals its target exactly and it is unclaimed, so progress past the target is not
     * counted; winCountGoal 1 with getDiamondProgress() 1 and isDiamondClaimed() false adds one.
     * The arrays are parallel by index, so a new entry needs the same index in each.
     */
    private void updateBadges() {
        int requiredValues[] = new int[19];
        int reuqiredLevelCount[] = new int[8];
        requiredValues[0] = tableLevelGoal;
        requiredValues[1] = lastLevelGoal;
        requiredValues[2] = roundCountLimitGoal;
        requiredValues[3] = rankCountGoal;
        requiredValues[4] = coinLimitGoal;
        requiredValues[5] = quickLevelGoal;
        requiredValues[6] = scoreValueGoal;
        requiredValues[7] = levelScoreGoal;
        requiredValues[8] = totalPointsGoal;
        requiredValues[9] = pileCountGoal;
        requiredValues[10] = winLevelGoal;
        requiredValues[11] = levelCountGoal;
        requiredValues[12] = roundLimitGoal;
        requiredValues[13] = boostCountGoal;
        requiredValues[14] = selectedCardCountGoal;
        requiredValues[15] = spinCountGoal;
        requiredValues[16] = shuffleCountGoal;
        requiredValues[17] = currentScoreGoal;
        requiredValues[18] = winCountGoal;

        reuqiredLevelCount[0] = maxLevelGoal;
        reuqiredLevelCount[1] = openCountGoal;
        reuqiredLevelCount[2] = roundCountGoal;
        reuqiredLevelCount[3] = tableCountGoal;
        reuqiredLevelCount[4] = drawLevelGoal;
        reuqiredLevelCount[5] = betLevelGoal;
        reuqiredLevelCount[6] = drawUnlockLevelGoal;
        reuqiredLevelCount[7] = goLevelGoal;

        int currentValues[] = new int[19];
        currentValues[0] = GamePreferences.getWinProgress();
        currentValues[1] = GamePreferences.getStreakProgress();
        currentValues[2] = GamePreferences.getChallengeProgress();
        currentValues[3] = GamePreferences.getRankProgress();
        currentValues[4] = GamePreferences.getTeamProgress();
        currentValues[5] = GamePreferences.getPlayProgress();
        currentValues[6] = GamePreferences.getJackpotProgress();
        currentValues[7] = GamePreferences.getMeldProgress();
        currentValues[8] = GamePreferences.getCanastaProgress();
        currentValues[9] = GamePreferences.getPileProgress();
        currentValues[10] = GamePreferences.getMiniGameProgress();
        currentValues[11] = GamePreferences.getSessionProgress();
        currentValues[12] = GamePreferences.getAdProgress();
        currentValues[13] = GamePreferences.getDailyProgress();
        currentValues[14] = GamePreferences.getCollectionCount();
        currentValues[15] = GamePreferences.getVideoProgress();
        currentValues[16] = GamePreferences.getSpinProgress();
        currentValues[17] = GamePreferences.getShareProgress();
        currentValues[18] = GamePreferences.getDiamondProgress();

        int currentLevelCount[] = new int[8];
        currentLevelCount[0] = GamePreferences.getPartnerProgress();
        currentLevelCount[1] = GamePreferences.getRoundProgress();
        currentLevelCount[2] = GamePreferences.getBonusProgress();
        currentLevelCount[3] = GamePreferences.getDiscardProgress();
        currentLevelCount[4] = GamePreferences.getGoOutProgress();
        currentLevelCount[5] = GamePreferences.getScratchProgress();
        currentLevelCount[6] = GamePreferences.getGiftProgress();
        currentLevelCount[7] = GamePreferences.getJokerProgress();


        boolean bonusCount[] = new boolean[19];
        bonusCount[0] = GamePreferences.isWinClaimed();
        bonusCount[1] = GamePreferences.isStreakClaimed();
        bonusCount[2] = GamePreferences.isChallengeClaimed();
        bonusCount[3] = GamePreferences.isRankClaimed();
        bonusCount[4] = GamePreferences.isTeamClaimed();
        bonusCount[5] = GamePreferences.isPlayClaimed();
        bonusCount[6] = GamePreferences.isJackpotClaimed();
        bonusCount[7] = GamePreferences.isMeldClaimed();
        bonusCount[8] = GamePreferences.isCanastaClaimed();
        bonusCount[9] = GamePreferences.isPileClaimed();
        bonusCount[10] = GamePreferences.isMiniGameClaimed();
        bonusCount[11] = GamePreferences.isSessionClaimed();
        bonusCount[12] = GamePreferences.isAdClaimed();
        bonusCount[13] = GamePreferences.isDailyClaimed();
        bonusCount[14] = GamePreferences.isCollectionClaimed();
        bonusCount[15] = GamePreferences.isVideoClaimed();
        bonusCount[16] = GamePreferences.isSpinClaimed();
        bonusCount[17] = GamePreferences.isShareClaimed();
        bonusCount[18] = GamePreferences.isDiamondClaimed();

        boolean bonusCont[] = new boolean[8];
        bonusCont[0] = GamePreferences.isPartnerClaimed();
        bonusCont[1] = GamePreferences.isRoundClaimed();
        bonusCont[2] = GamePreferences.isBonusClaimed();
        bonusCont[3] = GamePreferences.isDiscardClaimed();
        bonusCont[4] = GamePreferences.isGoOutClaimed();
        bonusCont[5] = GamePreferences.isScratchClaimed();
        bonusCont[6] = GamePreferences.isGiftClaimed();
        bonusCont[7] = GamePreferences.isJokerClaimed();

        int countQuest = 0, countAchi = 0;
        for (int i = 0; i < 19; i++) {
            if (currentValues[i] == requiredValues[i] && !bonusCount[i]) {
                countQuest++;
            }
        }
        // The achievement count drives tvAchievementsBadge; the daily count below drives
        // tvDailyQuestsBadge.
        if (countQuest > 0) {
            tvAchievementsBadge.setVisibility(View.VISIBLE);
            tvAchievementsBadge.setText(String.valueOf(countQuest));
        } else {
            tvAchievementsBadge.setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < 8; i++) {
            if (currentLevelCount[i] == reuqiredLevelCount[i] && !bonusCont[i]) {
                countAchi++;
            }
        }
        // With all eight daily quests complete and unclaimed and the all-quests bonus unclaimed,
        // one more is added, so the badge reads 9.
        if (countAchi == dailyQuestGoalCount && !GamePreferences.isAllQuestsClaimed()) {
            countAchi++;
        }
        if (countAchi > 0) {
            tvDailyQuestsBadge.setVisibility(View.VISIBLE);
            tvDailyQuestsBadge.setText(String.valueOf(countAchi));
        } else {
            tvDailyQuestsBadge.setVisibility(View.INVISIBLE);
        }
        // The free-coins badge shows 1 when the stored free-coins time is an empty string and a
        // rewarded video is ready.
        if (GamePreferences.getFreeCoinsTime().equals("") && IronSource.isRewardedVideoAvailable()) {
            tvFreeCoinsBadge.setVisibility(View.VISIBLE);
            tvFreeCoinsBadge.setText("1");
        } else {
            tvFreeCoinsBadge.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Binds the shared clickListener to the header and menu buttons, then creates pendingButton
     * and lays out the rooms window. The spinner's listener is bound in layoutHeader.
     */
    private void setClickListeners() {
        findViewById(R.id.btnLeaderboard).setOnClickListener(clickListener);
        findViewById(R.id.btninvitefriend).setOnClickListener(clickListener);
        findViewById(R.id.btnSettings).setOnClickListener(clickListener);
        findViewById(R.id.ivChipstore).setOnClickListener(clickListener);
        findViewById(R.id.ivuserProfile).setOnClickListener(clickListener);
        findViewById(R.id.linUserdails).setOnClickListener(clickListener);

        findViewById(R.id.viewdimonds).setOnClickListener(clickListener);
        findViewById(R.id.btnMultiP).setOnClickListener(clickListener);
        findViewById(R.id.btnTeam).setOnClickListener(clickListener);
        findViewById(R.id.btnSolo).setOnClickListener(clickListener);
        findViewById(R.id.btnSpeed).setOnClickListener(clickListener);
        findViewById(R.id.btnMinigames).setOnClickListener(clickListener);
        findViewById(R.id.btnShop).setOnClickListener(clickListener);
        findViewById(R.id.btnFreeCoins).setOnClickListener(clickListener);
        findViewById(R.id.btnRateUs).setOnClickListener(clickListener);
        findViewById(R.id.btnDailyQuests).setOnClickListener(clickListener);
        findViewById(R.id.btnSpecialOffer).setOnClickListener(clickListener);
        findViewById(R.id.btnAchievements).setOnClickListener(clickListener);
        findViewById(R.id.btnShareGame).setOnClickListener(clickListener);
        findViewById(R.id.btnMoreGames).setOnClickListener(clickListener);

        pendingButton = new PendingButtonState();
        layoutViews();
    }

    /**
     * The mode picked before the resume prompt: the button to animate, its image, the value for
     * AppUtils.playerCount, and whether AppUtils.speedMode is set.
     */
    class PendingButtonState {
        ImageView buttonView;
        int imageRes;
        int gameType;
        boolean speedMode;
    }
    /**
     * One room in the grid: its background drawable and its bet row, held by reference to the
     * bootValues row.
     */
    public class RoomItem {
        int backgroundRes;
        long[] bets;

        RoomItem(int r, long[] bet_val) {
            this.backgroundRes = r;
            this.bets = bet_val;
        }

        public long[] getBets() {
            return this.bets;
        }

        public int getBackgroundRes() {
            return backgroundRes;
        }

    }

    /**
     * Called from onCreate when no bonus board opened, and from message 69 once the bonus is
     * collected.
     */
    private void handleRatePopup() {

        Log.d("__HomeScreen__", "SetRatePOPUP: " + GamePreferences.getRateCount());
        // FrameLevelCount counts calls here. The rate dialog opens on the call that finds it at
        // exactly 5 and resets it to 0, so starting from 0 it shows on every sixth call. While
        // isRated() is true the count keeps rising past 5 and no longer matches.
        if (GamePreferences.getRateCount() == 5 && !GamePreferences.isRated()) {
            openRateDialog();
            GamePreferences.setRateCount(0);
            // onCreate reads rateDialogShown to keep the promo dialog from opening too.
            rateDialogShown = true;

        } else {
            // Without the rate dialog, the low-coin special offer, or a level-up dialog, gets the
            // turn instead.
            showSpecialOfferIfLow();
            GamePreferences.setRateCount(GamePreferences.getRateCount() + 1);
            rateDialogShown = false;
        }
    }

    /**
     * Decides whether to show the daily-bonus board. An uncollected bonus from an earlier start is
     * shown again without any date checks. Otherwise the current date is compared with the one
     * saveCurrentDate stored on the last stop or destroy. A later date grants a new bonus, resets
     * the daily quests and sets the pending flag, which only message 69 clears.
     */
    private void checkDailyReset() {
        if (GamePreferences.isDailyBonusPending()) {
            dailyBonusDialog = new ScoreBoard(HomeScreen.this, GamePreferences.getBonusDaysCount());
            dailyBonusShown = true;
            return;
        }
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        int currentYear = calendar.get(Calendar.DAY_OF_YEAR);
        int last = GamePreferences.getLastDay();
        int lastMonth = GamePreferences.getLastMonth();
        int frameSize = GamePreferences.getLastYear();
        int lastSessionDay = GamePreferences.getLastDayOfYear();
        // Stored at once, so the next call compares against today even if no bonus is given.
        GamePreferences.setLastDayOfYear(currentYear);
        // JokerOn is turned off on the first start of the day after the last session.
        if (currentYear == (lastSessionDay + 1)) {
            if (GamePreferences.isJokerOn()) {
                GamePreferences.setJokerOn(false);
            }
        }

        // ShowHints is cleared unless the condition holds; since JokerOn was just cleared on a
        // next-day start, it is cleared then too.
        if (currentYear == lastSessionDay && calendar.getActualMaximum(Calendar.DAY_OF_YEAR) == lastSessionDay && currentYear == 1 || GamePreferences.isJokerOn()) {
        } else {

            GamePreferences.setShowHints(false);
        }
        // A new bonus needs isEnergyFull() false and a stored date earlier than today; frameSize
        // holds getLastYear(). The day tests in the second and third clauses are always true, so a
        // later month in the same year, or any later year, qualifies, while within a month the day
        // must be greater. Example: stored 31 Jan and now 1 Feb passes through the month clause.
        if (!GamePreferences.isEnergyFull()
                && ((today > last && month == lastMonth && year == frameSize)
                || (today <= last || today > last) && month > lastMonth && year == frameSize
                || (today <= last || today > last) && (month < lastMonth || month >= lastMonth) && year > frameSize)) {

            GamePreferences.setIntroShown(true);
            // CardSize is kept only on the day of year right after lastSessionDay, or on day 1
            // when lastSessionDay equals the previous year's last day of year. Any other gap resets
            // it to 0.
            Calendar previousYear = (Calendar) calendar.clone();
            previousYear.add(Calendar.YEAR, -1);
            if (currentYear == (lastSessionDay + 1) || ((previousYear.getActualMaximum(Calendar.DAY_OF_YEAR) == lastSessionDay) && currentYear == 1)) {
            } else {
                GamePreferences.setBonusDaysCount(0);
            }
            // Pending is set before the board opens, so leaving without collecting shows the board
            // again on the next start.
            GamePreferences.setDailyBonusPending(true);
            dailyBonusDialog = new ScoreBoard(HomeScreen.this, GamePreferences.getBonusDaysCount());
            resetDailyFlags();
            dailyBonusShown = true;
            return;
        }
        dailyBonusShown = false;

    }


    /**
     * Below lowCoinsLimit (25000) coins, opens the special offer with Home 1 and returns true.
     * Otherwise it opens the level-up dialog when a level was gained and returns false. The
     * callers here do not use the result.
     */
    private boolean showSpecialOfferIfLow() {

        Log.d("__HomeScreen__", "SetSpecialOffer: ---->" + (GamePreferences.getCoins() < lowCoinsLimit));
        if (GamePreferences.getCoins() < lowCoinsLimit) {
            Intent i = new Intent(HomeScreen.this, SpecialOffer.class);
            i.putExtra("Home", 1);
            startActivity(i);
            overridePendingTransition(R.anim.in_updownanim, 0);

            return true;
        }
        if (GamePreferences.isLevelRaised()) {
            Log.d("__HomeScreen__", "onResume: 642--------------------->");

            ItemCatalog.isLocked = false;
            new LevelUpDialog(HomeScreen.this, LevelUpDialog.levelUpType, (long) (GamePreferences.getLevel() * 100), 0);
        }
        return false;
    }

    /**
     * Sizes the header, mode buttons, spinner, footer and both side menus from scaleWidth. It
     * binds the five badge TextViews, which updateBadges needs, so it must run before
     * updateHeaderUi. It then hides the badges and ends by loading and showing the profile.
     */
    @SuppressLint({"WrongViewCast", "CutPasteId"})
    private void layoutHeader() {

        findViewById(R.id.frmtop).getLayoutParams().height = scaleWidth(85);

        FrameLayout.LayoutParams ivlp = (FrameLayout.LayoutParams) findViewById(R.id.ivuserProfile).getLayoutParams();
        ivlp.height = scaleWidth(65);
        ivlp.width = (ivlp.height * 65 / 65);
        ivlp.leftMargin = (ivlp.height * 5 / 65);
        findViewById(R.id.ivuserProfile).setPadding(scaleWidth(4), scaleWidth(4), scaleWidth(4), scaleWidth(4));
        FrameLayout.LayoutParams uslp = (FrameLayout.LayoutParams) findViewById(R.id.linUserdails).getLayoutParams();
        uslp.height = scaleWidth(52);
        uslp.width = (uslp.height * 106 / 52);
        uslp.leftMargin = (uslp.height * 50 / 52);
        LinearLayout.LayoutParams frmlp = (LinearLayout.LayoutParams) findViewById(R.id.frmUsername).getLayoutParams();
        frmlp.height = scaleWidth(15);
        frmlp.width = (frmlp.height * 106 / 15);
        frmlp.topMargin = (frmlp.height * 8 / 15);
        TextView username = findViewById(R.id.tvUsername);
        username.setSelected(true);

        username.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(10));
        username.setTypeface(AppUtils.typeface);
        findViewById(R.id.tvUsername).setPadding(scaleWidth(18), 0, scaleWidth(3), 0);

        LinearLayout.LayoutParams llllp = (LinearLayout.LayoutParams) findViewById(R.id.linearLevel).getLayoutParams();
        llllp.height = scaleWidth(10);
        llllp.width = (llllp.height * 106 / 10);
        llllp.topMargin = (llllp.height * 2 / 10);

        ProgressBar progress = findViewById(R.id.ivProgressBar);
        FrameLayout.LayoutParams pglp = (FrameLayout.LayoutParams) progress.getLayoutParams();
        pglp.height = scaleWidth(8);
        pglp.width = (pglp.height * 55 / 8);
        pglp.leftMargin = (pglp.height * 5 / 8);
        progress.setPadding(0, 0, scaleWidth(5), 0);
        progress.setMax(100);

        FrameLayout.LayoutParams frimlp = (FrameLayout.LayoutParams) findViewById(R.id.imgStar).getLayoutParams();
        frimlp.height = scaleWidth(14);
        frimlp.width = (frimlp.height * 15 / 14);
        frimlp.leftMargin = (frimlp.height * 3 / 14);

        TextView level = findViewById(R.id.tvUserLevel);
        level.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(8));
        level.setTypeface(AppUtils.typeface);

        TextView lable = findViewById(R.id.tvLevel);
        lable.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(8));
        lable.setTypeface(AppUtils.typeface);

        ConstraintLayout.LayoutParams cslp = (ConstraintLayout.LayoutParams) findViewById(R.id.frmChipsStore).getLayoutParams();
        cslp.height = scaleWidth(51);
        cslp.width = (cslp.height * 152 / 51);

        FrameLayout.LayoutParams chipsIcon = (FrameLayout.LayoutParams) findViewById(R.id.imgChip).getLayoutParams();
        chipsIcon.height = scaleWidth(29);
        chipsIcon.width = (chipsIcon.height * 29 / 29);
        chipsIcon.leftMargin = (chipsIcon.height * 11 / 29);

        FrameLayout.LayoutParams dim = (FrameLayout.LayoutParams) findViewById(R.id.imgDim).getLayoutParams();
        dim.height = scaleWidth(28);
        dim.width = (dim.height * 30 / 28);
        dim.leftMargin = (dim.height * 10 / 28);
        dim.topMargin = (dim.height * 2 / 28);

        ConstraintLayout.LayoutParams csdim = (ConstraintLayout.LayoutParams) findViewById(R.id.frmdimonds).getLayoutParams();
        csdim.height = scaleWidth(51);
        csdim.width = (csdim.height * 152 / 51);

        ConstraintLayout.LayoutParams mainCh = (ConstraintLayout.LayoutParams) findViewById(R.id.conMain).getLayoutParams();
        mainCh.width = scaleWidth(320);
        mainCh.rightMargin = scaleWidth(10);

        ConstraintLayout.LayoutParams removeAds = (ConstraintLayout.LayoutParams) findViewById(R.id.removeAdsBtn).getLayoutParams();
        removeAds.height = scaleWidth(39);
        removeAds.width = (removeAds.height * 99 / 39);
        removeAds.rightMargin = (removeAds.height * 5 / 39);

        FrameLayout.LayoutParams dimonds = (FrameLayout.LayoutParams) findViewById(R.id.tvdimonds).getLayoutParams();
        // The coin and diamond labels take their width from scaleHeight and their margins and
        // padding from scaleWidth.
        dimonds.width = scaleHeight(90);
        dimonds.leftMargin = scaleWidth(9);
        findViewById(R.id.tvdimonds).setPadding(0, 0, scaleWidth(10), 0);

        TextView dim1 = findViewById(R.id.tvdimonds);
        dim1.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(15));
        dim1.setTypeface(AppUtils.typeface);

        FrameLayout.LayoutParams coins = (FrameLayout.LayoutParams) findViewById(R.id.tvUserCoin).getLayoutParams();
        coins.width = scaleHeight(90);
        coins.leftMargin = scaleWidth(9);
        findViewById(R.id.tvUserCoin).setPadding(0, 0, scaleWidth(10), 0);

        TextView coin2 = findViewById(R.id.tvUserCoin);
        coin2.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(15));
        coin2.setTypeface(AppUtils.typeface);
        View[] views = new View[]{findViewById(R.id.view1), findViewById(R.id.view2), findViewById(R.id.view3), findViewById(R.id.view4), findViewById(R.id.view5), findViewById(R.id.view6), findViewById(R.id.view7)};
        for (int i = 0; i < views.length; i++) {
            LinearLayout.LayoutParams viewp = (LinearLayout.LayoutParams) views[i].getLayoutParams();
            viewp.width = scaleWidth(20);
        }

        LinearLayout.LayoutParams nativeAdp = (LinearLayout.LayoutParams) findViewById(R.id.nativAdView).getLayoutParams();
        nativeAdp.height = scaleWidth(230);
        nativeAdp.width = (nativeAdp.height * 176 / 230);
        nativeAdp.rightMargin = (nativeAdp.height * 18 / 230);

        LinearLayout.LayoutParams mult = (LinearLayout.LayoutParams) findViewById(R.id.btnMultiP).getLayoutParams();
        mult.height = scaleWidth(230);
        mult.width = (mult.height * 176 / 230);

        LinearLayout.LayoutParams mult1 = (LinearLayout.LayoutParams) findViewById(R.id.btnTeam).getLayoutParams();
        mult1.height = scaleWidth(230);
        mult1.width = (mult1.height * 176 / 230);

        LinearLayout.LayoutParams mult2 = (LinearLayout.LayoutParams) findViewById(R.id.btnSolo).getLayoutParams();
        mult2.height = scaleWidth(230);
        mult2.width = (mult2.height * 176 / 230);

        LinearLayout.LayoutParams mult3 = (LinearLayout.LayoutParams) findViewById(R.id.btnSpeed).getLayoutParams();
        mult3.height = scaleWidth(230);
        mult3.width = (mult3.height * 176 / 230);


        LinearLayout.LayoutParams mult5 = (LinearLayout.LayoutParams) findViewById(R.id.btnMinigames).getLayoutParams();
        mult5.height = scaleWidth(230);
        mult5.width = (mult5.height * 176 / 230);

        LinearLayout.LayoutParams shop = (LinearLayout.LayoutParams) findViewById(R.id.btnShop).getLayoutParams();
        shop.height = scaleWidth(230);
        shop.width = (shop.height * 176 / 230);

        int spinh = scaleWidth(135);
        FrameLayout.LayoutParams sppp = (FrameLayout.LayoutParams) findViewById(R.id.spinner_main).getLayoutParams();
        sppp.height = spinh;
        sppp.width = (sppp.height * 137 / 135);
        sppp.bottomMargin = (sppp.height * -50 / 135);

        FrameLayout.LayoutParams footer = (FrameLayout.LayoutParams) findViewById(R.id.lin_footer).getLayoutParams();
        footer.height = scaleWidth(80);


        FrameLayout.LayoutParams cursur = (FrameLayout.LayoutParams) findViewById(R.id.cursur).getLayoutParams();
        cursur.height = scaleWidth(14);
        cursur.width = (cursur.height * 10 / 14);
        cursur.topMargin = (cursur.height * 8 / 14);

        FrameLayout.LayoutParams spinr = (FrameLayout.LayoutParams) findViewById(R.id.SpinnerText).getLayoutParams();
        spinr.height = scaleWidth(54);
        spinr.width = (spinr.height * 103 / 54);

        spinr.topMargin = (spinr.height * -15 / 54);
        spinr.rightMargin = (spinr.height * 5 / 54);

        FrameLayout.LayoutParams spin = (FrameLayout.LayoutParams) findViewById(R.id.roundspinner).getLayoutParams();
        spin.height = scaleWidth(102);
        spin.width = scaleWidth(102);

        FrameLayout.LayoutParams spin1 = (FrameLayout.LayoutParams) findViewById(R.id.btn_spin).getLayoutParams();
        spin1.height = scaleWidth(35);
        spin1.width = scaleWidth(35);


        // Only roundspinner takes taps; the spin button and outer frame drawn with it are made
        // unclickable.
        findViewById(R.id.roundspinner).setOnClickListener(clickListener);
        findViewById(R.id.btn_spin).setClickable(false);
        findViewById(R.id.rndouter_main).setClickable(false);

        tvFreeCoinsBadge = findViewById(R.id.tvFreeCoins);
        tvDailyQuestsBadge = findViewById(R.id.tvDailyQuests);
        tvMoreGamesBadge = findViewById(R.id.tvMoreGames);
        tvAchievementsBadge = findViewById(R.id.tvAchievements);
        tvShareGameBadge = findViewById(R.id.tvShareGame);

        LinearLayout.LayoutParams rcslp = (LinearLayout.LayoutParams) findViewById(R.id.llbuttonsLayernew).getLayoutParams();
        rcslp.rightMargin = scaleWidth(5);

        LinearLayout.LayoutParams rmlp = (LinearLayout.LayoutParams) findViewById(R.id.frmLeaderBoard).getLayoutParams();
        rmlp.height = scaleWidth(70);
        rmlp.width = (rmlp.height * 85 / 70);

        LinearLayout.LayoutParams frRateUs1 = (LinearLayout.LayoutParams) findViewById(R.id.frmInvite).getLayoutParams();
        frRateUs1.height = scaleWidth(90);

        frRateUs1.bottomMargin = (frRateUs1.height * 4 / 90);

        LinearLayout.LayoutParams slp = (LinearLayout.LayoutParams) findViewById(R.id.frmSetting).getLayoutParams();
        slp.height = scaleWidth(70);
        slp.width = (slp.height * 80 / 70);

        FrameLayout.LayoutParams bld = (FrameLayout.LayoutParams) findViewById(R.id.btnLeaderboard).getLayoutParams();
        bld.height = scaleWidth(57);
        bld.width = (bld.height * 53 / 57);
        bld.leftMargin = (bld.height * 4 / 57);

        FrameLayout.LayoutParams bji = (FrameLayout.LayoutParams) findViewById(R.id.btninvitefriend).getLayoutParams();
        bji.height = scaleWidth(73);
        bji.width = (bji.height * 69 / 73);

        FrameLayout.LayoutParams bld2 = (FrameLayout.LayoutParams) findViewById(R.id.btnSettings).getLayoutParams();
        bld2.height = scaleWidth(57);
        bld2.width = (bld2.height * 53 / 57);
        bld2.leftMargin = (bld2.height * 4 / 57);


        TextView tvld = findViewById(R.id.tvLeaderBoard);
        FrameLayout.LayoutParams txlp = (FrameLayout.LayoutParams) tvld.getLayoutParams();
        tvld.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(10));
        tvld.setTypeface(AppUtils.typeface);
        txlp.leftMargin = scaleWidth(5);

        TextView tvinv = findViewById(R.id.tvInvite);
        tvinv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(12));
        tvinv.setTypeface(AppUtils.typeface);

        TextView tvset = findViewById(R.id.tvSetting);
        FrameLayout.LayoutParams txlp3 = (FrameLayout.LayoutParams) tvset.getLayoutParams();
        tvset.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(11));
        tvset.setTypeface(AppUtils.typeface);
        txlp3.leftMargin = scaleWidth(5);

        LinearLayout ll = findViewById(R.id.llBottomLeftLayer);
        int w = scaleWidth(80);
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) ll.getLayoutParams();
        llp.height = w;
        llp.width = (w * 398 / 80);
        llp.bottomMargin = (w * 2 / 80);
        llp.rightMargin = (w * 30 / 80);
        findViewById(R.id.llBottomLeftLayer).setPadding(0, 0, scaleWidth(30), 0);

        LinearLayout llrg = findViewById(R.id.llBottomRightLayer);
        w = scaleWidth(80);
        LinearLayout.LayoutParams lprg = (LinearLayout.LayoutParams) llrg.getLayoutParams();
        lprg.height = w;
        lprg.width = (w * 398 / 80);
        lprg.bottomMargin = (w * 2 / 80);
        lprg.leftMargin = (w * 30 / 80);
        findViewById(R.id.llBottomRightLayer).setPadding(scaleWidth(30), 0, 0, 0);


        FrameLayout rateus = findViewById(R.id.frmRateUs);
        LinearLayout.LayoutParams lpr = (LinearLayout.LayoutParams) rateus.getLayoutParams();
        lpr.height = scaleWidth(90);
        lpr.bottomMargin = (lpr.height * 4 / 90);


        FrameLayout newsletter = findViewById(R.id.frmMoreGames);
        LinearLayout.LayoutParams lpp2 = (LinearLayout.LayoutParams) newsletter.getLayoutParams();
        lpp2.height = scaleWidth(90);
        lpp2.bottomMargin = (lpp2.height * 4 / 90);


        FrameLayout dailyQuests = findViewById(R.id.frmShareGame);
        LinearLayout.LayoutParams lpp1 = (LinearLayout.LayoutParams) dailyQuests.getLayoutParams();
        lpp1.height = scaleWidth(90);
        lpp1.bottomMargin = (lpp1.height * 4 / 90);


        FrameLayout multiModes = findViewById(R.id.frmDailyQuests);
        LinearLayout.LayoutParams lpp3 = (LinearLayout.LayoutParams) multiModes.getLayoutParams();
        lpp3.height = scaleWidth(90);
        lpp3.bottomMargin = (lpp3.height * 4 / 90);


        FrameLayout chipStore = findViewById(R.id.frmAchievements);
        LinearLayout.LayoutParams lpp4 = (LinearLayout.LayoutParams) chipStore.getLayoutParams();
        lpp4.height = scaleWidth(90);
        lpp4.bottomMargin = (lpp4.height * 4 / 90);


        FrameLayout dimondStore = findViewById(R.id.frmFreeCoins);
        LinearLayout.LayoutParams lpp5 = (LinearLayout.LayoutParams) dimondStore.getLayoutParams();
        lpp5.height = scaleWidth(90);
        lpp5.bottomMargin = (lpp5.height * 4 / 90);


        FrameLayout coinSell = findViewById(R.id.frmSpecialOffer);
        LinearLayout.LayoutParams lpp6 = (LinearLayout.LayoutParams) coinSell.getLayoutParams();
        lpp6.height = scaleWidth(90);
        lpp6.bottomMargin = (lpp6.height * 4 / 90);

        ImageView[] imgs = new ImageView[]{findViewById(R.id.btnRateUs), findViewById(R.id.btnMoreGames), findViewById(R.id.btnShareGame), findViewById(R.id.btnDailyQuests), findViewById(R.id.btnAchievements), findViewById(R.id.btnFreeCoins), findViewById(R.id.btnSpecialOffer)};
        for (int i = 0; i < imgs.length; i++) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imgs[i].getLayoutParams();
            lp.height = scaleWidth(70);
            lp.width = (lp.height * 66 / 70);
        }
        TextView[] nmtxv = new TextView[]{tvFreeCoinsBadge, tvDailyQuestsBadge, tvMoreGamesBadge, tvAchievementsBadge, tvShareGameBadge};
        int iwh = scaleWidth(35);
        // Badges are square, scaleWidth(35) on each side. Their margins use a ratio over 29: 62 px
        // gives a right margin of 10 and a top margin of -14, since integer division truncates
        // toward zero.
        for (int i = 0; i < nmtxv.length; i++) {
            nmtxv[i].getLayoutParams().height = iwh;
            nmtxv[i].getLayoutParams().width = (nmtxv[i].getLayoutParams().height * 35 / 35);
            nmtxv[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(16));
            nmtxv[i].setTypeface(AppUtils.typeface);
            FrameLayout.LayoutParams lpt = (FrameLayout.LayoutParams) nmtxv[i].getLayoutParams();
            lpt.rightMargin = (lpt.height * 5 / 29);
            lpt.topMargin = (lpt.height * -7 / 29);
            nmtxv[i].setPadding(0, 0, 0, scaleWidth(3));
            // All badges start hidden; updateBadges later shows the free-coins, daily-quest and
            // achievement badges as needed.
            nmtxv[i].setVisibility(View.INVISIBLE);
        }

        TextView[] titleTxv = new TextView[]{findViewById(R.id.msgRateUs), findViewById(R.id.msgMoreGame), findViewById(R.id.msgShareGame), findViewById(R.id.msgQuest), findViewById(R.id.msgAchievement), findViewById(R.id.msgFreeCoin), findViewById(R.id.msgSpecialOffer)};
        for (int i = 0; i < titleTxv.length; i++) {
            titleTxv[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(11));
            titleTxv[i].setTypeface(AppUtils.typeface);
        }
        loadProfileImage();
        showProfile((RoundedImageView) findViewById(R.id.ivuserProfile), (TextView) findViewById(R.id.tvUsername));


    }

    /**
     * Draws a numeric string with digit images. Each character is looked up in
     * ItemCatalog.numberChars, and one not found falls back to image 0. A leading '-' or any ':'
     * switches to the red set; otherwise the green set is used. Glyphs sit left to right with a
     * scaleWidth(4) gap, and the height is the last glyph's height plus scaleWidth(15). An empty
     * string returns null, and a failure while drawing leaves a null or partly drawn bitmap.
     */
    public Bitmap stringToBitmap(String input) {
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
        int[] digitsId = ItemCatalog.greenDigitImages;
        Bitmap bigBit = null;
        if (!input.equals("")) {
            char[] chars = input.toCharArray();
            if (chars[0] == '-') {
                digitsId = ItemCatalog.redDigitImages;
            }
            if (input.contains(":")) {
                digitsId = ItemCatalog.redDigitImages;
            }

            for (char aChar : chars) {
                int index = 0;

                while (true) {
                    if (index >= ItemCatalog.numberChars.length) {
                        index = 0;
                        break;
                    }

                    if (aChar == ItemCatalog.numberChars[index]) {
                        break;
                    }

                    ++index;
                }

                if (index == -1) {
                    Log.d("pkd", "drawMultipleBitmapsOnImageView: ");
                }

                Log.d("stringToImage", "index " + index);
                // Each glyph is fitted by scaleBitmap to scaleHeight(12) as its wanted width and
                // scaleWidth(16) as its wanted height, keeping its ratio.
                bitmaps.add(this.scaleBitmap(BitmapFactory.decodeResource(this.getResources(), digitsId[index]), scaleHeight(12), scaleWidth(16)));
            }

            int totalWidth = 0;
            int totalHeight = 0;
            // Every glyph adds its width plus the gap, the last one included; three glyphs 20 px
            // wide with a 7 px gap give 81 px.
            for (int index = 0; index < bitmaps.size(); ++index) {
                totalWidth += bitmaps.get(index).getWidth() + this.scaleWidth(4);
                totalHeight = bitmaps.get(index).getHeight() + this.scaleWidth(15);
            }

            try {
                bigBit = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bigBit);
                int left = 0;

                for (int index = 0; index < bitmaps.size(); ++index) {
                    canvas.drawBitmap(bitmaps.get(index), (float) left, 0.0F, null);
                    left += bitmaps.get(index).getWidth() + this.scaleWidth(4);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bigBit;
    }

    /**
     * Encodes a drawable as JPEG at quality 100 in Base64 with DEFAULT flags, which insert line
     * breaks; it is used to store a default avatar.
     */
    String encodeImageBase64(int drawableId) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableId);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Fits the bitmap to one wanted side while keeping its ratio. A wide image keeps wantedWidth
     * and derives the height, a tall one keeps wantedHeight and derives the width, and a square
     * one takes both as given. Example: 40x60 with a wanted height of 30 gives 20x30.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Log.v("Pictures", "Width and height are " + width + "--" + height);
        float hScaled;
        if (width > height) {
            float ratio1 = (float) width / wantedWidth;
            hScaled = (float) height / ratio1;
            wantedHeight = (int) hScaled;
        } else if (height > width) {
            float ratio2 = (float) height / wantedHeight;
            hScaled = (float) width / ratio2;
            wantedWidth = (int) hScaled;
        }

        Log.v("Pictures", "after scaling Width and height are " + wantedWidth + "--" + wantedHeight);
        return Bitmap.createScaledBitmap(bitmap, wantedWidth, wantedHeight, true);
    }

    /**
     * Picks a random listed package that is not installed and returns its index in
     * otherGamePackages, or -1 when all are installed. A shuffled copy is tested from the front,
     * and installed entries are removed until getPackageInfo throws NameNotFoundException for the
     * next one. onCreate shows the promo dialog only when the result is not -1.
     */
    public int findInstalledGameIndex() {

        ArrayList<String> packages = new ArrayList<>();
        packages.addAll(this.otherGamePackages);
        Collections.shuffle(packages);

        while (packages.size() > 0) {
            try {
                getApplicationContext().getPackageManager().getPackageInfo(packages.get(0), PackageManager.GET_ACTIVITIES);
                packages.remove(0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();

                return this.otherGamePackages.indexOf(packages.get(0));
            }
        }

        return -1;
    }

    /**
     * Message codes for handler. These values and the literals 2, 3, 7 and 8 are all distinct, so
     * a new code must avoid every one of them.
     */
    private static final int M_UPDATE_HEADER_UI = 29, M_UPDATE_COINS_DIMONDS = 31, M_START_ANIM = 39, M_HOME_CALL_HALF_ON_START_USER = 32, M_START_SPECIAL_OFFER = 68, M_START_DAILT_BONUS = 69, M_SHOW_DIALOG_PREM = 72, M_ON_RESUME = 26;
    private static final int M_SHOW_DAILY_SPIN_REWARD = 16, M_SHOW_MINI_GAME_PLAYED_ENABLED = 15, M_RESET_NEW_USER_POPUP = 28, M_SHOW_MINI_GAME_PLAYED_REWARD = 12, M_MULTIPLAYER_NOTENOUGHCOINS = 11, M_SET_PROFILE_IMAGE = 25;


    static class EmptyBackgroundTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... voids) {
            return null;
        }
    }

    /**
     * From API 33, posting notifications needs the runtime POST_NOTIFICATIONS grant. Returns true
     * when already granted or below API 33, and false after asking. Request code 1 is the one
     * onRequestPermissionsResult checks.
     */
    public boolean requestNotificationPermission()   {
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
                return false;
            }
        } else {
            return true;
        }
    }
    /**
     * Non-cancellable rate prompt. Rate marks the game rated and opens the store, trying market:
     * and then the web. Cancel gives the low-coin special offer or level-up dialog its turn. A tap
     * within 500 ms of another skips the action, though the AlertDialog button still closes the
     * dialog.
     */
    public void openRateDialog() {
        Log.d("__HomeScreen__", "openRateDialog: ");
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeScreen.this);

        builder.setMessage(getString(R.string._TextRATEGame))
                .setCancelable(false)
                .setPositiveButton(getString(R.string._TextRATEGAME),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                                    return;
                                }
                                lastClickTime = SystemClock.elapsedRealtime();

                                SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);

                                GamePreferences.setRated(true);
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                                    startActivity(intent);
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                                    startActivity(intent);
                                }
                                dialog.dismiss();
                            }
                        }).setNegativeButton(getString(R.string._TextCANCEL), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        showSpecialOfferIfLow();
                        SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);
                        dialog.cancel();
                    }
                });

        builder.setIcon(R.mipmap.ic_launcher);
        final AlertDialog alert = builder.create();
        alert.setTitle(getString(R.string._TextRATE));
        alert.show();
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode and applies the flags again
     * whenever the system reports the fullscreen flag cleared, for example after the bars are
     * revealed. From API 28 the window is also kept out of display cutouts.
     */
    public void hideSystemUi() {
        int buff = Build.VERSION.SDK_INT;
        if (buff >= 19) {
            final View win = getWindow().getDecorView();
            win.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            win.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int i) {
                    if ((i & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        win.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        if (Build.VERSION.SDK_INT >= 28) {
                            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                        }
                    }
                }
            });
        }
        if (buff >= 28) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        }

    }

    /**
     * Makes the stored profile value a Base64 image. A value of 1000 or more characters that is
     * not a URL is treated as Base64 and replaced with a random default avatar if it decodes to
     * nothing. Anything else, a URL included, is read as a file path, and a readable image is
     * scaled, PNG-encoded and stored as Base64. Any exception, such as Base64.decode rejecting bad
     * input, also picks a default avatar.
     */
    void loadProfileImage() {
        try {
            if (!URLUtil.isValidUrl(GamePreferences.getSelectedPlayerSound()) && GamePreferences.getSelectedPlayerSound().length() >= 1000) {
                byte[] bits = Base64.decode(GamePreferences.getSelectedPlayerSound(), Base64.DEFAULT);
                if (bits == null || bits.length == 0) {
                    // Default avatar name: a_man_ or a_female_ followed by 1 to 3, such as
                    // a_female_2. The name is also stored with setScavValue.
                    String str = (new Random().nextBoolean() ? "a_man_" : "a_female_") + (new Random().nextInt(3) + 1);
                    GamePreferences.setSelectedPlayerSound(encodeImageBase64(getResources().getIdentifier(str, "drawable", getPackageName())), true);
                    GamePreferences.setScavValue(str);
                }
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap decoded = BitmapFactory.decodeFile(GamePreferences.getSelectedPlayerSound(), options);
                if (decoded == null) {
                    // No stored image (a fresh install's empty path): the default avatar the catch below picks.
                    String str = (!new Random().nextBoolean() ? "a_female_" : "a_man_") + (new Random().nextInt(3) + 1);
                    GamePreferences.setSelectedPlayerSound(encodeImageBase64(getResources().getIdentifier(str, "drawable", getPackageName())), true);
                    GamePreferences.setScavValue(str);
                    return;
                }

                // Always 100x100, whatever the source ratio.
                Bitmap bmp = Bitmap.createScaledBitmap(decoded, 100, 100, true);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                GamePreferences.setSelectedPlayerSound(Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT), false);
            }

        } catch (Exception e) {
            e.printStackTrace();
            String str = (!new Random().nextBoolean() ? "a_female_" : "a_man_") + (new Random().nextInt(3) + 1);
            GamePreferences.setSelectedPlayerSound(encodeImageBase64(getResources().getIdentifier(str, "drawable", getPackageName())), true);
            GamePreferences.setScavValue(str);
        }
    }

    /**
     * Shows the name from getDeviceKey() and the Base64 image through Glide, with disk and memory
     * caches off so a changed avatar appears at once. Glide is skipped while the activity is
     * finishing, since it rejects a destroyed activity. Errors and the placeholder both use
     * default_img.
     */
    void showProfile(ImageView profileImage, TextView tvUserName) {
        try {
            tvUserName.setText(GamePreferences.getDeviceKey());
            if (isFinishing()) {
                return;
            }
            com.bumptech.glide.Glide.with(this)
                    .load(Base64.decode(GamePreferences.getSelectedPlayerSound(), Base64.DEFAULT))
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.default_img)
                    .error(R.drawable.default_img)
                    .into(profileImage);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Stores today's day, month (0-based) and year, which checkDailyReset compares against on the
     * next start. onStop and onDestroy both call it.
     */
    public void saveCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        GamePreferences.setLastDay(calendar.get(Calendar.DAY_OF_MONTH));
        GamePreferences.setLastMonth(calendar.get(Calendar.MONTH));
        GamePreferences.setLastYear(calendar.get(Calendar.YEAR));
    }

    /**
     * If a process id was recorded and differs from the current one, the app runs in a new process
     * whose static fields started from their defaults. The task is then finished and Splash
     * restarted, and callers must stop when this returns true.
     */
    public boolean restartIfProcessChanged() {

        if (GamePreferences.getProcessId() != 0) {
            if (GamePreferences.getProcessId() != android.os.Process.myPid()) {
                Log.d("__HomeScreen__", "MyPIDisChanged: ---------------------->");
                finishAffinity();
                startActivity(new Intent(getApplicationContext(), Splash.class));
                return true;
            }
        }
        return false;
    }

    /**
     * Starts a store screen with three extras: IsCoinsStore, true from the chips button and false
     * from the diamonds view, plus showads and Home.
     */
    public void openStoreActivity(Class<?> cls, boolean toGetCoins, boolean showAdsmgs, int goToHomeAfterPurchase) {
        Intent i = new Intent(getApplicationContext(), cls);
        i.putExtra("IsCoinsStore", toGetCoins);
        i.putExtra("showads", showAdsmgs);
        i.putExtra("Home", goToHomeAfterPurchase);
        startActivity(i);
        overridePendingTransition(R.anim.outfromleft, 0);
    }

    /**
     * getLevel() holds the level in its integer part and progress in the fraction. Example:
     * 12.37 shows level 12 and progress 37 on a bar whose max is 100.
     */
    public void updateHeaderUi() {
        ((TextView) findViewById(R.id.tvUserLevel)).setText(String.valueOf(((int) GamePreferences.getLevel())));
        ((ProgressBar) findViewById(R.id.ivProgressBar)).setProgress(((int) ((GamePreferences.getLevel() - (int) GamePreferences.getLevel()) * 100)));
        ((TextView) findViewById(R.id.tvdimonds)).setText(AppUtils.formatCompact(false, GamePreferences.getDiamondCount()));
        ((TextView) findViewById(R.id.tvUserCoin)).setText(AppUtils.formatCompact(true, GamePreferences.getCoins()));
        // Needs the badge views bound by layoutHeader.
        updateBadges();
    }

    /**
     * Code 2222 with RESULT_OK opens the achievements popup. Codes 1000 and 1004 pass their data
     * to the leaderboard helper.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == achievementRequestCode) {
            if (resultCode == -1) {
                showAchievementsPopup();
            }
        } else if (requestCode == 1000 || requestCode == 1004) {
            Log.d("__HomeScreen__", "ll1: " + data);
            leaderboardHelper.handleSignInResult(data, requestCode);
        }
    }

    /**
     * Back first closes any open room layer by clicking that layer's own close control, so its
     * close animation runs. On the home view, with a connection, one time in three shows the
     * more-apps dialog instead of the exit confirmation.
     */
    @Override
    public void onBackPressed() {
        if (findViewById(R.id.frmTemprooms).getVisibility() == View.VISIBLE) {
            findViewById(R.id.backroom).performClick();
            return;
        } else if (findViewById(R.id.frmRoomsMain).getVisibility() == View.VISIBLE) {
            findViewById(R.id.homemain).performClick();
            return;
        } else {

            if (GamePreferences.isNetworkAvailable(this)) {
                Random rand = new Random();
                int n = rand.nextInt(3);
                if (n == 0) {
                    new MoreAppsDialog(this, false);
                    return;
                }
            }
            new PopupDialog(this, PopupType.EXIT, getString(R.string._TextConfimationToCloseHomescreen), getString(R.string._TextQuit), getString(R.string._TextKeepPlaying), 6).show2().styleButtons();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Only on API 26 (O) is a style applied to the theme, before super.onCreate and
        // setContentView so it takes effect.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            getTheme().applyStyle(R.style.Transparen11, true);
        }
        super.onCreate(savedInstanceState);


        // Stops before any layout if the process changed; Splash takes over.
        if (restartIfProcessChanged()) {
            return;
        }

        setContentView(R.layout.layout_homescreen);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        hideSystemUi();
        // AppUtils.currentActivity lets popups and startGameFromDialog reach this screen.
        AppUtils.currentActivity = HomeScreen.this;
        registerPushToken();
        new Analytics();

        // A new CyreNo.AdsManager replaces appOpenHelper on each onCreate; the showInterstitial
        // and showRewardedInterstitial calls throughout reach it there.
        GamePreferences.getInstance().appOpenHelper = new CyreNo.AdsManager(this);
        // The watch-ad offer (showWatchAdDialog) opens only with a rewarded interstitial loaded.
        GamePreferences.getInstance().appOpenHelper.preloadRewardedInterstitial();
        leaderboardHelper = new LeaderboardHelper(HomeScreen.this);
        SoundManager.getInstance(this);
        SoundManager.getInstance(HomeScreen.this).initBackgroundMusic(HomeScreen.this);
        // The shared typeface must be set before layoutHeader and layoutViews apply it.
        AppUtils.typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/PoetsenOne.ttf");
        // Order matters: layoutHeader binds the badge views, setClickListeners creates
        // pendingButton and the rooms grid, and initHandler creates the handler that the later
        // steps post to.
        layoutHeader();
        setClickListeners();
        initHandler();
        scheduleNotifications();
        startSpinnerAnimation();
        // When isLeaderboardOn() is set, the flag is cleared and any local save is restored into
        // preferences before the header is refreshed.
        if (GamePreferences.isLeaderboardOn()) {
            GamePreferences.setLeaderboardFlag(false);
            JSONObject savedObj = GameSaveLoader.loadLocalData(this);
            if (savedObj != null) {
                GameSaveLoader.restoreSaveData(savedObj.toString());
                updateHeaderUi();
            }
        }
        // The daily bonus comes first. The rate and offer step runs now only if no bonus board
        // opened; otherwise it runs after the bonus is collected (message 69).
        checkDailyReset();

        if (!dailyBonusShown) {
            handleRatePopup();
        }

        Random rand = new Random();
        boolean promotionShow = rand.nextBoolean();

        // The promo dialog needs every gate: no rate dialog or bonus board this start,
        // isOpenFlag() false, a connection, isTutorialShown() false, a coin flip, and an
        // uninstalled listed game. findInstalledGameIndex is evaluated last, only when all the
        // others pass.
        if (!rateDialogShown && !dailyBonusShown && !GamePreferences.isOpenFlag() && GamePreferences.isNetworkAvailable(this) && !GamePreferences.isTutorialShown() && promotionShow && findInstalledGameIndex() != -1) {
            new PromoAdDialog(HomeScreen.this);
        }


        // One-time migration for stored version codes below 32; it ends by storing 32 so it does
        // not run again.
        if (32 > GamePreferences.getVersionCode()) {
            // Version 1 without the 12 update sends the user to profile editing. If the activity
            // is finishing, onCreate returns here and skips everything after it, the migration
            // included.
            if (GamePreferences.getVersionCode() == 1 && !GamePreferences.isUpdatedTo12()) {
                if (HomeScreen.this.isFinishing()) {
                    return;
                }
                startActivity(new Intent(this, EditProfile.class));
                overridePendingTransition(R.anim.in_updownanim, 0);
            }


            // Seeds three level achievements from the level, capped at 7, 25 and 50. Example:
            // level 30 gives session 7, ad 25 and daily 30.
            int rl = (int) GamePreferences.getLevel();
            if (rl <= 7) {
                GamePreferences.updateSessionProgress(rl);
                GamePreferences.updateAdProgress(rl);
                GamePreferences.updateDailyProgress(rl);
            } else if (rl > 7 && rl <= 25) {
                GamePreferences.updateSessionProgress(7);
                GamePreferences.updateAdProgress(rl);
                GamePreferences.updateDailyProgress(rl);
            } else if (rl > 25 && rl <= 50) {
                GamePreferences.updateSessionProgress(7);
                GamePreferences.updateAdProgress(25);
                GamePreferences.updateDailyProgress(rl);
            } else {
                GamePreferences.updateSessionProgress(7);
                GamePreferences.updateAdProgress(25);
                GamePreferences.updateDailyProgress(50);
            }

            // Before version 18, only the first of streak, challenge and rank found at 1 is
            // raised, to 3, 5 or 10.
            if (GamePreferences.getVersionCode() < 18) {
                if (GamePreferences.getStreakProgress() == 1) {
                    GamePreferences.updateStreakProgress(3);
                } else if (GamePreferences.getChallengeProgress() == 1) {
                    GamePreferences.updateChallengeProgress(5);
                } else if (GamePreferences.getRankProgress() == 1) {
                    GamePreferences.updateRankProgress(10);
                }
            }


            GamePreferences.refreshCollection();
            loadProfileImage();
            showProfile((RoundedImageView) findViewById(R.id.ivuserProfile), (TextView) findViewById(R.id.tvUsername));
            GamePreferences.setVersionCode(32);
            // The saved game is discarded by clearing its flag.
            GamePreferences.setGameSavedFlag(false);
        }
        if (GamePreferences.isOpenFlag()) {
            GamePreferences.setOpenFlag(false);
        }


        if (!GamePreferences.isUpdatedTo12()) {
            GamePreferences.setUpdatedTo12(true);
            GamePreferences.setGameSavedFlag(false);
        }

        // With a connection, sign-in is tried 200 ms later through delayedRunner, which onPause
        // pauses and onDestroy clears.
        if (GamePreferences.isNetworkAvailable(getApplicationContext()))
            delayedRunner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    leaderboardHelper.signIn(true);

                }
            }, 200);
        // The remove-ads button is visible only with a connection and isTutorialShown() false;
        // onResume applies the same rule.
        if (!GamePreferences.isNetworkAvailable(this) || GamePreferences.isTutorialShown()) {
            findViewById(R.id.removeAdsBtn).setVisibility(View.GONE);
        } else {
            findViewById(R.id.removeAdsBtn).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.removeAdsBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Its own 1000 ms debounce, sharing lastClickTime with the other guards.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                new RemoveAdsPopup(HomeScreen.this);
            }
        });
        // The return value is not used here.
        requestNotificationPermission();
    }


    @Override
    public void onDestroy() {
        // Clears this app's notifications, as onResume also does.
        NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        nMgr.cancelAll();
        // delayedRunner is paused and emptied so the delayed sign-in cannot run after destroy.
        if (delayedRunner != null) {
            delayedRunner.pause();
            delayedRunner.removeCallbacksAndMessages(null);
            delayedRunner.removeCallbacks(null);
        }
        if (handler != null && handler == ownHandler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // The date is saved so the next start's daily check compares against today.
        saveCurrentDate();
        super.onDestroy();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Spinner animations stop here; onResume restarts them through startSpinnerAnimation.
        findViewById(R.id.rndouter_main).clearAnimation();
        findViewById(R.id.roundspinner).clearAnimation();
        // IronSource gets the pause callback here and the matching resume callback in onResume.
        IronSource.onPause(this);
        Log.d("__HomeScreen__", "onPause: ");
        if (delayedRunner != null) {
            delayedRunner.pause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the notification permission request made in requestNotificationPermission.
        if (requestCode == 1) {
            new EmptyBackgroundTask().execute();
        }
    }


    /**
     * Refreshes the screen, then handles at most one result dialog: the buy-coins prompt from
     * outOfCoinsPending takes precedence over a finished game's result, while the watch-ad offer
     * and the low-coin check follow on their own. Several paths call onResume again after a dialog
     * closes, so each step must tolerate running again, which is why every flag is cleared when
     * used.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (restartIfProcessChanged()) {
            return;
        }
        Log.d("__HomeScreen__", "onResume: ");
        startSpinnerAnimation();
        if ((GamePreferences.isNetworkAvailable(this) && !GamePreferences.isTutorialShown())) {
            findViewById(R.id.removeAdsBtn).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.removeAdsBtn).setVisibility(View.GONE);
        }
        SoundManager.getInstance(HomeScreen.this).resumeBackgroundMusic();
        updateHeaderUi();
        ItemCatalog.activity = HomeScreen.this;
        AppUtils.currentActivity = HomeScreen.this;
        IronSource.onResume(this);
        NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        nMgr.cancelAll();
        if (delayedRunner != null) {
            delayedRunner.resume();
        }
        // An interstitial requested for the return is shown once, and only while
        // ItemCatalog.isShowingDialog is false.
        if (showInterstitialOnResume && !ItemCatalog.isShowingDialog) {
            showInterstitialOnResume = false;
            GamePreferences.getInstance().appOpenHelper.showInterstitial(null);
        }
        if (outOfCoinsPending) {
            // CANCEL clears the flag and reruns onResume so the other pending steps get their
            // turn; BUY COINS opens the coin store with Home 0.
            new PopupDialog(this, PopupType.OUT_OF_COINS, "You don't have enough coins,Let's purchase and continue").setLeftButtonAction("CANCEL", new PopupDialog.PopupAction() {
                @Override
                public void onAction(View v, Dialog dialog) {
                    outOfCoinsPending = false;
                    onResume();
                    dialog.dismiss();
                }
            }).setRightButtonAction("BUY COINS", new PopupDialog.PopupAction() {
                @Override
                public void onAction(View v, Dialog dialog) {
                    dialog.cancel();
                    outOfCoinsPending = false;
                    openStoreActivity(CoinMarket.class, true, true, 0);
                }
            }).show2();
        } else {
            // The saved game is cleared after any finished or lost game. A non-zero result posts
            // message 72, a zero result after a loss opens the loss dialog directly, and both
            // flags are then cleared so the result shows only once.
            if (gameFinished || gameLost) {
                GamePreferences.setGameSavedFlag(false);
                long result = resultCoins;
                if (result != 0) {
                    try {
                        Message msg = new Message();
                        msg.what = M_SHOW_DIALOG_PREM;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (gameLost) {
                    new OutOfCoinsDialog(this, false, result, true, true);
                }

                gameLost = gameFinished = false;
            }
        }
        // The watch-ad offer waits while isTutorialShown() is true, and the flag stays set until
        // it can show. A granted reward adds 100 coins.
        if (offerWatchAd) {
            if (!GamePreferences.isTutorialShown()) {
                offerWatchAd = false;
                showWatchAdDialog(this, new RewardCallback() {
                    @Override
                    public void onReward() {
                        animateCoinReward(100);
                    }
                });
            }
        }
        // One-shot low-coin check. Under 25000 coins the free-coins popup opens, and closing it
        // leads to the level-up dialog or to message 68. Otherwise only the level-up dialog opens,
        // and only if a level was gained.
        if (checkLowCoins) {
            checkLowCoins = false;
            if (GamePreferences.getCoins() < 25000) {
                new FreeCoinPopup(this).setOnDismissListener(new AdCompletionListener() {
                    @Override
                    public void onComplete() {
                        if (GamePreferences.isLevelRaised()) {
                            ItemCatalog.isLocked = false;
                            new LevelUpDialog(AppUtils.currentActivity, LevelUpDialog.levelUpType, (int) (GamePreferences.getLevel() * 100), 0);
                        } else {
                            handler.sendEmptyMessage(M_START_SPECIAL_OFFER);
                        }
                    }
                });
            } else if (GamePreferences.isLevelRaised()) {
                ItemCatalog.isLocked = false;
                new LevelUpDialog(this, LevelUpDialog.levelUpType, (int) (GamePreferences.getLevel() * 100), 0);

            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A return whose resume opens nothing itself: one time in three (ads on) the remove-ads popup,
        // then the resume work and the follow-us dialog. The first start has onCreate's dialogs (the
        // daily bonus may stay open behind the profile editor). A game result's dialog sends it when
        // closed; the low-coin check's free-coins popup sends 68, the same after the special offer.
        if (started && dailyBonusDialog == null && !(gameFinished || gameLost || outOfCoinsPending || offerWatchAd || checkLowCoins)) {
            handler.sendEmptyMessage(M_HOME_CALL_HALF_ON_START_USER);
        }
        started = true;
    }

    @Override
    protected void onStop() {
        // The date is saved before stopping, as in onDestroy.
        saveCurrentDate();
        super.onStop();
        Log.d("__HomeScreen__", "onStop: ");
        SoundManager.getInstance(HomeScreen.this).pauseBackgroundMusic();
        // Set true whenever this screen stops; showWatchAdDialog sets it back to false when its
        // dialog shows.
        ItemCatalog.appOpenAdBlocked = true;

    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus returns after dialogs and other screens close, so the immersive flags are applied
        // again then, with cutouts kept off from API 28.
        if (Build.VERSION.SDK_INT >= 19 && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            if (Build.VERSION.SDK_INT >= 28) {
                getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            }
        }

    }

    /**
     * Starts the given class with the slide-in transition; openMinigameActivity does exactly the
     * same.
     */
    public void openActivity(Class<?> cls) {
        Intent i = new Intent(this, cls);
        startActivity(i);
        overridePendingTransition(R.anim.outfromleft, 0);
    }

    public void openMinigameActivity(Class<?> cls) {
        Intent i = new Intent(this, cls);
        startActivity(i);
        overridePendingTransition(R.anim.outfromleft, 0);
    }

    /**
     * Grid adapter over the eight RoomItems. Views are recycled through RoomViewHolder, and their
     * sizes are set only when a view is first inflated.
     */
    class RoomAdapter extends BaseAdapter {
        final HomeScreen homeScreen = HomeScreen.this;
        ArrayList<RoomItem> rooms;

        RoomAdapter(ArrayList<RoomItem> rooms) {
            this.rooms = rooms;
        }

        @Override
        public int getCount() {
            return rooms.size();
        }

        @Override
        public Object getItem(int position) {
            return rooms.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            RoomViewHolder holder;
            // Sized once per inflated view: room buttons are scaleWidth(189) high and 146/189 of
            // that wide.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_rooms, parent, false);
                holder = new RoomViewHolder();
                holder.frame = convertView.findViewById(R.id.frmbkg);
                holder.button = convertView.findViewById(R.id.btnRoom);

                holder.frame.setVisibility(View.VISIBLE);
                holder.button.setVisibility(View.VISIBLE);

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.button.getLayoutParams();
                lp.height = scaleWidth(189);
                lp.width = lp.height * 146 / 189;


                convertView.setTag(holder);
            } else {
                holder = (RoomViewHolder) convertView.getTag();
            }

            // The background and click listener are set on every bind because a recycled view may
            // have shown another room.
            holder.button.setBackgroundResource(rooms.get(position).getBackgroundRes());
            holder.button.setOnClickListener(new BootItemClickListener(this, holder, position));

            return convertView;

        }

        /**
         * Points the rooms layer's back and play buttons at room roomIndex. Back flies
         * flyingRoomIcon to roomIconFrame's position and restores the rooms window; play starts a
         * game at selectedBet.
         */
        final void bindRoomClick(final int roomIndex) {
            findViewById(R.id.backroom).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();

                    // Back closes the temporary room layer. The coins are hidden during the 400 ms
                    // flight; then the layer is hidden, the coins and home button shown, roomsOpen
                    // set to false, and the flying copy removed.
                    int[] iim = new int[2];
                    roomIconFrame.getLocationInWindow(iim);
                    ObjectAnimator tx = ObjectAnimator.ofFloat(flyingRoomIcon, View.X, iim[0]);
                    ObjectAnimator ty = ObjectAnimator.ofFloat(flyingRoomIcon, View.Y, iim[1]);
                    ObjectAnimator sx = ObjectAnimator.ofFloat(flyingRoomIcon, View.SCALE_X, 1.0f);
                    ObjectAnimator sy = ObjectAnimator.ofFloat(flyingRoomIcon, View.SCALE_Y, 1.0f);
                    ObjectAnimator rot = ObjectAnimator.ofFloat(flyingRoomIcon, View.ROTATION_Y, 0.0f);
                    AnimatorSet bouncer = new AnimatorSet();
                    bouncer.setInterpolator(new LinearInterpolator());
                    bouncer.playTogether(tx, ty, sx, sy, rot);
                    bouncer.setDuration(400);
                    bouncer.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            findViewById(R.id.frmcoins).setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationEnd(final Animator animation) {
                            if (selectedRoomIcon != null) {
                                selectedRoomIcon.setVisibility(View.VISIBLE);
                            }
                                findViewById(R.id.frmTemprooms).setVisibility(View.GONE);
                                findViewById(R.id.frmcoins).setVisibility(View.VISIBLE);
                                findViewById(R.id.homemain).setVisibility(View.VISIBLE);
                                roomsOpen = false;
                                if (flyingRoomIcon != null) {
                                    flyingRoomIcon.setVisibility(View.GONE);
                                    roomIconFrame.setVisibility(View.VISIBLE);

                                    try {
                                        ((FrameLayout) findViewById(R.id.frmTemprooms)).removeView(flyingRoomIcon);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    bouncer.start();

                }
            });
            findViewById(R.id.playroom).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                        return;
                    }
                    // Short of the bet: if ItemCatalog.countStepsToTarget returns a positive
                    // diamond count, the converter dialog offers it and its close opens the
                    // out-of-coins dialog; otherwise that dialog opens at once. No game starts on
                    // this path.
                    if (GamePreferences.getCoins() < selectedBet) {
                        int stps= ItemCatalog.countStepsToTarget(selectedBet);
                        if(stps>0) {
                            new CoinsConverterDialog(HomeScreen.this).setDiamondCount(stps)
                                    .setCloseListener(new AdCompletionListener() {
                                        @Override
                                        public void onComplete() {
                                            lastClickTime = SystemClock.elapsedRealtime();
                                            new OutOfCoinsDialog(HomeScreen.this, false, true, false);
                                        }
                                    });
                        }else{
                            new OutOfCoinsDialog(HomeScreen.this, false, true, false);
                        }
                        return;

                    }
                    // Order matters here. backroom's click runs its own 500 ms guard, which passes
                    // because this path has not yet touched lastClickTime. homemain then closes
                    // the rooms window. AppUtils.bootValue is set to the bet before the game
                    // starts 400 ms later.
                    GamePreferences.setGameSavedFlag(false);
                    GamePreferences.setCardBackground(roomIndex);
                    findViewById(R.id.backroom).performClick();
                    AppUtils.bootValue = selectedBet;
                    findViewById(R.id.homemain).performClick();

                    // Taps stay locked for 7 s. After 400 ms, when both close animations are done,
                    // the game starts; one time in four it starts after an interstitial, whose
                    // callback renews the lock.
                    lastClickTime = SystemClock.elapsedRealtime() + 7000;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            Random rand = new Random();
                            int n = rand.nextInt(4);
                            if (n == 0) {
                                GamePreferences.getInstance().appOpenHelper.showInterstitial(new CyreNo.AdCallback() {
                                    @Override
                                    public void onAdFinished(boolean shown) {
                                        super.onAdFinished(shown);
                                        lastClickTime = SystemClock.elapsedRealtime() + 7000;
                                        HomeScreen.this.startActivity(new Intent(HomeScreen.this, Playing.class));
                                        HomeScreen.this.overridePendingTransition(R.anim.outfromleft, 0);
                                    }
                                });
                            } else {
                                startActivity(new Intent(HomeScreen.this, Playing.class));
                                overridePendingTransition(R.anim.outfromleft, 0);
                            }
                        }
                    }, 400);

                }
            });
        }

        class RoomViewHolder {
            FrameLayout frame;
            Button button;
        }
    }
    /**
     * Advances the three level achievements by one each and passes the texts of those whose update
     * returns true to the toaster; message 12 calls it after clearing the level-raised flag.
     */
    public void showLevelUpRewards() {


        ArrayList<String> message = new ArrayList<String>();
        Log.d("__HomeScreen__", "UpdateLevel: " + "Level Up------>");


        if (GamePreferences.updateSessionProgress(GamePreferences.getSessionProgress() + 1)) {
            message.add("a-" + getResources().getString(R.string.ac_txt_12));
        }
        if (GamePreferences.updateAdProgress(GamePreferences.getAdProgress() + 1)) {
            message.add("a-" + getResources().getString(R.string.ac_txt_13));
        }
        if (GamePreferences.updateDailyProgress(GamePreferences.getDailyProgress() + 1)) {
            message.add("a-" + getResources().getString(R.string.ac_txt_14));
        }


        new NotificationToaster(this, null, message);

    }
    /**
     * Offers coins for a rewarded interstitial, only when one is loaded, there is a connection and
     * isTutorialShown() is false; otherwise nothing happens. The Yes button is made unclickable:
     * after a 4 s countdown the dialog, if still open, closes itself and the ad starts, and the
     * callback runs only when the ad reports a reward. No thanks closes the dialog, so the
     * countdown's end then does nothing.
     */
    public void showWatchAdDialog(Activity activity, RewardCallback callback) {
        if (GamePreferences.getInstance().appOpenHelper.hasRewardedInterstitial() && GamePreferences.isNetworkAvailable(activity) && !GamePreferences.isTutorialShown()) {

            final AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_AppCompat_Light_Dialog))
                    .setTitle(activity.getResources().getString(R.string.txt_WatchAD))
                    .setCancelable(false)
                    .setMessage(activity.getResources().getString(R.string.hm_watchadtoget))
                    .setIcon(R.drawable.ad_icon_interstitial)
                    .setPositiveButton(activity.getResources().getString(R.string._TextYES), null)
                    .setNegativeButton(activity.getResources().getString(R.string.hm_NoThanks),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                                        return;
                                    }
                                    lastClickTime = SystemClock.elapsedRealtime();
                                    SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);

                                    dialog.dismiss();

                                }
                            })
                    .create();
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(final DialogInterface dialog) {

                    final Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setClickable(false);
                    b.setTextColor(Color.parseColor("#A3A3A3"));
                    // Cleared here; onStop sets it back to true.
                    ItemCatalog.appOpenAdBlocked = false;
                    b.getText();

                    // the positive button stays disabled while the countdown runs, then the ad starts
                    new CountDownTimer(4000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Seconds left for the button label; 2999 ms shows 02.
                            int seconds = (int) (millisUntilFinished / 1000 % 60);
                            b.setText(activity.getResources().getString(R.string.hm_AdStart) + String.format(" %02d", seconds));
                        }

                        @Override
                        public void onFinish() {

                            if (((AlertDialog) dialog).isShowing()) {
                                dialog.dismiss();
                                GamePreferences.getInstance().appOpenHelper.showRewardedInterstitial(new CyreNo.AdCallback() {
                                    @Override
                                    public void onRewarded() {
                                        super.onRewarded();
                                        RewardCallback rewardCallback = callback;
                                        if (rewardCallback != null) {
                                            rewardCallback.onReward();
                                        }
                                    }
                                });
                            }
                        }
                    }.start();
                }
            });
            if (!activity.isFinishing()) {
                if (!alertDialog.isShowing()) {
                    // The dialog is shown while not focusable, so its window can copy the
                    // activity's immersive flags before taking focus, and is then made focusable
                    // again; this keeps the system bars hidden while it is open.
                    alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    alertDialog.show();
                    alertDialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
                    alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    activity.overridePendingTransition(R.anim.in_updownanim, 0);
                }
            }
        }
    }
    public void doNothing(View v) {
    }

}
