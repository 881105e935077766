/*
 * Shows a popup that cannot be cancelled and that asks the player to follow social pages. It has
 * two arrows sliding back and forth beside three link buttons, a checkbox and a close button. The
 * constructor inflates the layout, applies immersive flags, sizes its views through scaleToScreen,
 * wires the listeners and starts the arrow animation. onStop cancels that animation and onStart
 * restarts it. displayIfNotShowing shows the popup with the host activity's system UI flags.
 * Button taps are debounced, play a click sound and open an app or web page through the host
 * activity.
 */
package popup2;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlario.canasta.R;

import utility.AppUtils;
import utility.GamePreferences;
import utility.SoundManager;

public class FollowUsDialog extends Dialog implements View.OnClickListener {
    /**
     * The host activity, which launches the link intents, gives the sound manager its context and
     * supplies the system UI flags copied in displayIfNotShowing.
     */
    Activity activity;
    private long lastClickTime = 0;
    /**
     * Kept so onStop can cancel the looping arrows and onStart can start them again.
     */
    private AnimatorSet arrowAnimatorSet;

    public FollowUsDialog(Context context) {
        super(context, R.style.Theme_Transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_follow_us);
        // The back key cannot close the popup; the close button's cancel() or openAppLink's
        // dismiss() does.
        setCancelable(false);
        getWindow().getAttributes().windowAnimations =
                R.style.UpDownInterpolatorAnimation;

        // The context passed in must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;

        setImmersiveMode();

        resizeViews();
        startArrowAnimation();
    }

    private void startArrowAnimation() {
        // Both arrows travel the same scaled distance in opposite directions. With REVERSE and
        // INFINITE repeat, each swings out and back forever, 500 ms per leg, because the set's
        // duration applies to both animators.
        int arrowAnimFactor = scaleToScreen(10);

        ObjectAnimator arrow1 = ObjectAnimator.ofFloat(findViewById(R.id.img_arrow1), View.TRANSLATION_X, arrowAnimFactor);
        arrow1.setRepeatCount(ObjectAnimator.INFINITE);
        arrow1.setRepeatMode(ObjectAnimator.REVERSE);

        ObjectAnimator arrow2 = ObjectAnimator.ofFloat(findViewById(R.id.img_arrow2), View.TRANSLATION_X, -arrowAnimFactor);
        arrow2.setRepeatCount(ObjectAnimator.INFINITE);
        arrow2.setRepeatMode(ObjectAnimator.REVERSE);

        AnimatorSet animatorSetButtons = new AnimatorSet();
        animatorSetButtons.playTogether(arrow1, arrow2);
        animatorSetButtons.setDuration(500);
        animatorSetButtons.start();
        arrowAnimatorSet = animatorSetButtons;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The constructor already started the set, so the isStarted check avoids a second start on
        // the first show. After onStop's cancel the set reports not started and is restarted here.
        if (arrowAnimatorSet != null && !arrowAnimatorSet.isStarted()) {
            arrowAnimatorSet.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (arrowAnimatorSet != null) {
            arrowAnimatorSet.cancel();
        }
    }

    private void openAppLink(String url, String applicationPackageName) {

        Uri uri = Uri.parse(url);
        Intent likeIntent = new Intent(Intent.ACTION_VIEW, uri);

        // Limiting the intent to one package opens the link in that app. If the app is missing,
        // startActivity throws ActivityNotFoundException, and the catch retries without a package
        // so any handler, such as a browser, takes the URI.
        likeIntent.setPackage(applicationPackageName);

        try {
            activity.startActivity(likeIntent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
        // Runs after either branch, so the popup closes once the link is launched.
        dismiss();
    }

    private void openFacebookPage() {
        try {
            // The fb scheme URI, built from the page id resource, only resolves when a handler is
            // installed; any exception falls back to the web address below.
            Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + activity.getResources().getString(R.string.facebook_page_id)));
            activity.startActivity(facebookIntent);
        } catch (Exception e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplestudio")));
        }
    }

    // Scales a design-size value to the current screen.
    private int scaleToScreen(int value) {
        // Multiplying before dividing keeps precision, and integer division truncates. With
        // screenWidth 1920 and adjusted height 1080, scaleToScreen(382) = 1920*382/1080 = 679.
        return AppUtils.getInstance().screenWidth * value / AppUtils.getInstance().getAdjustedHeight();
    }

    private void resizeViews() {
        int oriPopupHeight = 382;
        int popupHeight = scaleToScreen(oriPopupHeight);
        // Keeps the 489 by 382 design ratio; continuing the example, 679*489/382 = 869.
        int popupWidth = popupHeight * 489 / oriPopupHeight;
        LinearLayout.LayoutParams lp = null;
        int margin = 0;
        int height = 0;
        int width = 0;

        FrameLayout.LayoutParams framelp = (FrameLayout.LayoutParams) findViewById(R.id.lin_followus).getLayoutParams();
        framelp.width = popupWidth;
        framelp.height = popupHeight;

        lp = (LinearLayout.LayoutParams) findViewById(R.id.lincenter).getLayoutParams();
        lp.bottomMargin = scaleToScreen(10);

        int oriArrowHeight = 51;
        // The arrow keeps its 48 by 51 design ratio. For a scaled height of 90, the width is
        // 90*48/51 = 84 and the left margin 90*5/51 = 8.
        height = scaleToScreen(oriArrowHeight);
        width = height * 48 / oriArrowHeight;
        margin = height * 5 / oriArrowHeight;

        lp = (LinearLayout.LayoutParams) findViewById(R.id.img_arrow1).getLayoutParams();
        lp.width = width;
        lp.height = height;
        lp.leftMargin = margin;

        int oriButtonHeight = 58;
        height = scaleToScreen(oriButtonHeight);
        width = height * 55 / oriButtonHeight;
        margin = height * 10 / oriButtonHeight;

        lp = (LinearLayout.LayoutParams) findViewById(R.id.btn_fb).getLayoutParams();
        lp.width = width;
        lp.height = height;
        lp.leftMargin = margin;

        // The Instagram and LinkedIn buttons get the very same LayoutParams object as the Facebook
        // button, so all three share size and margin. lp is reassigned below before any further
        // edits.
        findViewById(R.id.btn_insta).setLayoutParams(lp);

        findViewById(R.id.btn_linkdin).setLayoutParams(lp);

        oriArrowHeight = 51;
        height = scaleToScreen(oriArrowHeight);
        width = height * 48 / oriArrowHeight;
        // Same size as the first arrow, but with a left margin of 12 design units instead of 5.
        margin = height * 12 / oriArrowHeight;

        lp = (LinearLayout.LayoutParams) findViewById(R.id.img_arrow2).getLayoutParams();
        lp.width = width;
        lp.height = height;
        lp.leftMargin = margin;

        lp = (LinearLayout.LayoutParams) findViewById(R.id.linbottom).getLayoutParams();
        lp.bottomMargin = scaleToScreen(30);

        int oriCheckBoxWidthHeight = 24;
        int checkBoxWidthHeight = scaleToScreen(oriCheckBoxWidthHeight);

        lp = (LinearLayout.LayoutParams) findViewById(R.id.CheckBox).getLayoutParams();
        lp.width = checkBoxWidthHeight;
        lp.height = checkBoxWidthHeight;

        // An 8 unit margin, derived from the scaled checkbox size rather than by calling
        // scaleToScreen again.
        margin = 8 * checkBoxWidthHeight / oriCheckBoxWidthHeight;
        lp.rightMargin = margin;
        TextView txtView = ((TextView) findViewById(R.id.tv_txt));
        // Pixel units make the text follow the same screen scale as the views instead of the
        // user's font scale.
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToScreen(15));
        txtView.setTypeface(AppUtils.typeface);

        int oriWidthClose = 63;
        int widthClose = scaleToScreen(oriWidthClose);
        int heightClose = widthClose;

        FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) findViewById(R.id.iv_follwus_close).getLayoutParams();
        fp.height = heightClose;
        // The close icon's width is 60/63 of its height, and it is pushed down by 50/63 of it.
        fp.width = widthClose * 60 / oriWidthClose;
        fp.topMargin = widthClose * 50 / oriWidthClose;

