package com.bravivex.cloud.api.shiprelation.incoming;

import com.bravivex.cloud.util.validators.AnyOf;

import java.util.UUID;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * The ship is given by id, or by IMO number (which creates the ship when none has it); the id
 * wins when both are given.
 */
@AnyOf({ "shipId", "shipImoNumber" })
public class AddShipRelation {

    @NotNull
    private UUID companyId;

    private UUID shipId;

    private String shipImoNumber;

    @NotEmpty
    private String role;


    public UUID getCompanyId() {
        return companyId;
    }


    public UUID getShipId() {
        return shipId;
    }


    public String getShipImoNumber() {
        return shipImoNumber;
    }


    public String getRole() {
        return role;
    }

}
