/*
 * Stand-in (not the vendor SDK) for Google sign-in: com.google.android.gms.auth.api.signin.GoogleSignInResult.
 * Success when the sign-in screen returned an account; otherwise the status says sign-in was
 * cancelled (code 12501, no message).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult {

    private final GoogleSignInAccount account;
    private final Status status;

    private GoogleSignInResult(GoogleSignInAccount account, Status status) {
        this.account = account;
        this.status = status;
    }

    public static GoogleSignInResult fromIntent(Intent data) {
        if (data != null && data.hasExtra(GoogleSignInClient.EXTRA_ACCOUNT_ID)) {
            return new GoogleSignInResult(GoogleSignIn.signIn(), Status.RESULT_SUCCESS);
        }
        return new GoogleSignInResult(null, new Status(12501));
    }

    public boolean isSuccess() {
        return status.isSuccess();
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    public Status getStatus() {
        return status;
    }
}
