package app.handler;

import android.app.Activity;

/**
 * The screens' handler: a PausableHandler on the main thread that also queues delayed runnables
 * while paused. {@code activity} is the screen that owns it (handler bodies show toasts on it).
 */
public class DelayedRunner extends PausableHandler {

    protected Activity activity;

    public DelayedRunner(Activity activity, String tag) {
        super(tag);
        this.activity = activity;
    }

    /** Posts the runnable after the delay, or queues it until resume() while paused. */
    public void runDelayed(Runnable r, long delay) {
        if (paused) {
            enqueue(r, delay, null);
        } else {
            postDelayed(r, delay);
        }
    }

}
