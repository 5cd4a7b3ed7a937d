/*
 * Lists eight marketing event kinds: purchase, install, sell, teaser and poster views or clicks,
 * and UNKHOWN.
 */
package uk.garralix.common.enums;

public enum MarketingType {
    IN_APP_PURCHASE,
    PAY_FOR_INSTALL,
    PAY_FOR_SELL,
    TEASER_VIEW,
    TEASER_CLICK,
    POSTER_VIEW,
    POSTER_CLICK,
    UNKHOWN
}
