/*
 * Player record whose id, name, code and ready flag are fixed at construction; only the active
 * flag can change afterwards, through setActive.
 */
package app.network;

/**
 * Holds a player's id, name, code and status flags.
 */
public class PlayerInfo {

    private final Long playerId;
    private final String name;
    private final String code;
    private final boolean ready;
    private boolean active;

    public PlayerInfo(Long playerId, String name, String code, boolean active, boolean ready) {
        this.playerId = playerId;
        this.name = name;
        this.code = code;
        this.active = active;
        this.ready = ready;
    }

    public Long getPlayerId() {
        return playerId;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public String toString() {
        // Joins the three values with no separator: id 12, code "AB" and active true give
        // "12ABtrue", and a null id prints as "null".
        return playerId + code + active;
    }
}
