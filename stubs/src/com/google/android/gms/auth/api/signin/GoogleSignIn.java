// Stand-in for play-services-auth's GoogleSignIn, which can't be had here. The account the user
// picks on Google's sign-in screen is given by the run: GoogleSignIn.setAccount(...) or
// setCancelled() (read by the stand-in GoogleSignInActivity), or the run hands the app the
// screen's result directly: resultIntent(...) with RESULT_OK, or RESULT_CANCELED and no data.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

public final class GoogleSignIn {
    static volatile GoogleSignInAccount sPicked;   // null: the user backs out

    private GoogleSignIn() { }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context);
    }

    /** Test/launcher hook: the Google account the user picks next (photoUrl may be null). */
    public static void setAccount(String id, String displayName, String email, String photoUrl) {
        sPicked = new GoogleSignInAccount(id, displayName, email, photoUrl);
    }

    /** Test/launcher hook: the user backs out of Google's sign-in screen. */
    public static void setCancelled() { sPicked = null; }

    /** Test/launcher hook: the data Intent Google's sign-in screen returns (with RESULT_OK) for
     *  this account. */
    public static Intent resultIntent(String id, String displayName, String email, String photoUrl) {
        return new GoogleSignInAccount(id, displayName, email, photoUrl).toIntent();
    }
}
