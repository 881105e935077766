/*
 * Builds and immediately shows a popup that trades diamonds for coins at 3000 coins per diamond.
 * The constructor creates, sizes and shows the dialog, then attaches the button handlers and
 * applies immersive full-screen flags; both later steps read the dialog field, so that order is
 * required. Plus and minus move the selected diamondCount between 1 and the stored diamond total
 * and refresh the two value labels. The convert button writes new coin and diamond totals through
 * GamePreferences, dismisses the dialog and notifies the home screen's handler. Fluent setters let
 * callers preset the count and hook close or dismiss callbacks after construction.
 */
package popup2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlario.canasta.HomeScreen;
import com.dorlario.canasta.R;

import java.util.Objects;

import utility.AppUtils;
import utility.GamePreferences;
import utility.SoundManager;
import utility.TextViewOutline;

public class CoinsConverterDialog {

    private final Activity activity;
    private Dialog dialog;
    /**
     * Shared by all four button handlers, so a tap on any button within 500 ms of the last
     * accepted tap on any other button is also ignored.
     */
    private long lastClickTime = 0;
    /**
     * Number of diamonds selected for conversion. The minus button never lowers it below 1, and
     * the plus button never raises it past the stored diamond total. The labels only show it after
     * setDiamondCount or a plus or minus tap.
     */
    private int diamondCount = 1;

    /**
     * buildDialog must run first because it assigns dialog, which setupClickListeners and
     * hideSystemUi both dereference. The dialog is already showing by the time the listeners are
     * attached.
     */
    public CoinsConverterDialog(Activity activity) {
        this.activity = activity;
        buildDialog();
        setupClickListeners();
        hideSystemUi();
    }

    /**
     * Converts a design-space size to pixels by multiplying by screenWidth and dividing by the
     * adjusted height, with integer truncation. With a width of 1920 and an adjusted height of
     * 1080, scale(300) gives 576000 / 1080 = 533.
     */
    private int scale(int value) {
        return ((AppUtils.getInstance().screenWidth * value) /
                AppUtils.getInstance().getAdjustedHeight());
    }

