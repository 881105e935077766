/*
 * Builds and shows the daily bonus dialog for a given zero-based day of a seven-day reward streak.
 * The constructor first stores today's date and a raised bonus-day count in GamePreferences, then
 * picks the day's reward, with any day past the last using the final amount. buildDialog sizes
 * every view, fills in the coins the player had, got and will have, wires the two collect buttons
 * and shows the dialog; buildDayItems then adds one tile per day to the already visible window,
 * and setupSystemUi applies immersive mode. The plain collect button records the reward in the
 * static collectedReward, clears the stored pending values and signals HomeScreen through its
 * handler. The double button records twice the reward and asks the player to watch a rewarded
 * video, signalling the same handler once the video pays out.
 */
package popup2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorlario.canasta.HomeScreen;
import com.dorlario.canasta.R;

import java.util.Calendar;

import utility.AppUtils;
import utility.GamePreferences;
import utility.RewardCallback;
import utility.SoundManager;
import utility.TextViewOutline;

public class ScoreBoard {
    /**
     * Static, so the reward amount set by either collect button outlives this dialog instance.
     */
    public static long collectedReward = 0;
    /**
     * Parallel to coinStackIcons: index i gives both the amount and the coin stack image of day i
     * + 1, so both arrays must keep the same length.
     */
    private final String[] rewardAmounts = {"100", "200", "500", "750", "1000", "1500", "2000"};
    private final Integer[] coinStackIcons = {
            R.drawable.coins_stack_1, R.drawable.coins_stack_2, R.drawable.coins_stack_3,
            R.drawable.coins_stack_4, R.drawable.coins_stack_5, R.drawable.coins_stack_6, R.drawable.coins_stack_7};
    private final Activity activity;
    /**
     * Zero-based streak day; values at or past rewardAmounts.length are shown and paid as the last
     * day.
     */
    private final int currentDay;
    long totalCoins;
    private Dialog dialog;
    /**
     * Shared by both collect buttons, so a tap on one blocks the other for 500 ms as well.
     */
    private long lastClickTime = 0;

    public ScoreBoard(Activity activity, int day) {
        this.activity = activity;
        this.currentDay = day;
        // Building the board stores today's date as the last bonus date; Calendar.MONTH is
        // zero-based, so January is stored as 0.
        Calendar cal = Calendar.getInstance();
        GamePreferences.setLastDay(cal.get(Calendar.DAY_OF_MONTH));
        GamePreferences.setLastMonth(cal.get(Calendar.MONTH));
        GamePreferences.setLastYear(cal.get(Calendar.YEAR));

        int totalDays = GamePreferences.getBonusDaysCount();
        // Each construction adds one to the stored bonus-day count, even if the reward is never
        // collected.
        GamePreferences.setBonusDaysCount(totalDays + 1);

        // Caps the reward at the last entry: day 2 pays 500, while day 9 pays 2000, the same as
        // day 6.
        if (day >= rewardAmounts.length) {
            buildDialog((long) Integer.parseInt(rewardAmounts[rewardAmounts.length - 1]));
        } else {
            buildDialog((long) Integer.parseInt(rewardAmounts[day]));
        }

        // Build and Add Day's List to Score Board..
        buildDayItems();

        setupSystemUi();
    }



    private void buildDayItems() {
        ((LinearLayout) dialog.findViewById(R.id.lldbItemContainer)).removeAllViews();
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < rewardAmounts.length; i++) {

            FrameLayout frm_list = (FrameLayout) layoutInflater.inflate(R.layout.item_dailybonus, null, false);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frm_list.findViewById(R.id.frm_main).getLayoutParams();
            // With screenWidth 1920 and getAdjustedHeight 1080, the tile height is 146 * 1920 /
            // 1080 = 259, the width 259 * 97 / 146 = 172, and each margin 259 * 5 / 137 = 9.
            int parentHeight = scaleSize(146);
            layoutParams.height = parentHeight;
            layoutParams.width = parentHeight * 97 / 146;
            int padWidth = parentHeight * 5 / 137;
            layoutParams.setMargins(padWidth, padWidth, padWidth, padWidth);

            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) frm_list.findViewById(R.id.txt_today).getLayoutParams();
            int todayHeight = scaleSize(22);
            layoutParams1.height = todayHeight;
            layoutParams1.topMargin = todayHeight * 5 / 22;
            ((TextView) frm_list.findViewById(R.id.txt_today)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleSize(16));
            ((TextView) frm_list.findViewById(R.id.txt_today)).setTypeface(AppUtils.typeface);

