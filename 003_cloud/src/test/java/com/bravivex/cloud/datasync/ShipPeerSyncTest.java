/*
 * Uses the ship peer from ShipTestBase to check record sync with the running service in both
 * directions. The first test exchanges peer info and pushes plain log records. The second creates
 * and revokes a crew assignment through the REST API, pulls the ship's realm to find them as crew
 * records, then pushes its own assignment and revocation and reads them back. The third pushes a
 * revocation before its assignment. Records are always written locally first, then pushed or
 * pulled, and each sync is awaited before anything is checked.
 */
package com.bravivex.cloud.datasync;

import com.bravivex.cloud.database.entities.CrewAssignmentData;
import com.bravivex.cloud.database.entities.UserData;
import com.bravivex.cloud.database.repos.CrewAssignmentRepo;
import com.bravivex.cloud.database.repos.UserRepo;
import com.bravivex.cloud.services.crew.records.CrewAssignmentPayload;
import com.bravivex.cloud.services.crew.records.CrewRevocationPayload;
import com.eclipsesource.json.JsonValue;
import com.lorrirel.datasync.DataSync;
import com.lorrirel.datasync.database.in_memory.InMemoryDatabase;
import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.peers.RemotePeer;
import com.lorrirel.datasync.repository.Metadata;
import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.files.FileStorageOption;
import com.lorrirel.datasync.repository.record.Channel;
import com.lorrirel.datasync.repository.record.RecordWithPayloads;
import com.lorrirel.datasync.repository.record.payload.Payload;
import com.lorrirel.datasync.repository.record.payload.PayloadsByQuality;
import com.lorrirel.datasync.repository.record.payload.Quality;
import com.lorrirel.datasync_netty.NetworkTransport;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A ship: DataSync on an InMemoryDatabase with a NetworkTransport (client only, as 001's tests
 * build a peer) that knows the running service as its cloud peer on the loopback address.
 */
@SuppressWarnings("rawtypes")
public class ShipPeerSyncTest extends ShipTestBase {

    @Autowired
    private UserRepo mUserRepo;

    @Autowired
    private CrewAssignmentRepo mCrewAssignmentRepo;

    /** The ship exchanges info with the service, sees its peer meta, and pushes records it stores. */
    @Test
    public void exchangesInfoAndPushesRecordsIntoAShipRealm() throws Exception {
        PeerId cloudId = mCloud.getDataSync().getMyPeerId();
        // The info exchange must finish before the cloud shows up among the ship's remote peers;
        // without it the find below fails on an empty Optional.
        assertTrue(await(mTransport.exchangeInfo(cloudId)));
        RemotePeer cloud = mShip.peers().getRemotes().stream().filter(p -> p.getId().equals(cloudId)).findFirst().get();
        assertEquals("{\"type\":\"cloud\",\"name\":\"Nemo\"}", cloud.getMeta().get("server"));

        // A fresh random realm holds no records on the service, so the count below covers exactly
        // the two written here.
        Realm realm = RealmUtils.ship(UUID.randomUUID());
        for (String text : new String[] { "log 1", "log 2" }) {
            // Each record goes on the log channel with note type metadata and one low-quality
            // string payload.
            mShip.write(realm).newRecord(Channel.withNames("log"), mShip.getClock().syncedTime(), Metadata.with("type", "note"),
                    PayloadsByQuality.one(Payload.string(Quality.LOW, text, Metadata.none())), FileStorageOption.COPY);
        }
        assertTrue(await(mTransport.pushRecords(cloudId, realm, null, null)));

        // Reads straight from the service's own DataSync, without HTTP, to see what it stored.
        Collection<RecordWithPayloads> stored = mCloud.getDataSync().read(realm).findRecords(null, null).getRecords();
        Set<String> texts = stored.stream().map(r -> r.getPayloads().get(Quality.LOW).asStringPayload().getData()).collect(Collectors.toSet());
        assertEquals(2, stored.size());
        // Two distinct texts rule out one record being stored twice in place of both.
        assertEquals(2, texts.size());
        assertTrue(texts.contains("log 1") && texts.contains("log 2"));
        // After the push, the records still name the ship as their creator and keep their
        // metadata.
        assertTrue(stored.stream().allMatch(r -> r.getRecord().getCreatedBy().equals(mShipId)
                && "note".equals(r.getRecord().getMeta().get("type"))));
    }

