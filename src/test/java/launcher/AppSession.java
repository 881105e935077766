/*
 * Runs one interactive session of the app inside Robolectric's sandbox, reading commands line by
 * line from standard input or from the file named by the app.script property. Each command line
 * goes through run(Device, String), which maps its first word to a Device action and finds the
 * target view through view(). After an action, report prints the events the Device collected and a
 * dump of the screen. Malformed commands print a line starting with ! and the session carries on,
 * while other exceptions end the JUnit run.
 */
package launcher;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * One session of the app under Robolectric, driven by typed commands (README, "Start the app"). Its name does not
 * look like a test's, so `mvn test` does not run it; {@link AppMain} does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppSession.PHONE_LANDSCAPE, shadows = SharedNsdManager.class)
public class AppSession {
    /** A phone held sideways: 640 x 360 dp at hdpi, 960 x 540 px. */
    public static final String PHONE_LANDSCAPE = "w640dp-h360dp-land-hdpi";

    /**
     * Printed by the help command; a case added to the switch in run(Device, String) needs a line
     * here too.
     */
    private static final String HELP = String.join("\n",
            "commands:",
            "  tap V              tap view V: an id name (btnPlay), name:K (the K-th such id), %N (number N of the",
            "                     last screen print) or \"text\" (a view showing that text)",
            "  hold V MS          press V, hold it MS milliseconds, lift",
            "  swipe V X1 Y1 X2 Y2 [STEPS]   draw a finger across V (px inside V)",
            "  type V TEXT        put TEXT into the field V",
            "  back               the device's back key",
            "  home MS            the home key: the app stays in the background MS milliseconds, then is opened again",
            "  wait MS            let MS milliseconds pass (animations, delayed work, alarms)",
            "  notification N     open posted notification N",
            "  shot FILE          save the screen as a PNG",
            "  print              print the screen",
            "  help               this list",
            "  quit               end the session (so does the end of the input)");

    /**
     * Autoflush is on and UTF-8 is fixed, so each println reaches the reader at once, whatever the
     * platform's default charset.
     */
    private final PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);

    @Test
    public void run() throws Exception {
        // When app.qualifiers is set, it replaces the PHONE_LANDSCAPE configuration before the app
        // is launched; an empty or absent property keeps it.
        String qualifiers = System.getProperty("app.qualifiers", "");
        if (!qualifiers.isEmpty()) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        Device device = Device.launch();
        device.setDrawsFrames(true);
        // The first screen is printed before any command is read.
        report(device);
        String script = System.getProperty("app.script", "");
        // try-with-resources closes the reader at the end of input or on quit, and this covers
        // System.in as well.
        try (BufferedReader in = script.isEmpty()
                ? new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))
                : new BufferedReader(new FileReader(script, StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                // Blank lines and lines starting with # are skipped without echo, so scripts can
                // carry comments.
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                out.println("> " + line);
                // quit is echoed and ends the loop without reaching run(Device, String), which is
                // why the switch has no case for it.
                if (line.equals("quit")) {
                    break;
                }
                try {
                    if (run(device, line)) {
                        report(device);
                    }
                } catch (IllegalArgumentException | IndexOutOfBoundsException | ClassCastException e) {
                    // NumberFormatException is an IllegalArgumentException and a missing word
                    // raises an IndexOutOfBoundsException subtype, so bad numbers and short
                    // commands land here and the loop reads the next line.
                    out.println("! " + e.getMessage());
                }
            }
        }
    }

    /** Runs one command; false where nothing needs printing after it. */
    private boolean run(Device device, String line) throws Exception {
        String[] words = line.split("\\s+");
        String command = words[0];
        switch (command) {
            case "tap":
                device.tap(view(device, line, 1));
                return true;
            case "hold":
                // The hold time is the last word, so a quoted target may hold spaces: hold "Play
                // now" 500 holds for 500 ms.
                device.hold(view(device, line, 1), Long.parseLong(words[words.length - 1]));
                return true;
            case "swipe": {
                View view = device.find(words[1]);
                // A seventh word sets the step count; without one the swipe uses 10 steps.
                int steps = words.length > 6 ? Integer.parseInt(words[6]) : 10;
                device.swipe(view, Float.parseFloat(words[2]), Float.parseFloat(words[3]), Float.parseFloat(words[4]),
                        Float.parseFloat(words[5]), steps);
                return true;
            }
            case "type": {
                // The text is everything after the view word, trimmed at both ends, so spaces
                // between its words survive.
                String rest = line.substring(line.indexOf(words[1]) + words[1].length()).trim();
                device.type(device.find(words[1]), rest);
                return true;
            }
            case "back":
                device.back();
                return true;
            case "home":
                device.background(Long.parseLong(words[1]));
                return true;
            case "wait":
                device.waitMs(Long.parseLong(words[1]));
                return true;
            case "notification":
                device.openNotification(Integer.parseInt(words[1]));
                return true;
            case "shot":
                device.screenshot(new File(words[1]));
                out.println("wrote " + words[1]);
                // Returns false so the screen is not printed again; the confirmation line is the
                // only output.
                return false;
            case "print":
                // print does nothing itself; returning true makes the caller print the screen.
                return true;
            case "help":
                out.println(HELP);
                return false;
            default:
                out.println("! unknown command " + command + " (help lists them)");
                return false;
        }
    }

    /** The view named after the command word; a quoted text may hold spaces. */
    private static View view(Device device, String line, int word) {
        // rest drops the command word. A quoted target goes to find with its quote marks, up to
        // the closing quote, or to the end when there is none: tap "Play now" looks up "Play now"
        // with the quotes included.
        String rest = line.substring(line.indexOf(' ') + 1).trim();
        if (rest.startsWith("\"")) {
            int end = rest.indexOf('"', 1);
            return device.find(rest.substring(0, end < 0 ? rest.length() : end + 1));
        }
        // Otherwise word counts from 1 within rest, so word 1 of "btnPlay 500" is btnPlay.
        return device.find(rest.split("\\s+")[word - 1]);
    }

    private void report(Device device) throws IOException {
        // Events are drained, so each is printed once, before the screen dump.
        for (String event : device.drainEvents()) {
            out.println("* " + event);
        }
        out.print(device.dump());
        out.flush();
    }
}
