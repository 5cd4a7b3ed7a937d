/*
 * Checks a new password against its repeat and reports the first failed rule as a PasswordStatus.
 */
package uk.garralix.visionflix.util;

public class PasswordUtil {
    public static PasswordStatus checkPassword(String password, String passwordRepeat) {
        PasswordStatus status = PasswordStatus.VALID;
        // Mismatch is checked first, so "abc" and "abd" give REPEAT_FAILED, not WRONG_FORMAT; a
        // null password throws.
        if (!password.equals(passwordRepeat)) {
            status = PasswordStatus.REPEAT_FAILED;
        } else {
            if (password.length() < 6) {
                status = PasswordStatus.WRONG_FORMAT;
            }
        }
        return status;
    }

    public enum PasswordStatus {
        WRONG_FORMAT,
        VALID,
        REPEAT_FAILED
    }
}
