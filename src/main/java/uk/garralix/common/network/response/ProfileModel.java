/*
 * Holds a user's personal, address and bank details, mostly as strings. Each private field has a
 * getter and a setter that returns this. allowShowMobile differs: it is a public boxed Boolean
 * with a void setter, so it can be read or written directly and can be null as well as true or
 * false. Identity and image fields such as nationalNo, idCardImage and personalImage are plain
 * strings with no format check in this class.
 */
package uk.garralix.common.network.response;

@SuppressWarnings("unused")
public class ProfileModel extends BaseModel {

    private String address;
    private String bank;
    /**
     * A primitive boolean that is false until set; unlike allowShowMobile it cannot show an
     * unknown state.
     */
    private boolean bankAccountStatus;
    /**
     * The card and Shaba numbers are kept as strings, so leading zeros survive and no numeric
     * overflow can happen; no length or checksum check is made here.
     */
    private String bankCardNumber;
    private String bankShabaNumber;
    /**
     * city and province are plain strings, not CityModel or ProvinceModel objects, so they are not
     * linked to those types.
     */
    private String city;
    private String email;
    private String firstName;
    private String idCardImage;
    private String lastName;
    private String nationalNo;
    private String personalImage;
    private String postalCode;
    /**
     * A free-form string rather than an enum, so any value the caller sets is accepted.
     */
    private String profileStatus;
    private String province;
    public Boolean allowShowMobile;

    public String getAddress() {
        return address;
    }

    public ProfileModel setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getBank() {
        return bank;
    }

    public ProfileModel setBank(String bank) {
        this.bank = bank;
        return this;
    }

    public boolean isBankAccountStatus() {
        return bankAccountStatus;
    }

    public ProfileModel setBankAccountStatus(boolean bankAccountStatus) {
        this.bankAccountStatus = bankAccountStatus;
        return this;
    }

    public String getBankCardNumber() {
        return bankCardNumber;
    }

    public ProfileModel setBankCardNumber(String bankCardNumber) {
        this.bankCardNumber = bankCardNumber;
        return this;
    }

    public String getBankShabaNumber() {
        return bankShabaNumber;
    }

    public ProfileModel setBankShabaNumber(String bankShabaNumber) {
        this.bankShabaNumber = bankShabaNumber;
        return this;
    }

    public String getCity() {
        return city;
    }

    public ProfileModel setCity(String city) {
        this.city = city;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public ProfileModel setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getFirstName() {
        return firstName;
    }

    public ProfileModel setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public String getIdCardImage() {
        return idCardImage;
    }

    public ProfileModel setIdCardImage(String idCardImage) {
        this.idCardImage = idCardImage;
        return this;
    }

    public String getLastName() {
        return lastName;
    }

    public ProfileModel setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    public String getNationalNo() {
        return nationalNo;
    }

    public ProfileModel setNationalNo(String nationalNo) {
        this.nationalNo = nationalNo;
        return this;
    }

    public String getPersonalImage() {
        return personalImage;
    }

    public ProfileModel setPersonalImage(String personalImage) {
        this.personalImage = personalImage;
        return this;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public ProfileModel setPostalCode(String postalCode) {
        this.postalCode = postalCode;
        return this;
    }

    public String getProfileStatus() {
        return profileStatus;
    }

    public ProfileModel setProfileStatus(String profileStatus) {
        this.profileStatus = profileStatus;
        return this;
    }

    public String getProvince() {
        return province;
    }

    public ProfileModel setProvince(String province) {
        this.province = province;
        return this;
    }

    /**
     * May return null; unboxing it into a boolean without a null check throws
     * NullPointerException.
     */
    public Boolean getAllowShowMobile() {
        return allowShowMobile;
    }

    /**
     * Returns void, so unlike the other setters in this class it cannot be chained.
     */
    public void setAllowShowMobile(Boolean allowShowMobile) {
        this.allowShowMobile = allowShowMobile;
    }
}
