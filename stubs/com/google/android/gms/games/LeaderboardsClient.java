/*
 * Stand-in (not the vendor SDK) for Google Play Games: com.google.android.gms.games.LeaderboardsClient.
 * A submitted score is logged and acknowledged; the leaderboard screen is an intent for the Play
 * Games app. Answers come through real Tasks.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {

    private final GoogleSignInAccount account;

    LeaderboardsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                .setPackage("com.google.android.play.games")
                .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId));
    }

    public Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score) {
        Log.d("LeaderboardsClient", "score " + score + " submitted to " + leaderboardId);
        return Tasks.forResult(new ScoreSubmissionData(leaderboardId, account.getId()));
    }
}
