/*
 * Lists language choices; convert matches text case-sensitively against each constant's name and
 * returns null on no match, so "english" and null both yield null.
 */
package uk.garralix.common.enums;

public enum AppLanguage {
    DEVICE,
    ENGLISH,
    PERSIAN;

    public static AppLanguage convert(String value) {
        for (AppLanguage language : AppLanguage.values()) {
            if (language.toString().equals(value))
                return language;
        }

        return null;
    }
}
