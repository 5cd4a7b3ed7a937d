/*
 * Links a city to its ProvinceModel; the setter returns void, so it cannot be chained.
 */
package uk.garralix.common.network.response;

@SuppressWarnings("unused")
public class CityModel extends BaseModel {

    private ProvinceModel provinceModel;

    public ProvinceModel getProvinceModel() {
        return provinceModel;
    }

    public void setProvinceModel(ProvinceModel provinceModel) {
        this.provinceModel = provinceModel;
    }
}
