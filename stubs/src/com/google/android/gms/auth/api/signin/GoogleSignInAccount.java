// Stand-in for play-services-auth's GoogleSignInAccount, which can't be had here: the picked
// Google account. Its ID token is an unsigned JWT whose claims (sub, name, email, picture) the
// stand-in FirebaseAuth reads.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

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

    public String getIdToken() {
        try {
            JSONObject claims = new JSONObject().put("iss", "https://accounts.google.com").put("sub", mId)
                    .put("name", mDisplayName).put("email", mEmail).put("picture", mPhotoUrl);
            Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
            return b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                    + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    Intent toIntent() {
        return new Intent().putExtra(EXTRA, new String[] {mId, mDisplayName, mEmail, mPhotoUrl});
    }

    static GoogleSignInAccount fromIntent(Intent data) {
        String[] a = data == null ? null : data.getStringArrayExtra(EXTRA);
        return a == null || a[0] == null ? null : new GoogleSignInAccount(a[0], a[1], a[2], a[3]);
    }
}
