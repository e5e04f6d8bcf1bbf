/*
 * Holds the JSON body for creating a crew assignment. shipId and userId must be present and role
 * must be non-empty, while the two validity dates carry no constraint and may be left out.
 */
package com.bravivex.cloud.api.crew.incoming;

import java.util.Date;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotEmpty;

public class AddCrewAssignment {
    
    @NotNull
    private UUID shipId;

    @NotNull
    private UUID userId;
    
    @NotEmpty
    private String role;

    /**
     * These stay null when absent from the request, and the controller forwards them unchanged.
     */
    private Date validFrom;

    private Date validTo;
    
    
    public UUID getShipId() {
        return shipId;
    }

    
    public UUID getUserId() {
        return userId;
    }

    
    public String getRole() {
        return role;
    }

    
    public Date getValidFrom() {
        return validFrom;
    }

    
    public Date getValidTo() {
        return validTo;
    }

	
}
