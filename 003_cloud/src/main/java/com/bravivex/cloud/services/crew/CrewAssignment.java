/*
 * Immutable value tying a user to a ship in a role over a validity window, with an optional
 * revocation time; Lombok supplies its builder and getters.
 */
package com.bravivex.cloud.services.crew;

import com.bravivex.cloud.services.ship.Ship;
import com.bravivex.cloud.services.user.User;

import java.util.Date;
import java.util.UUID;

import lombok.Builder;
import lombok.Getter;

/**
 * A CrewAssignment associates a User as a crew member of a Ship
 */
@Getter
@Builder
public class CrewAssignment {
   private final UUID id;
   private final Ship ship;
   private final User user;
   private final String role;
   private final Date validFrom;
   private final Date validTo;
   private final Date revokedAt;

   /**
    * Yields an id-only instance, with every other field null.
    */
   public static CrewAssignment ref(UUID crewAssignmentId) {
      return CrewAssignment.builder().id(crewAssignmentId).build();
   }
}
