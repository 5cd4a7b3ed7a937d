/*
 * Stand-in for Firebase Messaging, which no registry serves for the support library: an incoming
 * push message and its data payload. The host (or a test) builds one from a map and hands it to
 * FirebaseMessagingService.deliver. Only the members the app calls.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }
}
