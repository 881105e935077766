/*
 * Stand-in (not the vendor SDK) for Google sign-in: com.google.android.gms.auth.api.signin.GoogleSignInClient.
 * silentSignIn() answers through a real Task with the machine's player. getSignInIntent() is the
 * intent of the (absent) sign-in screen; its result carries the account under EXTRA_ACCOUNT_ID.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    static final String EXTRA_ACCOUNT_ID = "googleSignInAccountId";

    GoogleSignInClient() {
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        return Tasks.forResult(GoogleSignIn.signIn());
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms");
    }
}
