/*
 * Holds one chat entry's avatar, sender name, text and an integer type, which is fixed at
 * construction and compared against a shared counter to mark the entry as the viewer's own.
 */
package app.chat;

import app.network.SeatCounter;

public class ChatMessage {
    private String avatar, name, message;
    private final int type ;

    public ChatMessage(String avatar, String name, String message, int type) {
        this.avatar = avatar;
        this.name = name;
        this.message = message;
        this.type = type;
    }


    public String getAvatar() {return avatar;}

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    /**
     * Reads the static SeatCounter.count on each call, so the result follows that field's current
     * value rather than the value it had when the message was built.
     */
    public boolean isMine() {
        return type == SeatCounter.count;
    }

    public int getType() {
        return type;
    }
}
