/*
 * Lists two storage backends for content: VIMEO or LOCAL.
 */
package uk.garralix.common.enums;

public enum StoreType {
    VIMEO,LOCAL

}
