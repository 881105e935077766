/*
 * Stand-in (not the vendor SDK) for Google sign-in: com.google.android.gms.auth.api.signin.GoogleSignInApi.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public interface GoogleSignInApi {
    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
