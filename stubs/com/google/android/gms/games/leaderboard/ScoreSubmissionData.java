/*
 * Stand-in (not the vendor SDK) for Google Play Games:
 * com.google.android.gms.games.leaderboard.ScoreSubmissionData (which leaderboard and player a
 * submitted score went to).
 */
package com.google.android.gms.games.leaderboard;

public class ScoreSubmissionData {

    private final String leaderboardId;
    private final String playerId;

    public ScoreSubmissionData(String leaderboardId, String playerId) {
        this.leaderboardId = leaderboardId;
        this.playerId = playerId;
    }

    public String getLeaderboardId() {
        return leaderboardId;
    }

    public String getPlayerId() {
        return playerId;
    }
}
