/*
 * Lists five voucher states: expired, used, invalid, valid or blocked.
 */
package uk.garralix.common.enums;

public enum VoucherSubscription {
    EXPIRED, USED, INVALID, VALID, BLOCKED;
}
