/*
 * Runs a real DataSync with an in-memory database, a master clock and no sync transports, and
 * drives records through the projection layer on top of it. The RecordProcessor installed as the
 * DataSync's data processor sends each written record to the handlers in the shared registry and
 * to its listeners. Records that are not handled stay unprocessed until they are replayed. The
 * tests also load records back through a RecordTypeProjector and write them through a
 * RecordPublisher, which adds scope, type, user and session to the metadata.
 */
package com.bravivex.datasync.projection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bravivex.datasync.types.RecordTypeException;
import com.bravivex.datasync.types.RecordTypeRegistry;
import com.bravivex.datasync.types.codec.PayloadCodec;
import com.lorrirel.datasync.DataSync;
import com.lorrirel.datasync.DataSyncFactory;
import com.lorrirel.datasync.clock.Clock;
import com.lorrirel.datasync.clock.MasterClock;
import com.lorrirel.datasync.database.Database;
import com.lorrirel.datasync.database.RecordFilter;
import com.lorrirel.datasync.database.in_memory.InMemoryDatabase;
import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.repository.Metadata;
import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.files.FileStorageOption;
import com.lorrirel.datasync.repository.processing.DataProcessingState;
import com.lorrirel.datasync.repository.processing.DataProcessor;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Records of one DataSync (in memory, no transports) published, processed and projected by type.
 */
public class DataSyncProjectionTest {

    private static final class Note {
        final String text;

        Note(String text) {
            this.text = text;
        }
    }

    /**
     * Stores a Note as its text and rebuilds it from that text.
     */
    private static final PayloadCodec<Note, String> NOTE_CODEC = PayloadCodec.simple(Note.class, String.class, n -> n.text, Note::new);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final DataContext context = DataContext.with(DataRealm.from("ship", "1"), "project-7");
    private final Realm realm = context.getRealm().getRealm();
    private final UUID user = UUID.randomUUID();
    /**
     * Every note handled through the shared registry lands here as text@scope/user, for example
     * hi@project-7/ followed by the user id.
     */
    private final List<String> processed = Collections.synchronizedList(new ArrayList<>());
    /**
     * This registry instance is still changed after construction: one test registers "later" on
     * it, and the processor picks that up on replay.
     */
    private final RecordTypeRegistry registry = new RecordTypeRegistry()
            .registerType("note", NOTE_CODEC, (note, rec) -> processed.add(note.text + "@" + rec.getContext().getScope() + "/" + rec.getUserId()));
    private final RecordProcessor processor = new RecordProcessor(registry);
    private DataSync ds;

    @Before
    public void setUp() throws Exception {
        File storageRoot = tmp.newFolder();
        // Each test gets a fresh DataSync; syncTransport throws if it is ever called, and it is
        // not expected to be, since syncTransportNames lists none.
        ds = DataSync.create(new DataSyncFactory() {
            public Clock clock() { return new MasterClock(); }
            public Database database() { return new InMemoryDatabase(PeerId.random(), 0); }
            public DataProcessor dataProcessor() { return processor; }
            public File fileStorageRootDir() { return storageRoot; }
            public Collection<String> syncTransportNames() { return Collections.emptyList(); }
            public Transport syncTransport(String name, DataOperations ops) { throw new IllegalStateException(name); }
        });
    }

    @After
    public void tearDown() {
        ds.shutdown();
    }

    /**
     * user is an Object so tests can store a UUID, null or a non-UUID string; every record goes to
     * the same realm and the scope project-7 with one low-quality string payload.
     */
    private void write(String type, Object user, String text) {
        Metadata meta = Metadata.with("scope", "project-7").put("type", type).put("user", user);
        ds.write(realm).newRecord(null, 1, meta, PayloadsByQuality.one(Payload.string(Quality.LOW, text, Metadata.none())), FileStorageOption.COPY);
    }

    /**
     * Counts the records the processor left in the UNPROCESSED state.
     */
    private int unprocessedRecords() {
        RecordFilter unprocessed = RecordFilter.builder().setProcessingState(DataProcessingState.UNPROCESSED).build();
        return ds.read(realm).findRecords(unprocessed, null).getRecords().size();
    }

    @Test
    public void projectsRecordsLoadedByTheRecordLoader() throws Exception {
        // The three records are expected to get numbers 1 to 3 for this peer, which the id set
        // below relies on.
        write("note", user, "a");
        write("other", user, "b");
        write("note", null, "c");
        List<String> projected = Collections.synchronizedList(new ArrayList<>());
        // This separate registry knows only "note", so record 2, of type other, yields nothing,
        // while record 3 with a null user still projects and prints null for the user.
        RecordTypeRegistry types = new RecordTypeRegistry()
                .registerType("note", NOTE_CODEC, (note, rec) -> projected.add(note.text + "@" + rec.getContext().getRealm() + "/" + rec.getUserId()));
        CountDownLatch end = new CountDownLatch(1);
        PeerId me = ds.getMyPeerId();
        RecordIdSet ids = RecordIdSet.from(RecordId.create(me, 1), RecordId.create(me, 2), RecordId.create(me, 3));

        // The latch waits up to five seconds for the end callback. The start callback is expected
        // to have run first, so "start" heads the list. The two projected notes may arrive in
        // either order, so they are sorted before comparing.
        ds.getRecordLoader().load(Quality.LOW, ids, new RecordTypeProjector(types, () -> projected.add("start"), end::countDown));
        assertTrue(end.await(5, TimeUnit.SECONDS));
        assertEquals("start", projected.remove(0));
        Collections.sort(projected);
        assertEquals(Arrays.asList("a@ship/1/" + user, "c@ship/1/null"), projected);
    }

