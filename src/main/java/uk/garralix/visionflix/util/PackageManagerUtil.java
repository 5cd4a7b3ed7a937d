/*
 * Gathers device identifiers and build fields through Main.appContext, and reads this app's
 * signing certificate hash, version code and version name from the PackageManager. Lookup failures
 * give fallback values rather than exceptions: null for the hash, 0 for the version code and an
 * empty string for the version name.
 */
package uk.garralix.visionflix.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import java.security.MessageDigest;

import uk.garralix.visionflix.Main;

public class PackageManagerUtil {
    public static String getDeviceInformation() {
        String rel = "&";
        // Fields are joined with '&' in a fixed order ending with the Android ID, from which
        // spaces are removed.
        return Build.PRODUCT + rel + Build.DEVICE + rel + Build.MANUFACTURER + rel + Build.BRAND + rel + Build.MODEL + rel + Build.SERIAL + rel + Settings.Secure.getString(Main.appContext.getContentResolver(), Settings.Secure.ANDROID_ID).replaceAll(" ", "");
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(Main.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceSerial() {
        return Build.SERIAL;
    }

    public static int getOSVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static String getSignatureAsHash(Context context) {
        String hash = null;
        Signature[] sigs;
        try {
            String packageName = context.getApplicationContext().getPackageName();
            sigs = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            if (sigs == null) {
                return null;
            }
        } catch (Exception ignored) {
            return null;
        }
        // hash is overwritten on each pass, so with several signatures the result is the last
        // one's; a digest failure stops the loop and keeps the previous value, which is null on
        // the first signature.
        for (Signature sig : sigs) {
            try {
                Signature signature = sig;
                MessageDigest md;
                md = MessageDigest.getInstance("MD5");
                md.update(signature.toByteArray());
                // Flag 0 is Base64.DEFAULT, which ends the output with a line terminator, so the
                // string ends in a newline.
                hash = new String(Base64.encode(md.digest(), 0));
            } catch (Exception ignored) {
                break;
            }
        }
        return hash;
    }

    public static int getVersionCode(Context context){
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
            return 0;
        }
    }

    public static String getVersionName(Context context){
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
            return "";
        }
    }
}
