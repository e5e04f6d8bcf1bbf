package com.bravivex.cloud.api.ship.incoming;

/**
 * Name and type are both replaced; a missing one clears it.
 */
public class UpdateShipDetails {

    private String name;

    private String type;


    public String getName() {
        return name;
    }


    public String getType() {
        return type;
    }

}
