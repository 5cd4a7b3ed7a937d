/*
 * Creates a user holding the session token read from shared preferences, and records whether a
 * token was found.
 */
package uk.garralix.visionflix.common.entity;

import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.util.SharedPreferencesUtil;

public class UserEntity {
    private String token;

    /**
     * Static, so every instance's isSelfUser returns whatever the latest buildSelfUser call set.
     */
    private static boolean selfUser;

    private UserEntity()
    {}

    public static UserEntity buildSelfUser()
    {
        UserEntity userEntity = new UserEntity();
        // The default is null, so with no stored token the token stays null and selfUser becomes
        // false.
        userEntity.setToken(SharedPreferencesUtil.loadString(Main.appContext.getString(R.string.shared_preferences_session_id), null));
        if(null == userEntity.token)
            selfUser = false;
        else
            selfUser = true;

        return userEntity;
    }

    public String getToken() {
        return token;
    }

    public UserEntity setToken(String token) {
        this.token = token;
        return this;
    }

    public boolean isSelfUser() {
        return selfUser;
    }
}
