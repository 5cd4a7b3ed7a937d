/*
 * Lists six response outcomes: SUCCESS and five failure kinds, including authentication and
 * invalid data.
 */
package uk.garralix.common.enums;

public enum ResponseStatus {
    SUCCESS, ERROR, UNAUTHENTICATED, UNAUTHORIZED, SERVER_ERROR, INVALID_DATA;
}
