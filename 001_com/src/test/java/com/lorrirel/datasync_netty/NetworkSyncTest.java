/*
 * Runs a single scenario twice through parameterization, once in clear text and once over TLS.
 * Peer A has a master clock and serves sync on a free loopback port. Peer B only starts its
 * transport and registers A as a cloud peer at that port. B then runs exchangeInfo, syncClock,
 * pushRecords and pullRecords against A in order. After each action the test checks the effect on
 * either side's state. Records are written into a single realm and told apart by the name of their
 * one channel.
 */
package com.lorrirel.datasync_netty;

import com.lorrirel.datasync.clock.Clock;
import com.lorrirel.datasync.clock.MasterClock;
import com.lorrirel.datasync.database.RecordFilter;
import com.lorrirel.datasync.repository.Metadata;
import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.files.FileStorageOption;
import com.lorrirel.datasync.repository.record.Channel;
import com.lorrirel.datasync.repository.record.RecordWithPayloads;
import com.lorrirel.datasync.repository.record.payload.Payload;
import com.lorrirel.datasync.repository.record.payload.PayloadsByQuality;
import com.lorrirel.datasync.repository.record.payload.Quality;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

import static com.lorrirel.datasync_netty.DataSyncPeer.await;
import static org.junit.Assert.*;

/**
 * Peer B, a client only, runs every client action against cloud peer A over loopback,
 * once in clear text and once over TLS.
 */
@RunWith(Parameterized.class)
public class NetworkSyncTest {

    @Parameterized.Parameters(name = "encrypted={0}")
    public static Collection<Object[]> modes() {
        // Each row gives the value of the encrypted field for one run.
        return Arrays.asList(new Object[][]{{false}, {true}});
    }

    @Parameterized.Parameter
    public boolean encrypted;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Realm realm = Realm.withName("ship/1");

    @Test
    public void clientActionsSyncWithCloudPeer() throws Exception {
        File dir = tmp.getRoot();
        int port = DataSyncPeer.freePort();
        try (DataSyncPeer a = new DataSyncPeer("A", dir, new MasterClock());
             DataSyncPeer b = new DataSyncPeer("B", dir, new Clock())) {
            // A's serving and B's cloud-peer entry both use the same encrypted flag, so client and
            // server agree on TLS.
            a.transport.configureLocal(true, encrypted, port, 0).start();
            b.transport.start();
            b.transport.addCloudPeer(a.id(), "127.0.0.1", port, encrypted);

            // The info exchange carries each peer's meta both ways, so afterwards each side knows
            // the other's name.
            assertTrue(await(b.transport.exchangeInfo(a.id())));
            assertEquals("A", b.remoteName(a.id()));
            assertEquals("B", a.remoteName(b.id()));

            assertTrue(await(b.transport.syncClock(a.id())));
            assertEquals(1, b.ds.getClock().getTimeSample().getDistance());

            File photo = tmp.newFile("photo.jpg");
            Files.write(photo.toPath(), "photo of B".getBytes());
            write(b, "f", Payload.file(Quality.HIGH, photo, null));
            RecordFilter onlyFiles = RecordFilter.builder().setChannels(Channel.withNames("f")).build();
            // The filter limits the push to channel "f", so only the file record reaches A even if
            // other records exist.
            assertTrue(await(b.transport.pushRecords(a.id(), realm, onlyFiles, null)));
            assertEquals(1, records(a).size());

            write(b, "s2", Payload.string(Quality.LOW, "b2", null));
            write(b, "s3", Payload.string(Quality.LOW, "b3", null));
            // This push has no filter, so it sends s2 and s3. A then holds 3 records: f, s2 and
            // s3.
            assertTrue(await(b.transport.pushRecords(a.id(), realm, null, 1, null)));
            Map<String, RecordWithPayloads> atA = records(a);
            assertEquals(3, atA.size());
            // Comparing the stored file's contents with the original confirms that the file bytes
            // were transferred, not just the record.
            File stored = atA.get("f").getPayloads().get(Quality.HIGH).asFilePayload().getFile();
            assertEquals("photo of B", new String(Files.readAllBytes(stored.toPath())));

            write(a, "a", Payload.string(Quality.LOW, "a1", null));
            // The pull goes the other way: A's record "a" arrives at B.
            assertTrue(await(b.transport.pullRecords(a.id(), realm, null, null)));
            assertEquals("a1", records(b).get("a").getPayloads().get(Quality.LOW).asStringPayload().getData());
        }
    }

    private void write(DataSyncPeer peer, String channel, Payload payload) {
        peer.ds.write(realm).newRecord(Channel.withNames(channel), System.currentTimeMillis(),
                Metadata.none(), PayloadsByQuality.one(payload), FileStorageOption.COPY);
    }

    /** The records of the realm by the name of their one channel. */
    private Map<String, RecordWithPayloads> records(DataSyncPeer peer) {
        Map<String, RecordWithPayloads> res = new HashMap<>();
        for (RecordWithPayloads r : peer.ds.read(realm).findRecords(null, null).getRecords()) {
            // Keying by the first channel name works because each record is written with exactly
            // one channel, and each channel name is used once.
            res.put(r.getRecord().getChannels().iterator().next().getName(), r);
        }
        return res;
    }
}
