/*
 * Stand-in (not the vendor SDK) for Google sign-in: com.google.android.gms.auth.api.signin.GoogleSignInAccount
 * (the signed-in player; the app only passes it on).
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    final String id;

    GoogleSignInAccount(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
