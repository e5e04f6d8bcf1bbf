/*
 * Stores crew assignments in the repository and maps them to CrewAssignment values. The public
 * changes, assignCrew and revokeCrewAssignment(UUID), first write a sync record through
 * CrewRecords and then apply the same payload locally through the package-private methods, which
 * are also the callbacks CrewRecords runs for incoming records. Applying is an upsert keyed by
 * assignment id, so records can be replayed and a revocation may be applied before its assignment.
 * Mapping builds full Ship and User values only when they are already loaded, otherwise id-only
 * references.
 */
package com.bravivex.cloud.services.crew;

import com.bravivex.cloud.database.entities.CrewAssignmentData;
import com.bravivex.cloud.database.repos.CrewAssignmentRepo;
import com.bravivex.cloud.services.AbstractEntityService;
import com.bravivex.cloud.services.Clock;
import com.bravivex.cloud.services.NotFoundException;
import com.bravivex.cloud.services.crew.records.CrewAssignmentPayload;
import com.bravivex.cloud.services.crew.records.CrewRevocationPayload;
import com.bravivex.cloud.services.ship.Ship;
import com.bravivex.cloud.services.ship.ShipService;
import com.bravivex.cloud.services.user.User;
import com.bravivex.cloud.services.user.UserService;
import com.bravivex.cloud.util.StreamUtils;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CrewService extends AbstractEntityService {

   @Autowired private CrewAssignmentRepo mCrewAssignmentRepo;
   @Autowired private UserService mUsers;
   @Autowired private ShipService mShips;
   @Autowired private CrewRecords mRecords;

   @Autowired private Clock mClock;

   @Transactional
   public Collection<CrewAssignment> findCrewAssignments() {
      return StreamUtils.stream(mCrewAssignmentRepo.findAll())
            .map(this::fromData)
            .collect(Collectors.toList());
   }

   /**
    * Throws NotFoundException when no row has this id.
    */
   @Transactional
   public CrewAssignment getCrewAssignment(UUID id) {
      CrewAssignmentData d = fetchCrewAssignmentData(id);
      return fromData(d);
   }

   /**
    * Ship and user are resolved before anything is written, and the payload takes their ids from
    * the resolved values; each call draws a new random id, so repeated calls create separate
    * assignments.
    */
   public CrewAssignment assignCrew(UUID shipId, UUID userId, String role, Date validFrom, Date validTo) {
      //  need to check for existing CrewAssignment?

      Ship s = mShips.getShip(shipId);
      User u = mUsers.getUser(userId);

      CrewAssignmentPayload assignmentPayload = CrewAssignmentPayload.builder()
            .id(UUID.randomUUID())
            .shipId(s.getId())
            .userId(u.getId())
            .role(role)
            .validFrom(validFrom)
            .validTo(validTo)
            .build();
      // The record is written before the local save, so if writing throws, nothing is stored here.
      mRecords.write(shipId, assignmentPayload);

      return addCrewAssignment(assignmentPayload);
   }

   public CrewAssignment revokeCrewAssignment(UUID id) {
      CrewAssignment assignment = getCrewAssignment(id);

      // Revoking twice is harmless: an assignment that already has revokedAt is returned unchanged
      // and no second record is written.
      if (assignment.getRevokedAt() == null) {
         CrewRevocationPayload revocation = CrewRevocationPayload.builder()
               .crewAssignmentId(assignment.getId())
               .revokedAt(mClock.time())
               .build();
         mRecords.write(assignment.getShip().getId(), revocation);
         // Dispatches by argument type to the package-private overload, applying the revocation
         // just recorded.
         return revokeCrewAssignment(revocation);
      } else {
         return assignment;
      }
   }

   /*package*/ CrewAssignment addCrewAssignment(CrewAssignmentPayload assignment) {
      // Replaying the same payload updates the existing row; ship, user and role are always
      // overwritten, while a null validFrom or validTo keeps the stored value. revokedAt is left
      // alone, so a revocation applied earlier survives.
      CrewAssignmentData d = findOrCreateCrewAssignment(assignment.getId());

      d.setShip(shipDataRef(assignment.getShipId()));
      d.setUser(userDataRef(assignment.getUserId()));
      d.setRole(assignment.getRole());
      if (assignment.getValidFrom() != null) { d.setValidFrom(assignment.getValidFrom()); }
      if (assignment.getValidTo() != null) { d.setValidTo(assignment.getValidTo()); }

      d = mCrewAssignmentRepo.save(d);
      return fromData(d);
   }

   /*package*/ CrewAssignment revokeCrewAssignment(CrewRevocationPayload revocation) {
      // If the assignment has not been applied yet, this creates a row holding only the id and
      // revokedAt; a later addCrewAssignment fills in the rest.
      CrewAssignmentData d = findOrCreateCrewAssignment(revocation.getCrewAssignmentId());
      // The payload time is read as milliseconds since the epoch; a replay overwrites it with the
      // payload's value.
      d.setRevokedAt(new Timestamp(revocation.getRevokedAt()));

      d = mCrewAssignmentRepo.save(d);
      return fromData(d);
   }

   private CrewAssignmentData fetchCrewAssignmentData(UUID id) {
      CrewAssignmentData d = mCrewAssignmentRepo.findOne(id);
      if (d == null) {
         throw new NotFoundException("no such crew assignment: " + id);
      }
      return d;
   }

   /**
    * Unlike fetchCrewAssignmentData, a missing id is not an error: a new, unsaved entity carrying
    * only the id is returned for the caller to fill and save.
    */
   private CrewAssignmentData findOrCreateCrewAssignment(UUID id) {
      CrewAssignmentData d = mCrewAssignmentRepo.findOne(id);
      if (d != null) { return d; }

      return CrewAssignmentData.builder().id(id).build();
   }


   //--------------------------------------------------------------------------
   // data mapping

   private CrewAssignment fromData(CrewAssignmentData crewAssignment) {
      if (crewAssignment == null) { return null; }

      // Full Ship and User values are built only for associations that isDataLoaded reports as
      // loaded; the rest become id-only references in the last overload.
      boolean includeShip = isDataLoaded(crewAssignment.getShip());
      boolean includeUser = isDataLoaded(crewAssignment.getUser());

      return fromData(crewAssignment, includeShip, includeUser);
   }

   private CrewAssignment fromData(CrewAssignmentData crewAssignment,
                                   boolean includeShip, boolean includeUser) {
      if (crewAssignment == null) { return null; }

      Ship s = includeShip ? mShips.fromData(crewAssignment.getShip()): null;
      User u = includeUser ? mUsers.fromData(crewAssignment.getUser()) : null;

      return fromData(crewAssignment, s, u);
   }

   private CrewAssignment fromData(CrewAssignmentData crewAssignment, Ship s, User u) {
      if (crewAssignment == null) { return null; }

      // Falls back to id-only references, so the result carries a ship and a user, except for a
      // revocation applied before its assignment, which has neither yet.
      if (s == null && crewAssignment.getShip() != null) { s = Ship.ref(crewAssignment.getShip().getId()); }
      if (u == null && crewAssignment.getUser() != null) { u = User.ref(crewAssignment.getUser().getId()); }

      CrewAssignment.CrewAssignmentBuilder builder = CrewAssignment.builder();
      builder.id(crewAssignment.getId())
            .ship(s)
            .user(u)
            .role(crewAssignment.getRole())
            .validFrom(crewAssignment.getValidFrom())
            .validTo(crewAssignment.getValidTo())
            .revokedAt(crewAssignment.getRevokedAt());
      return builder.build();
   }

}
