// Stand-in for play-services-auth's GoogleSignIn, which can't be had here. The account the user
// picks on Google's sign-in screen is given by the run: GoogleSignIn.setAccount(...) or
// setCancelled(), read by the stand-in GoogleSignInActivity that the sign-in Intent opens.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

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
}
