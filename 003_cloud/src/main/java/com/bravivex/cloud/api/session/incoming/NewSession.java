/*
 * Login body for POST /sessions. Both fields must be non-empty, and email gets no format check.
 */
package com.bravivex.cloud.api.session.incoming;

import org.hibernate.validator.constraints.NotEmpty;

public class NewSession {

    @NotEmpty
    private String email;

    @NotEmpty
    private String password;


    public String getEmail() {
        return email;
    }


    public String getPassword() {
        return password;
    }

}
