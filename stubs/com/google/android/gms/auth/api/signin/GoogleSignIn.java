/*
 * Stand-in (not the vendor SDK) for Google sign-in: com.google.android.gms.auth.api.signin.GoogleSignIn.
 * The machine has one Google player who has already allowed this app, so a silent sign-in succeeds;
 * the account stays signed in for the process.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

public class GoogleSignIn {

    static final String PLAYER_ID = "local-player";
    private static GoogleSignInAccount lastSignedInAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    static GoogleSignInAccount signIn() {
        if (lastSignedInAccount == null) {
            lastSignedInAccount = new GoogleSignInAccount(PLAYER_ID);
        }
        return lastSignedInAccount;
    }
}
