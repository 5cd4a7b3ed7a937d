/*
 * Static helpers that save and load single values in the private "NODINO" preferences file through
 * one shared Editor, committing synchronously after each change.
 */
package uk.garralix.visionflix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import uk.garralix.visionflix.Main;

public class SharedPreferencesUtil {

    /**
     * Set up when the class loads, so Main.appContext must be set before any method is first
     * called.
     */
    private static SharedPreferences sharedPreferences = Main.appContext.getSharedPreferences("NODINO", Context.MODE_PRIVATE);
    private static Editor editor = sharedPreferences.edit();

    public static void saveString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public static void saveInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public static void saveBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * The default comes back when the key is absent; a key stored with a different type makes the
     * getter throw ClassCastException.
     */
    public static String loadString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public static int loadInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public static boolean loadBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static void remove(String key) {
        editor.remove(key);
        editor.commit();
    }
}
