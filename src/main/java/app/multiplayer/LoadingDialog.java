/*
 * Non-cancelable progress dialog shown during network operations. showLoader() displays it and
 * schedules a 20-second timeout; dismissLoader() hides it and cancels that timeout, and the
 * timeout itself calls dismissLoader() when nothing else has.
 */
package app.multiplayer;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlario.canasta.Multiplayer;
import com.dorlario.canasta.R;

import utility.AppUtils;

public class LoadingDialog extends Dialog {
    Handler handler;
    Runnable timeoutRunnable;
    private final Activity activity;
    private final ProgressBar progressBar;
    private final TextView messageView;

    public LoadingDialog(Activity activity) {
        super(activity, R.style.Theme_Transparent);
        this.activity = activity;

        requestWindowFeature(1);
        setContentView(R.layout.layout_progress_popup);
        setCancelable(false);

        progressBar = findViewById(R.id.progressBar);
        messageView = findViewById(R.id.tvMessage);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleText(22));
        messageView.setTypeface(AppUtils.typeface);
        messageView.setTextColor(activity.getResources().getColor(R.color.white));

        handler = new Handler();
        // Setting a listener makes the root layout clickable, so taps on the dialog are consumed
        // and do nothing.
        findViewById(R.id.linmain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Hides the loader after the timeout, warning outside of Multiplayer
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The warning toast is skipped on the Multiplayer screen and for finishing
                    // activities; the dismiss below runs either way, even if the toast throws.
                    if (!activity.isFinishing() && !(activity instanceof Multiplayer)) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.txt_wantWrong), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissLoader();
            }
        };
    }

    private int scaleText(int textBase) {
        // Multiplies first to keep integer precision: width 1080 and adjusted height 1920 give
        // 1080 × 22 / 1920 = 12 px.
        return AppUtils.getInstance().screenWidth * textBase / AppUtils.getInstance().getAdjustedHeight();
    }

    public void dismissLoader() {
        if (activity != null && !activity.isFinishing() && isShowing()) {
            // removeCallbacks drops every pending copy of the timeout, since showLoader() posts
            // one per call.
            handler.removeCallbacks(timeoutRunnable);
            Log.d("LogConnections", "LogConnections Loader is Hide");
            dismiss();
        }
    }

    public LoadingDialog showLoader() {
        if (activity != null) {
            if (!activity.isFinishing() && !isShowing()) {
                if (getWindow() != null) {
                    // The window is shown with flag 8 set and takes the activity's system UI
                    // visibility before that flag is cleared.
                    getWindow().setFlags(8, 8);
                }
                show();
                if (getWindow() != null) {
                    getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
                    getWindow().clearFlags(8);
                }
                activity.overridePendingTransition(R.anim.in_updownanim, 0);
            }
        } else {
            show();
        }
        Log.d("LogConnections", "LogConnections Loader is Showed");
        // A timeout is posted on every call, even when the dialog was already showing, so repeated
        // calls queue several.
        handler.postDelayed(timeoutRunnable, 20000);
        return this;
    }
}
