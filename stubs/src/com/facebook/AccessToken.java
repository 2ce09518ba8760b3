// Stand-in for the Facebook SDK's AccessToken, which can't be had here: the token of a Facebook
// log-in; the current one is dropped by LoginManager.logOut().
package com.facebook;

public final class AccessToken {
    private static volatile AccessToken sCurrent;

    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public String getToken() { return mToken; }

    public static AccessToken getCurrentAccessToken() { return sCurrent; }

    public static void setCurrentAccessToken(AccessToken token) { sCurrent = token; }
}