    @Test
    public void processesLiveRecordsThroughTypesAndListeners() {
        List<String> heard = new ArrayList<>();
        // The failing listener sits between two others; each record still reaches the third, so
        // heard gets two entries per record, scope#number followed by the realm name.
        processor.addListener((ctx, record) -> heard.add(ctx.getScope() + "#" + record.getNumber()));
        processor.addListener((ctx, record) -> { throw new IllegalStateException("a failing listener is skipped"); });
        processor.addListener((ctx, record) -> heard.add(ctx.getRealm().getName()));
        write("note", user, "hi");
        write("later", user, "x");
        // The user "not-a-uuid" is expected to keep record 3 away from the note handler, although
        // the listeners still hear it.
        write("note", "not-a-uuid", "bad user");

        // This is checked straight after the writes, so processing is expected to finish before
        // write returns.
        assertEquals(Arrays.asList("hi@project-7/" + user), processed);
        assertEquals(Arrays.asList("project-7#1", "ship/1", "project-7#2", "ship/1", "project-7#3", "ship/1"), heard);
        // Two records stay unprocessed: record 2, whose type later is not registered yet, and
        // record 3, whose user is malformed.
        assertEquals(2, unprocessedRecords());

        // Once later is registered on the shared registry, the replay processes record 2 and adds
        // its text x; record 3 still fails, so the count drops from 2 to 1.
        registry.registerType("later", PayloadCodec.simple(String.class, String.class, s -> s, s -> s), (s, rec) -> processed.add(s));
        ds.replayUnprocessedRecords();
        assertEquals(Arrays.asList("hi@project-7/" + user, "x"), processed);
        assertEquals(1, unprocessedRecords());
    }

    @Test
    public void publishesTypedRecordsWithUserContext() {
        RecordPublisher publisher = new RecordPublisher(ds, registry);
        UUID session = UUID.randomUUID();
        // Read before publishing so that the record's timestamp can be bounded from below.
        long before = ds.getClock().syncedTime();
        publisher.setUserContext(session, user);
        // The first publish stores the note on channel crew; the second, with every argument null,
        // is expected to store nothing, since only one record is found afterwards.
        publisher.<Note>with(context)
                .publish(Channel.withNames("crew"), Metadata.with("k", "v"), new Note("hello"))
                .publish(null, null, null);

        List<RecordWithPayloads> records = new ArrayList<>(ds.read(realm).findRecords(null, null).getRecords());
        assertEquals(1, records.size());
        Record record = records.get(0).getRecord();
        // The stored metadata holds the caller's k=v, the scope from the context, the type note
        // found through the registry's class mapping, and the user and session from
        // setUserContext.
        assertEquals(Metadata.with("k", "v").put("scope", "project-7").put("type", "note").put("user", user).put("session", session),
                record.getMeta());
        assertEquals(Channel.withNames("crew"), record.getChannels());
        assertTrue(record.getTimestamp() >= before);
        assertEquals(PayloadsByQuality.one(Payload.string(Quality.LOW, "hello", Metadata.none())), records.get(0).getPayloads());
        assertEquals(Arrays.asList("hello@project-7/" + user), processed);
    }

    @Test
    public void publishingNeedsAUserContextAndAKnownTypeUnlessGivenAPayload() {
        RecordPublisher publisher = new RecordPublisher(ds, registry);
        try {
            // No user context has been set yet, so publishing throws IllegalStateException.
            publisher.publishNewRecord(context, null, null, new Note("no user yet"));
            fail();
        } catch (IllegalStateException expected) {
        }
        publisher.setUserContext(UUID.randomUUID(), user);
        try {
            // The explicit type "unknown" is not registered, so this throws RecordTypeException
            // even though Note itself is.
            publisher.publishNewRecord(context, null, null, "unknown", new Note("x"));
            fail();
        } catch (RecordTypeException expected) {
        }
        // With a ready Payload the type raw needs no registration, and the payload is stored
        // unchanged at HIGH quality.
        publisher.publishNewRecord(context, null, null, "raw", Payload.string(Quality.HIGH, "as is", Metadata.none()));

        List<RecordWithPayloads> records = new ArrayList<>(ds.read(realm).findRecords(null, null).getRecords());
        // The two failed attempts left nothing behind; only the raw record exists.
        assertEquals(1, records.size());
        assertEquals("raw", records.get(0).getRecord().getMeta().get("type"));
        assertEquals("as is", records.get(0).getPayloads().get(Quality.HIGH).asStringPayload().getData());
    }
}
