/*
 * Carries an email address, first and last names and a password on top of the inherited id. Each
 * setter here returns EmailDTO for chaining, but the inherited setId returns BaseDTO. So a chain
 * that calls setId first cannot continue with these setters without a cast.
 */
package uk.garralix.common.network.request;

public class EmailDTO extends BaseDTO {


    private String email;
    private String firstName;
    private String lastName;
    private String password;

    public String getEmail() {
        return email;
    }

    public EmailDTO setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public EmailDTO setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getFirstName() {
        return firstName;
    }

    public EmailDTO setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public String getLastName() {
        return lastName;
    }

    public EmailDTO setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }
}
