/*
 * Constants naming the notification kinds; this enum carries no data or behavior.
 */
package uk.garralix.visionflix.common.enums;

public enum NotificationType {
    POPUP,
    NEW_TICKET,
    URL,
    NEW_CHAT,
    NEW_VIDEO,
    ITEM
}
