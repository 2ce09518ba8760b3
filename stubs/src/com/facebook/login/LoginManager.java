// Stand-in for the Facebook SDK's LoginManager, which can't be had here. The outcome of
// Facebook's log-in screen is given by the run: LoginManager.setAccount(...), setCancelled()
// or setError(message) before the log-in. The registered callback gets it on the main looper.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.UUID;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private static volatile JSONObject sPicked; // null: cancel (or error when sError is set)
    private static volatile String sError;

    private volatile FacebookCallback<LoginResult> mCallback;

    private LoginManager() { }

    public static LoginManager getInstance() { return INSTANCE; }

    /** Test/launcher hook: the Facebook account the user logs in with next (email may be null). */
    public static void setAccount(String id, String name, String email, String pictureUrl) {
        try {
            JSONObject me = new JSONObject().put("id", id).put("name", name);
            if (email != null) me.put("email", email);
            if (pictureUrl != null) me.put("picture", new JSONObject().put("data", new JSONObject().put("url", pictureUrl)));
            sPicked = me;
            sError = null;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Test/launcher hook: the user cancels Facebook's log-in screen. */
    public static void setCancelled() { sPicked = null; sError = null; }

    /** Test/launcher hook: Facebook's log-in fails with this message. */
    public static void setError(String message) { sPicked = null; sError = message; }

    /** Replaces the log-in callback (the CallbackManager is not needed by the stand-in). */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    /** What Facebook's log-in screen does; the result is posted, so a callback registered right
     *  after this call still gets it. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final JSONObject picked = sPicked;
        final String error = sError;
        new Handler(Looper.getMainLooper()).post(() -> {
            FacebookCallback<LoginResult> cb = mCallback;
            if (picked != null) {
                AccessToken token = new AccessToken("fb-" + UUID.randomUUID());
                GraphRequest.putMe(token.getToken(), picked);
                AccessToken.setCurrentAccessToken(token);
                if (cb != null) cb.onSuccess(new LoginResult(token));
            } else if (cb == null) {
                return;
            } else if (error != null) {
                cb.onError(new FacebookException(error));
            } else {
                cb.onCancel();
            }
        });
    }

    public void logOut() {
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current != null) GraphRequest.removeMe(current.getToken());
        AccessToken.setCurrentAccessToken(null);
    }
}
