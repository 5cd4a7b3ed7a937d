package uk.garralix.common.enums;

/**
 * Adding a state breaks any exhaustive switch over this enum.
 */
public enum SettlementStatus {
    TODO,DONE,FAIL
}
