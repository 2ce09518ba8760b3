// Stand-in for Firebase Auth's FirebaseAuth, which can't be had here: signing in with a Google
// credential makes the current user (no server); signOut() clears it.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private volatile FirebaseUser mUser;

    private FirebaseAuth() { }

    public static FirebaseAuth getInstance() { return INSTANCE; }

    public FirebaseUser getCurrentUser() { return mUser; }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        mUser = new FirebaseUser(credential.mIdToken);
        return Tasks.forResult(new AuthResult() { });
    }

    public void signOut() { mUser = null; }
}
