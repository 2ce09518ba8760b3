// Stand-in for play-services-auth's GoogleSignInApi, which can't be had here: turns the result
// Intent of the Google sign-in screen into a GoogleSignInResult (no account in it: cancelled).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInApi {
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return new GoogleSignInResult(GoogleSignInAccount.fromIntent(data));
    }
}
