/*
 * Lists two calendar systems; Config starts the app on JALALI.
 */
package uk.garralix.common.enums;

public enum AppCalender {
    GREGORIAN, JALALI
}
