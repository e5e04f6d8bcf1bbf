/*
 * Body of POST /registrations/code: email, code and password must be non-empty, and names are
 * optional.
 */
package com.bravivex.cloud.api.registration.incoming;

import org.hibernate.validator.constraints.NotEmpty;

public class RegisterWithCode {

    /**
     * Only emptiness is checked, unlike Register, which also requires an address format.
     */
    @NotEmpty
    private String email;

    @NotEmpty
    private String code;

    @NotEmpty
    private String password;

    private String firstName;

    private String lastName;


    public String getEmail() {
        return email;
    }


    public String getCode() {
        return code;
    }


    public String getPassword() {
        return password;
    }


    public String getFirstName() {
        return firstName;
    }


    public String getLastName() {
        return lastName;
    }

}
