/*
 * Lists five ways an item is delivered: streamed, downloaded, both, installed or encrypted.
 */
package uk.garralix.common.enums;

public enum ItemShowType {
    STREAMABLE, DOWNLOADABLE, STREAMABLE_AND_DOWNLOADABLE,INSTALLABLE,
    ENCRYPTED
}
