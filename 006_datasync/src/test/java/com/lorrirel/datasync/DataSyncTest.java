/*
 * Drives one peer's DataSync stack, built over an InMemoryDatabase with no sync transports,
 * through writing, querying, processing, replaying, loading, events and clearing. Each test gets a
 * fresh database, storage folder and DataSync from setUp, and tearDown shuts the stack down. Most
 * records are written through the write helper, which stores one string payload per requested
 * quality whose text is the quality name, so payload contents show which qualities came back. The
 * inner Processor logs every processing callback as a string, and tests compare these logs to see
 * which records and payloads were processed or replayed.
 */
package com.lorrirel.datasync;

import com.eclipsesource.json.Json;
import com.lorrirel.datasync.clock.Clock;
import com.lorrirel.datasync.database.Database;
import com.lorrirel.datasync.database.RecordFilter;
import com.lorrirel.datasync.database.RecordFilterResult;
import com.lorrirel.datasync.database.in_memory.InMemoryDatabase;
import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.repository.Metadata;
import com.lorrirel.datasync.repository.InternalRepository;
import com.lorrirel.datasync.repository.ReadableRepository;
import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.events.PayloadAdded;
import com.lorrirel.datasync.repository.events.PayloadProcessed;
import com.lorrirel.datasync.repository.events.RecordAdded;
import com.lorrirel.datasync.repository.events.RecordProcessed;
import com.lorrirel.datasync.repository.events.RepositoryCleared;
import com.lorrirel.datasync.repository.events.RepositoryEvent;
import com.lorrirel.datasync.repository.files.FileStorageOption;
import com.lorrirel.datasync.repository.knowledge.RecordKnowledge;
import com.lorrirel.datasync.repository.loader.RecordProjector;
import com.lorrirel.datasync.repository.processing.DataProcessingState;
import com.lorrirel.datasync.repository.processing.DataProcessor;
import com.lorrirel.datasync.repository.processing.PayloadComputation;
import com.lorrirel.datasync.repository.record.Channel;
import com.lorrirel.datasync.repository.record.Record;
import com.lorrirel.datasync.repository.record.RecordId;
import com.lorrirel.datasync.repository.record.RecordIdSet;
import com.lorrirel.datasync.repository.record.RecordWithPayloads;
import com.lorrirel.datasync.repository.record.payload.Payload;
import com.lorrirel.datasync.repository.record.payload.PayloadsByQuality;
import com.lorrirel.datasync.repository.record.payload.Quality;
import com.lorrirel.datasync.sync.Transport;
import com.lorrirel.datasync.sync.operations.DataOperations;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * What one peer does locally, through DataSync built on an InMemoryDatabase without transports.
 */
public class DataSyncTest {

    /**
     * Supplies both the file storage root and the source files for file payloads; JUnit deletes it
     * after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The database is built with this id, and buildsAndShutsDown checks that the whole stack
     * reports it as its own. JUnit 4 makes a new instance per test, so each test gets a new id.
     */
    private final PeerId me = PeerId.random();
    /**
     * The random suffix gives each test instance its own realm name.
     */
    private final Realm realm = Realm.withName("ship/" + UUID.randomUUID());
    /**
     * Shared with the factory below, so tests can change its fields before writing and read the
     * callbacks DataSync makes on it.
     */
    private final Processor processor = new Processor();
    private InMemoryDatabase database;
    private File storageRoot;
    private DataSync ds;

    @Before
    public void setUp() throws Exception {
        // Kept in a field so unprocessedPayloads can query the database directly, beside the
        // DataSync built on it.
        database = new InMemoryDatabase(me, 0);
        storageRoot = tmp.newFolder("storage");
        // Every factory method hands back the test's own objects, so stored file paths can be
        // checked against storageRoot and processing lands in processor.
        ds = DataSync.create(new DataSyncFactory() {
            @Override
            public Clock clock() {
                return new Clock();
            }

            @Override
            public Database database() {
                return database;
            }

            @Override
            public DataProcessor dataProcessor() {
                return processor;
            }

            @Override
            public File fileStorageRootDir() {
                return storageRoot;
            }

            @Override
            public Collection<String> syncTransportNames() {
                // No transport names are listed, so the stack runs with local storage only.
                return Collections.emptyList();
            }

            @Override
            public Transport syncTransport(String name, DataOperations dataOperations) {
                // With no names listed this should not be reached; throwing makes any such request
                // fail the test.
                throw new IllegalStateException(name);
            }
        });
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so each DataSync built in setUp is shut
        // down.
        ds.shutdown();
    }

