/*
 * Shows a transparent, cancelable dialog sized to the screen. When its invite button is tapped, it
 * sends a text and a bundled image to WhatsApp through an ACTION_SEND intent. The constructor
 * builds and shows the dialog, then applies immersive flags to its window. setImmersiveMode
 * dereferences mDlgFBShare, so it must run after showPopup has created it. The share path checks
 * storage permission, then checks that the WhatsApp package is present, then inserts the image
 * into the media store to get a Uri, and finally starts the intent and dismisses the dialog.
 */
package popup2;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.dorlario.canasta.HomeScreen;
import com.dorlario.canasta.R;

import utility.AppUtils;
import utility.SoundManager;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

public class WhatsAppSharePopup {
    private Dialog mDlgFBShare;
    private Activity objActivity;
    private Context context;
    /**
     * Both button listeners share this single timestamp, so a tap on either button within 500 ms
     * of the last accepted tap on either one is ignored.
     */
    private long mLastClickTime = 0;

    public WhatsAppSharePopup(Activity activity) {
        this.context = activity.getApplicationContext();
        this.objActivity = activity;
        showPopup();

        setImmersiveMode(); // immersive mode for the dialog
    }

    private void shareViaWhatsApp(int title, int sharedViaMsg) {
        // When permission is missing, the request is fired and this method returns without
        // sharing; nothing here retries the share once the user grants it.
        if (!hasStoragePermission()) return; // Check permissions first

        try {
            if (!isPackageInstalled("com.whatsapp", objActivity)) {
                Toast.makeText(objActivity, "Please install whatsapp first and Try again", Toast.LENGTH_LONG).show();
            } else {
                Intent sendImage = new Intent(Intent.ACTION_SEND);
                sendImage.setPackage("com.whatsapp");
                // A wildcard type lets one intent carry both the text extra and the image stream.
                sendImage.setType("*/*");
                sendImage.putExtra(Intent.EXTRA_TEXT, context.getString(title) + "\n" + context.getString(sharedViaMsg));
    
                try {
                    // Share Image
                    Bitmap bitmap = BitmapFactory.decodeResource(objActivity.getResources(), R.drawable.img_wpshare);
                    // If the media store insert yields null, Uri.parse throws
                    // NullPointerException, which the catch below absorbs; the intent then goes
                    // out with text only.
                    Uri bmpUri = getBitmapUri(objActivity, bitmap);
                    if (bmpUri != null) {
                        sendImage.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // The result comes back to objActivity's onActivityResult under
                // HomeScreen.achievementRequestCode, and the dialog is closed only on this path.
                objActivity.startActivityForResult(sendImage, HomeScreen.achievementRequestCode);
                mDlgFBShare.dismiss();
            }
        } catch (ActivityNotFoundException activityNotFoundException) {
            Toast.makeText(objActivity, "no app found", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the bitmap into the shared image collection, titled "IMG_" plus the current Date
     * string, and parses the returned content URI. Each call adds a new image entry.
     */
    public static Uri getBitmapUri(Context context, Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        return Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "IMG_" + Calendar.getInstance().getTime(), null));
    }

    private int scaleToScreen(int width) {
        // Maps a design-space length by the ratio of screenWidth to the adjusted height,
        // multiplying first so integer division keeps precision; with 1080 and 720, 358 becomes
        // 1080*358/720 = 537.
        return AppUtils.getInstance().screenWidth * width / AppUtils.getInstance().getAdjustedHeight();
    }

    private boolean isPackageInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // A missing package throws NameNotFoundException, which maps to false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private boolean hasStoragePermission() {
        // Below API 23 the permission is granted at install, and from API 33 this permission no
        // longer grants media access, so only this range needs a runtime check; the request uses
        // code 1.
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 33) {  // Only check for API 23-32
            if (objActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(objActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        return true;  // No need to check outside API 23-32
    }

    private void showPopup() {
        SoundManager soundManager = SoundManager.getInstance(this.context);
        Log.d("reward", "popup");
        mDlgFBShare = new Dialog(objActivity, R.style.Theme_Transparent);
        mDlgFBShare.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDlgFBShare.setContentView(R.layout.item_whatsapppshare);
        mDlgFBShare.setCancelable(true);
        mDlgFBShare.getWindow().getAttributes().windowAnimations = R.style.UpDownInterpolatorAnimation;

        // The frame is 463 by 358 in design units; only the height is scaled, and the width is
        // derived from it to keep the aspect ratio, e.g. 537*463/358 = 694.
        int W = 463;
        int H = 358;
        int finalH;
        finalH = scaleToScreen(H);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mDlgFBShare.findViewById(R.id.frmInvite).getLayoutParams();
        params.height = finalH;
        params.width = finalH * W / H;

        int CLOSE_W = 60;
        int CLOSE_H = 63;
        int finalCloseH = scaleToScreen(CLOSE_H);
        FrameLayout.LayoutParams paramsClose = (FrameLayout.LayoutParams) mDlgFBShare.findViewById(R.id.btnClose).getLayoutParams();
        paramsClose.height = finalCloseH;
        paramsClose.width = finalCloseH * CLOSE_W / CLOSE_H;
        // The 20-unit design top margin is scaled through the close button's own height ratio, so
        // it grows and shrinks with the button.
        paramsClose.topMargin = finalCloseH * 20 / CLOSE_H;

        int BTN_W = 91;
        int BTN_H = 36;
        TextView btnInvite = mDlgFBShare.findViewById(R.id.btnInvite);
        int btnH = scaleToScreen(BTN_H);
        FrameLayout.LayoutParams btnParam = (FrameLayout.LayoutParams) btnInvite.getLayoutParams();
        btnParam.height = btnH;
        btnParam.width = btnH * BTN_W / BTN_H;
        // The text size is given in raw pixels so it follows the same screen scaling as the view
        // sizes rather than the user's font scale.
        btnInvite.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToScreen(18));
        btnInvite.setTypeface(AppUtils.typeface);
        btnInvite.setPadding(0, 0, 0, scaleToScreen(3));

        mDlgFBShare.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This debounce drops repeated taps within 500 ms, which avoids double dismiss
                // sounds.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                soundManager.playSound(SoundManager.buttonClickSoundId);
                mDlgFBShare.dismiss();
            }
        });

        mDlgFBShare.findViewById(R.id.btnInvite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same debounce guards the share, so a double tap cannot launch two intents or
                // insert two images.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                soundManager.playSound(SoundManager.buttonClickSoundId);
                shareViaWhatsApp(R.string.Share_text, R.string.shared_via); // Share text
            }
        });

        // A dialog shown on a finishing activity would have no valid window to attach to, and
        // re-showing an already visible dialog is skipped.
        if (!objActivity.isFinishing() && !mDlgFBShare.isShowing()) {
            // The window is shown non-focusable while it copies the activity's system UI flags,
            // then made focusable. Taking focus first could briefly bring back the system bars.
            mDlgFBShare.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            mDlgFBShare.show();
            mDlgFBShare.getWindow().getDecorView().setSystemUiVisibility(objActivity.getWindow().getDecorView().getSystemUiVisibility());
            mDlgFBShare.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            objActivity.overridePendingTransition(R.anim.in_updownanim, 0);
        }
    }

    public void setImmersiveMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final View decorView = mDlgFBShare.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION     // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN      // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);

            // Whenever the status bar becomes visible again, the full immersive flag set is
            // reapplied to hide it.
            decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(uiOptions);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        WindowManager.LayoutParams lp = mDlgFBShare.getWindow().getAttributes();
                        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                    }
                }
            });

            // From API 28 the dialog is kept out of the display cutout area, and setAttributes
            // pushes the change to the window.
            if (Build.VERSION.SDK_INT >= 28) {
                WindowManager.LayoutParams lp = mDlgFBShare.getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                mDlgFBShare.getWindow().setAttributes(lp);
            }
        }
    }
}
