/*
 * Stand-in for Firebase Messaging, which no registry serves for the support library: the base
 * class of the app's messaging service. There is no push connection here; the host delivers a
 * message as the push service would with deliver(), which runs onMessageReceived on a new
 * background thread. Only the members the app calls.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    /**
     * Hands the message to onMessageReceived off the main thread, as an incoming push is handled.
     * Returns the started thread, so a caller can wait for it with a bounded join.
     */
    public final Thread deliver(final RemoteMessage message) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                onMessageReceived(message);
            }
        }, "push-message");
        thread.start();
        return thread;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
