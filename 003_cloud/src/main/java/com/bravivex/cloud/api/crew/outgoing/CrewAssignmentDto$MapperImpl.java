/*
 * Implements CrewAssignmentDto.Mapper by copying a CrewAssignment's own fields into a new
 * CrewAssignmentDto and reducing its ship and user to their ids. A null assignment maps to null.
 */
package com.bravivex.cloud.api.crew.outgoing;

import com.bravivex.cloud.services.crew.CrewAssignment;
import com.bravivex.cloud.services.ship.Ship;
import com.bravivex.cloud.services.user.User;

import java.util.UUID;

public class CrewAssignmentDto$MapperImpl implements CrewAssignmentDto.Mapper {

    @Override
    public CrewAssignmentDto crewAssignmentToCrewAssignmentDto(CrewAssignment ce) {
        if ( ce == null ) {
            return null;
        }

        CrewAssignmentDto crewAssignmentDto = new CrewAssignmentDto();

        // A missing user or user id leaves userId at its default of null rather than failing. The
        // ship id below is handled the same way.
        UUID id = crewAssignmentUserId( ce );
        if ( id != null ) {
            crewAssignmentDto.setUserId( id );
        }
        UUID id1 = crewAssignmentShipId( ce );
        if ( id1 != null ) {
            crewAssignmentDto.setShipId( id1 );
        }
        crewAssignmentDto.setId( ce.getId() );
        crewAssignmentDto.setRole( ce.getRole() );
        crewAssignmentDto.setValidFrom( ce.getValidFrom() );
        crewAssignmentDto.setValidTo( ce.getValidTo() );
        crewAssignmentDto.setRevokedAt( ce.getRevokedAt() );

        return crewAssignmentDto;
    }

    /**
     * Walks from the assignment to its user and then to the id, returning null at the first null
     * link. For example, an assignment whose getUser() is null yields null here instead of a
     * NullPointerException.
     */
    private UUID crewAssignmentUserId(CrewAssignment crewAssignment) {
        if ( crewAssignment == null ) {
            return null;
        }
        User user = crewAssignment.getUser();
        if ( user == null ) {
            return null;
        }
        UUID id = user.getId();
        if ( id == null ) {
            return null;
        }
        return id;
    }

    private UUID crewAssignmentShipId(CrewAssignment crewAssignment) {
        if ( crewAssignment == null ) {
            return null;
        }
        Ship ship = crewAssignment.getShip();
        if ( ship == null ) {
            return null;
        }
        UUID id = ship.getId();
        if ( id == null ) {
            return null;
        }
        return id;
    }
}
