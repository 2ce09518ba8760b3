// Stand-in for play-services-auth's GoogleSignInApi, which can't be had here: turns the result
// Intent of the Google sign-in screen into a GoogleSignInResult (no account in it: cancelled).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInAccount account = GoogleSignInAccount.fromIntent(data);
        if (account == null) return new GoogleSignInResult(null, Status.RESULT_CANCELED);
        return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
    }
}
