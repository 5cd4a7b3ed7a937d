/*
 * Holds one shop account's profile as sent by the server: name, email and identity fields, two
 * image references, a postal address, bank details and three status values. Every setter assigns
 * its field and returns the same instance, so a model can be filled in one chained expression.
 * ServiceAPI.financialGetBankAccount returns it inside a ServiceResponse. No field is validated,
 * and any field left unset keeps its Java default: null for the references, false for
 * bankAccountStatus.
 */
package uk.garralix.common.network.response;

import uk.garralix.common.enums.AgeCategory;
import uk.garralix.common.enums.ProfileStatus;

public class ShopAccountProfileModel extends BaseModel {
    private String firstName;
    private String lastName;
    private String email;
    private String nationalNo;
    /**
     * Both image fields hold text rather than image bytes, so turning them into a picture is left
     * to whoever reads the model.
     */
    private String personalImage;
    private String idCardImage;
    private String address;
    private String postalCode;
    private String province;
    private String city;
    /**
     * The card number, bankShabaNumber and bank are kept as strings, which keeps leading zeros
     * that a numeric type would drop. They line up with the cardNumber, shabaNumber and bank
     * values that ServiceAPI.financialSetBankAccount sends.
     */
    private String bankCardNumber;
    private String bankShabaNumber;
    private String bank;
    private ProfileStatus profileStatus;
    private AgeCategory ageCategory;
    /**
     * This is a primitive boolean, so a response that leaves it out reads the same as an explicit
     * false.
     */
    private boolean bankAccountStatus;

    public String getFirstName() {
        return firstName;
    }

    /**
     * Each setter returns this. For example, new
     * ShopAccountProfileModel().setFirstName(a).setLastName(b) yields one object with both names
     * set.
     */
    public ShopAccountProfileModel setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public String getLastName() {
        return lastName;
    }

    public ShopAccountProfileModel setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public ShopAccountProfileModel setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getNationalNo() {
        return nationalNo;
    }

    public ShopAccountProfileModel setNationalNo(String nationalNo) {
        this.nationalNo = nationalNo;
        return this;
    }

    public String getPersonalImage() {
        return personalImage;
    }

    public ShopAccountProfileModel setPersonalImage(String personalImage) {
        this.personalImage = personalImage;
        return this;
    }

    public String getIdCardImage() {
        return idCardImage;
    }

    public ShopAccountProfileModel setIdCardImage(String idCardImage) {
        this.idCardImage = idCardImage;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public ShopAccountProfileModel setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public ShopAccountProfileModel setPostalCode(String postalCode) {
        this.postalCode = postalCode;
        return this;
    }

    public String getProvince() {
        return province;
    }

    public ShopAccountProfileModel setProvince(String province) {
        this.province = province;
        return this;
    }

    public String getCity() {
        return city;
    }

    public ShopAccountProfileModel setCity(String city) {
        this.city = city;
        return this;
    }

    public String getBankCardNumber() {
        return bankCardNumber;
    }

    public ShopAccountProfileModel setBankCardNumber(String bankCardNumber) {
        this.bankCardNumber = bankCardNumber;
        return this;
    }

    public String getBankShabaNumber() {
        return bankShabaNumber;
    }

    public ShopAccountProfileModel setBankShabaNumber(String bankShabaNumber) {
        this.bankShabaNumber = bankShabaNumber;
        return this;
    }

    public String getBank() {
        return bank;
    }

    public ShopAccountProfileModel setBank(String bank) {
        this.bank = bank;
        return this;
    }

    public ProfileStatus getProfileStatus() {
        return profileStatus;
    }

    public ShopAccountProfileModel setProfileStatus(ProfileStatus profileStatus) {
        this.profileStatus = profileStatus;
        return this;
    }

    public AgeCategory getAgeCategory() {
        return ageCategory;
    }

    public ShopAccountProfileModel setAgeCategory(AgeCategory ageCategory) {
        this.ageCategory = ageCategory;
        return this;
    }

    /**
     * Following the bean convention for booleans, the getter is named isBankAccountStatus, so the
     * property name seen through the getter is bankAccountStatus.
     */
    public boolean isBankAccountStatus() {
        return bankAccountStatus;
    }

    public ShopAccountProfileModel setBankAccountStatus(boolean bankAccountStatus) {
        this.bankAccountStatus = bankAccountStatus;
        return this;
    }
}
