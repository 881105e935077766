/*
 * Stand-in (not the vendor SDK) for Google Play Games: com.google.android.gms.games.Games
 * (hands out the leaderboards client of a signed-in player).
 */
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Games {

    public static LeaderboardsClient getLeaderboardsClient(Context context, GoogleSignInAccount account) {
        return new LeaderboardsClient(account);
    }
}
