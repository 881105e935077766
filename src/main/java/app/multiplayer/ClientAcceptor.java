/*
 * Accepts incoming players on the hosting device and gives each accepted socket its own
 * ClientConnection thread. The constructor binds the server socket on the shared port, run() loops
 * accepting while the flag is set, and close() shuts the socket and every connection.
 */
package app.multiplayer;

import android.util.Log;

import com.dorlario.canasta.Multiplayer;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import utility.ItemCatalog;

public class ClientAcceptor extends Thread {
    private final ArrayList<ClientConnection> clients;
    private ServerSocket serverSocket;
    private volatile boolean running;

    public ClientAcceptor() {
        clients = new ArrayList<>();
        running = true;
        if (serverSocket == null) {
            try {
                // If binding fails, serverSocket stays null, isServer is not set, and run()
                // returns at once.
                serverSocket = new ServerSocket(NetworkDiscovery.PORT.intValue());
                Multiplayer.isServer = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void removeClient(int i) {
        synchronized (clients) {
            clients.get(i).close();
            clients.remove(i);
        }
    }

    /**
     * Only clears the flag; a thread already blocked in accept() keeps waiting until a connection
     * arrives or close() shuts the socket.
     */
    public void stopAccepting() {
        running = false;
    }

    public void close() {
        try {
            running = false;
            if (serverSocket != null) {
                // Closing the socket makes a pending accept() throw, which ends run().
                serverSocket.close();
            }
            synchronized (clients) {
                for (int i = 0; i < clients.size(); i++) {
                    clients.get(i).close();
                }
                clients.clear();
            }
            interrupt();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list, not a copy; the methods here lock on it before changing it.
     */
    public ArrayList<ClientConnection> getClients() {
        return clients;
    }

    // Accepts up to three clients while the Multiplayer screen is not counting down
    public void run() {
        try {
            while (running && serverSocket != null) {
                if (clients.size() < 3 && ItemCatalog.activity instanceof Multiplayer && !((Multiplayer) ItemCatalog.activity).isCountingDown) {
                    Socket accept = serverSocket.accept();
                    Log.d("Server Class", "run: --->" + accept.toString());
                    Log.d("Testing____", "run: -----------------------------------------");
                    synchronized (clients) {
                        // Checked again under the lock because the list can change while accept()
                        // blocks; when it is full, accepting stops for good.
                        if (clients.size() < 3) {
                            // Indexes start at 1: the first client gets 1, the third gets 3.
                            clients.add(new ClientConnection(accept, clients.size() + 1));
                            clients.get(clients.size() - 1).start();
                        } else {
                            running = false;
                            return;
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
