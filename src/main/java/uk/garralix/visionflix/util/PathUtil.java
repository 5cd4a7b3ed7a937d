package uk.garralix.visionflix.util;

import android.content.Context;

import java.io.File;

/**
 * Folder for downloaded files (update APKs, item files). It lies under the app's cache dir, where
 * GenericFileProvider serves it through a cache-path entry, so an installer can be handed its
 * files.
 */
public class PathUtil {
    private static final String FILES_FOLDER = "files";

    /**
     * Returns the absolute path of the files folder, created if missing, without a trailing
     * separator.
     */
    public static String getCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), FILES_FOLDER);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
