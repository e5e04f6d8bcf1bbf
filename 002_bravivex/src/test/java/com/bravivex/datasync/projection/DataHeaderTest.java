/*
 * Checks how DataHeader, DataContext and DataRealm summarise parsed records. Merged headers keep
 * the earliest and latest record times, both overall and per scope. Records with no scope or with
 * a malformed session id are rejected. Realms built from a name, from parts or from a Realm
 * compare equal.
 */
package com.bravivex.datasync.projection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.repository.Metadata;
import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.record.Record;
import com.lorrirel.datasync.repository.record.payload.Payload;
import com.lorrirel.datasync.repository.record.payload.Quality;

import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

import org.junit.Test;

public class DataHeaderTest {

    private static final Realm SHIP = Realm.withName("ship/1");

    /**
     * Passes timestamp for three of the record's arguments and attaches an empty low-quality
     * string payload; the assertions below show parse returning null for the records it rejects.
     */
    private static RecordData rec(long timestamp, Metadata meta) {
        Record record = Record.create(timestamp, PeerId.random(), timestamp, timestamp, null, meta);
        return RecordData.parse(SHIP, record, Payload.string(Quality.LOW, "", Metadata.none()));
    }

    private static DataHeader header(long timestamp, String scope) {
        return DataHeader.from(rec(timestamp, Metadata.with("scope", scope)));
    }

    @Test
    public void summarisesRecordsPerRealmAndScope() {
        // Merge order does not affect the summary: merging the record at 20 into the one at 50
        // still gives first 20 and latest 50. The realm "ship/1" appears in the context as the
        // parts ship and 1.
        DataHeader p1 = header(50, "p1").merge(header(20, "p1"));
        assertEquals(DataContext.with(DataRealm.from("ship", "1"), "p1"), p1.getSingleContext());
        assertEquals(20, p1.getSummary().get().getFirstRecordAt());
        assertEquals(50, p1.getSummary().get().getLatestRecordAt());

        // none() acts as the neutral start for merging; adding scope p2 at 90 widens the overall
        // range to 20..90, while the per-scope summary for p1 keeps its latest at 50.
        DataHeader all = DataHeader.none().merge(p1).merge(header(90, "p2"));
        assertEquals(new HashSet<>(Arrays.asList("p1", "p2")), all.getScopes());
        assertEquals(SHIP, all.getRealm().getRealm());
        assertEquals(20, all.getSummary().get().getFirstRecordAt());
        assertEquals(90, all.getSummary().get().getLatestRecordAt());
        assertEquals(50, all.getSummary().get("p1").getLatestRecordAt());
        // With two scopes there is no single scope, so getSingleScope is expected to throw
        // IllegalStateException.
        try {
            all.getSingleScope();
            fail();
        } catch (IllegalStateException expected) {
        }
        assertEquals("realm: null\nscopes: <none>\nsummary: <none>\n", DataHeader.none().toString());
    }

    @Test
    public void recordsNeedAScopeAndWellFormedIdsAndRealmsCompareByName() {
        UUID user = UUID.randomUUID();
        // The user id is read from the "user" metadata entry as a UUID.
        assertEquals(user, rec(1, Metadata.with("scope", "s").put("user", user)).getUserId());
        // With no scope the record is rejected; a session entry that is not a UUID also rejects
        // it.
        assertNull(rec(1, Metadata.with("type", "t")));
        assertNull(rec(1, Metadata.with("scope", "s").put("session", "no-uuid")));
        try {
            // Contexts with the same scope but different realms, a and b, must not merge and throw
            // IllegalArgumentException instead.
            DataContext.with(DataRealm.from("a"), "s").merge(DataContext.with(DataRealm.from("b"), "s"));
            fail();
        } catch (IllegalArgumentException expected) {
        }

        // The realm built from the parts, from the Realm and from the name "ship/1" compares equal
        // in all three cases, and getParts splits the name at the slash.
        DataRealm byParts = DataRealm.from("ship", "1");
        assertEquals(byParts, DataRealm.from(SHIP));
        assertEquals(byParts, DataRealm.from("ship/1"));
        assertEquals(SHIP, byParts.getRealm());
        assertEquals(Arrays.asList("ship", "1"), Arrays.asList(DataRealm.from("ship/1").getParts()));
        DataContext ctx = DataContext.with(byParts, "s");
        // Merging with an equal context returns the receiver itself rather than a new object.
        assertSame(ctx, ctx.merge(DataContext.with(DataRealm.from(SHIP), "s")));
    }
}
