package app.multiplayer;

/**
 * The screen that owns a SocketClient; told once the connection to the host is made.
 */
public interface ConnectionOwner {
    void onConnected();
}
