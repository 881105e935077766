/*
 * Builds a non-cancelable reward dialog, sizes its texts to the screen, shows it, and plays a
 * sound chosen by type. Tapping collect dismisses it and calls collect(). collect() reads callback
 * only at that moment, so setCallback can be chained after the constructor has already shown the
 * dialog. collect() then either calls the callback or sends one message, picked by type, to the
 * static handler of HomeScreen or MySpinnerClass; nothing is sent when that handler is null.
 */
package popup2;

import android.app.Activity;
import android.app.Dialog;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorlario.canasta.HomeScreen;
import com.dorlario.canasta.MySpinnerClass;
import com.dorlario.canasta.R;

import utility.AppUtils;
import utility.GamePreferences;
import utility.SoundManager;
import utility.TextViewOutline;

/**
 * Reward "collect" dialog. The constructor builds and shows it. coins and diamonds are only shown
 * here; on collect the reward is handed to whoever credits it: the callback when one is set,
 * otherwise HomeScreen message 12 (level-up, with the coins as a Long), HomeScreen message 15
 * (fixed coins) or the spin wheel's message 70.
 */
public class LevelUpDialog {
    /**
     * Values for type; any value other than levelUpType or spinType takes the coins path in
     * collect().
     */
    public static final int levelUpType = 0, coinsType = 1, spinType = 2;
    private final Activity activity;
    private final int type;
    private final long coins;
    private final Dialog dialog;
    private AdCompletionListener callback;
    /**
     * Time of the last accepted collect tap, from the monotonic elapsedRealtime clock.
     */
    private long lastClickTime = 0;

    public LevelUpDialog(Activity activity, int type, long coins, int diamonds) {
        this.activity = activity;
        this.type = type;
        this.coins = coins;
        dialog = new Dialog(activity, R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_levelup);
        dialog.setCancelable(false);

        TextViewOutline title = dialog.findViewById(R.id.tvLevelUpTitle);
        title.setTypeface(AppUtils.typeface);
        // scaleSize uses integer math: with width 1920 and adjusted height 1080, scaleSize(30) =
        // 57600 / 1080 = 53 px.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleSize(30));
        if (type == levelUpType) {
            title.setText(activity.getString(R.string.h_level_up, (int) GamePreferences.getLevel()));
        } else {
            title.setText(activity.getString(R.string._TextCongratulations));
        }
        // Diamonds are shown when the reward has no coins (the spin wheel's 1..9).
        ((ImageView) dialog.findViewById(R.id.ivLevelUpReward)).setImageResource(diamonds > 0 ? R.drawable.blue_diamond : R.drawable.coin_chip);
        TextViewOutline amount = dialog.findViewById(R.id.tvLevelUpAmount);
        amount.setTypeface(AppUtils.typeface);
        amount.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleSize(26));
        // The conditional widens the int diamonds to long, so either value reaches formatCompact
        // as a long.
        amount.setText("+" + AppUtils.formatCompact(false, diamonds > 0 ? diamonds : coins));

        TextViewOutline collect = dialog.findViewById(R.id.btnLevelUpCollect);
        collect.setTypeface(AppUtils.typeface);
        collect.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleSize(22));
        collect.setText(activity.getString(R.string._TextCollect));
        collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap within 500 ms is ignored, so collect() cannot run twice from a
                // double tap.
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                SoundManager.getInstance(LevelUpDialog.this.activity).playSound(SoundManager.buttonClickSoundId);
                dialog.dismiss();
                collect();
            }
        });

        // Nothing is shown or played for a finishing activity, though the collect listener is
        // still set.
        if (!activity.isFinishing()) {
            // The window stays unfocusable while it is shown so the activity's system UI flags can
            // be copied before focus returns; the dialog then keeps the activity's immersive look.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.show();
            dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            SoundManager.getInstance(activity).playSound(type == levelUpType ? SoundManager.levelUpSoundId : SoundManager.levelUpThrowSoundId);
        }
    }

    /**
     * The callback replaces the hand-over to HomeScreen or the spin wheel; the caller then credits
     * the reward itself.
     */
    public LevelUpDialog setCallback(AdCompletionListener callback) {
        this.callback = callback;
        return this;
    }

    public Dialog getDialog() {
        return dialog;
    }

    private void collect() {
        if (callback != null) {
            callback.onComplete();
            return;
        }
        Message msg = new Message();
        if (type == spinType) {
            if (MySpinnerClass.spinHandler != null) {
                msg.what = 70;
                MySpinnerClass.spinHandler.sendOrQueue(msg);
            }
            return;
        }
        if (type == levelUpType) {
            // Cleared only on the handler path; with a callback set, this flag is left unchanged.
            GamePreferences.setLevelRaised(false);
            msg.what = 12;
            msg.obj = coins;
        } else {
            msg.what = 15;
        }
        if (HomeScreen.handler != null) {
            HomeScreen.handler.sendMessage(msg);
        }
    }

    private int scaleSize(int n) {
        return (n * AppUtils.getInstance().screenWidth / AppUtils.getInstance().getAdjustedHeight());
    }
}
