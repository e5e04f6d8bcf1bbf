/*
 * Flattens a service-layer ShipRelation into the ids and role the API sends back: create copies
 * the relation's id and role, and reduces its company and ship to their ids. The fields are set
 * only inside create and read through getters, so a DTO is filled once and not changed after.
 */
package com.bravivex.cloud.api.shiprelation.outgoing;

import com.bravivex.cloud.services.company.Company;
import com.bravivex.cloud.services.ship.Ship;
import com.bravivex.cloud.services.shiprelation.ShipRelation;

import java.util.UUID;

/**
 * Outgoing view of a ShipRelation.
 */
public class ShipRelationDto {

    /**
     * A null relation yields a null DTO.
     */
    public static ShipRelationDto create(ShipRelation r) {
        if (r == null) {
            return null;
        }

        ShipRelationDto dto = new ShipRelationDto();
        dto.id = r.getId();
        Company company = r.getCompany();
        // A relation without a company gives a null companyId instead of an exception; the ship
        // below is handled the same way.
        dto.companyId = company != null ? company.getId() : null;
        Ship ship = r.getShip();
        dto.shipId = ship != null ? ship.getId() : null;
        dto.role = r.getRole();
        return dto;
    }


    private UUID id;
    private UUID companyId;
    private UUID shipId;
    private String role;


    public UUID getId() {
        return id;
    }


    public UUID getCompanyId() {
        return companyId;
    }


    public UUID getShipId() {
        return shipId;
    }


    public String getRole() {
        return role;
    }

}
