/*
 * Application class that keeps app-wide state in static fields and offers static helpers around
 * SharedPreferencesUtil. onCreate sets the analytics instance, the application context, five
 * typefaces and the current user, and registers a connectivity receiver. The preference helpers
 * read appContext, so they need onCreate to have run first. Pending ad records are kept as JSON
 * lists under two preference keys and are parsed anew on each read, so a change persists only once
 * the list is saved back. logout clears the session data and drops the topic subscription.
 */
package uk.garralix.visionflix;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.garralix.common.network.request.AdInfoDTO;
import uk.garralix.common.util.TimeUtil;
import uk.garralix.visionflix.common.entity.UserEntity;
import uk.garralix.visionflix.receiver.NetworkStateReceiver;
import uk.garralix.visionflix.util.FcmTokenUtil;
import uk.garralix.visionflix.util.SharedPreferencesUtil;

public class Main extends MultiDexApplication {

    public static int deviceHeightInPixel;
    public static int deviceWidthInPixel;
    public static UserEntity userEntity;
    public static Context appContext;
    /**
     * Epoch milliseconds that isSubExpire compares against the clock. Left at 0, it counts as
     * expired.
     */
    public static long subExpireDate;
    private static FirebaseAnalytics firebaseAnalytics;
    private static Typeface iranSansRegular;
    private static Typeface iranSansBold;
    private static Typeface iranSansLight;
    private static Typeface iranSansMedium;
    private static Typeface robotoRegular;
    private static Location lastLocation;

    public static FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    public static Typeface getIranSansRegular() {
        return iranSansRegular;
    }

    public static Typeface getIranSansBold() {
        return iranSansBold;
    }

    public static Typeface getIranSansLight() {
        return iranSansLight;
    }

    public static Typeface getIranSansMedium() {
        return iranSansMedium;
    }

    public static Typeface getRobotoRegular() {
        return robotoRegular;
    }

    public static void reBuildSelfUser() {
        userEntity = UserEntity.buildSelfUser();
    }

    public static Location getLastLocation() {
        return lastLocation;
    }

    public static void setLastLocation(Location lastLocation) {
        Main.lastLocation = lastLocation;
    }

    /**
     * Returns null when no shoptoken is stored. Otherwise it returns a one-entry map that sends
     * the stored value as the Cookie header.
     */
    public static HashMap<String, String> getSessionCookie() {
        HashMap<String, String> header = null;
        if (SharedPreferencesUtil.loadString("shoptoken", null) != null) {
            header = new HashMap<>();
            header.put("Cookie", SharedPreferencesUtil.loadString("shoptoken", null));
        }
        return header;
    }

    /**
     * Returns null when the preference has never been saved. The same holds for getOwnNodeCode and
     * getInstallId.
     */
    public static String getNodeCode() {
        return SharedPreferencesUtil.loadString(appContext.getString(R.string.shared_preferences_parent_node_code), null);
    }

    public static String getOwnNodeCode() {
        return SharedPreferencesUtil.loadString(appContext.getString(R.string.shared_preferences_node_code), null);
    }

    public static String getInstallId() {
        return SharedPreferencesUtil.loadString(appContext.getString(R.string.shared_preferences_install_id), null);
    }

    /**
     * Returns null when the key is absent. Saving a null list stores the JSON text null, which
     * Gson parses back to null, so an emptied queue also reads as null here.
     */
    public static List<AdInfoDTO> getPendingAppInstall() {
        if (SharedPreferencesUtil.loadString(appContext.getString(R.string.shared_preferences_pending_install_app_ad_info), null) != null) {
            return new Gson().fromJson(SharedPreferencesUtil.loadString(appContext.getString(R.string.shared_preferences_pending_install_app_ad_info), null), new TypeToken<List<AdInfoDTO>>() {
            }.getType());
        } else {
            return null;
        }
    }

    /**
     * Appends without checking for an equal record, so adding the same ad twice keeps two entries.
     */
    public static void addPendingPackageName(AdInfoDTO adInfoDTO) {
        if (getPendingAppInstall() != null) {

            List<AdInfoDTO> prePendingApp = getPendingAppInstall();
            prePendingApp.add(adInfoDTO);
            savePendingAppInstall(prePendingApp);
        } else {
            List<AdInfoDTO> items = new ArrayList<>();
            items.add(adInfoDTO);
            savePendingAppInstall(items);
        }
    }

    public static void savePendingAppInstall(List<AdInfoDTO> pendingAppInstall) {
        SharedPreferencesUtil.saveString(appContext.getString(R.string.shared_preferences_pending_install_app_ad_info), new Gson().toJson(pendingAppInstall));
    }

