/*
 * Lists eight kinds of media or document, from video to book.
 */
package uk.garralix.common.enums;

public enum DocumentType {
    VIDEO, SOUND, IMAGE, CAPSULE, APP, TEASER, POSTER, BOOK
}
