/*
 * Shares NSD registrations between test processes on one machine through a text file with one
 * tab-separated line per service. registerService and unregisterService add and remove this
 * process's lines, discoverServices starts a repeating poll that compares the file with the names
 * it has already reported, and resolveService looks a name up in the file. Every file access goes
 * through edit, which holds an OS file lock. The registered and polls maps are static, so they
 * outlive any one NsdManager until reset clears them and removes this process's lines. Every
 * listener callback is posted to the main Handler, so a test sees it only after the main looper
 * runs.
 */
package launcher;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowNsdManager;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The network's part of NSD for app processes on one machine: a registered service is written to a file that
 * every process reads ({@code app.nsd.file}, default canasta-nsd.txt in the temp folder), discovery reads it every
 * 500 ms of the app's clock, and a found service resolves to this machine's loopback address. Callbacks arrive on
 * the main looper, later than the call, as on a device.
 */
@Implements(NsdManager.class)
public class SharedNsdManager extends ShadowNsdManager {
    /**
     * The path is read once, when the class loads, from the system property, or else from the temp
     * folder.
     */
    private static final Path FILE = Paths.get(System.getProperty("app.nsd.file",
            Paths.get(System.getProperty("java.io.tmpdir"), "canasta-nsd.txt").toString()));
    private static final long POLL_MS = 500;
    /**
     * Keyed by listener so that unregisterService can find the info it needs to build the line
     * prefix to remove.
     */
    private static final Map<NsdManager.RegistrationListener, NsdServiceInfo> registered = new HashMap<>();
    /**
     * Holds each discovery listener's repeating poll so that stopServiceDiscovery and reset can
     * cancel it with removeCallbacks.
     */
    private static final Map<NsdManager.DiscoveryListener, Runnable> polls = new HashMap<>();

    /**
     * Not final, because reset replaces it with a new Handler on the main looper between tests.
     */
    private static Handler main = new Handler(Looper.getMainLooper());

    @Implementation
    protected void registerService(NsdServiceInfo info, int protocol, NsdManager.RegistrationListener listener) {
        registered.put(listener, info);
        // Others see the service once its registration is reported, as the app then starts its server.
        main.post(() -> {
            // The line layout is pid, name, type and port joined by tabs; entries() splits on it
            // and the unregister prefixes match on it.
            edit(lines -> lines.add(ProcessHandle.current().pid() + "\t" + info.getServiceName() + "\t"
                    + info.getServiceType() + "\t" + info.getPort()));
            listener.onServiceRegistered(info);
        });
    }

    @Implementation
    @Override
    protected void unregisterService(NsdManager.RegistrationListener listener) {
        // A listener that is unknown or already unregistered gets onUnregistrationFailed with a
        // null service.
        NsdServiceInfo info = registered.remove(listener);
        if (info == null) {
            main.post(() -> listener.onUnregistrationFailed(null, NsdManager.FAILURE_INTERNAL_ERROR));
            return;
        }
        // The trailing tab keeps the prefix from also matching a longer name, e.g. "Game" would
        // otherwise match "Game2".
        String mine = ProcessHandle.current().pid() + "\t" + info.getServiceName() + "\t";
        // The line is removed before the callback is posted, so other processes stop finding the
        // service at their next poll.
        edit(lines -> lines.removeIf(line -> line.startsWith(mine)));
        main.post(() -> listener.onServiceUnregistered(info));
    }

    @Implementation
    protected void discoverServices(String type, int protocol, NsdManager.DiscoveryListener listener) {
        // Holds the names already reported to this listener, so each name is found once, and lost
        // once when it leaves the file.
        Set<String> seen = new HashSet<>();
        Runnable poll = new Runnable() {
            @Override
            public void run() {
                Set<String> now = new HashSet<>();
                for (String[] entry : entries()) {
                    // The type must equal the requested string exactly; other types are skipped.
                    if (!entry[2].equals(type)) {
                        continue;
                    }
                    now.add(entry[1]);
                    if (seen.add(entry[1])) {
                        listener.onServiceFound(info(entry[1], type));
                    }
                }
                // Iterates over a copy because seen is changed inside the loop.
                for (String name : new ArrayList<>(seen)) {
                    if (!now.contains(name)) {
                        seen.remove(name);
                        listener.onServiceLost(info(name, type));
                    }
                }
                // The poll reschedules itself until stopServiceDiscovery or reset removes it from
                // the handler.
                main.postDelayed(this, POLL_MS);
            }
        };
        polls.put(listener, poll);
        // This is posted before the first poll, so the listener gets onDiscoveryStarted before any
        // onServiceFound.
        main.post(() -> listener.onDiscoveryStarted(type));
        main.post(poll);
    }

