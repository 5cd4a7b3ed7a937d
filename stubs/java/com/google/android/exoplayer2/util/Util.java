/*
 * Stand-in for ExoPlayer, which no registry serves in a version that fits the app: the user agent
 * the app sends with media requests. Only the members the app calls.
 */
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class Util {

    private Util() {
    }

    /** "applicationName/versionName (Linux;Android release)". */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The version stays unknown.
        }
        return applicationName + "/" + (versionName != null ? versionName : "?") + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