    /** The stack is built around the database's peer id and shuts down. */
    @Test
    public void buildsAndShutsDown() {
        assertEquals(me, ds.getMyPeerId());
        assertEquals(me, ds.read(realm).getMyPeerId());
        // A realm nothing was written to reports no record knowledge.
        assertTrue(ds.read(realm).getRecordKnowledge().isNone());
        assertEquals(me, ds.peers().getLocal().getId());
    }

    /** Every payload kind is stored; file payloads are copied or moved into file storage. */
    @Test
    public void writesAllPayloadKindsAndStoresFiles() throws Exception {
        UUID user = UUID.randomUUID();
        // One payload of each non-file kind, one per quality, so each can be looked up by its
        // quality below.
        PayloadsByQuality mixed = PayloadsByQuality.with(
                Payload.string(Quality.LOW, "text", Metadata.none()),
                Payload.json(Quality.MEDIUM, Json.object().add("k", 1), Metadata.with("user", user)),
                Payload.binary(Quality.HIGH, new byte[]{1, 2, 3}, Metadata.none()));
        // Record number 1 for this peer in this test, which the sort below relies on.
        ds.write(realm).newRecord(Channel.withNames("a"), 100, Metadata.with("type", "t"), mixed, FileStorageOption.COPY);

        File copied = file("copied.jpg", "photo");
        File moved = file("moved.bin", "data");
        // Null channels and metadata are accepted; this becomes record 2 and the next one record
        // 3.
        ds.write(realm).newRecord(null, 101, null, PayloadsByQuality.one(Payload.file(Quality.HIGH, copied, null)), FileStorageOption.COPY);
        ds.write(realm).newRecord(null, 102, null, PayloadsByQuality.one(Payload.file(Quality.LOW, moved, null)), FileStorageOption.MOVE);

        // Null filter and null limit return every record of the realm; their order is not fixed,
        // so they are sorted by record number.
        List<RecordWithPayloads> records = new ArrayList<>(ds.read(realm).findRecords(null, null).getRecords());
        records.sort((a, b) -> Long.compare(a.getRecordId().getRecordNumber(), b.getRecordId().getRecordNumber()));
        assertEquals(3, records.size());

        assertEquals(mixed, records.get(0).getPayloads());
        // A UUID value in metadata reads back as its string form.
        assertEquals(user.toString(), records.get(0).getPayloads().get(Quality.MEDIUM).getMeta().get("user"));
        assertEquals("t", records.get(0).getRecord().getMeta().get("type"));
        assertEquals(me, records.get(0).getRecord().getCreatedBy());

        File storedCopy = records.get(1).getPayloads().get(Quality.HIGH).asFilePayload().getFile();
        File storedMove = records.get(2).getPayloads().get(Quality.LOW).asFilePayload().getFile();
        // The stored copy lives under storageRoot and keeps the source file's extension.
        assertTrue(storedCopy.toPath().startsWith(storageRoot.toPath()));
        assertTrue(storedCopy.getName().endsWith(".jpg"));
        assertEquals("photo", new String(Files.readAllBytes(storedCopy.toPath())));
        // COPY leaves the source file in place, while MOVE below removes it; the two stored files
        // are distinct.
        assertTrue(copied.exists());
        assertEquals("data", new String(Files.readAllBytes(storedMove.toPath())));
        assertFalse(moved.exists());
        assertNotEquals(storedCopy, storedMove);
    }

