/*
 * Lists nine item states, from NEW through verification and editing to published accept or reject.
 */
package uk.garralix.common.enums;

public enum ItemStatus {
    NEW, REJECT, CONDITIONAL_ACCEPTANCE, VERIFY_IN_PROGRESS, EDITTING, EDITOR_DONE, VERIFY_ACCEPT, PUBLISHED_ACCEPT, PUBLISHED_REJECT
}
