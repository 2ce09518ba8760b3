// Stand-in for Firebase Auth's GoogleAuthProvider, which can't be had here.
package com.google.firebase.auth;

public final class GoogleAuthProvider {
    private GoogleAuthProvider() { }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
