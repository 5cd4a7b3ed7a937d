/*
 * Wraps a single CityModel, and setCity returns this for chaining.
 */
package uk.garralix.common.network.response;

public class MyLocationModel {

    private CityModel city;

    public CityModel getCity() {
        return city;
    }

    public MyLocationModel setCity(CityModel city) {
        this.city = city;
        return this;
    }
}
