package uk.garralix.visionflix.common.entity;

import java.util.List;

/**
 * A province with its cities, as Gson reads it from the provincesJson string resource
 * ({"name": ..., "cities": [{"name": ...}, ...]}).
 */
public class ProvinceEntity {
    private String name;
    private List<CityEntity> cities;

    public String getName() {
        return name;
    }

    public List<CityEntity> getCities() {
        return cities;
    }
}
