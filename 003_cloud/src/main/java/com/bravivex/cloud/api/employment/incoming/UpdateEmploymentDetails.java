/*
 * Request body for changing an employment's role, which must be non-empty.
 */
package com.bravivex.cloud.api.employment.incoming;

import org.hibernate.validator.constraints.NotEmpty;

public class UpdateEmploymentDetails {

    @NotEmpty
    private String role;


    public String getRole() {
        return role;
    }

}
