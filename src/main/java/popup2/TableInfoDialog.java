/*
 * Builds and shows a read-only popup that summarises the current table rules, read from static
 * AppUtils fields at construction time. The constructor sizes every view from design-space values,
 * fills the value labels, wires the OK button, shows the dialog, and then applies immersive
 * full-screen flags. The labels are only filled during construction, so a new instance is needed
 * to reflect changed settings. getDialog exposes the window to callers.
 */
package popup2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlario.canasta.R;

import utility.AppUtils;
import utility.SoundManager;
import utility.TextViewOutline;

public class TableInfoDialog {

    private Dialog dialog;
    private final Context context;
    private final Activity activity;
    /**
     * Only 2 and 4 produce a mode label; any other value shows an empty string.
     */
    private int gameMode;
    private int screenHeight = AppUtils.getInstance().screenHeight;
    private int screenWidth = AppUtils.getInstance().screenWidth;
    private long lastClickTime = 0;

    /**
     * showDialog assigns dialog before hideSystemUi reads it, so these two calls must stay in this
     * order.
     */
    public TableInfoDialog(Activity activity, int gameMode) {
        this.context = activity.getApplicationContext();
        this.activity = activity;
        this.gameMode = gameMode;
        showDialog();
        hideSystemUi();
    }

    /**
     * Returns an empty string for any mode other than 2 or 4. For mode 4, the label depends on
     * AppUtils.speedMode, the same flag that hides the final-score row.
     */
    private String getModeName(){
        String modeName = "";
        if(gameMode==2){
            modeName = "Solo";
        } else if(gameMode==4){
            if (AppUtils.speedMode) {
                modeName="Speed";
            } else {
                modeName="Team";
            }
        }
        return modeName;
    }

    /**
     * Takes a boxed Boolean, so a null argument throws NullPointerException on unboxing.
     */
    private String toOnOffText(Boolean isOn) {
        return isOn ? "ON" : "OFF";
    }



    /**
     * Value labels are built by concatenating onto an empty string, which also turns ints into
     * text for setText.
     */
    @SuppressLint("SetTextI18n")
    private void showDialog() {

        SoundManager soundManager = SoundManager.getInstance(context);

        dialog = new Dialog(activity, R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_table_info);
        // Cancelable, so the back key dismisses it as well as the OK button.
        dialog.setCancelable(true);

        Window window = dialog.getWindow();
        window.getAttributes().windowAnimations = R.style.UpDownInterpolatorAnimation;

        if (AppUtils.speedMode) {
            // GONE removes the row from layout, so the rows below it close up instead of leaving a
            // gap.
            dialog.findViewById(R.id.linFinalScore).setVisibility(View.GONE);
        } else {
            dialog.findViewById(R.id.linFinalScore).setVisibility(View.VISIBLE);
        }

        int actualVtlHeight = scale(348);
        int actualVtlWidth = (actualVtlHeight * 645) / 348;
        FrameLayout.LayoutParams vltParam = (FrameLayout.LayoutParams) dialog.findViewById(R.id.frm_background).getLayoutParams();
        vltParam.height = actualVtlHeight;
        vltParam.width = actualVtlWidth;

        int imageHeight = scale(348);
        int imageWidth = (imageHeight * 570) / 348;
        FrameLayout.LayoutParams imgParam = (FrameLayout.LayoutParams) dialog.findViewById(R.id.img_table_info).getLayoutParams();
        imgParam.height = imageHeight;
        imgParam.width = imageWidth;

        TextView txt = dialog.findViewById(R.id.title_table_info);

        int height = scale(38);
        // The width is six times the height; for example, 68 pixels high gives 408 wide.
        int width = (height * 108) / 18;

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dialog.findViewById(R.id.title_table_info).getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(20));
        txt.setTypeface(AppUtils.typeface);

        // Insets the content block from the frame on all four sides, with wider insets at the left
        // and right than at the top and bottom.
        int mainPaddingLft = scale(65);
        int mainPaddingTop = scale(45);
        int mainPaddingRht = scale(65);
        int mainPaddingBot = scale(38);

        FrameLayout.LayoutParams paramsMain = (FrameLayout.LayoutParams) dialog.findViewById(R.id.lin_main).getLayoutParams();
        paramsMain.leftMargin = mainPaddingLft;
        paramsMain.rightMargin = mainPaddingRht;
        paramsMain.topMargin = mainPaddingTop;
        paramsMain.bottomMargin = mainPaddingBot;


        // Every row gets the same scaled margin on all four sides, so the gap between neighbouring
        // rows is twice that value.
        LinearLayout[] row = {
                dialog.findViewById(R.id.linTeamDeatail),
                dialog.findViewById(R.id.linCardDelta),
                dialog.findViewById(R.id.linCanstGout),
                dialog.findViewById(R.id.linCardDrawn),
                dialog.findViewById(R.id.linFinalScore),
                dialog.findViewById(R.id.linJokerCansta),
                dialog.findViewById(R.id.linPileFrozen),
                dialog.findViewById(R.id.linPlaceCardtoCansta)
        };

