// Stand-in for Firebase Auth's FirebaseUser, which can't be had here: the signed-in user, taken
// from the claims of the Google ID token.
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {
    private final String mUid;
    private final String mDisplayName;
    private final String mEmail;
    private final String mPhotoUrl;

    FirebaseUser(String uid, String displayName, String email, String photoUrl) {
        mUid = uid;
        mDisplayName = displayName;
        mEmail = email;
        mPhotoUrl = photoUrl;
    }

    public String getUid() { return mUid; }

    public String getDisplayName() { return mDisplayName; }

    public String getEmail() { return mEmail; }

    public Uri getPhotoUrl() { return mPhotoUrl == null || mPhotoUrl.isEmpty() ? null : Uri.parse(mPhotoUrl); }

    public String getProviderId() { return "firebase"; }
}