    /**
     * Drops every record whose metadata holds packageName as any value, whatever its key. Example:
     * for [A(x), B(x), C] with x, A is removed at i=0, then i steps back so B, now at index 0, is
     * checked and removed, leaving [C].
     */
    public static void removeFromPendingAppInstall(String packageName) {
        if (getPendingAppInstall() != null) {
            List<AdInfoDTO> prePendingApp = getPendingAppInstall();
            for (int i = 0; i < prePendingApp.size(); i++) {
                HashMap<String, String> adInfoMap = prePendingApp.get(i).getMetadata();
                for (String key : adInfoMap.keySet()) {
                    if (adInfoMap.get(key).equals(packageName)) {
                        // The next record moves into place i: look at it next, and drop this
                        // record only once.
                        prePendingApp.remove(i--);
                        break;
                    }
                }
            }
            // An emptied list is saved as null rather than [], so getPendingAppInstall returns
            // null afterwards and callers take its null branch.
            if (prePendingApp.size() > 0) {
                savePendingAppInstall(prePendingApp);
            } else {
                savePendingAppInstall(null);
            }
        }
    }

    /**
     * Uses the same match as removeFromPendingAppInstall. It returns true as soon as any metadata
     * value of any record equals packageName.
     */
    public static boolean isPackageNameExist(String packageName) {
        List<AdInfoDTO> prePendingApp = getPendingAppInstall();
        if (prePendingApp == null) {
            return false;
        }
        for (int i = 0; i < prePendingApp.size(); i++) {
            HashMap<String, String> adInfoMap = prePendingApp.get(i).getMetadata();
            for (String key : adInfoMap.keySet()) {
                if (adInfoMap.get(key).equals(packageName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * When nothing is stored, loadString gives null and Gson's fromJson returns null for null
     * input, so callers must handle a null list.
     */
    public static List<AdInfoDTO> getPendingAdInformation() {
        return new Gson().fromJson(SharedPreferencesUtil.loadString(appContext.getString(R.string.shared_preferences_pending_ad_info), null), new TypeToken<List<AdInfoDTO>>() {
        }.getType());
    }

    public static void savePendingAdInformation(List<AdInfoDTO> adInfoDTOS) {
        SharedPreferencesUtil.saveString(appContext.getString(R.string.shared_preferences_pending_ad_info), new Gson().toJson(adInfoDTOS));
    }

    /**
     * The session id and shoptoken are removed and the user is rebuilt at once. The topic flag is
     * cleared only later, from the asynchronous unsubscribe callback.
     */
    public static void logout() {
        SharedPreferencesUtil.remove(appContext.getString(R.string.shared_preferences_session_id));
        reBuildSelfUser();
        SharedPreferencesUtil.remove("shoptoken");
        FcmTokenUtil.getInstance().removeToken();
        unsubscribeToTopic();

    }

    private static void unsubscribeToTopic() {
        FirebaseMessaging.getInstance().unsubscribeFromTopic("NEW_VIDEO")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // The flag is left as it was if unsubscribing fails, so the stored state
                        // keeps following the actual subscription.
                        if (task.isSuccessful()) {
                            SharedPreferencesUtil.saveBoolean(appContext.getString(R.string.shared_preferences_subscribe_new_video_topic), false);

                        }
                    }
                });

    }

    /**
     * Builds a new transformation on each call, with rounded 20dp corners and a 2dp white border,
     * not an oval.
     */
    public static Transformation getImageTransformation() {
        return new RoundedTransformationBuilder()
                .borderColor(Color.WHITE)
                .borderWidthDp(2)
                .cornerRadiusDp(20)
                .oval(false)
                .build();
    }

    /**
     * The subscription counts as expired once the clock reaches subExpireDate. With subExpireDate
     * 1000 and now 1000, diff is 0 and the result is true.
     */
    public static boolean isSubExpire() {
        long diff = System.currentTimeMillis() - Main.subExpireDate;
        return diff >= 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The static preference helpers read this field and would throw NullPointerException if
        // called before onCreate sets it.
        appContext = getApplicationContext();
        // Each typeface is loaded once from assets and shared through the static getters.
        iranSansRegular = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile(FaNum).ttf");
        iranSansBold = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile(FaNum)_Bold.ttf");
        iranSansLight = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile(FaNum)_Light.ttf");
        iranSansMedium = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile(FaNum)_Medium.ttf");
        robotoRegular = Typeface.createFromAsset(getAssets(), "fonts/RobotoRegular.ttf");
        userEntity = UserEntity.buildSelfUser();
        // Registered here, not in the manifest: since API 24 a manifest entry no longer receives it.
        registerReceiver(new NetworkStateReceiver(), new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    /**
     * Returns today's date in the configured calendar, as formatted by TimeUtil.getFormattedDate.
     */
    private String getCurrentDate() {
        return TimeUtil.getFormattedDate(System.currentTimeMillis());
    }


}
