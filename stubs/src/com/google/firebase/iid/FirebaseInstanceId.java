// Stand-in for Firebase's FirebaseInstanceId, which can't be had here: hands out one random push
// token, made once per run.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String TOKEN = "fcm-" + UUID.randomUUID();

    private FirebaseInstanceId() { }

    public static FirebaseInstanceId getInstance() { return INSTANCE; }

    public String getToken() { return TOKEN; }
}
