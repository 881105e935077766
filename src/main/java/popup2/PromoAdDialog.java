/*
 * Shows a full-screen promotional dialog for one app picked at random from a fixed list of package
 * names, choosing only an app that is not present on the device. The constructor picks the index
 * first and stops with no dialog when every listed app is present. Otherwise it builds the dialog,
 * applies immersive system UI, then setupViews sizes the views, wires the clicks, starts a looping
 * wiggle on the download button and shows the window. The chosen index ties together the package
 * name, the drawable named custom_ad_ plus the index, and the download button placement. A click
 * either opens the store page for that package or just closes.
 */
package popup2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorlario.canasta.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;

import utility.AppUtils;
import utility.SoundManager;

public class PromoAdDialog implements View.OnClickListener {

    /**
     * The list order is the ad index, so entry i must match drawable custom_ad_i, and indices 0 to
     * 2 also pick their own download button position in setupViews; reordering entries changes
     * which image and position each app gets.
     */
    protected ArrayList<String> packageNames = new ArrayList<String>(Arrays.asList("com.dorlario.rummy500",
            "com.mobilix.shooter", "com.dorlario.puzzles2048", "com.dorlario.spades", "com.dorlario.rummygold",
            "com.mobilix.goalit", "com.dorlario.tonk"));
    protected Activity activity;
    protected Dialog dialog;
    /**
     * Index into packageNames for the ad being shown, or -1 when nothing is left to promote.
     */
    protected int adIndex;
    /**
     * Time of the last accepted click, read from SystemClock.elapsedRealtime, used for a one
     * second debounce in onClick.
     */
    private long lastClickTime = 0;

    public PromoAdDialog(Activity _activity) {
        activity = _activity;

        adIndex = pickInstalledAdIndex();
        // With nothing to promote the constructor ends here, dialog stays null and no window is
        // built or shown.
        if (adIndex == -1) return;

        dialog = new Dialog(activity, R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_custom_ad);
        dialog.setCancelable(false);
        // requireNonNull throws at once if the dialog has no window, instead of failing later
        // inside setupFullScreen.
        Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.UpDownInterpolatorAnimation;

        setupFullScreen();
        setupViews();
    }

