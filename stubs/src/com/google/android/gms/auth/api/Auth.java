// Stand-in for play-services-auth's Auth, which can't be had here: only GoogleSignInApi, which
// reads the result Intent of the Google sign-in screen.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {
    private Auth() { }

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
}
