/*
 * Builds one popup dialog whose message, visible buttons, button sizes and click behaviour are all
 * picked from an integer type code given to the constructor. The constructor builds the dialog,
 * applies immersive system UI flags and, for types 45, 46 and 40 with autoClose set, starts a
 * countdown that presses the left button itself; show2 then puts the dialog on screen. Button
 * handlers cancel or dismiss the dialog, write GamePreferences, start activities, or post Messages
 * to GameState.handler or HomeScreen.handler. The chainable setters can replace the type-based
 * buttons after construction, and all click paths share one 500 ms debounce through lastClickTime.
 */
package popup2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.dorlario.canasta.CoinMarket;
import com.dorlario.canasta.HomeScreen;
import com.dorlario.canasta.Multiplayer;
import com.dorlario.canasta.R;
import com.google.android.gms.ads.nativead.NativeAd;

import app.network.SeatCounter;

import java.util.Calendar;

import utility.AppUtils;
import utility.GamePreferences;
import utility.GameState;
import utility.PopupType;
import utility.SoundManager;
import utility.TextViewOutline;

public class PopupDialog {

    private final Activity activity;
    private final PopupType popupData;
    private Dialog dialog;
    /**
     * Selects the branch in every type check of buildDialog and the click listeners; -1 from the
     * short constructor matches only the message branch.
     */
    private final int type;
    private final String message;
    private final String leftText;
    private final String rightText;
    /**
     * Set only by startAutoClickCountdown; handlers that end the dialog early strip its listeners
     * and null it so the end callback cannot run a second time.
     */
    ValueAnimator animator;
    boolean autoClose;
    final String tag = "_NativeAd_";
    private CountDownTimer countDownTimer;
    /**
     * Shared by the three built-in buttons and by listeners set through setLeftButtonAction and
     * setRightButtonAction, so a press on any of them blocks the others for 500 ms.
     */
    private long lastClickTime = 0;
    private NativeAd nativeAd = null;

    /**
     * Subtracted from 100 to give the countdown's starting value, so it must stay at most 100 for
     * the animator duration to be non-negative.
     */
    private final int delay;

    /**
     * Uses type -1 and empty button texts, so only the message is set and no button is visible
     * until a setter adds one.
     */
    public PopupDialog(Activity activity, PopupType popupData, String message) {
        this(activity, popupData, message, "", "", -1, 0, false);
    }
    public PopupDialog(Activity activity, PopupType popupData, String message, String leftText, String rightText, int type) {
        this(activity, popupData, message, leftText, rightText, type, 0, false);
    }

    /**
     * leftText and rightText are upper-cased here, so they must be non-null; every later use sees
     * the upper-cased copy.
     */
    public PopupDialog(Activity activity, PopupType popupData, String message, String leftText, String rightText, int type, int delay, boolean autoClose) {
        this.activity = activity;
        this.popupData = popupData;
        this.message = message;
        this.leftText = leftText.toUpperCase();
        this.rightText = rightText.toUpperCase();
        this.type = type;
        this.delay = delay;
        this.autoClose = autoClose;
        buildDialog(activity.getApplicationContext());
        applyImmersiveMode();
        // The countdown starts while the object is being built, before show2 is called, so its
        // time runs from construction.
        if (autoClose && (type == 45 || type == 46 || type == 40))
            startAutoClickCountdown(type);
    }

