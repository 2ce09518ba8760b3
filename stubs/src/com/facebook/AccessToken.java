// Stand-in for the Facebook SDK's AccessToken, which can't be had here: the token of a Facebook
// log-in; the current one is dropped by LoginManager.logOut().
package com.facebook;

public final class AccessToken {
    private static volatile AccessToken sCurrent;

    private final String mToken;
    private final String mUserId;

    public AccessToken(String token, String userId) {
        mToken = token;
        mUserId = userId;
    }

    public String getToken() { return mToken; }

    public String getUserId() { return mUserId; }

    public static AccessToken getCurrentAccessToken() { return sCurrent; }

    public static void setCurrentAccessToken(AccessToken token) { sCurrent = token; }
}
