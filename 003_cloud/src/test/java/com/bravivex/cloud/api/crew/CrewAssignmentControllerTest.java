/*
 * Runs the crew assignment API end to end. A logged-in user creates a ship and assigns a
 * separately saved user to it, then lists, fetches and twice revokes the assignment. Afterwards
 * the test reads the ship's realm straight from the service's DataSyncService and checks the
 * records that were written there.
 */
package com.bravivex.cloud.api.crew;

import com.bravivex.cloud.CloudTestBase;
import com.bravivex.cloud.database.entities.UserData;
import com.bravivex.cloud.database.repos.UserRepo;
import com.bravivex.cloud.datasync.RealmUtils;
import com.eclipsesource.json.JsonObject;
import com.lorrirel.datasync.repository.record.Channel;
import com.lorrirel.datasync.repository.record.RecordWithPayloads;
import com.lorrirel.datasync.repository.record.payload.Quality;
import com.lorrirel.datasync_springboot.DataSyncService;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class CrewAssignmentControllerTest extends CloudTestBase {

    @Autowired
    private UserRepo mUserRepo;

    @Autowired
    private DataSyncService mDataSync;


    /**
     * Assign, list, get and revoke (twice, the second changes nothing); the assignment and
     * the revocation each go as a record into the ship's realm on channel crew.
     */
    @Test
    public void assignsListsGetsAndRevokesWritingCrewRecords() {
        String token = registerAndLogin();
        // The assigned user is saved directly through the repository; it only has to exist and
        // needs no login.
        String userId = mUserRepo.save(UserData.builder().email(newEmail()).build()).getId().toString();
        // The IMO number uses the first 8 characters of a random UUID, so ships from earlier runs
        // do not collide. The new ship's id is read from ship.id in the answer.
        String shipId = (String) ((Map) call(HttpMethod.POST, "/api/ships", token,
                json("imoNumber", "IMO" + UUID.randomUUID().toString().substring(0, 8))).getBody().get("ship")).get("id");

        // validFrom is epoch milliseconds and must come back unchanged as a number.
        Map added = assignment(call(HttpMethod.POST, "/api/crewassignments", token,
                json("shipId", shipId, "userId", userId, "role", "captain", "validFrom", 1700000000000L)));
        String id = (String) added.get("id");
        assertEquals(shipId, added.get("shipId"));
        assertEquals(userId, added.get("userId"));
        assertEquals(1700000000000L, ((Number) added.get("validFrom")).longValue());
        assertNull(added.get("revokedAt"));
        // The shared database may hold other assignments, so the test checks only that the list
        // contains the new id.
        List<Map> all = (List<Map>) call(HttpMethod.GET, "/api/crewassignments", token, null).getBody().get("crewAssignments");
        assertTrue(all.stream().anyMatch(a -> id.equals(a.get("id"))));
        assertEquals("captain", assignment(call(HttpMethod.GET, "/api/crewassignment/" + id, token, null)).get("role"));

        Object revokedAt = assignment(call(HttpMethod.DELETE, "/api/crewassignment/" + id, token, null)).get("revokedAt");
        assertNotNull(revokedAt);
        // The second DELETE must answer the same revokedAt as the first, so revoking again does
        // not move the timestamp.
        assertEquals(revokedAt, assignment(call(HttpMethod.DELETE, "/api/crewassignment/" + id, token, null)).get("revokedAt"));
        assertEquals(revokedAt, assignment(call(HttpMethod.GET, "/api/crewassignment/" + id, token, null)).get("revokedAt"));

        // The ship id is a fresh UUID, so this realm holds only this test's records. Sorting by
        // record number puts the assignment before the revocation.
        List<RecordWithPayloads> records = mDataSync.getDataSync().read(RealmUtils.ship(UUID.fromString(shipId)))
                .findRecords(null, null).getRecords().stream()
                .sorted(Comparator.comparingLong(r -> r.getRecord().getNumber())).collect(Collectors.toList());
        // Exactly two records, so the repeated DELETE wrote no second revocation.
        assertEquals(2, records.size());
        assertTrue(records.stream().allMatch(r -> r.getRecord().getChannels().equals(Channel.withNames("crew"))));
        assertEquals("CrewAssignment", records.get(0).getRecord().getMeta().get("type"));
        // The record content is read from the LOW quality JSON payload.
        JsonObject assigned = records.get(0).getPayloads().get(Quality.LOW).asJsonPayload().getData().asObject();
        assertEquals(id, assigned.getString("id", null));
        assertEquals(userId, assigned.getString("userId", null));
        assertEquals("captain", assigned.getString("role", null));
        assertEquals("CrewRevocation", records.get(1).getRecord().getMeta().get("type"));
        JsonObject revocation = records.get(1).getPayloads().get(Quality.LOW).asJsonPayload().getData().asObject();
        assertEquals(id, revocation.getString("crewAssignmentId", null));
        // revokedAt arrives as a JSON number and is compared as a long; getLong returns 0 if the
        // field is absent, which makes the assert fail.
        assertEquals(((Number) revokedAt).longValue(), revocation.getLong("revokedAt", 0));
    }


    // Requires status 200 and a crewAssignment object in the body, and returns that object.
    private static Map assignment(ResponseEntity<Map> response) {
        assertEquals(200, response.getStatusCodeValue());
        Map a = (Map) response.getBody().get("crewAssignment");
        assertNotNull(a);
        return a;
    }
}