    /**
     * Tries the store app's market scheme first; when no activity can handle it, startActivity
     * throws ActivityNotFoundException and the same package is opened through the store's web page
     * instead.
     */
    private void openStore(String packageName) {
        try {
            activity.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Looks the drawable up by name at runtime, so index 3 resolves to custom_ad_3; getIdentifier
     * returns 0 when no such drawable exists.
     */
    private int getAdImageId(int _adIndex) {
        return activity.getResources().getIdentifier("custom_ad_" + _adIndex, "drawable", activity.getPackageName());
    }

    /**
     * Multiplies before dividing so integer division loses only the final fraction; with
     * screenWidth 1920 and getAdjustedHeight 1080, scaleWidth(337) is 647040 / 1080 = 599.
     */
    private int scaleWidth(int n) {
        return (n * AppUtils.getInstance().screenWidth / AppUtils.getInstance().getAdjustedHeight());
    }

    // Returns the index of a random promoted app that is not installed yet, or -1 when all are installed
    public int pickInstalledAdIndex() {
        ArrayList<String> list = new ArrayList<String>();
        list.addAll(packageNames);

        // Shuffles a copy so packageNames keeps its order, which the returned index and the
        // drawable names depend on.
        Collections.shuffle(list);
        while (list.size() > 0) {
            try {
                PackageManager pm = activity.getApplicationContext().getPackageManager();
                // getPackageInfo throws NameNotFoundException for a package that is not present,
                // which ends the search with that package's position in the unshuffled list;
                // present packages are dropped and the loop tries the next, so an empty or fully
                // present list returns -1.
                pm.getPackageInfo(list.get(0), PackageManager.GET_ACTIVITIES);
                list.remove(0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return (packageNames.indexOf(list.get(0)));
            }
        }
        return (-1);
    }

    public void setupFullScreen() {
        // Full-Screen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Sticky immersive flags hide the status and navigation bars while the content lays
            // out as if they were absent, so the dialog covers the whole screen.
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            final View decorView = dialog.getWindow().getDecorView();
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
                    }
                }
            });
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                // On Android 9 and later the window is kept out of the display cutout area.
                dialog.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            }
        }
    }

    void setupViews() {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) dialog
                .findViewById(R.id.imgAdBg).getLayoutParams();
        params.height = scaleWidth(337);
        // Keeps the background at its 604 by 337 aspect ratio; with the 599 height from the
        // example above, the width is 361796 / 337 = 1073.
        params.width = params.height * 604 / 337;

        params = (ConstraintLayout.LayoutParams) dialog
                .findViewById(R.id.btn_download).getLayoutParams();
        params.height = scaleWidth(69);
        // The download button keeps a 159 by 69 ratio, scaled the same way as the background.
        params.width = params.height * 159 / 69;

        // The biases place the download button at a different spot over each ad image; indices 3
        // and above all share the last branch.
        if (adIndex == 0) {
            params.horizontalBias = (float) 0.85;
            params.verticalBias = (float) 0.95;
        } else if (adIndex == 1) {
            params.horizontalBias = (float) 0.5;
            params.verticalBias = (float) 0.95;
        } else if (adIndex == 2) {
            params.verticalBias = (float) 0.87;
            params.horizontalBias = (float) 0.87;
        } else {
            params.horizontalBias = (float) 0.9;
            params.verticalBias = (float) 0.95;
        }

        params = (ConstraintLayout.LayoutParams) dialog
                .findViewById(R.id.btn_close).getLayoutParams();
        params.height = scaleWidth(60);
        params.width = params.height * 63 / 60;
        // The negative right margin pushes the close button slightly past the image edge; with
        // height 106 it is 106 * -3 / 60 = -5, since Java integer division truncates toward zero.
        params.rightMargin = params.height * (-3) / 60;

        ((ImageView) dialog.findViewById(R.id.imgAdBg)).setImageResource(getAdImageId(adIndex));

        dialog.findViewById(R.id.btn_download).setOnClickListener(this);
        // Tapping anywhere on the ad image acts the same as the download button.
        dialog.findViewById(R.id.imgAdBg).setOnClickListener(this);

        dialog.findViewById(R.id.btn_close).setOnClickListener(this);

        // Rotation keyframes in degrees, swinging left then right and back to upright.
        final ObjectAnimator spin = ObjectAnimator.ofFloat(dialog.findViewById(R.id.btn_download), View.ROTATION,
                0, -5, 0, 5, 0);
        spin.setDuration(200);
        spin.setStartDelay(500);
        spin.setRepeatCount(2);
        spin.setRepeatMode(ObjectAnimator.RESTART);
        spin.setInterpolator(new AccelerateInterpolator(1.2f));
        // Each end restarts the animator while the dialog is showing, so the wiggle keeps
        // repeating: 500 ms delay, then three 200 ms swings.
        spin.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After dismiss isShowing is false, so the loop stops restarting once the dialog
                // closes.
                if (dialog.isShowing()) {
                    spin.start();
                }
            }
        });
        spin.start();

        if (!activity.isFinishing()) {
            if (!dialog.isShowing()) {
                // The window is made non-focusable while it is shown, given the activity's current
                // system UI flags, and only then made focusable again so it can receive touches,
                // keeping the bars hidden as the dialog appears.
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                dialog.show();
                dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                activity.overridePendingTransition(R.anim.in_updownanim, 0);

            }
        }

    }

    @Override
    public void onClick(View v) {
        // Clicks within one second of the last accepted click are ignored, so a double tap cannot
        // open the store twice.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        // Play Button Click Sound..
        SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);

        // Both the button and the image open the store page for the chosen package, and the dialog
        // closes either way.
        if (v.getId() == R.id.btn_download || v.getId() == R.id.imgAdBg) {
            openStore(packageNames.get(adIndex));
            dialog.dismiss();

        } else if (v.getId() == R.id.btn_close) {
            dialog.dismiss();

        }
    }
}