    /**
     * Calendar.MONTH is zero-based, so January is stored as 0; readers of setLastMonth must use
     * the same base.
     */
    private void saveCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        int m = calendar.get(Calendar.MONTH);
        int y = calendar.get(Calendar.YEAR);
        GamePreferences.setLastDay(d);
        GamePreferences.setLastMonth(m);
        GamePreferences.setLastYear(y);
    }

    /**
     * Static so callers can end a session without a dialog; nulling the server and client after
     * close makes a repeat call skip them.
     */
    public static void clearMultiplayerSession() {
        Multiplayer.players.clear();
        SeatCounter.count = 0;
        Multiplayer.isServer = false;
        if (Multiplayer.gameServer != null) {
            Multiplayer.gameServer.close();
            Multiplayer.gameServer = null;
        }
        if (Multiplayer.gameClient != null) {
            Multiplayer.gameClient.close();
            Multiplayer.gameClient = null;
        }
    }

    /**
     * The boolean is boxed into obj and the popup type goes into what, so the receiver tells
     * popups apart by what; any exception, such as a null handler, is printed and dropped.
     */
    private void sendResultMessage(boolean result, int type) {
        try {
            Message message = new Message();
            message.obj = result;
            message.what = type;
            GameState.handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after type 27's right button has finished the activity, clearing scores, round and turn
     * state so the next game starts new.
     */
    private void resetGameSettings() {
        GamePreferences.setNewGame(true);
        GamePreferences.setGameSavedFlag(false);
        GamePreferences.setRoundActive(false);
        GamePreferences.setTeamScore(0);
        GamePreferences.setOpponentScore(0);
        GamePreferences.setRoundCount(0);
        GamePreferences.setTurnIndex(0);
    }

    // Scales a design size to the current screen
    private int scale(int size) {
        int w= AppUtils.getInstance().screenWidth;
        int h= AppUtils.getInstance().getAdjustedHeight();
        // Integer math truncates: with screenWidth 1920 and adjusted height 1080, scale(232) is
        // 1920*232/1080 = 412.
        return w*size/h;
    }

    /**
     * All layout sizes go through scale, then button visibility and listeners are chosen by type;
     * the listeners capture context only for sounds and toasts.
     */
    private void buildDialog(Context context) {
        dialog = new Dialog(activity, R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_alertpopup);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.UpDownInterpolatorAnimation;

        ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) dialog.findViewById(R.id.frm_main).getLayoutParams();
        param.height=param.width=scale(232);
        // Height is scaled first and width derived from it to keep a 380:232 ratio, e.g. height
        // 412 gives width 380*412/232 = 674.
        param.width=380*param.height/232;
        param = (ConstraintLayout.LayoutParams) dialog.findViewById(R.id.iv_inner_bg).getLayoutParams();
        param.topMargin=scale(35);
        param.bottomMargin=scale(25);
        param.leftMargin=param.rightMargin=scale(20);
        param = (ConstraintLayout.LayoutParams) dialog.findViewById(R.id.llbottombutton).getLayoutParams();
        param.rightMargin=param.leftMargin=param.bottomMargin=scale(25);
        param = (ConstraintLayout.LayoutParams) dialog.findViewById(R.id.frmContent).getLayoutParams();
        param.topMargin=scale(15);
        param.bottomMargin=scale(8);
        param.leftMargin=param.rightMargin=scale(30);
        param = (ConstraintLayout.LayoutParams) dialog.findViewById(R.id.btnClose).getLayoutParams();
        param.width=param.height=scale(31);
        // Keeps the close button at 36:31; a horizontal bias above 1 moves it past the end of its
        // constraint so it overhangs the frame.
        param.width=36*param.height/31;
        param.horizontalBias=1.085f;

        TextViewOutline textViewOutline=dialog.findViewById(R.id.ivTitle);
        textViewOutline.setText(popupData.getImageId());
        textViewOutline.setTypeface(AppUtils.typeface);
        textViewOutline.setTextSize(TypedValue.COMPLEX_UNIT_PX,scale(16));

        TextView tv=dialog.findViewById(R.id.tvMessage);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,scale(15));
        tv.setTypeface(AppUtils.typeface);

        // Only these types and -1 get the message text; others such as 5, 9, 18 and 41 keep
        // whatever text the layout supplies.
        if (type == 1
                || type == 0
                || type == 47
                || type == 21
                || type == 45
                || type == 10
                || type == 11
                || type == 6
                || type == 33
                || type == 27
                || type == 48
                || type == 40
                || type == 46) {
            tv.setText(message);
        } else if (type == -1) {
            tv.setText(message);
        }

        TextView btnLeft=dialog.findViewById(R.id.btnLeft);
        btnLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX,scale(17));
        btnLeft.setTypeface(AppUtils.typeface);
        btnLeft.setPadding(0,0,0,scale(3));
        btnLeft.setText(leftText);
        TextView btnRight=dialog.findViewById(R.id.btnRight);
        btnRight.setTextSize(TypedValue.COMPLEX_UNIT_PX,scale(17));
        btnRight.setTypeface(AppUtils.typeface);
        btnRight.setPadding(0,0,0,scale(3));
        btnRight.setText(rightText);

        // These types get fixed 116:42 buttons with no side margins; with scale(42) = 76, each
        // button is 116*76/42 = 209 wide.
        if (type == 18 || type == 11 || type == 6|| type == 9 || type == 41 || type == 10 || type == 0
                || type == 21 || type == 27 || type == 33
                || type == 40 || type == 45 || type == 46 || type == 47) {
            int o = scale(42);
            param = (ConstraintLayout.LayoutParams) dialog.findViewById(R.id.btnLeft).getLayoutParams();
            param.height=o;
            param.width = 116*o/42;
            param = (ConstraintLayout.LayoutParams) dialog.findViewById(R.id.btnRight).getLayoutParams();
            param.height=o;
            param.width = 116*o/42;


            // Types 9 and 41 replace the left label with the collect string or OK and colour it
            // green; the right button keeps its layout background.
            if(type==9) {
                dialog.findViewById(R.id.btnLeft).setBackgroundResource(R.drawable.click_btn_green_squre);
                ((TextView)dialog.findViewById(R.id.btnLeft)).setText(activity.getResources().getString(R.string._TextCollect));
            }
            else if (type == 41) {
                dialog.findViewById(R.id.btnLeft)
                        .setBackgroundResource(R.drawable.click_btn_green_squre);
                ((TextView)dialog.findViewById(R.id.btnLeft)).setText("OK");
            } else {
                dialog.findViewById(R.id.btnLeft)
                        .setBackgroundResource(R.drawable.click_btn_red_squre);
                dialog.findViewById(R.id.btnRight)
                        .setBackgroundResource(R.drawable.click_btn_green_squre);

            }




        } else {
            // Remaining types, including -1, also get a 10:42 gap between the two buttons.
            int o = scale(42);
            param = (ConstraintLayout.LayoutParams) dialog.findViewById(R.id.btnLeft).getLayoutParams();
            param.height=o;
            param.width = 116*o/42;
            param.rightMargin = 10*o/42;
            param = (ConstraintLayout.LayoutParams) dialog.findViewById(R.id.btnRight).getLayoutParams();
            param.height=o;
            param.width = 116*o/42;
            param.leftMargin = 10*o/42;

            dialog.findViewById(R.id.btnLeft)
                    .setBackgroundResource(R.drawable.click_btn_red_squre);
            dialog.findViewById(R.id.btnRight)
                    .setBackgroundResource(R.drawable.click_btn_green_squre);

        }


        // Hiding all three first means any type not named below, including -1, shows no buttons
        // until a setter reveals one.
        dialog.findViewById(R.id.btnLeft).setVisibility(View.GONE);
        dialog.findViewById(R.id.btnRight).setVisibility(View.GONE);
        dialog.findViewById(R.id.btnClose).setVisibility(View.GONE);

        if (type == 1
                || type == 9
                || type == 41
                || type == 48) {
            dialog.findViewById(R.id.btnRight).setVisibility(View.GONE);
            dialog.findViewById(R.id.btnClose).setVisibility(View.GONE);
            dialog.findViewById(R.id.btnLeft).setVisibility(View.VISIBLE);
        } else if (
                type == 21
                || type == 45
                || type == 46
                || type == 18
                || type == 5
                || type == 6
                || type == 10
                || type == 27|| type == 40) {
            dialog.findViewById(R.id.btnRight).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.btnLeft).setVisibility(View.VISIBLE);
        } else if (
                type == 0
                || type == 47) {
            // For types 0 and 47 the close button appears only while ads are enabled.
            if (GamePreferences.isAdsEnabled()) {
                dialog.findViewById(R.id.btnClose).setVisibility(View.VISIBLE);
            }
            dialog.findViewById(R.id.btnRight).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.btnLeft).setVisibility(View.VISIBLE);
        } else if (type == 33) {
            dialog.findViewById(R.id.btnClose).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.btnRight).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.btnLeft).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.btnLeft)
                    .setBackgroundResource(R.drawable.click_btn_red_squre);
        } else if (type == 11) {
            dialog.findViewById(R.id.btnRight).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.btnLeft).setVisibility(View.VISIBLE);
        }

        // Left-button behaviour by type; types 45 and 46 also reach this through the countdown's
        // performClick.
        dialog.findViewById(R.id.btnLeft)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores presses within 500 ms of the last accepted press on any button.
                        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        SoundManager.getInstance(context).playSound(SoundManager.buttonClickSoundId);
                        if (type == 9) {
                            // Adds the reward factor times 100 to the coin balance, e.g. 500 coins
                            // with factor 2 becomes 700, then cancels.
                            GamePreferences.setCoins((long) (GamePreferences.getCoins()+(GamePreferences.getRewardFactor())*100));
                            dialog.cancel();
                        } else if (type == 41) {
                            GamePreferences.setNoticeCount(GamePreferences.getNoticeCount() + 1);
                            dialog.cancel();
                        } else if (type == 1 || type == 5 || type == 48) {
                            // Type 1 also hides the home screen's remove-ads button, and only when
                            // the host is HomeScreen, since other activities may lack that view.
                            if (type == 1 && activity instanceof HomeScreen) {
                                activity.findViewById(R.id.removeAdsBtn).setVisibility(View.GONE);
                            }
                            dialog.cancel();
                        } else if (type == 6) {
                            // App-open ads are released only while the activity is still alive,
                            // then the whole task is closed with finishAffinity.
                            if (!activity.isFinishing()) {
                                GamePreferences.getInstance().appOpenHelper.releaseAds();
                            }
                            dialog.dismiss();
                            activity.finishAffinity();
                        }  else if (type == 27) {
                            saveCurrentDate();
                            dialog.cancel();
                            activity.overridePendingTransition(0, R.anim.out_updownanim);
                        }
                        else if (type == 0) {
                            Log.d("__PopUp Simple__", "onClick: CoinValue---->" + HomeScreen.resultCoins);
                            try {
                                Message m = new Message();
                                m.what = 75;
                                // Uses sendOrQueue, unlike the other posts here, with a fixed what
                                // of 75 and no payload.
                                GameState.handler.sendOrQueue(m);
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }  else if (type == 47) {
                            // The flag is set before finish so the home screen can see it, and the
                            // multiplayer session is torn down after.
                            HomeScreen.checkLowCoins = true;
                            dialog.dismiss();
                            activity.finish();
                            clearMultiplayerSession();
                        }
                        else if (type == 11 || type == 10) {
                            dialog.dismiss();
                        } else if (type == 40) {
                            // Listeners are removed before cancel because cancel fires
                            // onAnimationEnd, which would cancel the dialog again.
                            if (animator != null) {
                                animator.removeAllListeners();
                                animator.removeAllUpdateListeners();
                                animator.cancel();
                                animator=null;
                            }
                            dialog.dismiss();
                        } else if (type == 18) {
                            // leftText is stored upper-cased
                            if (leftText.equalsIgnoreCase("Exit")) {
                                activity.finish();
                            } else {
                                dialog.cancel();
                            }
                        } else if (type == 21||type == 45||type == 46) {
                            // Cancelling first stops any timer through the cancel listener; the
                            // animator is then stripped so its end callback cannot send a second
                            // false result.
                            dialog.cancel();
                            if (animator != null) {
                                animator.removeAllListeners();
                                animator.removeAllUpdateListeners();
                                animator.cancel();
                                animator=null;
                            }
                            sendResultMessage(false, type);
                        }
                    }
                });
        // Right-button behaviour by type; most paths here report a positive choice or open another
        // screen.
        dialog.findViewById(R.id.btnRight)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        SoundManager.getInstance(context).playSound(SoundManager.buttonClickSoundId);
                        if (type == 5) {
                            // Without a network the dialog closes with a toast and the rated flag
                            // stays unset.
                            if (!GamePreferences.isNetworkAvailable(activity.getApplicationContext())) {
                                dialog.dismiss();
                                Toast.makeText(context, activity.getString(R.string._TextCrosscheckConnectivity), Toast.LENGTH_SHORT).show();
                            } else {
                                GamePreferences.setRated(true);
                                try {
                                    // Tries the store app's market scheme first and falls back to
                                    // the web store page when no activity handles it.
                                    Intent rateIntent = new Intent(
                                            android.content.Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id="
                                                    + activity.getPackageName()));
                                    activity.startActivity(rateIntent);
                                } catch (ActivityNotFoundException e) {
                                    Intent rateIntent = new Intent(
                                            android.content.Intent.ACTION_VIEW,
                                            Uri.parse("http://play.google.com/store/apps/details?id="
                                                    + activity.getPackageName()));
                                    activity.startActivity(rateIntent);
                                }

                                dialog.dismiss();
                            }
                        }  else if (type == 6||type == 47) {
                            // For types 6 and 47 the right button only closes, leaving the left
                            // button to carry out the action.
                            dialog.cancel();
                        } else if (type == 0) {
                            // Message 76 is posted only when ads are enabled; the dialog closes
                            // either way.
                            if (GamePreferences.isAdsEnabled()) {
                                try {
                                    Message m = new Message();
                                    m.what = 76;
                                    GameState.handler.sendOrQueue(m);
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                            } else {
                                dialog.dismiss();
                            }
                        } else if (type == 33) {
                            try {
                                Message m = new Message();
                                m.what = 39;
                                // Type 33 posts what 39 to HomeScreen.handler rather than
                                // GameState.handler.
                                HomeScreen.handler.sendMessage(m);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            dialog.cancel();
                        } else if (type == 10) {
                            dialog.cancel();
                            // Clears the pending out-of-coins flag before opening the coin store
                            // with showads false; type 11 opens it with showads true.
                            HomeScreen.outOfCoinsPending = false;
                            launchActivity(CoinMarket.class, true, false);
                        } else if (type == 11) {
                            dialog.cancel();
                            launchActivity(CoinMarket.class, true, true);

                        }  else if (type == 21 || type == 45 || type == 46) {
                            dialog.cancel();
                            if (animator != null) {
                                animator.removeAllListeners();
                                animator.removeAllUpdateListeners();
                                animator.cancel();
                                animator=null;
                            }

                            // Same teardown as the left button, but reports true with what set to
                            // the popup type.
                            sendResultMessage(true, type);
                        }  else if (type == 18) {
                            // Opens the store the same way as type 5 but leaves the dialog open
                            // and does not set the rated flag.
                            try {
                                Intent rateIntent = new Intent(
                                        android.content.Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id="
                                                + activity.getPackageName()));
                                activity.startActivity(rateIntent);
                            } catch (ActivityNotFoundException e) {
                                Intent rateIntent = new Intent(
                                        android.content.Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id="
                                                + activity.getPackageName()));
                                activity.startActivity(rateIntent);
                            }
                        }  else if (type == 40) {
                            // Type 40 posts what 40 before stopping the countdown, so the receiver
                            // hears of the choice even if the dialog is already closing.
                            try {
                                Message m = new Message();
                                m.what = 40;
                                GameState.handler.sendMessage(m);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (animator != null) {
                                animator.removeAllListeners();
                                animator.removeAllUpdateListeners();
                                animator.cancel();
                                animator=null;
                            }
                            dialog.dismiss();
                        } else if (type == 27) {
                            // The activity is finished before the game settings are reset.
                            dialog.cancel();
                            activity.finish();
                            activity.overridePendingTransition(0, R.anim.out_updownanim);
                            resetGameSettings();
                        }
                    }
                });

        // Only closes the dialog; it sends no message and changes no preferences.
        dialog.findViewById(R.id.btnClose)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        SoundManager.getInstance(context).playSound(SoundManager.buttonClickSoundId);
                        dialog.dismiss();
                    }
                });


        // cancel calls dismiss as well, so both listeners can run for one close; nulling the timer
        // makes the second run a no-op.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }
        });



    }


    /**
     * Does nothing if the activity is finishing or the dialog is already up, and returns this so
     * calls can be chained.
     */
    public PopupDialog show2() {

        if (!activity.isFinishing()&&!dialog.isShowing()) {
            // Keeping the window non-focusable while it appears, copying the activity's system UI
            // flags, and only then clearing the flag keeps the activity's hidden bars from being
            // shown when the dialog takes focus.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.show();

            dialog.getWindow().getDecorView().setSystemUiVisibility(
                    activity.getWindow().getDecorView().getSystemUiVisibility());

            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            activity.overridePendingTransition(R.anim.in_updownanim, 0);
        }
        return this;
    }


    /**
     * The two boolean extras are read by the started screen; types 10 and 11 differ only in
     * showads.
     */
    void launchActivity(Class<?> c, boolean isCoin, boolean showAd) {
        Intent intent = new Intent(activity, c);
        intent.putExtra("IsCoinsStore", isCoin);
        intent.putExtra("showads", showAd);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.outfromleft, 0);
    }

    /**
     * The animator counts from 100 - delay down to 0 with each unit lasting 600 ms, the button
     * shows the seconds left, and the left button is pressed when two seconds remain.
     */
    void startAutoClickCountdown(int type) {
        TextViewOutline btnLeft = dialog.findViewById(R.id.btnLeft);
        animator = ValueAnimator.ofInt(100 - delay, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Remaining milliseconds are value*600, so with delay 0 the value starts at 100
                // and shows 60; value 4 gives 2400/1000 = 2.
                int secondsUntilFinished = ((int) animation.getAnimatedValue()) * 600 / 1000;
                btnLeft.setText("No (" + secondsUntilFinished + ")");
                // Value 4 lasts 600 ms, so this may run on several frames; the first accepted
                // press strips the listeners, and the debounce drops repeats within 500 ms.
                if (secondsUntilFinished == 2) {
                    dialog.findViewById(R.id.btnLeft).performClick();
                }
            }

        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                btnLeft.setText("No");
                // Reached only if the auto-press never ran, e.g. delay of 97 or more starts at 1
                // second or less; type 40 ends without a message.
                if (type != 40) {
                    sendResultMessage(false, type);
                }
                dialog.cancel();
            }
        });

        animator.setInterpolator(new LinearInterpolator());
        // With delay 0 the countdown runs 100*600 = 60000 ms.
        animator.setDuration((100 - delay) * 600);
        animator.start();
    }

    public Dialog getDialog() { return dialog; }

    /**
     * Called from the constructor before the dialog is shown so the window starts with hidden
     * status and navigation bars.
     */
    public void applyImmersiveMode() {
        final int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;


        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists from API 19, so the flags and the listener are
        // only set from that level.
        if (Build.VERSION.SDK_INT >= 19) {
            final View decorView = dialog.getWindow().getDecorView();
            decorView.setSystemUiVisibility(flags);
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Re-apply immersive mode once the system bars come back
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(flags);
                        if (Build.VERSION.SDK_INT >= 28) {
                            dialog.getWindow().getAttributes().layoutInDisplayCutoutMode =
                                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                        }
                    }
                }
            });

        }

        // On API 28 and up the dialog never lays out into the display cutout area.
        if (Build.VERSION.SDK_INT >= 28) {
            dialog.getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        }

    }

    /**
     * Gets the clicked view and the dialog, so the caller decides whether and how to close it.
     */
    public interface PopupAction {
        void onAction(View v, Dialog dialog);
    }

    /**
     * Sets the background, then shares the listener logic of setLeftButtonAction.
     */
    public PopupDialog setLeftButton(String text, int drawableRes, PopupAction action) {
        TextView btn = dialog.findViewById(R.id.btnLeft);
        btn.setBackgroundResource(drawableRes);
        setLeftButtonAction(text, action);
        return this;
    }

    /**
     * Replaces the type-based listener from buildDialog, so none of the built-in left-button
     * handling runs afterwards.
     */
    public PopupDialog setLeftButtonAction(String text, PopupAction action) {
        TextView btn = dialog.findViewById(R.id.btnLeft);
        btn.setVisibility(View.VISIBLE);
        // String.valueOf turns a null text into the word null instead of throwing.
        btn.setText(String.valueOf(text));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) return;
                lastClickTime = SystemClock.elapsedRealtime();
                SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
                action.onAction(v, dialog);
            }
        });
        return this;
    }

    /**
     * Same as the left setter for the right button; it also replaces the type-based right
     * listener.
     */
    public PopupDialog setRightButtonAction(String text, PopupAction action) {
        TextView btn = dialog.findViewById(R.id.btnRight);
        btn.setVisibility(View.VISIBLE);
        btn.setText(String.valueOf(text));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) return;
                lastClickTime = SystemClock.elapsedRealtime();
                SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
                action.onAction(v, dialog);
            }
        });
        return this;
    }

    public PopupDialog addSellDescription(boolean flag) {
        // Passing true leaves the dialog unchanged; each call with false adds another label.
        if (flag) return this;
        TextView text = new TextView(activity);
        ConstraintLayout.LayoutParams param = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.bottomToBottom = ConstraintSet.PARENT_ID;
        param.endToEnd = ConstraintSet.PARENT_ID;
        param.startToStart = ConstraintSet.PARENT_ID;
        ConstraintLayout frmContent = dialog.findViewById(R.id.frmContent);
        // The label is pinned to the bottom centre of the content area, below the message.
        frmContent.addView(text, param);
        text.setText(activity.getResources().getString(R.string.ls_Sell_dec));
        text.setTypeface(AppUtils.typeface);
        text.setAllCaps(true);
        text.setTextColor(activity.getResources().getColor(R.color.titleTextColor));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(12));
        return this;
    }


    /**
     * Resets both labels to the constructor texts, undoing the collect or OK text set for types 9
     * and 41.
     */
    public PopupDialog styleButtons() {
        TextView cls;
        ConstraintLayout.LayoutParams param;

        cls = dialog.findViewById(R.id.btnLeft);
        param = (ConstraintLayout.LayoutParams) cls.getLayoutParams();
        param.height=param.width=scale(43);
        param.width = param.height* 116/43;
        cls.setTextSize(TypedValue.COMPLEX_UNIT_PX,scale(17));
        cls.setTypeface(AppUtils.typeface);
        cls.setText(leftText);
        cls.setBackgroundResource(R.drawable.click_btn_red_squre);
        cls.setPadding(0,0,0,scale(3));

        cls = dialog.findViewById(R.id.btnRight);
        param = (ConstraintLayout.LayoutParams) cls.getLayoutParams();
        param.height=param.width=scale(43);
        // The right button is wider at 146:43 against 116:43 on the left; with scale(43) = 80,
        // widths are 215 and 271.
        param.width = 146*param.height/43;
        cls.setTextSize(TypedValue.COMPLEX_UNIT_PX,scale(17));
        cls.setTypeface(AppUtils.typeface);
        cls.setText(rightText);
        cls.setBackgroundResource(R.drawable.click_btn_green_squre);
        cls.setPadding(0,0,0,scale(3));

        return this;
    }
}
