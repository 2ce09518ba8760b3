// Stand-in for Firebase Messaging's RemoteMessage, which can't be had here: a data message. A run
// builds one with new RemoteMessage(data) and delivers it (see FirebaseMessagingService).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> mData;

    public RemoteMessage(Map<String, String> data) {
        mData = Collections.unmodifiableMap(new LinkedHashMap<>(data != null ? data : Collections.emptyMap()));
    }

    public Map<String, String> getData() { return mData; }
}