        for (LinearLayout view : row) {
            int margin = scale(3);
            LinearLayout.LayoutParams childLineBg = (LinearLayout.LayoutParams) view.getLayoutParams();
            childLineBg.setMargins(margin, margin, margin, margin);
        }


        // Label and value views alternate in pairs, one pair per row, and all of them get the same
        // text size and typeface.
        TextView[] text = {
                dialog.findViewById(R.id.tvtextTeamDetails),
                dialog.findViewById(R.id.tvTeamDetails),
                dialog.findViewById(R.id.tvtextCardDelta),
                dialog.findViewById(R.id.tvCardDelta),
                dialog.findViewById(R.id.tvtextCanstGout),
                dialog.findViewById(R.id.tvCanstaGout),
                dialog.findViewById(R.id.tvtextCardDrawn),
                dialog.findViewById(R.id.tvCardDrawn),
                dialog.findViewById(R.id.tvtextFinalScore),
                dialog.findViewById(R.id.tvFinalScore),
                dialog.findViewById(R.id.tvtextJokerCansta),
                dialog.findViewById(R.id.tvJokerCansta),
                dialog.findViewById(R.id.tvtextPileFrozen),
                dialog.findViewById(R.id.PileFrozen),
                dialog.findViewById(R.id.tvtextPlaceCardtoCansta),
                dialog.findViewById(R.id.tvPlaceCardtoCansta)
        };

        for (TextView childTxt : text) {
            childTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(14));
            childTxt.setTypeface(AppUtils.typeface);
        }


        int actualBtnOKHeight = scale(42);
        int actualBtnOKWidth = (actualBtnOKHeight * 103) / 42;
        LinearLayout.LayoutParams tvBtnOK = (LinearLayout.LayoutParams) dialog.findViewById(R.id.btnok).getLayoutParams();
        tvBtnOK.height = actualBtnOKHeight;
        tvBtnOK.width = actualBtnOKWidth;
        ((TextView) dialog.findViewById(R.id.btnok)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(15));
        ((TextView) dialog.findViewById(R.id.btnok)).setTypeface(AppUtils.typeface);
        ((TextView) dialog.findViewById(R.id.btnok)).setPadding(0,0,0,scale(3));


        ((TextView) dialog.findViewById(R.id.tvTeamDetails)).setText("" + getModeName());
        ((TextView) dialog.findViewById(R.id.tvCardDelta)).setText("" + mapIndexToId(AppUtils.cardDealtLevel));
        ((TextView) dialog.findViewById(R.id.tvCanstaGout)).setText("" + AppUtils.canastaNeeded);
        ((TextView) dialog.findViewById(R.id.tvCardDrawn)).setText("" + AppUtils.cardsDrawn);
        ((TextView) dialog.findViewById(R.id.tvFinalScore)).setText("" + AppUtils.formatWithCommas(AppUtils.targetScore));
        ((TextView) dialog.findViewById(R.id.tvJokerCansta)).setText("" + toOnOffText(AppUtils.jokerCanasta));
        ((TextView) dialog.findViewById(R.id.PileFrozen)).setText("" + toOnOffText(AppUtils.pileAlwaysFrozen));
        ((TextView) dialog.findViewById(R.id.tvPlaceCardtoCansta)).setText("" + toOnOffText(AppUtils.ontoCanasta));


        // Dismisses the dialog before playing the click, behind the same 500 ms debounce used
        // elsewhere in these popups.
        dialog.findViewById(R.id.btnok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                dialog.dismiss();
                soundManager.playSound(SoundManager.buttonClickSoundId);
            }
        });


        // The dialog shows only if the activity is alive and the dialog is not already up. The
        // window is non-focusable while the activity's system UI flags are copied onto it, and
        // then the flag is cleared.
        if (!activity.isFinishing() && !dialog.isShowing()) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.show();

            dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            activity.overridePendingTransition(R.anim.in_updownanim, 0);

        }


    }

    /**
     * Exposes the shown dialog so callers can attach listeners or dismiss it.
     */
    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Computes screen width times value over the adjusted height, truncated; for example, 1920 and
     * 1080 give scale(348) = 668160 / 1080 = 618.
     */
    private int scale(int value) {
        return ((AppUtils.getInstance().screenWidth * value) / AppUtils.getInstance().getAdjustedHeight());
    }

    /**
     * Applies sticky immersive flags to the dialog's window and installs a listener that
     * re-applies them whenever the status bar reappears.
     */
    public void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = dialog.getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            dialog.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                        }
                    }
                }
            });
        }
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The live attributes object gets its cutout mode set to never and is then written
            // back, so the window applies the change.
            WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
            attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            dialog.getWindow().setAttributes(attrs);
        }
    }

    /**
     * Maps indices 0 to 4 onto 11 to 15 and any other value to 0; for example, a cardDealtLevel of
     * 2 is shown as 13.
     */
    private int mapIndexToId(int index) {
        switch (index) {
            case 0:
                return 11;
            case 1:
                return 12;
            case 2:
                return 13;
            case 3:
                return 14;
            case 4:
                return 15;
            default:
                return 0;
        }
    }
}
