/*
 * Names five content sections, two of them vitrin views narrowed to a province or city.
 */
package uk.garralix.common.enums;

public enum ContentFragment {
    VITRIN, CATEGORY, PROFILE, MY_PROVINCE_VITRIN, MY_CITY_VITRIN;
}
