// Stand-in for Firebase Messaging's FirebaseMessagingService, which can't be had here: a Service
// that hands a delivered data message to onMessageReceived on the main thread. A run delivers one
// by starting the service with messageIntent(...) (e.g. Robolectric.buildService(cls, intent)
// .create().startCommand(0, 1)), or by calling onMessageReceived on a created service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {
    /** Action of a message delivery (also the action of the manifest's intent-filter). */
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage remoteMessage) { }

    public void onNewToken(String token) { }

    /** Test/launcher hook: the Intent that delivers this message to that service. */
    public static Intent messageIntent(Context context, Class<? extends FirebaseMessagingService> service,
                                       RemoteMessage message) {
        Intent intent = new Intent(context, service).setAction(ACTION_MESSAGING_EVENT);
        for (Map.Entry<String, String> e : message.getData().entrySet()) intent.putExtra(e.getKey(), e.getValue());
        return intent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            Map<String, String> data = new HashMap<>();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    String v = extras.getString(key);
                    if (v != null) data.put(key, v);
                }
            }
            onMessageReceived(new RemoteMessage(data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
