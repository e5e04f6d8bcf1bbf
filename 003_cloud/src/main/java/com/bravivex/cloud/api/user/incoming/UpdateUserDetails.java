package com.bravivex.cloud.api.user.incoming;

/**
 * Both names are replaced; a missing name clears it.
 */
public class UpdateUserDetails {

    private String firstName;

    private String lastName;


    public String getFirstName() {
        return firstName;
    }


    public String getLastName() {
        return lastName;
    }

}
