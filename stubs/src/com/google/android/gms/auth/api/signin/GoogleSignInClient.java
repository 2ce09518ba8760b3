// Stand-in for play-services-auth's GoogleSignInClient, which can't be had here: the sign-in
// Intent opens the stand-in GoogleSignInActivity; signOut() only returns a completed task (the
// stand-in keeps no signed-in account).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context mContext;

    GoogleSignInClient(Context context) { mContext = context; }

    public Intent getSignInIntent() {
        return new Intent(mContext, GoogleSignInActivity.class);
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
