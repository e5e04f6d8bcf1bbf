/*
 * Runs a client DataSync with an in-memory database against the Spring service, linking the two
 * through the network transport on loopback. The before-method starts the clean service first,
 * since the client needs its port, and then adds the service as a cloud peer under
 * TestApp.PEER_ID. The test writes one record on each side, pushes the client's record, pulls the
 * service's, and checks contents and creator on the receiving side. await blocks until a sync
 * reports that it has finished, so the checks run only after the transfer.
 */
package com.lorrirel.datasync_springboot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorrirel.datasync.DataSync;
import com.lorrirel.datasync.DataSyncFactory;
import com.lorrirel.datasync.clock.Clock;
import com.lorrirel.datasync.clock.MasterClock;
import com.lorrirel.datasync.database.Database;
import com.lorrirel.datasync.database.RecordFilter;
import com.lorrirel.datasync.database.in_memory.InMemoryDatabase;
import com.lorrirel.datasync.repository.Metadata;
import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.files.FileStorageOption;
import com.lorrirel.datasync.repository.processing.DataProcessor;
import com.lorrirel.datasync.repository.record.RecordWithPayloads;
import com.lorrirel.datasync.repository.record.payload.Payload;
import com.lorrirel.datasync.repository.record.payload.PayloadsByQuality;
import com.lorrirel.datasync.repository.record.payload.Quality;
import com.lorrirel.datasync.sync.Transport;
import com.lorrirel.datasync.sync.operations.DataOperations;
import com.lorrirel.datasync.sync.operations.control.Sync;
import com.lorrirel.datasync_netty.NetworkTransport;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * A client peer syncing with the service over its network transport on loopback.
 */
public class NetworkSyncTest {
    private ConfigurableApplicationContext mContext;
    /**
     * A separate peer that shares nothing with the service except the network link.
     */
    private DataSync mClient;
    private NetworkTransport mClientTransport;

    @Before
    public void start() {
        mContext = TestApp.startClean();
        // The client keeps its records in memory and its files under target/client-files, apart
        // from the service's database.
        mClient = DataSync.create(new DataSyncFactory() {
            public Clock clock() {
                return new MasterClock();
            }

            public Database database() {
                return new InMemoryDatabase();
            }

            public DataProcessor dataProcessor() {
                return null;
            }

            public File fileStorageRootDir() {
                return new File("target/client-files");
            }

            public Collection<String> syncTransportNames() {
                return Collections.singletonList("network");
            }

            // Asked for each name syncTransportNames gives, here only network; its transport state
            // goes under target/client-network.
            public Transport syncTransport(String name, DataOperations dataOperations) {
                return new NetworkTransport(dataOperations)
                        .configure(new File("target/client-network"))
                        .configureLocal(false, false, 0, 0);
            }
        });
        // The port the service context was started with, read back from its environment.
        int port = mContext.getEnvironment().getProperty("datasync.network.server.port", Integer.class);
        // The transport is started before the peer is added; addCloudPeer returns the transport,
        // which is kept for pushing, pulling and shutdown.
        mClientTransport = mClient.sync().<NetworkTransport>getTransport("network").start()
                .addCloudPeer(TestApp.PEER_ID, "127.0.0.1", port, false);
    }

    @After
    public void stop() {
        // Shuts the client transport down before closing the service context.
        mClientTransport.shutdown();
        mContext.close();
    }

    @Test
    public void clientPushesToAndPullsFromTheService() throws Exception {
        Realm realm = Realm.withName("ship/1");
        DataSync service = mContext.getBean(DataSyncService.class).getDataSync();
        TestApp.RecordingProcessor processor = mContext.getBean(TestApp.RecordingProcessor.class);
        Payload pushed = Payload.string(Quality.LOW, "from client", Metadata.with("type", "T"));
        Payload pulled = Payload.string(Quality.MEDIUM, "from service", null);
        // Timestamps 1 and 2 tell the two records apart, since byTimestamp keys the results by
        // timestamp.
        mClient.write(realm).newRecord(null, 1, null, PayloadsByQuality.one(pushed), FileStorageOption.COPY);
        service.write(realm).newRecord(null, 2, null, PayloadsByQuality.one(pulled), FileStorageOption.COPY);

        // Pushes everything the client has in the realm to the service, then reads it back from
        // the service's database.
        await(mClientTransport.pushRecords(TestApp.PEER_ID, realm, RecordFilter.acceptAll(), null));
        Map<Long, RecordWithPayloads> atService = byTimestamp(service.read(realm).findRecords(null, null).getRecords());
        assertEquals(PayloadsByQuality.one(pushed), atService.get(1L).getPayloads());
        // The creator stays the client and does not become the service that stored the record.
        assertEquals(mClient.getMyPeerId(), atService.get(1L).getRecord().getCreatedBy());
        // The service's processor saw the pushed payload, so storing a synced record also runs
        // processing.
        assertTrue(processor.payloads.contains(pushed));

        // Pulls in the other direction; record 2 must now be in the client's in-memory database.
        await(mClientTransport.pullRecords(TestApp.PEER_ID, realm, RecordFilter.acceptAll(), null));
        Map<Long, RecordWithPayloads> atClient = byTimestamp(mClient.read(realm).findRecords(null, null).getRecords());
        assertEquals(PayloadsByQuality.one(pulled), atClient.get(2L).getPayloads());
    }

    private static void await(Sync sync) throws Exception {
        CompletableFuture<Boolean> finished = new CompletableFuture<>();
        // The finish callback completes the future with the sync's result; false, or no finish
        // within 20 seconds, fails the test.
        sync.setOnFinish(finished::complete);
        assertTrue(finished.get(20, TimeUnit.SECONDS));
    }

    /**
     * A later record with the same timestamp replaces an earlier one, so each test record needs
     * its own timestamp.
     */
    private static Map<Long, RecordWithPayloads> byTimestamp(Collection<RecordWithPayloads> records) {
        Map<Long, RecordWithPayloads> res = new HashMap<>();
        for (RecordWithPayloads r : records) {
            res.put(r.getRecord().getTimestamp(), r);
        }
        return res;
    }
}