    @Implementation
    @Override
    protected void stopServiceDiscovery(NsdManager.DiscoveryListener listener) {
        Runnable poll = polls.remove(listener);
        if (poll == null) {
            main.post(() -> listener.onStopDiscoveryFailed("", NsdManager.FAILURE_INTERNAL_ERROR));
            return;
        }
        // Removes every pending post of this poll, so it does not run again on this handler.
        main.removeCallbacks(poll);
        main.post(() -> listener.onDiscoveryStopped(""));
    }

    @Implementation
    @Override
    protected void resolveService(NsdServiceInfo service, NsdManager.ResolveListener listener) {
        // Matches on name only and takes the first matching line; the requested type is not
        // compared.
        for (String[] entry : entries()) {
            if (entry[1].equals(service.getServiceName())) {
                NsdServiceInfo resolved = info(entry[1], entry[2]);
                resolved.setHost(InetAddress.getLoopbackAddress());
                // The port comes from the fourth field, and the host is always the loopback
                // address.
                resolved.setPort(Integer.parseInt(entry[3]));
                main.post(() -> listener.onServiceResolved(resolved));
                return;
            }
        }
        main.post(() -> listener.onResolveFailed(service, NsdManager.FAILURE_INTERNAL_ERROR));
    }

    /** Between tests: this process's services leave the file. */
    @Resetter
    public static void reset() {
        ShadowNsdManager.reset();
        registered.clear();
        // Pending polls are removed from the old handler before it is replaced, so they do not run
        // in the next test.
        for (Runnable poll : polls.values()) {
            main.removeCallbacks(poll);
        }
        polls.clear();
        main = new Handler(Looper.getMainLooper());
        // The prefix is the pid alone, so every line this process wrote is removed, whatever its
        // name.
        String mine = ProcessHandle.current().pid() + "\t";
        edit(lines -> lines.removeIf(line -> line.startsWith(mine)));
    }

    private static NsdServiceInfo info(String name, String type) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        info.setServiceType(type);
        return info;
    }

    /** The services of live processes: pid, name, type, port. */
    private static List<String[]> entries() {
        List<String[]> entries = new ArrayList<>();
        edit(lines -> {
            // Drops lines whose process no longer exists; the changed list is then written back,
            // so the file forgets services of ended processes.
            lines.removeIf(line -> !ProcessHandle.of(Long.parseLong(line.split("\t")[0])).isPresent());
            for (String line : lines) {
                entries.add(line.split("\t"));
            }
        });
        return entries;
    }

    private interface Edit {
        void apply(List<String> lines);
    }

    /** Reads, changes and writes the file under a lock, so two processes do not overwrite each other. */
    private static synchronized void edit(Edit edit) {
        // synchronized orders threads of this JVM, since FileChannel.lock would throw
        // OverlappingFileLockException for a second lock on the file from the same JVM; the file
        // lock keeps other processes out. CREATE lets the first caller start from an empty file.
        try (FileChannel channel = FileChannel.open(FILE, StandardOpenOption.CREATE, StandardOpenOption.READ,
                StandardOpenOption.WRITE); FileLock ignored = channel.lock()) {
            // Read through the locked channel: closing another handle of the file would drop the lock.
            java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate((int) channel.size());
            channel.read(buffer, 0);
            // An empty file splits into one empty string, which the next line drops, so the edit
            // sees an empty list.
            List<String> lines = new ArrayList<>(List.of(new String(buffer.array(), StandardCharsets.UTF_8).split("\n")));
            lines.removeIf(String::isEmpty);
            List<String> before = new ArrayList<>(lines);
            edit.apply(lines);
            // Writes only when the edit changed the list, so a read that prunes nothing leaves the
            // file as it is.
            if (!lines.equals(before)) {
                // Truncates first because the new text may be shorter than the old; every line,
                // the last included, ends with a newline.
                channel.truncate(0);
                channel.write(java.nio.ByteBuffer.wrap((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8)), 0);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
