/*
 * Body of POST /ships. Only the IMO number must be non-empty, with no format check here; name and
 * type may be null.
 */
package com.bravivex.cloud.api.ship.incoming;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * The IMO number is stored upper-case.
 */
public class AddShip {

    @NotEmpty
    private String imoNumber;

    private String name;

    private String type;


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
