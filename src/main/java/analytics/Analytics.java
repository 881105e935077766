package analytics;

import android.util.Log;

/**
 * Debug telemetry: logs each event with its details. The home screen creates the instance at
 * start; the game code reaches it through getInstance().
 */
public class Analytics {

    private static final String TAG = "Analytics";
    private static Analytics instance;

    public Analytics() {
        instance = this;
    }

    public static Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void logEvent(String eventName, String details) {
        Log.d(TAG, eventName + ": " + details);
    }
}
