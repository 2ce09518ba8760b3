// Stand-in for Firebase's FirebaseInstanceId, which can't be had here: hands out a push token
// made once per install (kept in the app's SharedPreferences; in a static when no Application is
// reachable).
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String FILE = "com.google.firebase.iid.stand-in";
    private static String sToken;

    private FirebaseInstanceId() { }

    public static FirebaseInstanceId getInstance() { return INSTANCE; }

    public synchronized String getToken() {
        Application app = currentApplication();
        if (app == null) {
            if (sToken == null) sToken = newToken();
            return sToken;
        }
        SharedPreferences prefs = app.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = newToken();
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }

    private static String newToken() {
        String id = UUID.randomUUID().toString().replace("-", "");
        return id.substring(0, 11) + ":APA91b" + id + UUID.randomUUID().toString().replace("-", "");
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception | LinkageError e) {
            return null;
        }
    }
}
