// Stand-in for Firebase Auth's AuthCredential, which can't be had here: a provider's ID token.
package com.google.firebase.auth;

public class AuthCredential {
    final String mIdToken;

    AuthCredential(String idToken) {
        mIdToken = idToken;
    }
}
