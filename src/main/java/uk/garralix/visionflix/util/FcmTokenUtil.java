/*
 * Saves, reads and removes the push token under one fixed key in shared preferences, through a
 * lazily created singleton that holds no state.
 */
package uk.garralix.visionflix.util;

public class FcmTokenUtil {
    public static final String FCM_TOKEN_KEY = "FCM_TOKEN_KEY";
    private static FcmTokenUtil fcmTokenUtil;

    private FcmTokenUtil() {
    }

    public static FcmTokenUtil getInstance() {
        // Created without locking; the instance has no fields, since all data lives in
        // preferences.
        if (fcmTokenUtil == null) {
            fcmTokenUtil = new FcmTokenUtil();
        }
        return fcmTokenUtil;
    }

    public void saveToken(String token) {
        SharedPreferencesUtil.saveString(FCM_TOKEN_KEY, token);
    }

    public String getFcmToken() {
        return SharedPreferencesUtil.loadString(FCM_TOKEN_KEY, null);
    }

    /**
     * Returns true only if a token was stored and has now been removed.
     */
    public boolean removeToken() {
        if (SharedPreferencesUtil.loadString(FCM_TOKEN_KEY, null) != null) {
            SharedPreferencesUtil.remove(FCM_TOKEN_KEY);
            return true;
        }
        return false;
    }

}