            layoutParams1 = (LinearLayout.LayoutParams) frm_list.findViewById(R.id.linear_img).getLayoutParams();
            int totalHeight = scaleSize(65);
            layoutParams1.height = totalHeight;
            layoutParams1.width = totalHeight * 60 / 65;
            layoutParams1.topMargin = totalHeight * 8 / 65;
            // Day i uses the coin stack image at the same index as its amount.
            frm_list.findViewById(R.id.linear_img).setBackgroundResource(coinStackIcons[i]);

            layoutParams1 = (LinearLayout.LayoutParams) frm_list.findViewById(R.id.linear_text).getLayoutParams();
            totalHeight = scaleSize(28);
            layoutParams1.height = totalHeight;
            layoutParams1.topMargin = totalHeight * 12 / 28;

            layoutParams1 = (LinearLayout.LayoutParams) frm_list.findViewById(R.id.img_chip).getLayoutParams();
            totalHeight = scaleSize(18);
            layoutParams1.height = totalHeight;
            layoutParams1.width = totalHeight;
            layoutParams1.rightMargin = totalHeight * 3 / 18;

            layoutParams = (FrameLayout.LayoutParams) frm_list.findViewById(R.id.iv_lock).getLayoutParams();
            totalHeight = scaleSize(59);
            layoutParams.height = totalHeight;
            layoutParams.width = totalHeight * 72 / 59;

            ((TextViewOutline) frm_list.findViewById(R.id.txt_chip_amount)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleSize(16));
            ((TextViewOutline) frm_list.findViewById(R.id.txt_chip_amount)).setTypeface(AppUtils.typeface);
            ((TextViewOutline) frm_list.findViewById(R.id.txt_chip_amount)).setText(String.valueOf(rewardAmounts[i]));

            // The current day's tile gets the blue background and the label Today, with its cover
            // and lock hidden; every other tile shows Day and its one-based number with cover and
            // lock visible.
            if (currentDay == i) {
                frm_list.findViewById(R.id.frm_list).setBackgroundResource(R.drawable.iv_db_blue_block);
                ((TextView) frm_list.findViewById(R.id.txt_today)).setText("Today");
                frm_list.findViewById(R.id.iv_db_view).setVisibility(View.GONE);
                frm_list.findViewById(R.id.iv_lock).setVisibility(View.GONE);
            } else {
                frm_list.findViewById(R.id.frm_list).setBackgroundResource(R.drawable.iv_db_block);
                ((TextView) frm_list.findViewById(R.id.txt_today)).setText(String.valueOf("Day " + (i + 1)));
                frm_list.findViewById(R.id.iv_db_view).setVisibility(View.VISIBLE);
                frm_list.findViewById(R.id.iv_lock).setVisibility(View.VISIBLE);
            }

            // When the streak has run past the last day, the last tile is marked as today,
            // overriding the branch above.
            if (currentDay >= rewardAmounts.length && i == rewardAmounts.length - 1) {
                frm_list.findViewById(R.id.frm_list).setBackgroundResource(R.drawable.iv_db_blue_block);
                ((TextView) frm_list.findViewById(R.id.txt_today)).setText("Today");
                frm_list.findViewById(R.id.iv_db_view).setVisibility(View.GONE);
                frm_list.findViewById(R.id.iv_lock).setVisibility(View.GONE);
            }

