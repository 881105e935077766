/*
 * Shows a batch of text notifications as animated overlay toasts on an activity's content view.
 * The constructor stores the activity, an optional window and the message list, then calls
 * showNotifications at once. For each message, showNotifications splits it, swaps a one-letter
 * type code for a title, inflates a fresh toast layout and hands it to a ToastRunnable on the UI
 * thread. The list index becomes each toast's stagger slot.
 */
package app.notification;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.dorlario.canasta.R;

import java.util.ArrayList;

import utility.AppUtils;

public class NotificationToaster {

    private final Activity activity;
    private final ArrayList<String> messages;
    Window window;

    public NotificationToaster(Activity activity, Window wind, ArrayList<String> messages) {
        this.activity = activity;
        this.messages = messages;
        this.window = wind;
        showNotifications();
    }

    /**
     * Scales a reference dimension by screen width over adjusted height, both taken from AppUtils;
     * with width 1080 and adjusted height 1920, 104 becomes 112320 / 1920 = 58 after integer
     * division.
     */
    final int scale(int origDimen) {
        return ((AppUtils.getInstance().screenWidth * origDimen) / AppUtils.getInstance().getAdjustedHeight());
    }

    public void showNotifications() {

        for (int i = 0; i < messages.size(); i++) {

            // Each entry is "<type>-<content>"; the type code is replaced by its title.
            final String message = messages.get(i);
            final String notifications[] = message.split("-");

            if (notifications[0].contentEquals("a")) {
                notifications[0] = "ACHIEVEMENT UNLOCKED";
            } else if (notifications[0].contentEquals("q")) {
                notifications[0] = "QUEST UNLOCKED";
            } else if (notifications[0].contentEquals("l")) {
                notifications[0] = activity.getResources().getString(R.string.mtm_task_comp);
            }

            // Uses the content view of the passed window when there is one, otherwise the
            // activity's own.
            final ViewGroup group = (window != null) ? (ViewGroup) window.getDecorView().findViewById(android.R.id.content) : (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
            final FrameLayout layout = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.toast_layout, null, false);

            final int index = i;
            activity.runOnUiThread(new ToastRunnable(this, group, layout, notifications, index));
        }

    }

}
