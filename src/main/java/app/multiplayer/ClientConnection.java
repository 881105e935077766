/*
 * Serves one accepted player on the host. run() reads newline-delimited text from the socket and
 * forwards each non-empty line to the Multiplayer handler as message 423, while a timer checks
 * whether the peer is reachable and outgoing lines go through a one-thread executor. End of
 * stream, a read error or a failed reachability check leads to notifyRemoved(), which closes the
 * connection and posts message 43 carrying the client index.
 */
package app.multiplayer;

import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dorlario.canasta.Multiplayer;

import app.handler.PausableHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import utility.AppUtils;

public class ClientConnection extends Thread {
    private final String logTag = "Socket_log";

    private final Socket socket;
    private BufferedReader reader;
    private InetAddress address;
    private boolean running;
    private int clientIndex;
    private Timer heartbeatTimer;
    // At most one sender thread per connection, so lines go out in the order they were sent.
    private final ThreadPoolExecutor sender = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    private PrintWriter writer;

    ClientConnection(Socket socket, int i) {
        this.socket = socket;
        clientIndex = i;
        running = true;
        // On an IOException the reader, writer and address stay null; the failure is only printed.
        try {
            socket.setTcpNoDelay(true);
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            writer = new PrintWriter(socket.getOutputStream());
            address = socket.getInetAddress();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void cancelTimer() {
        if (heartbeatTimer != null) {
            heartbeatTimer.purge();
            heartbeatTimer.cancel();
        }
    }

    private void notifyRemoved() {
        // The closed-socket check makes the report happen once: close() runs first, so a later
        // call from the reader or the timer finds the socket closed and returns.
        if (socket != null && !socket.isClosed()) {
            Log.d(logTag, "SendMesg: Server :- " + clientIndex);
            try {
                close();
                Message message = new Message();
                message.obj = Integer.valueOf(clientIndex);
                message.what = 43;
                PausableHandler handler = Multiplayer.savedHandler;
                if (handler != null) handler.sendOrQueue(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Periodically checks whether the client is still reachable; the period grows with the client index
    private void startHeartbeat() {
        heartbeatTimer = new Timer();
        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // Waits up to 3 seconds for a reply.
                    if (!address.isReachable(3000)) {
                        notifyRemoved();
                        Log.d(logTag, " Client is DisConnected in Server");
                        AppUtils.currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AppUtils.currentActivity, "Client " + clientIndex + " Remove From Server", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        Log.d(logTag, " Client is Connected in Server");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, 0, (clientIndex * 1500) + 10000);
    }

    void close() {
        try {
            running = false;
            // Closing the socket makes a blocked readLine() in run() throw, and the cleared flag
            // ends its loop.
            socket.close();
            cancelTimer();
            interrupt();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Changes the index reported in later removal messages and toasts.
     */
    public void setClientIndex(int i) {
        clientIndex = i;
    }

    public void sendMessage(final String str) {
        // Callers never write to the socket themselves; the single thread is created on demand and
        // ends after one idle second.
        sender.execute(new Runnable() {
            @Override
            public void run() {
                writer.println(str);
                writer.flush();
            }
        });
    }

    public void run() {
        startHeartbeat();
        while (running) {
            try {
                String str = this.reader.readLine();
                // null means the peer closed its end of the stream; empty lines are skipped.
                if (str != null) {
                    if (str.length() > 0) {
                        Multiplayer.savedHandler.obtainMessage(423, -1, -1, str).sendToTarget();
                    }
                } else {
                    notifyRemoved();
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                // notifyRemoved() clears running through close(), so the loop ends after a read
                // error.
                notifyRemoved();
            }
        }
    }
}
