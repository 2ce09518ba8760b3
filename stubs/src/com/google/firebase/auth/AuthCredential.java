// Stand-in for Firebase Auth's AuthCredential, which can't be had here: a provider's tokens.
package com.google.firebase.auth;

public class AuthCredential {
    private final String mProvider;
    final String mIdToken;
    final String mAccessToken;

    AuthCredential(String provider, String idToken, String accessToken) {
        mProvider = provider;
        mIdToken = idToken;
        mAccessToken = accessToken;
    }

    public String getProvider() { return mProvider; }
}