        // The outer frame gets its own width from a 520 design width, separate from the 489-ratio
        // width given to lin_followus above.
        popupWidth = scaleToScreen(520);

        ((FrameLayout.LayoutParams) findViewById(R.id.frm_fu).getLayoutParams()).width
                = popupWidth;

        ((CheckBox) findViewById(R.id.CheckBox))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
                        // Stores the checkbox state on every change, unchecking included.
                        GamePreferences.setFollowUsFlag(b);
                    }
                });

        findViewById(R.id.btn_fb).setOnClickListener(this);
        findViewById(R.id.btn_insta).setOnClickListener(this);
        findViewById(R.id.btn_linkdin).setOnClickListener(this);
        findViewById(R.id.iv_follwus_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
                // cancel() notifies a cancel listener, if one is set, before dismissing.
                cancel();
            }
        });

    }

    public void setImmersiveMode() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;

        if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {
            final View decorView = getWindow().getDecorView();
            // The same flag value is applied here and again whenever the listener sees the
            // fullscreen bit cleared, so bars revealed by the system are hidden again.
            decorView.setSystemUiVisibility(5894);
            decorView.setOnSystemUiVisibilityChangeListener
                    (new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView.setSystemUiVisibility(5894);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    getWindow().getAttributes().layoutInDisplayCutoutMode =
                                            WindowManager.LayoutParams.
                                                    LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                                }
                            }
                        }
                    });
        }
        // The cutout mode field exists only from API 28, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.
                            LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        }
    }

    public void displayIfNotShowing() {
        // Does nothing while the activity is finishing or the popup is already visible, so
        // repeated calls show it only once.
        if (!activity.isFinishing() && !isShowing()) {
            // The window is shown while not focusable and given the activity's system UI flags
            // before focus is allowed back, so the popup opens with the activity's bar state.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            show();

            getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
            final View decorView = getWindow().getDecorView();

            // Replaces the listener set by setImmersiveMode. From here on, losing fullscreen
            // copies the activity's current flags back instead of the fixed value.
            decorView.setOnSystemUiVisibilityChangeListener
                    (new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView.setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
                            }
                        }
                    });

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Taps within 800 ms of the last accepted tap are dropped without sound. elapsedRealtime
        // counts from boot, so a first tap with lastClickTime 0 normally passes.
        if (SystemClock.elapsedRealtime() - lastClickTime < 800) {
            return;
        }

        lastClickTime = SystemClock.elapsedRealtime();
        SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);

        // findViewById returns the same view instances the listener was set on, so an identity
        // comparison picks the tapped button.
        if (view == findViewById(R.id.btn_fb)) {
            openFacebookPage();
        } else if (view == findViewById(R.id.btn_insta)) {
            openAppLink("https://www.instagram.com/example_studio", "com.instagram.android");
        } else if (view == findViewById(R.id.btn_linkdin)) {
            openAppLink("https://www.linkedin.com/company/examplestudio", "com.linkedin.android");
        }
    }
}
