package uk.garralix.visionflix.common.entity;

/**
 * A city of a province, as Gson reads it from the provincesJson string resource.
 */
public class CityEntity {
    private String name;

    public String getName() {
        return name;
    }
}