            // Days before the current one swap the lock image for a completed mark; when
            // currentDay is 7 or more this covers every tile, though the last tile's lock view
            // stays hidden.
            if (i < currentDay) {
                ((ImageView) frm_list.findViewById(R.id.iv_lock)).setImageResource(R.drawable.iv_completed);
            }
            ((LinearLayout) dialog.findViewById(R.id.lldbItemContainer)).addView(frm_list, linearParams);
        }
    }

    /**
     * Asks the player to watch a rewarded video; the callback runs only from the ad's onRewarded,
     * while Cancel just closes the prompt without calling it.
     */
    private void showRewardDialog(String msg, String title, RewardCallback callback) {
        final AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_AppCompat_Light_Dialog))
                .setTitle(title).setCancelable(false)
                .setMessage(msg).setIcon(R.drawable.ad_icon_interstitial)
                .setPositiveButton(activity.getResources().getString(R.string.hsWatchVideo), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface di, int i) {
                        // Play Button Click Sound..
                        SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);

                        // The prompt is dismissed only after the reward arrives, so while the
                        // video plays it stays open behind it.
                        GamePreferences.getInstance().appOpenHelper.showRewardedVideo(new CyreNo.AdCallback() { //  show ad
                            @Override
                            public void onRewarded() {
                                super.onRewarded();
                                if (callback != null)
                                    callback.onReward();
                                di.dismiss();
                            }
                        });


                    }
                })
                .setNegativeButton(activity.getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int i) {
                        // Play Button Click Sound..
                        SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);

                        di.dismiss();

                    }
                }).create();

        if (!activity.isFinishing()) {
            if (!alertDialog.isShowing()) {
                // Same show sequence as buildDialog: non-focusable while showing, copy the
                // activity's system UI flags onto the dialog, then clear the flag so the prompt
                // accepts touches.
                alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                alertDialog.show();
                alertDialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                activity.overridePendingTransition(R.anim.outfromleft, 0);

            }
        }
    }

    private int scaleSize(int n) {
        // Same integer scaling as elsewhere: multiply first, then divide, so 26 with 1920 and 1080
        // gives 46.
        return (n * AppUtils.getInstance().screenWidth / AppUtils.getInstance().getAdjustedHeight());
    }

    public Dialog getDialog() {
        return (dialog);
    }

    /**
     * Hides the status and navigation bars with sticky immersive flags and hides them again
     * whenever a change leaves the fullscreen bit cleared.
     */
    public void setupSystemUi() {
        // Full-Screen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            final View decorView = dialog.getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Hide the system bars again once they become visible
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                            dialog.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                        }
                    }
                }
            });
        }
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            dialog.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            // Assigning the cutout mode edits the attribute object; setAttributes pushes the
            // change to the window that is already showing.
            dialog.getWindow().setAttributes(dialog.getWindow().getAttributes());
        }
    }

    /**
     * Sizes each view from scaleSize, fills the three amount blocks, wires both collect buttons
     * and shows the dialog; winningCoins is the day's base reward chosen by the constructor.
     */
    public void buildDialog(long winningCoins) {
        this.dialog = new Dialog(activity, R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dailybonus);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.SlideAnimation;

        ((TextViewOutline) dialog.findViewById(R.id.textDailyReward)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleSize(26));
        ((TextViewOutline) dialog.findViewById(R.id.textDailyReward)).setTypeface(AppUtils.typeface);

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) dialog.findViewById(R.id.linear_main).getLayoutParams();
        params.setMargins(scaleSize(25), scaleSize(15), scaleSize(25), scaleSize(25));

        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) dialog.findViewById(R.id.lldbItemContainer).getLayoutParams();
        params1.topMargin = scaleSize(15);

        params1 = (LinearLayout.LayoutParams) dialog.findViewById(R.id.linear_daily_data).getLayoutParams();
        params1.topMargin = scaleSize(30);
        params1.bottomMargin = scaleSize(20);

        params1 = (LinearLayout.LayoutParams) dialog.findViewById(R.id.linear_you_had_block).getLayoutParams();
        int blockHeight = scaleSize(55);
        params1.height = blockHeight;
        // Each amount block keeps a 141 by 55 ratio; with a height of 97 the width is 97 * 141 /
        // 55 = 248.
        params1.width = blockHeight * 141 / 55;

        ((TextView) dialog.findViewById(R.id.txt_you_had)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleSize(15));
        ((TextView) dialog.findViewById(R.id.txt_you_had)).setTypeface(AppUtils.typeface);
        ((TextView) dialog.findViewById(R.id.txt_you_had)).setPadding(0, scaleSize(2), 0, 0);

        params1 = (LinearLayout.LayoutParams) dialog.findViewById(R.id.img_you_had).getLayoutParams();
        int blockChipHeight = scaleSize(20);
        params1.width = blockChipHeight;
        params1.height = blockChipHeight;


        TextView textView = dialog.findViewById(R.id.txt_you_had_amount);
        ((LinearLayout.LayoutParams) textView.getLayoutParams()).leftMargin = scaleSize(5);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleSize(15));
        // The had block shows the current coin total from GamePreferences.
        textView.setText(AppUtils.formatCompact(false, GamePreferences.getCoins()));
        textView.setTypeface(AppUtils.typeface);

        params1 = (LinearLayout.LayoutParams) dialog.findViewById(R.id.linear_you_got_block).getLayoutParams();
        params1.height = blockHeight;
        params1.width = blockHeight * 141 / 55;

        ((TextView) dialog.findViewById(R.id.txt_you_got)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleSize(15));
        ((TextView) dialog.findViewById(R.id.txt_you_got)).setTypeface(AppUtils.typeface);
        ((TextView) dialog.findViewById(R.id.txt_you_got)).setPadding(0, scaleSize(2), 0, 0);

        params1 = (LinearLayout.LayoutParams) dialog.findViewById(R.id.img_you_got).getLayoutParams();
        params1.width = blockChipHeight;
        params1.height = blockChipHeight;

        textView = dialog.findViewById(R.id.txt_you_got_amount);
        ((LinearLayout.LayoutParams) textView.getLayoutParams()).leftMargin = scaleSize(5);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleSize(15));
        textView.setText(AppUtils.formatCompact(false, winningCoins));
        textView.setTypeface(AppUtils.typeface);


        // The have total adds the stored value from getLastPlayTime to the coins and the reward:
        // with 1000 coins, a reward of 500 and a stored 0, it shows 1500. Nothing here writes this
        // total back.
        totalCoins = GamePreferences.getCoins() + winningCoins + GamePreferences.getLastPlayTime();


        params1 = (LinearLayout.LayoutParams) dialog.findViewById(R.id.linear_you_have_block).getLayoutParams();
        params1.height = blockHeight;
        params1.width = blockHeight * 141 / 55;

        ((TextView) dialog.findViewById(R.id.txt_you_have)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleSize(15));
        ((TextView) dialog.findViewById(R.id.txt_you_have)).setTypeface(AppUtils.typeface);
        ((TextView) dialog.findViewById(R.id.txt_you_have)).setPadding(0, scaleSize(2), 0, 0);

        params1 = (LinearLayout.LayoutParams) dialog.findViewById(R.id.img_you_have).getLayoutParams();
        params1.width = blockChipHeight;
        params1.height = blockChipHeight;

        textView = dialog.findViewById(R.id.txt_you_have_amount);
        ((LinearLayout.LayoutParams) textView.getLayoutParams()).leftMargin = scaleSize(5);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleSize(15));
        textView.setText(AppUtils.formatCompact(false, totalCoins));
        textView.setTypeface(AppUtils.typeface);

        //Plus 1 icon
        params1 = (LinearLayout.LayoutParams) dialog.findViewById(R.id.img_plus_you_had).getLayoutParams();
        int face_actionIconHeight = scaleSize(16);
        params1.height = face_actionIconHeight;
        params1.width = face_actionIconHeight * 18 / 16;
        // The chained assignment gives the plus icon equal left and right margins.
        params1.leftMargin = params1.rightMargin = face_actionIconHeight * 5 / 16;

        //equal icon
        params1 = (LinearLayout.LayoutParams) dialog.findViewById(R.id.img_equal_offer_wall).getLayoutParams();
        face_actionIconHeight = scaleSize(16);
        params1.height = face_actionIconHeight;
        params1.width = face_actionIconHeight * 18 / 16;
        params1.leftMargin = params1.rightMargin = face_actionIconHeight * 5 / 16;

        params1 = (LinearLayout.LayoutParams) dialog.findViewById(R.id.tv_collect).getLayoutParams();
        int face_actionLabelHeight = scaleSize(51);
        params1.height = face_actionLabelHeight;
        params1.width = face_actionLabelHeight * 140 / 51;
        params1.rightMargin = face_actionLabelHeight * 5 / 51;

        ((TextViewOutline) dialog.findViewById(R.id.tv_collect)).setTypeface(AppUtils.typeface);
        ((TextViewOutline) dialog.findViewById(R.id.tv_collect)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleSize(18));
        ((TextViewOutline) dialog.findViewById(R.id.tv_collect)).setPadding(0, 0, 0, scaleSize(2));


        params1 = (LinearLayout.LayoutParams) dialog.findViewById(R.id.btn_collect2x).getLayoutParams();
        int face_actionHeight = scaleSize(51);
        params1.height = face_actionHeight;
        params1.width = face_actionHeight * 140 / 51;
        params1.leftMargin = face_actionHeight * 5 / 51;

        FrameLayout.LayoutParams adLayoutParams = (FrameLayout.LayoutParams) dialog.findViewById(R.id.img_2x_collect).getLayoutParams();
        int adHeight = scaleSize(20);
        adLayoutParams.height = adHeight;
        adLayoutParams.width = adHeight * 36 / 20;

        TextView tv2XCollect = dialog.findViewById(R.id.tv_2x_collect);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tv2XCollect.getLayoutParams();
        tv2XCollect.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleSize(18));
        tv2XCollect.setTypeface(AppUtils.typeface);

        //click listener that collect Current Dialog winning amount
        dialog.findViewById(R.id.tv_collect).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Taps within 500 ms of the last accepted tap on either button are ignored.
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // Play Button Click Sound..
                SoundManager.getInstance(dialog.getContext()).playSound(SoundManager.buttonClickSoundId);

                // Adds the stored value to the reward, then sets it to 0 and clears the pending
                // bonus flag, so it is not counted into a later reward.
                collectedReward = winningCoins + GamePreferences.getLastPlayTime();
                GamePreferences.setLastPlayedTime(0);
                GamePreferences.setDailyBonusPending(false);
                HomeScreen.showAdAfterDailyBonus = true;
                Message msg;
                try {
                    msg = new Message();
                    msg.what = 69;
                    // Signals HomeScreen with message code 69; any exception here, including a
                    // null handler, is caught and printed, so the dialog still closes.
                    HomeScreen.handler.sendMessage(msg);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // cancel closes the dialog after the reward fields are set.
                dialog.cancel();
            }
        });

        //click listener which collects double the winning amount after a rewarded video ad
        dialog.findViewById(R.id.btn_collect2x).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                SoundManager.getInstance(dialog.getContext()).playSound(SoundManager.buttonClickSoundId);
                // Records the doubled amount before the ad is shown: a reward of 500 with a stored
                // 0 gives 1000.
                collectedReward = (winningCoins + GamePreferences.getLastPlayTime()) * 2;

                String msg = activity.getResources().getString(R.string.hsWatchAdDoubleReward);
                showRewardDialog(msg, activity.getResources().getString(R.string.hsDailyReward), new RewardCallback() {
                    @Override
                    public void onReward() {
                        // The message is sent from a runnable posted to the activity's UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Message msg;
                                try {
                                    msg = new Message();
                                    msg.what = 69;
                                    HomeScreen.handler.sendMessage(msg);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        });
                    }
                });

            }
        });

        // Shows the dialog only while the activity is not finishing and the dialog is not already
        // up, using the same non-focusable trick that keeps the system bars hidden.
        if (!activity.isFinishing()) {
            if (!dialog.isShowing()) {

                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                dialog.show();
                dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                activity.overridePendingTransition(R.anim.in_updownanim, 0);
            }
        }
    }
}
