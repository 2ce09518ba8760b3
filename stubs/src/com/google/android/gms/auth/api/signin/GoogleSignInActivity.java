// Stand-in for Google's account-picker screen (play-services-auth can't be had here): finishes at
// once with the account set by GoogleSignIn.setAccount (RESULT_OK) or, after setCancelled,
// RESULT_CANCELED. Needs an <activity> entry in the manifest when run on a device.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.os.Bundle;

public class GoogleSignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInAccount picked = GoogleSignIn.sPicked;
        if (picked != null) setResult(RESULT_OK, picked.toIntent());
        else setResult(RESULT_CANCELED);
        finish();
    }
}
