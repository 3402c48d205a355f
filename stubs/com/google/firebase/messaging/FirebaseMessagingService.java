// Stand-in for Firebase Cloud Messaging, for local runs: no Google services, no networking.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's messaging service. FirebaseMessaging.deliverNewToken and deliverMessage call
 * the two callbacks.
 */
public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called with each data message.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /**
     * Called with each new registration token.
     */
    public void onNewToken(String token) {
    }
}
