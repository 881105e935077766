package app.multiplayer;

import android.os.Message;
import android.util.Log;

import com.dorlario.canasta.Multiplayer;

import app.network.GameMessenger;
import app.network.SeatCounter;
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

/**
 * Client side of a room: one thread connects to the host, sends the player info line first, then
 * forwards every non-empty received line to the Multiplayer handler.
 */
public class SocketClient extends Thread {
    private final String host;
    private final ConnectionOwner owner;
    private final String logTag = "Client_log";

    private PrintWriter writer;
    private Socket socket;
    private Timer heartbeatTimer;
    // At most one sender thread per connection, so lines go out in the order they were sent.
    private final ThreadPoolExecutor sender = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    public SocketClient(InetAddress address, ConnectionOwner owner) {
        host = address.getHostAddress();
        this.owner = owner;
    }

    private void cancelTimer() {
        if (heartbeatTimer != null) {
            heartbeatTimer.purge();
            heartbeatTimer.cancel();
        }
    }

    /**
     * Reports at most once: close() runs before the message is built, so a second caller finds the
     * socket closed and sends nothing. Message 42 carries empty text on network failure. A connect
     * that failed is reported too, while this is still the room's client.
     */
    private synchronized void notifyActivity(String msg) {
        if (Multiplayer.gameClient == this && (socket == null || !socket.isClosed())) {
            Log.d(logTag, "SendMesgToActivity: Client :- " + SeatCounter.count);
            close();
            try {
                Message message = new Message();
                message.what = 42;
                message.obj = msg;

                PausableHandler handler = Multiplayer.savedHandler;
                if (handler != null) handler.sendOrQueue(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Checks every 10 seconds whether the server is still reachable
    private void startHeartbeat() {
        heartbeatTimer = new Timer();
        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // socket is assigned in run() before startHeartbeat(), so it is non-null here.
                    InetAddress inetAddress = socket.getInetAddress();
                    // isReachable can block up to 10 s on the timer's only thread, so checks may
                    // run later than the 10 s period.
                    if (!inetAddress.isReachable(10000)) {
                        notifyActivity("");
                        Log.d(logTag, " Client is Disconnected");
                    } else {
                        Log.d(logTag, " Client is Connected");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, 0, 10000);
    }

    /**
     * Closing the socket makes a blocked readLine throw; the catch then calls notifyActivity,
     * which sees a closed socket and stays silent.
     */
    public void close() {
        try {
            if (socket != null) socket.close();
            cancelTimer();
            interrupt();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends run on the connection's sender thread so callers never do network I/O; a message sent before run()
     * creates the writer is dropped.
     */
    public void sendMessage(final String message) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                if (writer != null) {
                    writer.println(message);
                    writer.flush();

                }
            }
        });
    }

    public void run() {
        try {
            socket = new Socket(host, NetworkDiscovery.PORT.intValue());
            socket.setTcpNoDelay(true);
            writer = new PrintWriter(socket.getOutputStream());
            // The host receives player info as the very first line, before onConnected and before
            // any reading starts.
            writer.println(new GameMessenger().buildPlayerInfo());
            writer.flush();
            owner.onConnected();
            startHeartbeat();
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            while (socket != null) {
                String str = reader.readLine();
                Log.d(logTag, "run: String--->" + str);
                // A null line means the server closed the stream.
                if (str == null) {
                    notifyActivity("Server left the Room");
                    return;
                }
                if (str.length() > 0) {
                    Multiplayer.savedHandler.obtainMessage(423, -1, -1, str).sendToTarget();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            notifyActivity("");
        }
    }
}