    /** Filter and limit, and the record and peer knowledge of a realm. */
    @Test
    public void findsRecordsAndReadsKnowledge() {
        Channel a = Channel.withName("a"), b = Channel.withName("b");
        // Record numbers follow write order, 1 to 3, as the trailing notes show.
        write(Channel.withNames("a"), 10, Quality.LOW, Quality.HIGH);  // #1
        write(Channel.withNames("b"), 20, Quality.LOW);                // #2
        write(Channel.withNames("a", "b"), 30, Quality.MEDIUM);        // #3
        ReadableRepository repo = ds.read(realm);

        // the limit counts payloads; the third accepted payload is left out and reported
        RecordFilterResult limited = repo.findRecords(RecordFilter.builder().setChannels(Channel.withNames("a")).build(), 2);
        assertTrue(limited.hasMore());
        assertEquals(2, payloadCount(limited));
        // Record #2 is on channel b only, so it is never among the matches.
        assertFalse(numbers(limited.getRecords()).contains(2L));

        // Timestamp bound 20 is inclusive: #1 at 10 and #2 at 20 pass, #3 at 30 fails, and each
        // passing record has a LOW payload.
        RecordFilter lowUpTo20 = RecordFilter.builder().setMaxQuality(Quality.LOW).setMaxTimestamp(20L).build();
        RecordFilterResult low = repo.findRecords(lowUpTo20, null);
        assertFalse(low.hasMore());
        assertEquals(Arrays.asList(1L, 2L), numbers(low.getRecords()));

        RecordKnowledge all = repo.getRecordKnowledge();
        // Knowledge is kept per quality: #1 holds HIGH, while #2 holds only LOW.
        assertTrue(all.contains(RecordId.create(me, 1), Quality.HIGH));
        assertFalse(all.contains(RecordId.create(me, 2), Quality.HIGH));
        RecordKnowledge onA = repo.getRecordKnowledge(a);
        // #3 is on both a and b, so it is known on channel a; #2 is not.
        assertTrue(onA.contains(RecordId.create(me, 3)));
        assertFalse(onA.contains(RecordId.create(me, 2)));
        // Every record is on a or b, so knowledge over both channels equals the full knowledge.
        assertEquals(all, repo.getRecordKnowledge(Arrays.asList(a, b)));
        // Only the local peer has written, so it is the only knowing peer and its knowledge is the
        // whole realm's.
        assertEquals(Collections.singleton(me), repo.getPeerKnowledge().getKnowingPeers());
        assertEquals(all, repo.getPeerKnowledge().getForKnowingPeer(me));
    }

