// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessagingService
// (not served by Maven Central): a plain Service whose two callbacks the app overrides. Nothing
// delivers pushes here; a test hands a RemoteMessage to onMessageReceived itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    /** A data or notification message arrived. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** The device's push token changed. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
