/*
 * Constants naming the dialog variants; no behavior is attached to them here.
 */
package uk.garralix.visionflix.common.enums;

public enum DialogType {
    PROGRESS,
    SUCCESS_MESSAGE,
    FAIL_MESSAGE,
    SERVER_UPDATE,
    MESSAGE
}
