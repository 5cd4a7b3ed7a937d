/*
 * Carries profile data on top of the inherited id: personal and ID-card image strings, email,
 * names, postal code, national number, and a city, province and address. Each setter returns this
 * for chained building, except setAllowShowMobile. That one returns void, so it must come last or
 * stand alone.
 */
package uk.garralix.common.network.request;

public class ProfileDTO extends BaseDTO {
    /**
     * Image fields are plain strings, passed through exactly as the caller sets them.
     */
    private String personalImage;
    private String email;
    private String firstName;
    private String lastName;
    private String postalCode;
    private String nationalNo;
    private String idCardImage;
    private String city;
    private String address;
    private String province;
    /**
     * Unlike the other fields this one is public, so it can be read or written directly. As a
     * Boolean it can also be null, which is distinct from false.
     */
    public Boolean allowShowMobile;

    public String getAddress() {
        return address;
    }

    public ProfileDTO setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getCity() {
        return city;
    }

    public ProfileDTO setCity(String city) {
        this.city = city;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public ProfileDTO setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getFirstName() {
        return firstName;
    }

    public ProfileDTO setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public String getIdCardImage() {
        return idCardImage;
    }

    public ProfileDTO setIdCardImage(String idCardImage) {
        this.idCardImage = idCardImage;
        return this;
    }

    public String getLastName() {
        return lastName;
    }

    public ProfileDTO setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    public String getNationalNo() {
        return nationalNo;
    }

    public ProfileDTO setNationalNo(String nationalNo) {
        this.nationalNo = nationalNo;
        return this;
    }

    public String getPersonalImage() {
        return personalImage;
    }

    public ProfileDTO setPersonalImage(String personalImage) {
        this.personalImage = personalImage;
        return this;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public ProfileDTO setPostalCode(String postalCode) {
        this.postalCode = postalCode;
        return this;
    }

    public String getProvince() {
        return province;
    }

    public ProfileDTO setProvince(String province) {
        this.province = province;
        return this;
    }

    public Boolean getAllowShowMobile() {
        return allowShowMobile;
    }

    /**
     * Because it returns void, new ProfileDTO().setCity(c).setAllowShowMobile(true) compiles only
     * with this call at the end of the chain.
     */
    public void setAllowShowMobile(Boolean allowShowMobile) {
        this.allowShowMobile = allowShowMobile;
    }
}
