/*
 * Shows a toast from any thread by posting it to the main looper; the log line runs at once on the
 * calling thread, printing "NULL" for a null text.
 */
package app.multiplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

public class ToastUtil {
    public static void showToast(final Context context, final String string, final int i) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(context, string, i).show();
            }
        });
        Log.d("NotificationToast", "TOAST=>>" + (string == null ? "NULL" : string));
    }
}
