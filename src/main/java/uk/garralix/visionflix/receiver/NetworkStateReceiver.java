package uk.garralix.visionflix.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import uk.garralix.visionflix.util.NetworkUtil;

public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    public void onReceive(Context context, Intent intent) {
        // Registering from code hands over the current state at once as a sticky broadcast; only a
        // later change means the connection came back.
        if (NetworkUtil.isInternetConnected() && !isInitialStickyBroadcast()) {
            context.sendBroadcast(new Intent("NETWORK_OK"));
        }
    }

}
