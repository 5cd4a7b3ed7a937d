/*
 * Launches the system package installer for an APK held in the app cache directory, checks whether
 * a package is installed, and opens another app's launcher activity. Installation builds a content
 * URI through FileProvider on Android N and later and a plain file URI before that, then fires an
 * ACTION_VIEW intent with the APK MIME type.
 */
package uk.garralix.visionflix.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.List;

public class InstallationUtil {
    public static void startInstallationIntent(Context context, String fileName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the intent start from a non-Activity context, and the read grant lets the
        // installer open the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri dataUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus a fixed suffix and must match a FileProvider
            // declared for that authority, or getUriForFile throws IllegalArgumentException.
            dataUri =  FileProvider.getUriForFile(
                    context, context.getApplicationContext().getPackageName() + ".uk.garralix.visionflix.util.GenericFileProvider",
                    new File(PathUtil.getCacheDir(context), fileName));
        } else {
            dataUri = Uri.fromFile(new File(PathUtil.getCacheDir(context), fileName));
        }
        intent.setDataAndType(dataUri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // Scans every installed package in turn; a null or empty list gives false.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (!ListUtils.isEmpty(packages)) {
            for (PackageInfo packageInfo : packages) {
                if (packageInfo.packageName.equals(packageName))
                    return true;
            }
        }
        return false;
    }

    public static void openApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        // Null when the package has no launchable activity or is not installed, and then nothing
        // is started.
        Intent i = manager.getLaunchIntentForPackage(packageName);
        if (i != null)
            context.startActivity(i);
    }

    public static class ListUtils {
        static boolean isEmpty(List list) {
            return list == null || list.size() <= 0;
        }
    }
}
