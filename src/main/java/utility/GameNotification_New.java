package utility;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dorlario.canasta.R;
import com.dorlario.canasta.Splash;

/**
 * Receives HomeScreen's three daily alarms and posts a reminder that opens the app. The midnight
 * alarm (extra rc = 2) tells that the daily bonus is ready. Nothing is posted while notifications
 * are switched off.
 */
public class GameNotification_New extends BroadcastReceiver {
    static final String channelId = "canasta_reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!GamePreferences.isNotificationsOn()) {
            return;
        }
        int rc = intent.getIntExtra("rc", 0);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }

        Intent open = new Intent(context, Splash.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getActivity(context, rc, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = PendingIntent.getActivity(context, rc, open, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(rc == 2 ? R.string.h_notification_bonus : R.string.h_notification_play))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        manager.notify(rc, builder.build());
    }
}
