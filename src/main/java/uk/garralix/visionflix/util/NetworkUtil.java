/*
 * Reports whether the device has a connected network, trying Wi-Fi first, then mobile data, then
 * whatever network is active, so the first connected one wins. It reads the connectivity service
 * through Main.appContext, which must be set before the call.
 */
package uk.garralix.visionflix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import uk.garralix.visionflix.Main;

public class NetworkUtil {
    public static boolean isInternetConnected() {
        boolean connected;
        ConnectivityManager connectivityManager = (ConnectivityManager) Main.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        @SuppressWarnings("ConstantConditions")
        NetworkInfo networkInfoWIFI = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfoWIFI != null && networkInfoWIFI.isConnected()) {
            connected = true;
        } else {
            NetworkInfo networkInfoMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfoMobile != null && networkInfoMobile.isConnected()) {
                connected = true;
            } else {
                // This fallback catches network types other than Wi-Fi and mobile, such as
                // Ethernet.
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                connected = networkInfo != null && networkInfo.isConnected();
            }
        }
        return connected;
    }
}
