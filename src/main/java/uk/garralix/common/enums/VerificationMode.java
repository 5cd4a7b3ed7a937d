/*
 * Lists five verification modes spanning registration and login steps and pages.
 */
package uk.garralix.common.enums;

public enum VerificationMode {
    REGISTER_PAGE,
    LOGIN,
    REGISTER_DONE,
    REGISTER, LOGIN_PAGE;
}
