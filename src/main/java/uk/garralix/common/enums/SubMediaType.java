/*
 * Lists four sub-media kinds: BAZAR, BANK, VOUCHER and MCI.
 */
package uk.garralix.common.enums;

public enum SubMediaType {
    BAZAR,
    BANK,
    VOUCHER,
    MCI
}
