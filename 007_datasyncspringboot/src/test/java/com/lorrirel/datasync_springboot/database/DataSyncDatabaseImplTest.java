/*
 * Exercises the JPA database through one Spring context shared by the whole class: storing and
 * finding every payload kind, filtering, replay, peer knowledge, the record loader, store
 * listeners, concurrent stores and realm deletion. Since context and tables are shared, each test
 * uses its own realm name, and resetProcessor clears the recording processor before every test.
 * The helpers write records with a chosen timestamp and key results by it, so most checks compare
 * sets of timestamps.
 */
package com.lorrirel.datasync_springboot.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eclipsesource.json.Json;
import com.lorrirel.datasync.DataSync;
import com.lorrirel.datasync.database.Database;
import com.lorrirel.datasync.database.RecordFilter;
import com.lorrirel.datasync.database.RecordFilterResult;
import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.repository.InternalRepository;
import com.lorrirel.datasync.repository.Metadata;
import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.files.FileStorageOption;
import com.lorrirel.datasync.repository.knowledge.PeerKnowledge;
import com.lorrirel.datasync.repository.knowledge.RecordKnowledge;
import com.lorrirel.datasync.repository.loader.RecordProjector;
import com.lorrirel.datasync.repository.processing.DataProcessingState;
import com.lorrirel.datasync.repository.record.Channel;
import com.lorrirel.datasync.repository.record.Record;
import com.lorrirel.datasync.repository.record.RecordId;
import com.lorrirel.datasync.repository.record.RecordIdSet;
import com.lorrirel.datasync.repository.record.RecordWithPayloads;
import com.lorrirel.datasync.repository.record.payload.Payload;
import com.lorrirel.datasync.repository.record.payload.PayloadsByQuality;
import com.lorrirel.datasync.repository.record.payload.Quality;
import com.lorrirel.datasync.util.DiscreteRangeSet;
import com.lorrirel.datasync_springboot.DataSyncService;
import com.lorrirel.datasync_springboot.TestApp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * DataSync on the JPA database, through the DataSync and repository entry points.
 */
public class DataSyncDatabaseImplTest {
    private static ConfigurableApplicationContext sContext;
    private static DataSync sDataSync;
    /**
     * Lets tests call database methods directly, besides going through sDataSync.
     */
    private static DataSyncDatabase sDatabase;
    private static TestApp.RecordingProcessor sProcessor;

    @BeforeClass
    public static void start() {
        sContext = TestApp.startClean();
        DataSyncService service = sContext.getBean(DataSyncService.class);
        sDataSync = service.getDataSync();
        sDatabase = service.getDatabase();
        sProcessor = sContext.getBean(TestApp.RecordingProcessor.class);
    }

    @AfterClass
    public static void stop() {
        sContext.close();
    }

    /**
     * The processor bean is shared by every test, so its lists and any payload state an earlier
     * test set must be reset.
     */
    @Before
    public void resetProcessor() {
        sProcessor.payloadState = DataProcessingState.PROCESSED;
        sProcessor.records.clear();
        sProcessor.payloads.clear();
    }

