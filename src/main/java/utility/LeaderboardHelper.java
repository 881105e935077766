/*
 * Wraps Google Play Games sign-in and one leaderboard for an Activity. signIn(true) tries a silent
 * sign-in and, on success, stores the account and submits the score. When that fails, or for
 * signIn(false), it launches the sign-in screen with a request code. The Activity must pass that
 * screen's result to handleSignInResult, which stores the account and, for code 1000, opens the
 * leaderboard via showLeaderboard. signedInAccount is the shared state: it stays null until a
 * sign-in succeeds.
 */
package utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import com.dorlario.canasta.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class LeaderboardHelper {

    /**
     * Used for dialogs, string resources, launching the sign-in and leaderboard screens, and
     * building Games clients.
     */
    private final Activity activity;
    /**
     * Null until a silent or interactive sign-in succeeds; nothing in this class clears it.
     */
    private GoogleSignInAccount signedInAccount;

    String logTag = "llbord";

    public LeaderboardHelper(Activity activity) {
        this.activity = activity;
    }

    public GoogleSignInAccount getSignedInAccount() {
        return signedInAccount;
    }

    public boolean isSignedIn() {

        Log.d(logTag, "ll1: " + (signedInAccount != null));
        return signedInAccount != null;
    }

    /**
     * requestCode should be the code the sign-in screen was launched with. 1000, from
     * signIn(false), opens the leaderboard after success, while 1004 only stores the account. On
     * failure an OK dialog shows the status message, or the signin_other_error string when that
     * message is null or empty.
     */
    public void handleSignInResult(Intent data, int requestCode) {
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (result.isSuccess()) {
            // Sign in was successful, save account to member variable
            signedInAccount = result.getSignInAccount();
            if (requestCode == 1000) {
                showLeaderboard(signedInAccount);
            }
        } else {
            // Sign in failed, check status message
            String message = result.getStatus().getStatusMessage();
            if (message == null || message.isEmpty()) {
                message = activity.getString(R.string.signin_other_error);
            }

            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setNeutralButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * Fetches the leaderboard intent asynchronously and launches it with 9004. A failed fetch has
     * no listener and so does nothing, and synchronous exceptions are only printed.
     */
    public void showLeaderboard(GoogleSignInAccount googleSignInAccount) {
        try {
            Games.getLeaderboardsClient(activity, googleSignInAccount)
                    .getLeaderboardIntent(activity.getString(R.string.google_leaderboard_id)).addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    activity.startActivityForResult(intent, RC_UNUSED);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Silent mode submits the score right after a successful silent sign-in. Otherwise it falls
     * back to the interactive screen under 1004, which handleSignInResult treats as sign-in only.
     * Non-silent mode launches under 1000 so the leaderboard opens once signed in.
     */
    public void signIn(boolean silentMode) {

        GoogleSignInClient signInClient = GoogleSignIn
                .getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);

        if (silentMode) {
            Task<GoogleSignInAccount> task = signInClient.silentSignIn();
            task.addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    if (task.isSuccessful()) {
                        // The signed in account is stored in the task's result.
                        signedInAccount = task.getResult();
                        Log.d("leaderbord", "Silent SignIn onComplete: ");
                        submitChipsScore();
                    } else {
                        // Player will need to sign-in explicitly using via UI
                        Intent intent = signInClient.getSignInIntent();
                        activity.startActivityForResult(intent, RC_SIGN_IN);
                    }
                }
            });
        } else {
            Intent intent = signInClient.getSignInIntent();
            activity.startActivityForResult(intent, RC_LEADERBOARD_UI);
        }

    }

    /**
     * Request codes shared with the Activity's result handling; of these, handleSignInResult
     * checks only 1000.
     */
    private static final int RC_SIGN_IN = 1004;
    private static final int RC_LEADERBOARD_UI = 1000;
    private static final int RC_UNUSED = 9004;

    /**
     * Submits GamePreferences.getHighScoreLimit() to the leaderboard named by the
     * google_leaderboard_id string. While signedInAccount is set, the account is taken from
     * GoogleSignIn.getLastSignedInAccount. Nothing is sent when the resolved account is null. The
     * listeners only log the outcome, so a failed submission is not retried.
     */
    public void submitChipsScore() {
        try {
            GoogleSignInAccount googleSignInAccount;

            if (isSignedIn()) {
                googleSignInAccount = GoogleSignIn.getLastSignedInAccount(activity);
            } else {
                googleSignInAccount = getSignedInAccount();
            }

            if (googleSignInAccount != null) {
                Log.d("LeaderBoardTag", "OnChips Update:--- ");
                Games
                        .getLeaderboardsClient(activity.getApplicationContext(), googleSignInAccount)
                        .submitScoreImmediate(activity.getResources().getString(R.string.google_leaderboard_id), /* leaderboardId */
                                GamePreferences.getHighScoreLimit())
                        .addOnCompleteListener(new OnCompleteListener<ScoreSubmissionData>() {
                            @Override
                            public void onComplete(Task<ScoreSubmissionData> task) {
                                Log.d("LeaderBoardTag", "onComplete: ");
                            }
                        })
                        .addOnCanceledListener(new OnCanceledListener() {
                            @Override
                            public void onCanceled() {
                                Log.d("LeaderBoardTag", "onCanceled: ");

                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.d("LeaderBoardTag", "onFailure: " + e.getMessage());
                            }
                        })
                        .addOnSuccessListener(new OnSuccessListener<ScoreSubmissionData>() {
                            @Override
                            public void onSuccess(ScoreSubmissionData submissionData) {
                                Log.d("LeaderBoardTag", "onSuccess: " + submissionData.getLeaderboardId());
                                Log.d("LeaderBoardTag", "onSuccess: " + submissionData.getPlayerId());
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
