// Stand-in for Firebase Auth's FirebaseAuth, which can't be had here: signs in with a Google
// credential by reading its ID token's claims (no server); signOut() clears the current user.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private volatile FirebaseUser mUser;

    private FirebaseAuth() { }

    public static FirebaseAuth getInstance() { return INSTANCE; }

    public FirebaseUser getCurrentUser() { return mUser; }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        JSONObject claims;
        try {
            String[] parts = credential.mIdToken.split("\\.");
            claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return Tasks.forException(new IllegalArgumentException("invalid " + credential.getProvider() + " ID token", e));
        }
        String sub = claims.optString("sub", "");
        if (sub.isEmpty()) return Tasks.forException(new IllegalArgumentException("ID token has no subject"));
        final FirebaseUser user = new FirebaseUser(sub, claims.optString("name", null),
                claims.optString("email", null), claims.optString("picture", null));
        mUser = user;
        return Tasks.forResult(() -> user);
    }

    public void signOut() { mUser = null; }
}
