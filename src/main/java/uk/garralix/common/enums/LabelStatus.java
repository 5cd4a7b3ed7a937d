/*
 * Lists two label states: NEW until it becomes ACCEPTED.
 */
package uk.garralix.common.enums;

public enum LabelStatus {
    NEW, ACCEPTED
}
