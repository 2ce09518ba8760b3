// Stand-in for Firebase Auth's FirebaseUser, which can't be had here: the signed-in user, known
// only by the Google ID token it signed in with (the app takes name and email from the Google
// account itself).
package com.google.firebase.auth;

public class FirebaseUser {
    private final String mUid;

    FirebaseUser(String uid) {
        mUid = uid;
    }

    public String getUid() { return mUid; }

    public String getDisplayName() { return null; }

    public String getEmail() { return null; }

    public String getProviderId() { return "firebase"; }
}