    /** Processing states are recorded and replays pick records by them. */
    @Test
    public void replaysRecordsThroughTheProcessor() {
        processor.lowPayloadState = null; // counts as UNPROCESSED
        // Processing has already run when newRecord returns: one call per payload plus one for the
        // record. The LOW payload gets null back, so one unprocessed payload remains.
        write(Channel.withNames("a"), 10, Quality.LOW, Quality.HIGH);
        assertEquals(Arrays.asList("payload 1 HIGH", "payload 1 LOW", "record 1"), processor.takeCalls());
        assertEquals(1, unprocessedPayloads());

        // only the unprocessed LOW payload is replayed, with its record
        ds.replayUnprocessedRecords();
        // HIGH was processed before, so only LOW and its record are called again; LOW is still
        // left unprocessed.
        assertEquals(Arrays.asList("payload 1 LOW", "record 1"), processor.takeCalls());

        processor.lowPayloadState = DataProcessingState.PROCESSED;
        // Now LOW comes back PROCESSED, so this filtered replay leaves no unprocessed payload.
        ds.replayUnprocessedRecords(realm, RecordFilter.builder().setMinQuality(Quality.LOW).build());
        assertEquals(0, unprocessedPayloads());
        // Discards the calls from that replay so the next check sees only what follows.
        processor.takeCalls();
        ds.replayUnprocessedRecords(realm);
        // Nothing is unprocessed, so the realm replay makes no calls.
        assertEquals(Collections.emptyList(), processor.takeCalls());

        ds.replayRecords();
        // replayRecords ignores processing state and runs every payload and the record again.
        assertEquals(Arrays.asList("payload 1 HIGH", "payload 1 LOW", "record 1"), processor.takeCalls());

        RecordFilter processed = RecordFilter.builder().setProcessingState(DataProcessingState.PROCESSED).build();
        try {
            // A filter that asks for PROCESSED payloads is rejected by the unprocessed replay with
            // IllegalArgumentException.
            ds.replayUnprocessedRecords(realm, processed);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    /** A load waits until the requested payloads are stored, then projects them. */
    @Test
    public void loadsRecordsOnceStored() throws Exception {
        CountDownLatch end = new CountDownLatch(1);
        List<String> projected = Collections.synchronizedList(new ArrayList<>());
        // The load asks for record 1 at HIGH before any record exists.
        ds.getRecordLoader().load(Quality.HIGH, RecordIdSet.from(RecordId.create(me, 1)), new RecordProjector() {
            @Override
            public void onProjectionStart() {
                projected.add("start");
            }

            @Override
            public void onProjectRecord(Realm r, Record record, Payload payload) {
                projected.add(r + " " + record.getNumber() + " " + payload.asStringPayload().getData());
            }

            @Override
            public void onProjectionEnd() {
                end.countDown();
            }
        });
        // Nothing is stored yet, so the projection has not ended after 200 ms.
        assertFalse(end.await(200, TimeUnit.MILLISECONDS));

        // This first write of the test is record 1 with a HIGH payload whose text is "HIGH", which
        // ends the pending load.
        write(Channel.withNames("a"), 10, Quality.HIGH);
        assertTrue(end.await(5, TimeUnit.SECONDS));
        // The projection starts once, then gets record 1 with the payload text written by the
        // helper.
        assertEquals(Arrays.asList("start", realm + " 1 HIGH"), projected);
    }

    /** Repository events arrive on DataSync.events(). */
    @Test
    public void emitsRepositoryEvents() {
        List<RepositoryEvent> events = new ArrayList<>();
        ds.events().subscribe(e -> {
            // The bus carries other event types too, so only repository events are kept.
            if (e instanceof RepositoryEvent) {
                events.add((RepositoryEvent) e);
            }
        });

        write(Channel.withNames("a"), 10, Quality.HIGH);
        ds.write(realm).clear();

        List<Class<?>> types = new ArrayList<>();
        for (RepositoryEvent e : events) {
            types.add(e.getClass());
            assertEquals(realm, e.getRealm());
        }
        // Expected order for one write and one clear: record added, payload added, record
        // processed, payload processed, cleared.
        assertEquals(Arrays.asList(RecordAdded.class, PayloadAdded.class, RecordProcessed.class,
                PayloadProcessed.class, RepositoryCleared.class), types);
        // Index 3 is the PayloadProcessed event, which carries record 1.
        assertEquals(1, ((PayloadProcessed) events.get(3)).getRecord().getNumber());
    }

    /** Records added from another thread are processed in turn with a clear of their realm. */
    @Test
    public void processesAddedRecordsInTurnWithClear() throws Exception {
        CountDownLatch processing = new CountDownLatch(1);
        CountDownLatch cleared = new CountDownLatch(1);
        AtomicBoolean clearedWhileProcessing = new AtomicBoolean();
        // Runs inside onProcessRecord: it signals that processing has begun, then waits up to 500
        // ms for the clear. The flag is true only if clear returned while processing was still
        // running.
        processor.duringRecord = () -> {
            processing.countDown();
            try {
                clearedWhileProcessing.set(cleared.await(500, TimeUnit.MILLISECONDS));
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        };
        // The cast gives access to addRecords, which takes whole records, here with a random peer
        // as creator.
        InternalRepository repo = (InternalRepository) ds.getRepository(realm);
        // Timestamp 10 on channel a.
        Record record = Record.create(1, PeerId.random(), 1, 10, Channel.withNames("a"), Metadata.none());
        // Runs on a pool thread, so the add and its processing happen apart from the test thread.
        CompletableFuture<Void> add = CompletableFuture.runAsync(() -> repo.addRecords(Collections.singletonList(
                RecordWithPayloads.withRecord(record, PayloadsByQuality.one(Payload.string(Quality.HIGH, "x", null)))), FileStorageOption.COPY));
        // Blocks until the processor is inside onProcessRecord.
        assertTrue(processing.await(5, TimeUnit.SECONDS));
        // If clear waits for the running processing, it returns only after the 500 ms wait ends,
        // so cleared is counted down too late and the flag stays false.
        ds.write(realm).clear();
        cleared.countDown();
        // Waits for addRecords to finish and passes on any failure it threw.
        add.join();
        assertFalse(clearedWhileProcessing.get());
    }

    /** Clearing one realm leaves the others; clearAll empties all. */
    @Test
    public void clearsRealms() {
        Realm other = Realm.withName("other");
        write(Channel.withNames("a"), 10, Quality.LOW);
        // Written by the same local peer, so it takes number 2 after realm's record 1.
        ds.write(other).newRecord(null, 1, null, PayloadsByQuality.one(Payload.string(Quality.LOW, "x", null)), FileStorageOption.COPY);

        ds.write(realm).clear();
        assertTrue(ds.read(realm).findRecords(null, null).getRecords().isEmpty());
        assertTrue(ds.read(realm).getRecordKnowledge().isNone());
        // The other realm keeps its record after realm is cleared.
        assertEquals(1, ds.read(other).findRecords(null, null).getRecords().size());

        // the cleared realm takes new records, and its knowledge holds only those
        write(Channel.withNames("a"), 10, Quality.LOW);
        // Numbering is not reset by the clear: after realm #1 and other's #2, the new record is
        // #3.
        assertFalse(ds.read(realm).getRecordKnowledge().contains(RecordId.create(me, 1)));
        assertTrue(ds.read(realm).getRecordKnowledge().contains(RecordId.create(me, 3)));

        ds.clearAll();
        // clearAll also removes peer knowledge and empties every realm, not just the one cleared
        // before.
        assertTrue(ds.read(realm).getPeerKnowledge().isNone());
        assertTrue(ds.read(other).findRecords(null, null).getRecords().isEmpty());
    }

    /**
     * Each payload's text is its quality's name, so reads can show which quality came back.
     */
    private void write(Set<Channel> channels, long timestamp, Quality... qualities) {
        PayloadsByQuality payloads = PayloadsByQuality.none();
        for (Quality q : qualities) {
            payloads = payloads.add(Payload.string(q, q.name(), Metadata.none()));
        }
        ds.write(realm).newRecord(channels, timestamp, Metadata.none(), payloads, FileStorageOption.COPY);
    }

    private int unprocessedPayloads() {
        RecordFilter unprocessed = RecordFilter.builder().setProcessingState(DataProcessingState.UNPROCESSED).build();
        // Queries the database directly with an UNPROCESSED filter and counts payloads, not
        // records.
        return payloadCount(database.findRecords(realm, unprocessed, null));
    }

    /**
     * Adds up payloads across records, the unit the findRecords limit counts in.
     */
    private static int payloadCount(RecordFilterResult result) {
        int n = 0;
        for (RecordWithPayloads rwp : result.getRecords()) {
            n += rwp.getPayloads().getAll().size();
        }
        return n;
    }

    /**
     * Sorted ascending so comparisons do not depend on the order records are returned in.
     */
    private static List<Long> numbers(Collection<RecordWithPayloads> records) {
        List<Long> res = new ArrayList<>();
        for (RecordWithPayloads rwp : records) {
            res.add(rwp.getRecordId().getRecordNumber());
        }
        Collections.sort(res);
        return res;
    }

    private File file(String name, String content) throws Exception {
        // A new folder for each file keeps source files apart from one another and from
        // storageRoot.
        File f = new File(tmp.newFolder(), name);
        Files.write(f.toPath(), content.getBytes());
        return f;
    }

    /** Processes records and HIGH/MEDIUM payloads; LOW payloads get lowPayloadState. */
    private static class Processor implements DataProcessor {
        /**
         * One entry per callback, drained by takeCalls.
         */
        private final List<String> calls = new ArrayList<>();
        /**
         * The state returned for LOW payloads; the replay test sets it to null and back to
         * PROCESSED.
         */
        DataProcessingState lowPayloadState = DataProcessingState.PROCESSED;
        /**
         * Runs inside each onProcessRecord call; it does nothing unless a test sets it.
         */
        Runnable duringRecord = () -> { };

        /** Sorted, since payloads of a record come in no fixed order. */
        List<String> takeCalls() {
            // Copy, then clear, so each take returns only the calls made since the last one.
            List<String> res = new ArrayList<>(calls);
            calls.clear();
            Collections.sort(res);
            return res;
        }

        @Override
        public void onProcessingStart() {
        }

        @Override
        public DataProcessingState onProcessRecord(Realm realm, Record record) {
            calls.add("record " + record.getNumber());
            duringRecord.run();
            return DataProcessingState.PROCESSED;
        }

        @Override
        public DataProcessingState onProcessPayload(Realm realm, Record record, Payload payload) {
            calls.add("payload " + record.getNumber() + " " + payload.getQuality());
            // Only LOW payloads follow lowPayloadState; HIGH and MEDIUM always come back
            // PROCESSED.
            return payload.getQuality() == Quality.LOW ? lowPayloadState : DataProcessingState.PROCESSED;
        }

        @Override
        public void onProcessingEnd() {
        }

        @Override
        public PayloadComputation onComputeLowerQualityPayload(Realm realm, Record record, Payload basePayload, Quality desiredQuality) {
            return null;
        }
    }
}
