/*
 * Body of POST /registrations/token. Token and password must be non-empty and names are optional;
 * no email is taken, since only the token goes to the service.
 */
package com.bravivex.cloud.api.registration.incoming;

import org.hibernate.validator.constraints.NotEmpty;

public class RegisterWithToken {

    @NotEmpty
    private String token;

    @NotEmpty
    private String password;

    private String firstName;

    private String lastName;


    public String getToken() {
        return token;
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
