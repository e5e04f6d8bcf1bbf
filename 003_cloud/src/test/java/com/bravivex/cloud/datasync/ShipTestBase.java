/*
 * Before each test, builds a fresh ship DataSync with its own temporary folders, starts its
 * network transport and points it at the service's peer id on the local DataSync port. After each
 * test the ship is shut down. Subclasses run sync calls on mTransport and wait for them with
 * await.
 */
package com.bravivex.cloud.datasync;

import com.bravivex.cloud.CloudTestBase;
import com.lorrirel.datasync.DataSync;
import com.lorrirel.datasync.DataSyncFactory;
import com.lorrirel.datasync.clock.Clock;
import com.lorrirel.datasync.database.Database;
import com.lorrirel.datasync.database.in_memory.InMemoryDatabase;
import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.repository.processing.DataProcessor;
import com.lorrirel.datasync.sync.Transport;
import com.lorrirel.datasync.sync.operations.DataOperations;
import com.lorrirel.datasync.sync.operations.control.Sync;
import com.lorrirel.datasync_netty.NetworkTransport;
import com.lorrirel.datasync_springboot.DataSyncService;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.Assert.assertNotNull;

/**
 * The running service and a ship: DataSync on an InMemoryDatabase with a NetworkTransport (client
 * only, as 001's tests build a peer) that knows the service as its cloud peer on the loopback address.
 */
public abstract class ShipTestBase extends CloudTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Autowired
    protected DataSyncService mCloud;

    /**
     * A random peer id for each test instance; the ship's database is created with it, and pushed
     * records carry it as their creator.
     */
    protected final PeerId mShipId = PeerId.random();
    protected DataSync mShip;
    protected NetworkTransport mTransport;

    @Before
    public void startShip() throws Exception {
        // The folders come from the TemporaryFolder rule, so file storage and transport files do
        // not outlive the test.
        File storage = tmp.newFolder("storage"), temp = tmp.newFolder("tmp");
        mShip = DataSync.create(new DataSyncFactory() {
            @Override
            public Clock clock() {
                return new Clock();
            }

            @Override
            public Database database() {
                // The ship's database exists only in memory, so every test starts with an empty
                // store.
                return new InMemoryDatabase(mShipId, 0);
            }

            @Override
            public DataProcessor dataProcessor() {
                return null;
            }

            @Override
            public File fileStorageRootDir() {
                return storage;
            }

            @Override
            public Collection<String> syncTransportNames() {
                // The ship offers only the network transport, and that name is used to look the
                // transport up after create.
                return Collections.singletonList(NetworkTransport.TRANSPORT_NAME);
            }

            @Override
            public Transport syncTransport(String name, DataOperations dataOperations) {
                return new NetworkTransport(dataOperations).configure(temp);
            }
        });
        mTransport = mShip.sync().getTransport(NetworkTransport.TRANSPORT_NAME);
        // The transport must be started before the cloud peer is added and before any sync call.
        mTransport.start();
        // The service's own peer id, reached on the loopback address at DATASYNC_PORT from the
        // test base.
        mTransport.addCloudPeer(mCloud.getDataSync().getMyPeerId(), "127.0.0.1", DATASYNC_PORT, false);
    }

    @After
    public void stopShip() {
        // also shuts the transport down
        mShip.shutdown();
    }

    /**
     * Turns a Sync's finish callback into a blocking wait. It returns the success flag, throws a
     * TimeoutException after 30 seconds, and fails at once if the sync call gave null.
     */
    protected static boolean await(Sync sync) throws Exception {
        assertNotNull(sync);
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        sync.setOnFinish(result::complete);
        return result.get(30, TimeUnit.SECONDS);
    }
}