    /**
     * Puts the dialog's own window into sticky immersive mode with the status and navigation bars
     * hidden. On Android P and later it also keeps the window out of the display cutout area.
     */
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // for new api versions.
            Objects.requireNonNull(dialog.getWindow()).getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
            View decorView = dialog.getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Runs when the system reports the status bar as visible again, and re-applies
                    // the same flag set so the bars hide again.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_FULLSCREEN                                            // hide status bar

                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        );

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            dialog.getWindow().getAttributes().layoutInDisplayCutoutMode =
                                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                        }
                    }
                }
            });
        }

        // The attributes object is changed in place and then passed back to setAttributes so the
        // window manager applies the new cutout mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            dialog.getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            dialog.getWindow().setAttributes(dialog.getWindow().getAttributes());
        }
    }

    private void setupClickListeners() {
        dialog.findViewById(R.id.iv_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: a tap within 500 ms of the previous accepted tap is dropped before the
                // sound plays.
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                SoundManager.getInstance(AppUtils.currentActivity)
                        .playSound(SoundManager.buttonClickSoundId);
                // At one diamond the tap still plays the click but changes nothing. The coin label
                // uses a long product; for example, 2 diamonds gives 6000, which is passed to
                // formatCompact.
                if (diamondCount > 1) {
                    ((TextView) dialog.findViewById(R.id.tv_diam_value)).setText(String.valueOf(--diamondCount));
                    ((TextView) dialog.findViewById(R.id.tv_coin_value)).setText(" " + AppUtils.formatCompact(true, (diamondCount * 3000L)) + " " + activity.getResources().getString(R.string.Txt_coins));
                }
            }
        });

        dialog.findViewById(R.id.iv_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                SoundManager.getInstance(AppUtils.currentActivity)
                        .playSound(SoundManager.buttonClickSoundId);
                // The upper bound is the stored diamond total, read fresh on each tap. With 3
                // stored and 3 selected, further taps only play the sound.
                if (diamondCount < GamePreferences.getDiamondCount()) {
                    ((TextView) dialog.findViewById(R.id.tv_diam_value)).setText(String.valueOf(++diamondCount));
                    ((TextView) dialog.findViewById(R.id.tv_coin_value)).setText(" " + AppUtils.formatCompact(true, (diamondCount * 3000L)) + " " + activity.getResources().getString(R.string.Txt_coins));
                }
            }
        });

        dialog.findViewById(R.id.btnConverter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                SoundManager.getInstance(AppUtils.currentActivity)
                        .playSound(SoundManager.buttonClickSoundId);

                // The toast shows the raw coin amount rather than the compact form used in the
                // label; for example, 5 diamonds shows 15000.
                Toast.makeText(activity,
                        (diamondCount * 3000L) + " " + activity.getResources().getString(R.string._TextCoinsAddedto),
                        Toast.LENGTH_SHORT).show();

                // Adds 3000 per diamond to the value from getTimerValue, stores it through
                // setCoins, and then subtracts the converted diamonds. For example, 2
                // diamonds adds 6000.
                GamePreferences.setCoins(GamePreferences.getCoins() + 3000L * diamondCount);
                GamePreferences.setDiamondCount(GamePreferences.getDiamondCount() - diamondCount);

                // Dismissing here also fires any callback registered through setDismissListener.
                dialog.dismiss();

                // The static handler receives message code 31 only when it exists. If it is null,
                // the stored totals are still updated and only the notification is skipped.
                if (HomeScreen.handler != null) {
                    Message message = new Message();
                    message.what = 31;
                    HomeScreen.handler.sendMessage(message);
                }
            }
        });

        // Default close handler. setCloseListener replaces this listener entirely, which is why
        // its own body repeats the debounce and the sound.
        dialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                SoundManager.getInstance(AppUtils.currentActivity)
                        .playSound(SoundManager.buttonClickSoundId);
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns this for chaining. The callback runs before dismiss, so if setDismissListener is
     * also used, one close tap invokes both callbacks, one after the other.
     */
    public CoinsConverterDialog setCloseListener(final AdCompletionListener claimCallback) {
        dialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                SoundManager.getInstance(AppUtils.currentActivity)
                        .playSound(SoundManager.buttonClickSoundId);
                claimCallback.onComplete();
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Returns this for chaining. The callback runs on every dismissal, whether it comes from the
     * convert button, the close button or any other dismiss call.
     */
    public CoinsConverterDialog setDismissListener(final AdCompletionListener claimCallback) {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                claimCallback.onComplete();
            }
        });
        return this;
    }

    /**
     * Inflates the layout, sizes each view from design-space values, and shows the dialog if the
     * activity is still alive. Most widths are derived from the scaled height by a fixed ratio so
     * each view keeps its shape. The getLayoutParams casts assume the parent types in the layout,
     * FrameLayout or LinearLayout, and throw ClassCastException otherwise.
     */
    void buildDialog() {
        dialog = new Dialog(activity, R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_coinsconverter);
        // Not cancelable, so neither the back key nor an outside tap closes it; the close and
        // convert buttons call dismiss instead.
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        window.getAttributes().windowAnimations = R.style.UpDownInterpolatorAnimation;


        int actualVtlHeight = scale(300);

        // Keeps the 570:300 shape; for example, a height of 533 gives 303810 / 300 = 1012 pixels
        // wide.
        int actualVtlWidth = (actualVtlHeight * 570) / 300;
        FrameLayout.LayoutParams vltParam = (FrameLayout.LayoutParams) dialog.findViewById(R.id.frm_background).getLayoutParams();
        vltParam.height = actualVtlHeight;
        vltParam.width = actualVtlWidth;

        int imageHeight = scale(298);
        int imageWidth = (imageHeight * 489) / 298;
        FrameLayout.LayoutParams imgParam = (FrameLayout.LayoutParams) dialog.findViewById(R.id.imgPopupConverter).getLayoutParams();
        imgParam.height = imageHeight;
        imgParam.width = imageWidth;

        TextView txt = dialog.findViewById(R.id.title_converter);
        int height = scale(34);
        int width = (height * 126) / 34;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) txt.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(20));
        txt.setTypeface(AppUtils.typeface);

        FrameLayout.LayoutParams tvBtnClose = (FrameLayout.LayoutParams) dialog.findViewById(R.id.btnClose).
                getLayoutParams();
        int actualBtnCloseHeight = scale(46);
        int actualBtnCloseWidth = (actualBtnCloseHeight * 54) / 46;
        // The top and right margins scale with the button height. The right margin comes out
        // negative: a height of 81 gives -405 / 46 = -8 after truncation toward zero, which pushes
        // the button past the frame's right edge.
        int actualBtnClosePaddingTop = (actualBtnCloseHeight * 45) / 46;
        int actualBtnClosePaddingRight = (actualBtnCloseHeight * -5) / 46;
        tvBtnClose.height = actualBtnCloseHeight;
        tvBtnClose.width = actualBtnCloseWidth;
        tvBtnClose.topMargin = actualBtnClosePaddingTop;
        tvBtnClose.rightMargin = actualBtnClosePaddingRight;

        int mainHeight = scale(220);
        int mainWidth = (mainHeight * 430) / 220;
        int mainPaddingTop = (mainHeight * 8) / 220;
        FrameLayout.LayoutParams paramsMain = (FrameLayout.LayoutParams) dialog.findViewById(R.id.linearMain).getLayoutParams();
        paramsMain.height = mainHeight;
        paramsMain.width = mainWidth;
        paramsMain.topMargin = mainPaddingTop;

        int actualRecHeight = scale(30);
        int actualRecWidth = (actualRecHeight * 350) / 30;
        int actualRecPaddingTop = (actualRecHeight * 10) / 30;
        FrameLayout.LayoutParams layoutParamsImgRec = (FrameLayout.LayoutParams) dialog.findViewById(R.id.img_rectangle).getLayoutParams();
        layoutParamsImgRec.height = actualRecHeight;
        layoutParamsImgRec.width = actualRecWidth;
        layoutParamsImgRec.topMargin = actualRecPaddingTop;


        ((TextView) dialog.findViewById(R.id.tv_desc)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(20));
        ((TextView) dialog.findViewById(R.id.tv_desc)).setTypeface(AppUtils.typeface);

        int coinSize = scale(25);
        LinearLayout.LayoutParams coinParams = (LinearLayout.LayoutParams) dialog.findViewById(R.id.iv_coin).getLayoutParams();
        coinParams.width = coinSize;
        coinParams.height = coinSize;
        // Both side margins equal a fifth of the icon size; for example, 44 pixels gives 220 / 25
        // = 8.
        coinParams.leftMargin = coinParams.rightMargin = (coinSize * 5) / 25;

        ((TextView) dialog.findViewById(R.id.tv_coin_value)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(20));
        ((TextView) dialog.findViewById(R.id.tv_coin_value)).setTypeface(AppUtils.typeface);

        int frmCenterWidth = scale(260);
        LinearLayout.LayoutParams frm_CenterParams = (LinearLayout.LayoutParams) dialog.findViewById(R.id.frm_Center).getLayoutParams();
        frm_CenterParams.width = frmCenterWidth;
        frm_CenterParams.topMargin = scale(10);

        LinearLayout llDiamValue = dialog.findViewById(R.id.ll_diamValue);
        final int actualLlDiamValueHeight = scale(53);
        final int actualLlDiamValueWidth = (actualLlDiamValueHeight * 210) / 53;
        FrameLayout.LayoutParams layoutParamsLlDiamValue = (FrameLayout.LayoutParams) llDiamValue.getLayoutParams();
        layoutParamsLlDiamValue.height = actualLlDiamValueHeight;
        layoutParamsLlDiamValue.width = actualLlDiamValueWidth;
        int ll_padding = scale(20);

        // Padding is horizontal only; the top and bottom are set to zero.
        llDiamValue.setPadding(ll_padding, 0, ll_padding, 0);

        int diamSize = scale(25);
        LinearLayout.LayoutParams paramsDiam = (LinearLayout.LayoutParams) dialog.findViewById(R.id.iv_diam).getLayoutParams();
        paramsDiam.width = diamSize;
        paramsDiam.height = diamSize;
        paramsDiam.rightMargin = (diamSize * 5) / 25;

        TextView txtDiamCount = dialog.findViewById(R.id.tv_diam_value);
        txtDiamCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(18));
        txtDiamCount.setTypeface(AppUtils.typeface);
        LinearLayout.LayoutParams txtDiamCountParams = (LinearLayout.LayoutParams) txtDiamCount.getLayoutParams();
        txtDiamCountParams.width = scale(50);


        FrameLayout.LayoutParams minLayoutParams = (FrameLayout.LayoutParams) dialog.findViewById(R.id.iv_minus).getLayoutParams();
        final int actualMinHeight = scale(63);
        final int actualMinWidth = (actualMinHeight * 59) / 63;
        minLayoutParams.height = actualMinHeight;
        minLayoutParams.width = actualMinWidth;

        FrameLayout.LayoutParams layoutParams_Plus = (FrameLayout.LayoutParams) dialog.findViewById(R.id.iv_plus).getLayoutParams();
        final int actualPlusHeight = scale(63);
        final int actualPlusWidth = (actualMinHeight * 59) / 63;
        layoutParams_Plus.height = actualPlusHeight;
        layoutParams_Plus.width = actualPlusWidth;

        TextView text = dialog.findViewById(R.id.text);
        LinearLayout.LayoutParams layoutParams_Text = (LinearLayout.LayoutParams) text.getLayoutParams();
        int statusBarHeight_Text = scale(7);
        layoutParams_Text.bottomMargin = statusBarHeight_Text;
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(12));
        text.setTypeface(AppUtils.typeface);

        TextView btnConverter = dialog.findViewById(R.id.btnConverter);
        int actualBtnConverterHeight = scale(42);
        int actualBtnConverterWidth = (actualBtnConverterHeight * 103) / 42;
        LinearLayout.LayoutParams tvBtnConverter = (LinearLayout.LayoutParams) btnConverter.getLayoutParams();
        tvBtnConverter.height = actualBtnConverterHeight;
        tvBtnConverter.width = actualBtnConverterWidth;
        btnConverter.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(15));
        btnConverter.setTypeface(AppUtils.typeface);
        btnConverter.setPadding(0,0,0,scale(3));

        // The dialog shows only while the activity is alive and the dialog is not already up. Its
        // window is made non-focusable during show, so it does not take focus before the
        // activity's current system UI flags are copied onto it. The flag is then cleared.
        if (!activity.isFinishing() && !dialog.isShowing()) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.show();
            dialog.getWindow().getDecorView().setSystemUiVisibility(
                    activity.getWindow().getDecorView().getSystemUiVisibility());
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            activity.overridePendingTransition(R.anim.in_updownanim, 0);
        }
    }

    /**
     * Sets the selected count and refreshes both labels; for example, 4 shows "4" and the compact
     * form of 12000 coins. The value is not checked against the stored total or the minimum of 1,
     * so the caller must pass a valid count.
     */
    public CoinsConverterDialog setDiamondCount(int count) {
        diamondCount = count;
        ((TextView) dialog.findViewById(R.id.tv_diam_value)).setText(String.valueOf(diamondCount));
        ((TextView) dialog.findViewById(R.id.tv_coin_value))
                .setText(" " + AppUtils.formatCompact(true, (diamondCount * 3000L)) + " " +
                        activity.getResources().getString(R.string.Txt_coins));
        return this;
    }
}
