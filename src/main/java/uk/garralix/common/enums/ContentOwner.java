/*
 * Lists three kinds of content owner: NGO, natural or legal.
 */
package uk.garralix.common.enums;

public enum ContentOwner {
    NGO,
    NATURAL, LEGAL
}
