/*
 * Copies the id, IMO number, name and type out of a Ship once, in create, into fields that the
 * getters only read back for JSON answers.
 */
package com.bravivex.cloud.api.ship.outgoing;

import com.bravivex.cloud.services.ship.Ship;

import java.util.UUID;

/**
 * Outgoing view of a Ship.
 */
public class ShipDto {

    /**
     * A null ship yields a null DTO.
     */
    public static ShipDto create(Ship s) {
        // The null check lets controllers map service results straight through, as ShipController
        // does in its stream.
        if (s == null) {
            return null;
        }

        ShipDto dto = new ShipDto();
        dto.id = s.getId();
        dto.imoNumber = s.getImoNumber();
        dto.name = s.getName();
        dto.type = s.getType();
        return dto;
    }


    private UUID id;
    private String imoNumber;
    private String name;
    private String type;


    public UUID getId() {
        return id;
    }


    public String getImoNumber() {
        return imoNumber;
    }


    public String getName() {
        return name;
    }


    public String getType() {
        return type;
    }

}
