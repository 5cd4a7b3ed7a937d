/*
 * Lists two user kinds; Config fixes appUserType to CHILD.
 */
package uk.garralix.common.enums;

public enum UserType {
    CHILD,
    PARENT,
}
