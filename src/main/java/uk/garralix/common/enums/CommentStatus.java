/*
 * Lists three review states for a comment: pending, accepted or rejected.
 */
package uk.garralix.common.enums;

public enum CommentStatus {
    PENDING, ACCEPT, REJECT;
}
