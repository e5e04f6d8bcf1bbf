/*
 * Checks that a RecordIdSet goes through the service's Jackson ObjectMapper as an object from peer
 * UUID to a compact text of record numbers, in both directions. It also checks that a request body
 * using that form is accepted.
 */
package com.bravivex.cloud.util.serialization;

import com.bravivex.cloud.CloudTestBase;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.repository.record.RecordId;
import com.lorrirel.datasync.repository.record.RecordIdSet;

import java.util.UUID;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

import static org.junit.Assert.assertEquals;

public class SerializationConfigTest extends CloudTestBase {

    @Autowired
    private ObjectMapper mMapper;


    /** recordIds read and write in the string form, in the service's mapper and in request bodies. */
    @Test
    public void recordIdSetsUseTheStringForm() throws Exception {
        UUID peer = UUID.randomUUID();
        RecordIdSet ids = RecordIdSet.from(RecordId.create(PeerId.create(peer), 1), RecordId.create(PeerId.create(peer), 2),
                RecordId.create(PeerId.create(peer), 5));
        // Numbers 1, 2 and 5 of one peer: the consecutive 1 and 2 collapse into the range 1-2, and
        // 5 follows after a comma.
        String json = "{\"" + peer + "\":\"1-2,5\"}";
        assertEquals(json, mMapper.writeValueAsString(ids));
        assertEquals(ids.getIds(), mMapper.readValue(json, RecordIdSet.class).getIds());

        // The same form, nested as recordIds in a report request, must give 200, so request
        // parsing uses it too.
        assertEquals(200, call(HttpMethod.POST, "/api/reports", registerAndLogin(),
                json("projectId", UUID.randomUUID(), "type", "ihm", "recordIds", json(peer.toString(), "1-2,5"))).getStatusCodeValue());
    }
}
