/*
 * Lists five mood values, with UNKNOWN as the last, catch-all value.
 */
package uk.garralix.common.enums;

public enum Feeling {
    SAD, HAPPY, EXCITED, ANNOYED, UNKNOWN

}
