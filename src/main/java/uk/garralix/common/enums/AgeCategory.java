/*
 * Declares five constants, A through E, with ordinals 0 to 4.
 */
package uk.garralix.common.enums;

public enum AgeCategory {
    A, B, C, D, E;
}
