package com.bravivex.cloud.api.employment.incoming;

import com.bravivex.cloud.util.validators.AnyOf;

import java.util.UUID;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.Email;
import org.hibernate.validator.constraints.NotEmpty;

/**
 * The user is given by id, or by email (which creates the user when none has it).
 */
@AnyOf({ "userId", "userEmail" })
public class AddEmployment {

    @NotNull
    private UUID companyId;

    private UUID userId;

    @Email
    private String userEmail;

    @NotEmpty
    private String role;


    public UUID getCompanyId() {
        return companyId;
    }


    public UUID getUserId() {
        return userId;
    }


    public String getUserEmail() {
        return userEmail;
    }


    public String getRole() {
        return role;
    }

}