    @Test
    public void writtenRecordsOfEveryPayloadKindAreFoundAgain() throws Exception {
        Realm realm = Realm.withName("kinds");
        // Created under target, with known content that is checked again through the stored file
        // payload.
        File file = File.createTempFile("payload", ".txt", new File("target"));
        Files.write(file.toPath(), "file data".getBytes(StandardCharsets.UTF_8));
        Payload string = Payload.string(Quality.LOW, "text", Metadata.with("k", "v"));
        Payload json = Payload.json(Quality.MEDIUM, Json.parse("{\"x\":[1,2]}"), null);
        Payload binary = Payload.binary(Quality.HIGH, new byte[]{0, 1, (byte) 255}, null);
        // Records 1 and 2 share channel a; record 3 has no channels and carries a file payload.
        write(realm, 1, Channel.withNames("a"), string);
        write(realm, 2, Channel.withNames("a", "b"), json, binary);
        write(realm, 3, null, Payload.file(Quality.HIGH, file, null));

        Map<Long, RecordWithPayloads> found = byTimestamp(sDataSync.read(realm).findRecords(null, null));
        assertEquals(3, found.size());
        Record first = found.get(1L).getRecord();
        assertEquals(sDataSync.getMyPeerId(), first.getCreatedBy());
        assertEquals(Channel.withNames("a"), first.getChannels());
        // write always adds meta m=1, so every record's meta must read back equal to that.
        assertEquals(Metadata.with("m", 1), first.getMeta());
        assertEquals(Channel.withNames("a", "b"), found.get(2L).getRecord().getChannels());
        assertEquals(PayloadsByQuality.one(string), found.get(1L).getPayloads());
        // Two payloads of different quality on one record come back as one PayloadsByQuality
        // holding both.
        assertEquals(PayloadsByQuality.with(json, binary), found.get(2L).getPayloads());
        // Reads the file the stored payload points to; only the content is compared, not the path.
        File stored = found.get(3L).getPayloads().get(Quality.HIGH).asFilePayload().getFile();
        assertEquals("file data", new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void filtersNarrowByChannelsQualityTimestampsStateAndLimit() {
        Realm realm = Realm.withName("filters");
        write(realm, 10, Channel.withNames("x", "y"), Payload.string(Quality.LOW, "1", null));
        write(realm, 20, Channel.withNames("y"), Payload.string(Quality.MEDIUM, "2", null));
        write(realm, 30, Channel.withNames("z"), Payload.string(Quality.HIGH, "3", null));
        // From here the processor leaves payloads unprocessed, so record 40 alone matches the
        // UNPROCESSED filter below.
        sProcessor.payloadState = DataProcessingState.UNPROCESSED;
        write(realm, 40, Channel.withNames("z"), Payload.string(Quality.HIGH, "4", null));

        // channel ids, not the ids of the record-channel links; a record on two channels once
        assertEquals(set(10L, 20L), timestamps(realm, RecordFilter.builder().setChannels(Channel.withNames("y")), null));
        // Asking for all three channels yields each of the four records, none listed twice.
        assertEquals(set(10L, 20L, 30L, 40L), timestamps(realm, RecordFilter.builder().setChannels(Channel.withNames("x", "y", "z")), null));
        // Only records 10 and 20 are on x or y, so a limit of 2 leaves nothing more and hasMore is
        // false.
        assertFalse(sDataSync.read(realm).findRecords(RecordFilter.builder().setChannels(Channel.withNames("x", "y")).build(), 2).hasMore());
        // quality is ordered LOW < MEDIUM < HIGH
        assertEquals(set(20L, 30L, 40L), timestamps(realm, RecordFilter.builder().setMinQuality(Quality.MEDIUM), null));
        // Maximum MEDIUM keeps the LOW and MEDIUM payloads, records 10 and 20, and drops 30 and
        // 40.
        assertEquals(set(10L, 20L), timestamps(realm, RecordFilter.builder().setMaxQuality(Quality.MEDIUM), null));
        // inclusive timestamp bounds
        assertEquals(set(20L, 30L), timestamps(realm, RecordFilter.builder().setMinTimestamp(20L).setMaxTimestamp(30L), null));
        // The state filter follows the payload state the processor returned, since it marks every
        // record PROCESSED.
        assertEquals(set(40L), timestamps(realm, RecordFilter.builder().setProcessingState(DataProcessingState.UNPROCESSED), null));

        // A limit of 3 on four records returns three and reports that more remain.
        RecordFilterResult limited = sDataSync.read(realm).findRecords(null, 3);
        assertEquals(3, limited.getRecords().size());
        assertTrue(limited.hasMore());
    }

    @Test
    public void replayPassesRecordsToTheProcessorAndStoresTheirStates() {
        Realm a = Realm.withName("replay-a");
        Realm b = Realm.withName("replay-b");
        // Realm a's record is written while the processor leaves payloads unprocessed, and realm
        // b's while it marks them processed.
        sProcessor.payloadState = DataProcessingState.UNPROCESSED;
        write(a, 1, null, Payload.string(Quality.LOW, "a", null));
        sProcessor.payloadState = DataProcessingState.PROCESSED;
        write(b, 2, null, Payload.string(Quality.LOW, "b", null));
        // Clears what the writes recorded, so the counts below cover only the replay.
        resetProcessor();

        // Replaying realm a hands its one unprocessed payload to the processor, which now returns
        // PROCESSED, and the new state is stored.
        sDataSync.replayUnprocessedRecords(a);
        assertEquals(1, sProcessor.payloads.size());
        assertEquals(set(), timestamps(a, RecordFilter.builder().setProcessingState(DataProcessingState.UNPROCESSED), null));

        resetProcessor();
        // replayRecords reaches both realms, and also record 2, which was already processed;
        // containsAll allows for records left by other tests.
        sDataSync.replayRecords();
        Set<Long> replayed = new HashSet<>();
        sProcessor.records.forEach(r -> replayed.add(r.getTimestamp()));
        assertTrue(replayed.containsAll(set(1L, 2L)));
    }

    @Test
    public void peerKnowledgeFromRemotePeersIsStoredAndMerged() {
        Realm realm = Realm.withName("knowledge");
        // Random peers, so no earlier test has knowledge about them.
        PeerId knowing = PeerId.random();
        PeerId creating = PeerId.random();
        InternalRepository repo = (InternalRepository) sDataSync.getRepository(realm);
        // Two separate additions for the same knowing and creating peers at HIGH must merge into
        // one stored entry: 1 to 3 plus 5.
        repo.addRemotePeerKnowledge(PeerKnowledge.none().add(knowing,
                RecordKnowledge.none().add(creating, Quality.HIGH, DiscreteRangeSet.range(1, 3))));
        repo.addRemotePeerKnowledge(PeerKnowledge.none().add(knowing,
                RecordKnowledge.none().add(creating, Quality.HIGH, DiscreteRangeSet.point(5))
                        .add(creating, Quality.LOW, DiscreteRangeSet.point(9))));

        // Keyed by quality; after the merge the realm holds exactly two entries, one for HIGH and
        // one for LOW.
        Map<Quality, String> entries = new HashMap<>();
        sDatabase.forEachPeerKnowledgeEntry(realm, e -> {
            assertEquals(knowing, e.getKnowingPeer());
            assertEquals(creating, e.getCreatingPeer());
            entries.put(e.getQuality(), e.getRecordNumbers().toString());
        });
        // Compares string forms of the range sets.
        assertEquals(DiscreteRangeSet.range(1, 3).add(5).toString(), entries.get(Quality.HIGH));
        assertEquals("9", entries.get(Quality.LOW));
        assertEquals(2, entries.size());
    }

    @Test
    public void recordLoaderProjectsRecordsOnceTheirPayloadsAreStored() throws Exception {
        Realm realm = Realm.withName("loader");
        PeerId other = PeerId.random();
        // Record 7 of another peer; the loader is asked for it before it exists here.
        Record record = Record.create(7, other, 1, 1, null, null);
        Payload high = Payload.string(Quality.HIGH, "high", null);
        List<Payload> projected = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(1);
        // Registers the HIGH request first, so the projection can only happen once the HIGH
        // payload is stored.
        sDataSync.getRecordLoader().load(Quality.HIGH, RecordIdSet.single(record.getId()), new RecordProjector() {
            public void onProjectionStart() {
            }

            public void onProjectRecord(Realm r, Record rec, Payload payload) {
                projected.add(payload);
            }

            public void onProjectionEnd() {
                done.countDown();
            }
        });

        InternalRepository repo = (InternalRepository) sDataSync.getRepository(realm);
        // First the record arrives with only a LOW payload, which does not meet the HIGH request.
        repo.addRecords(Collections.singletonList(RecordWithPayloads.withRecord(record,
                PayloadsByQuality.one(Payload.string(Quality.LOW, "low", null)))), FileStorageOption.COPY);
        // Then the HIGH payload arrives by record id alone, completing the load.
        repo.addRecords(Collections.singletonList(RecordWithPayloads.withRecordId(record.getId(),
                PayloadsByQuality.one(high))), FileStorageOption.COPY);

        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Only the HIGH payload is projected, exactly once; the LOW one never reaches the
        // projector.
        assertEquals(Collections.singletonList(high), projected);
    }

    @Test
    public void storeListenersReadBackWhatWasStored() {
        Realm realm = Realm.withName("listener");
        List<Collection<RecordId>> seen = new ArrayList<>();
        // Runs during the store, collecting the stored ids and asking for their LOW availability.
        Database.StoreRecordsListener listener = (r, records) -> {
            RecordIdSet ids = RecordIdSet.empty();
            for (com.lorrirel.datasync.database.DatabaseRecordWithPayloads rwp : records) {
                ids = ids.add(rwp.getRecordId());
            }
            RecordIdSet stored = ids;
            // as RecordLoader does, from another thread
            seen.add(CompletableFuture.supplyAsync(() -> sDatabase.checkPayloadAvailability(Quality.LOW, stored)).join());
        };
        // Removed in finally, so a failing write leaves no listener on the shared database for
        // later tests.
        sDatabase.addStoreRecordsListener(listener);
        try {
            write(realm, 1, null, Payload.string(Quality.LOW, "x", null));
        } finally {
            sDatabase.removeStoreRecordsListener(listener);
        }
        assertEquals(1, seen.size());
        // The other thread already sees the one LOW payload, so listeners run once the stored data
        // is visible outside the storing thread.
        assertEquals(1, seen.get(0).size());
    }

    @Test
    public void twoThreadsStoringTheSameNewRecordStoreItOnce() throws Exception {
        Realm realm = Realm.withName("race");
        // Ten rounds make it more likely that the two threads really overlap.
        for (int round = 0; round < 10; round++) {
            // A fresh random creator and its own channel per round keep the rounds from colliding
            // with each other.
            RecordWithPayloads rwp = RecordWithPayloads.withRecord(
                    Record.create(1, PeerId.random(), 1, round, Channel.withNames("race" + round), Metadata.none()),
                    PayloadsByQuality.one(Payload.string(Quality.LOW, "x", null)));
            // Both tasks wait at the barrier and then store the same record at nearly the same
            // moment.
            CyclicBarrier barrier = new CyclicBarrier(2);
            List<CompletableFuture<Integer>> stores = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                stores.add(CompletableFuture.supplyAsync(() -> {
                    try {
                        barrier.await();
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    // storeRecords reports the payloads each call added, so each call returns 0 or
                    // 1 here.
                    return sDatabase.storeRecords(realm, Collections.singletonList(rwp)).iterator().next().getPayloads().size();
                }));
            }
            // the payload is new to one of the two stores only
            assertEquals(1, stores.get(0).join() + stores.get(1).join());
        }
        // Ten rounds, ten records: the race never produced a second copy of a record.
        assertEquals(10, sDatabase.findRecords(realm, RecordFilter.acceptAll(), null).getRecords().size());
    }

    @Test
    public void deleteRealmAndAllRealms() {
        Realm gone = Realm.withName("delete-me");
        Realm kept = Realm.withName("keep-me");
        write(gone, 1, Channel.withNames("a"), Payload.string(Quality.LOW, "1", null));
        write(kept, 2, null, Payload.string(Quality.LOW, "2", null));
        ((InternalRepository) sDataSync.getRepository(gone)).addRemotePeerKnowledge(PeerKnowledge.none()
                .add(PeerId.random(), RecordKnowledge.none().add(PeerId.random(), Quality.LOW, DiscreteRangeSet.point(1))));

        // Clearing the realm's repository removes the realm together with its records and
        // knowledge.
        sDataSync.getRepository(gone).clear();
        assertEquals(set(), timestamps(gone, RecordFilter.builder(), null));
        // Any knowledge entry left for the deleted realm fails the test.
        sDatabase.forEachPeerKnowledgeEntry(gone, e -> { throw new AssertionError(e); });
        Set<Realm> realms = new HashSet<>();
        sDatabase.forEachRealm(realms::add);
        assertFalse(realms.contains(gone));
        assertTrue(realms.contains(kept));

        // Deleting all realms leaves none to iterate and no records found in the kept realm.
        sDatabase.deleteAllRealms();
        sDatabase.forEachRealm(r -> { throw new AssertionError(r); });
        assertNull(sDatabase.findRecords(kept, RecordFilter.acceptAll(), null).getRecords().stream().findAny().orElse(null));
    }

    private static void write(Realm realm, long timestamp, Set<Channel> channels, Payload... payloads) {
        // Every test record gets meta m=1 and the given timestamp, which the helpers below use as
        // its key.
        sDataSync.write(realm).newRecord(channels, timestamp, Metadata.with("m", 1),
                PayloadsByQuality.with(payloads), FileStorageOption.COPY);
    }

    private static Map<Long, RecordWithPayloads> byTimestamp(RecordFilterResult result) {
        Map<Long, RecordWithPayloads> res = new HashMap<>();
        for (RecordWithPayloads r : result.getRecords()) {
            res.put(r.getRecord().getTimestamp(), r);
        }
        return res;
    }

    /**
     * Builds the filter, searches with the optional limit, and returns the timestamps found.
     */
    private static Set<Long> timestamps(Realm realm, RecordFilter.Builder filter, Integer limit) {
        return byTimestamp(sDataSync.read(realm).findRecords(filter.build(), limit)).keySet();
    }

    private static Set<Long> set(Long... values) {
        return new HashSet<>(java.util.Arrays.asList(values));
    }
}
