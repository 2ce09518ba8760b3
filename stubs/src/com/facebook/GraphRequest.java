// Stand-in for the Facebook SDK's GraphRequest, which can't be had here: the "me" request is
// answered (on the main looper) with the profile of the account the token was issued for,
// limited to the asked "fields" (id, name, email, picture). An unknown or logged-out token
// gets a null object and an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GraphRequest {
    /** The stand-in Graph's users: token -> full profile. Filled by LoginManager. */
    private static final Map<String, JSONObject> ME = new ConcurrentHashMap<>();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        mToken = token;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /** Stand-in internals: LoginManager registers/drops the profile a token answers with. */
    public static void putMe(String token, JSONObject profile) { ME.put(token, profile); }

    public static void removeMe(String token) { if (token != null) ME.remove(token); }

    public void setParameters(Bundle parameters) { mParameters = parameters != null ? parameters : new Bundle(); }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me = mToken == null ? null : ME.get(mToken.getToken());
            if (me == null) {
                mCallback.onCompleted(null, new GraphResponse(null, "OAuthException: invalid access token"));
                return;
            }
            JSONObject out = new JSONObject();
            String fields = mParameters.getString("fields", "id,name");
            try {
                for (String f : fields.split(",")) {
                    String k = f.trim();
                    if (me.has(k)) out.put(k, me.get(k));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            mCallback.onCompleted(out, new GraphResponse(out, null));
        });
    }
}
