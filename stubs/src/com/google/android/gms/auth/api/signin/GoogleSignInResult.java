// Stand-in for play-services-auth's GoogleSignInResult, which can't be had here: the picked
// account, or none when the user backed out.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    private final GoogleSignInAccount mAccount;

    GoogleSignInResult(GoogleSignInAccount account) {
        mAccount = account;
    }

    public boolean isSuccess() { return mAccount != null; }

    public GoogleSignInAccount getSignInAccount() { return mAccount; }
}
