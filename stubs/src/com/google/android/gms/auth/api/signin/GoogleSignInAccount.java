// Stand-in for GoogleSignInAccount: the picked Google account. play-services-base holds the real
// class, but only Google's sign-in service makes one, so this replaces it for the sign-in
// stand-ins. Its ID token is the account id (the stand-in FirebaseAuth signs in with it).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

public class GoogleSignInAccount {
    private static final String EXTRA = "com.google.android.gms.auth.stand-in.account";

    private final String mId;
    private final String mDisplayName;
    private final String mEmail;
    private final String mPhotoUrl;

    GoogleSignInAccount(String id, String displayName, String email, String photoUrl) {
        mId = id;
        mDisplayName = displayName;
        mEmail = email;
        mPhotoUrl = photoUrl;
    }

    public String getId() { return mId; }

    public String getDisplayName() { return mDisplayName; }

    public String getEmail() { return mEmail; }

    public Uri getPhotoUrl() { return mPhotoUrl == null || mPhotoUrl.isEmpty() ? null : Uri.parse(mPhotoUrl); }

    public String getIdToken() { return mId; }

    Intent toIntent() {
        return new Intent().putExtra(EXTRA, new String[] {mId, mDisplayName, mEmail, mPhotoUrl});
    }

    static GoogleSignInAccount fromIntent(Intent data) {
        String[] a = data == null ? null : data.getStringArrayExtra(EXTRA);
        return a == null || a[0] == null ? null : new GoogleSignInAccount(a[0], a[1], a[2], a[3]);
    }
}
