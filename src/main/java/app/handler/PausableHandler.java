/*
 * Holds messages back while paused and replays them in arrival order on resume. sendOrQueue either
 * sends at once or records a copy through enqueue into three parallel lists. resume clears the
 * flag, then drains the lists from the front. Entries with a null message are posted as runnables
 * with their stored delay, and all others are sent as messages.
 */
package app.handler;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Vector;

public abstract class PausableHandler extends Handler {

    protected String TAG;

    // Parallel queues: a null message means the entry is a delayed runnable.
    private final Vector<Message> pendingMessages = new Vector<>();
    private final ArrayList<Runnable> pendingRunnables = new ArrayList<>();
    private final ArrayList<Long> pendingDelays = new ArrayList<>();

    public void sendOrQueue(Message m) {
        if (paused) {
            // While paused, the entry gets a null runnable and zero delay, so resume later sends
            // it as a message.
            enqueue(null, 0, m);
        } else {
            sendMessage(m);
        }
    }

    boolean paused = false;

    PausableHandler(String tag) {
        this.TAG = tag;
    }

    /**
     * Appends to all three lists together, keeping them the same length so that one index
     * addresses one entry.
     */
    void enqueue(Runnable r, long delay, Message m) {
        if (m == null) {
            pendingMessages.add(null);
        } else {
            Message msg = new Message();
            msg.copyFrom(m);
            pendingMessages.add(msg);
        }
        pendingRunnables.add(r);
        pendingDelays.add(delay);
    }

    public final void pause() {
        paused = true;
    }

    public final void resume() {
        paused = false;
        while (pendingMessages.size() > 0) {
            Runnable r = pendingRunnables.get(0);
            pendingRunnables.remove(0);
            long delay = pendingDelays.get(0);
            pendingDelays.remove(0);
            Message msg = pendingMessages.elementAt(0);
            pendingMessages.removeElementAt(0);
            if (msg == null) {
                postDelayed(r, delay);
            } else {
                sendMessage(msg);
            }
        }
    }

}
