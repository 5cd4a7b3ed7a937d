/*
 * Collects the five registration values, email, password, first and last name and cell phone,
 * through setters. No getters exist, so a field is read only by whatever serializes the object.
 */
package uk.garralix.common.network.request;

/**
 * Each setter returns this for chaining.
 */
public class RegisterDTO {
    /**
     * Nothing checks the values, and a field that is never set stays null.
     */
    private String email;
    private String password;
    private String firstName;
    private String lastName;
    private String cellPhone;

    public RegisterDTO setEmail(String email) {
        this.email = email;
        return this;
    }

    public RegisterDTO setPassword(String password) {
        this.password = password;
        return this;
    }

    public RegisterDTO setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public RegisterDTO setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    public RegisterDTO setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
        return this;
    }
}
