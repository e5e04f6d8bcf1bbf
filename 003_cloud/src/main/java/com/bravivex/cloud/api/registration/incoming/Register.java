/*
 * Body of POST /registrations. Email must be non-empty and address-shaped; password and names
 * carry no constraint and may be null.
 */
package com.bravivex.cloud.api.registration.incoming;

import org.hibernate.validator.constraints.Email;
import org.hibernate.validator.constraints.NotEmpty;

/**
 * Without a password the registration waits for the email to be verified.
 */
public class Register {

    @NotEmpty
    @Email
    private String email;

    /**
     * Not validated, so any value, including null, reaches the service.
     */
    private String password;

    private String firstName;

    private String lastName;


    public String getEmail() {
        return email;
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
