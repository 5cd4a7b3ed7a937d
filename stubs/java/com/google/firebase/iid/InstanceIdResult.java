/*
 * Stand-in for Firebase Instance ID, which no registry serves for the support library: the result
 * of FirebaseInstanceId.getInstanceId(). Only the members the app calls.
 */
package com.google.firebase.iid;

public final class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
