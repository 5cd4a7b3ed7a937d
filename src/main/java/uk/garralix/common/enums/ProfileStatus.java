/*
 * Lists three profile states: not completed, completed but unverified, or verified.
 */
package uk.garralix.common.enums;

public enum ProfileStatus {
    COMPLETED_NOT_VERIFIED, NOT_COMPLETED, VERIFIED;
}
