/*
 * Holds app-wide settings as static fields: fixed flags such as DEVELOP_MODE, which
 * Constant.getHttpsHost reads to choose its default host, plus a calendar and language that start
 * as JALALI and PERSIAN and can change at runtime.
 */
package uk.garralix.common.common;

import uk.garralix.common.enums.AppCalender;
import uk.garralix.common.enums.AppLanguage;
import uk.garralix.common.enums.UserType;

public class Config {
    public static final String resnoAppId = "RESNO_APP_ID_PLACEHOLDER";
    public static final String sharedPreferenceKey = "NODINO";
    public static final boolean bazaarVersion = false;
    public static final boolean DEVELOP_MODE = false;
    public static final UserType appUserType = UserType.CHILD;
    public static String applicationId = "APPLICATION_ID_PLACEHOLDER";

    public static AppCalender APP_CALENDER = AppCalender.JALALI;
    public static AppLanguage APP_LANGUAGE = AppLanguage.PERSIAN;

    public static AppCalender getAppCalender() {
        return APP_CALENDER;
    }

    /**
     * The value is stored as given with no check, so a null from AppLanguage.convert would be kept
     * as the current language.
     */
    public static void setAppLanguage(AppLanguage appLanguage) {
        APP_LANGUAGE = appLanguage;
    }
}
