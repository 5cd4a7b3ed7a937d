/*
 * Declares no members of its own; CityModel refers to it by type.
 */
package uk.garralix.common.network.response;

@SuppressWarnings("unused")
public class ProvinceModel extends BaseModel {
}
