/*
 * Bridges crew changes and the data-sync record stream. Assignments and revocations are written as
 * records in the ship's realm, and incoming records of those two types are handed back to
 * CrewService to be applied. CrewService in turn calls write, so each class uses the other.
 */
package com.bravivex.cloud.services.crew;

import com.bravivex.cloud.datasync.RealmUtils;
import com.bravivex.cloud.datasync.RecordPayloadConfig;
import com.bravivex.cloud.datasync.RecordWriter;
import com.bravivex.cloud.services.crew.records.CrewAssignmentPayload;
import com.bravivex.cloud.services.crew.records.CrewRevocationPayload;
import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.processing.DataProcessingState;
import com.lorrirel.datasync.repository.record.Channel;
import com.lorrirel.datasync.repository.record.Record;
import com.lorrirel.datasync.repository.record.payload.Payload;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CrewRecords {
   /**
    * These names tie writing to processing: the type stamped on a record selects the handler
    * registered under the same name.
    */
   private static final String TYPE_CREW_ASSIGNMENT = "CrewAssignment";
   private static final String TYPE_CREW_REVOCATION = "CrewRevocation";

   private final CrewService mCrewService;
   private final RecordPayloadConfig mPayloadConfig;
   private final RecordWriter mWriter;

   @Autowired
   public CrewRecords(CrewService crewService, RecordPayloadConfig payloadConfig, RecordWriter recordWriter) {
      mCrewService = crewService;
      mPayloadConfig = payloadConfig;
      mWriter = recordWriter;

      // Each registration pairs a processing callback with the payload's JSON converters; doing it
      // in the constructor makes both types handleable as soon as the bean exists.
      mPayloadConfig.registerType(TYPE_CREW_ASSIGNMENT,
            this::processCrewAssignment,
            CrewAssignmentPayload::toJsonValue,
            CrewAssignmentPayload::fromJsonValue);
      mPayloadConfig.registerType(TYPE_CREW_REVOCATION,
            this::processCrewRevocation,
            CrewRevocationPayload::toJsonValue,
            CrewRevocationPayload::fromJsonValue);
   }

   /**
    * Only appends the record on the ship realm's "crew" channel; applying the change locally is
    * left to the caller.
    */
   public void write(UUID shipId, CrewAssignmentPayload data) {
      mWriter.newRecord(RealmUtils.ship(shipId), Channel.withNames("crew"), TYPE_CREW_ASSIGNMENT, data);
   }

   public void write(UUID shipId, CrewRevocationPayload data) {
      mWriter.newRecord(RealmUtils.ship(shipId), Channel.withNames("crew"), TYPE_CREW_REVOCATION, data);
   }

   /**
    * The service applies the payload as an upsert keyed by its id, so handling the same record
    * twice rewrites one row; PROCESSED is returned whenever the service call returns.
    */
   public DataProcessingState processCrewAssignment(Realm realm, Record record,
                                                    Payload payload, CrewAssignmentPayload data) {
      mCrewService.addCrewAssignment(data);
      return DataProcessingState.PROCESSED;
   }

   /**
    * Same pattern for revocations, which may be processed before the assignment they name.
    */
   public DataProcessingState processCrewRevocation(Realm realm, Record record,
                                                    Payload payload, CrewRevocationPayload data) {
      mCrewService.revokeCrewAssignment(data);
      return DataProcessingState.PROCESSED;
   }


}
