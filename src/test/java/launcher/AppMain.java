package launcher;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app under Robolectric and hands it the typed commands (README, "Start the app").
 * It runs {@link AppSession} through JUnit, because Robolectric's sandbox is set up by its test runner.
 */
public final class AppMain {
    private AppMain() {
    }

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppSession.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Robolectric and the app leave non-daemon threads behind.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