    /**
     * The ship pulls its realm and gets the crew records of an assignment and its revocation
     * made through the API; the assignment and revocation records it pushes land in the crew
     * assignment table.
     */
    @Test
    public void pullsCrewRecordsAndPushesCrewRecordsTheServiceApplies() throws Exception {
        String token = registerAndLogin();
        // The crew member is a separate user saved through the repository, not the logged-in one.
        UUID userId = mUserRepo.save(UserData.builder().email(newEmail()).build()).getId();
        String shipId = (String) ((Map) call(HttpMethod.POST, "/api/ships", token,
                json("imoNumber", "IMO" + UUID.randomUUID().toString().substring(0, 8))).getBody().get("ship")).get("id");
        String assigned = (String) ((Map) call(HttpMethod.POST, "/api/crewassignments", token,
                json("shipId", shipId, "userId", userId, "role", "captain")).getBody().get("crewAssignment")).get("id");
        // Assigning and then revoking through the API should leave two crew records in this ship's
        // realm on the service.
        assertEquals(200, call(HttpMethod.DELETE, "/api/crewassignment/" + assigned, token, null).getStatusCodeValue());

        PeerId cloudId = mCloud.getDataSync().getMyPeerId();
        // The realm is keyed by the ship's id, so the pull fetches what the service wrote for this
        // ship.
        Realm realm = RealmUtils.ship(UUID.fromString(shipId));
        assertTrue(await(mTransport.pullRecords(cloudId, realm, null, null)));
        // Crew records are keyed by their type metadata. toMap throws on a duplicate key, so a
        // size of 2 means one assignment and one revocation.
        Map<String, String> pulled = mShip.read(realm).findRecords(null, null).getRecords().stream()
                .filter(r -> r.getRecord().getChannels().equals(Channel.withNames("crew")))
                .collect(Collectors.toMap(r -> r.getRecord().getMeta().get("type"),
                        r -> r.getPayloads().get(Quality.LOW).asJsonPayload().getData().asObject().toString()));
        assertEquals(2, pulled.size());
        // The payloads are searched as JSON text for the id fields that tie both records to the
        // API assignment.
        assertTrue(pulled.get("CrewAssignment").contains("\"id\":\"" + assigned + "\""));
        assertTrue(pulled.get("CrewRevocation").contains("\"crewAssignmentId\":\"" + assigned + "\""));

        UUID onBoard = UUID.randomUUID();
        // Revocation time in epoch milliseconds, compared below with getTime() of the stored row.
        long revokedAt = 1700000000000L;
        writeCrewRecord(realm, "CrewAssignment", CrewAssignmentPayload.toJsonValue(CrewAssignmentPayload.builder()
                .id(onBoard).shipId(UUID.fromString(shipId)).userId(userId).role("cook").build()));
        writeCrewRecord(realm, "CrewRevocation", CrewRevocationPayload.toJsonValue(CrewRevocationPayload.builder()
                .crewAssignmentId(onBoard).revokedAt(revokedAt).build()));
        assertTrue(await(mTransport.pushRecords(cloudId, realm, null, null)));

        // Finding the row by the ship-chosen id shows the service stored the pushed assignment
        // under that id.
        CrewAssignmentData row = mCrewAssignmentRepo.findOne(onBoard);
        assertNotNull(row);
        assertEquals("cook", row.getRole());
        // The row carries the time from the second record, so the service applied both records
        // pushed together.
        assertEquals(revokedAt, row.getRevokedAt().getTime());
        Map dto = (Map) call(HttpMethod.GET, "/api/crewassignment/" + onBoard, token, null).getBody().get("crewAssignment");
        assertEquals(Arrays.asList(shipId, userId.toString()), Arrays.asList(dto.get("shipId"), dto.get("userId")));
    }

    /**
     * A revocation that reaches the service before its assignment is kept (and the assignment is
     * listed meanwhile); the assignment that follows leaves it revoked.
     */
    @Test
    public void appliesARevocationPushedBeforeItsAssignment() throws Exception {
        String token = registerAndLogin();
        UUID userId = mUserRepo.save(UserData.builder().email(newEmail()).build()).getId();
        String shipId = (String) ((Map) call(HttpMethod.POST, "/api/ships", token,
                json("imoNumber", "IMO" + UUID.randomUUID().toString().substring(0, 8))).getBody().get("ship")).get("id");
        PeerId cloudId = mCloud.getDataSync().getMyPeerId();
        Realm realm = RealmUtils.ship(UUID.fromString(shipId));
        UUID id = UUID.randomUUID();
        long revokedAt = 1700000000000L;

        // Only the revocation is written and pushed, for an assignment id the service has never
        // seen.
        writeCrewRecord(realm, "CrewRevocation", CrewRevocationPayload.toJsonValue(CrewRevocationPayload.builder()
                .crewAssignmentId(id).revokedAt(revokedAt).build()));
        assertTrue(await(mTransport.pushRecords(cloudId, realm, null, null)));
        // The service already answers for this id and shows the revocation time, though no
        // assignment has arrived.
        Map early = (Map) call(HttpMethod.GET, "/api/crewassignment/" + id, token, null).getBody().get("crewAssignment");
        assertEquals(revokedAt, ((Number) early.get("revokedAt")).longValue());
        // The list must still load while this partial assignment is in the table.
        assertEquals(200, call(HttpMethod.GET, "/api/crewassignments", token, null).getStatusCodeValue());

        writeCrewRecord(realm, "CrewAssignment", CrewAssignmentPayload.toJsonValue(CrewAssignmentPayload.builder()
                .id(id).shipId(UUID.fromString(shipId)).userId(userId).role("cook").build()));
        assertTrue(await(mTransport.pushRecords(cloudId, realm, null, null)));
        Map full = (Map) call(HttpMethod.GET, "/api/crewassignment/" + id, token, null).getBody().get("crewAssignment");
        assertEquals(Arrays.asList(shipId, userId.toString(), "cook"), Arrays.asList(full.get("shipId"), full.get("userId"), full.get("role")));
        // The later assignment fills in ship, user and role but keeps the earlier revocation time.
        assertEquals(revokedAt, ((Number) full.get("revokedAt")).longValue());
    }

    /**
     * Writes one crew-channel record into the ship's local store, tagged with the given type and
     * holding one low-quality JSON payload; it leaves the ship only on a later push.
     */
    private void writeCrewRecord(Realm realm, String type, JsonValue data) {
        mShip.write(realm).newRecord(Channel.withNames("crew"), mShip.getClock().syncedTime(), Metadata.with("type", type),
                PayloadsByQuality.one(Payload.json(Quality.LOW, data, Metadata.none())), FileStorageOption.COPY);
    }
}
