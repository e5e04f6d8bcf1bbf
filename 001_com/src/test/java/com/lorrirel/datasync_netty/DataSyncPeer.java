package com.lorrirel.datasync_netty;

import com.lorrirel.datasync.DataSync;
import com.lorrirel.datasync.DataSyncFactory;
import com.lorrirel.datasync.clock.Clock;
import com.lorrirel.datasync.database.Database;
import com.lorrirel.datasync.database.in_memory.InMemoryDatabase;
import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.peers.RemotePeer;
import com.lorrirel.datasync.repository.Metadata;
import com.lorrirel.datasync.repository.processing.DataProcessor;
import com.lorrirel.datasync.sync.Transport;
import com.lorrirel.datasync.sync.operations.DataOperations;
import com.lorrirel.datasync.sync.operations.control.Sync;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;

/**
 * One DataSync peer on an InMemoryDatabase with the network transport, built as 007 builds it.
 * Its meta carries its name, so other peers can tell that an info exchange reached them.
 */
final class DataSyncPeer implements AutoCloseable {
    final DataSync ds;
    final NetworkTransport transport;

    DataSyncPeer(String name, File dir, Clock clock) {
        PeerId id = PeerId.random();
        ds = DataSync.create(new DataSyncFactory() {
            public Clock clock() { return clock; }
            public Database database() { return new InMemoryDatabase(id, 0); }
            public DataProcessor dataProcessor() { return null; }
            public File fileStorageRootDir() { return new File(dir, name + "-storage"); }
            public Collection<String> syncTransportNames() { return Collections.singleton(NetworkTransport.TRANSPORT_NAME); }
            public Transport syncTransport(String n, DataOperations ops) {
                return new NetworkTransport(ops).configure(new File(dir, name + "-tmp"));
            }
        });
        transport = ds.sync().getTransport(NetworkTransport.TRANSPORT_NAME);
        ds.setMyPeerMeta(Metadata.with("name", name));
    }

    PeerId id() {
        return ds.getMyPeerId();
    }

    /** The name in the meta this peer holds of the remote, or null if it does not know it. */
    String remoteName(PeerId remote) {
        for (RemotePeer p : ds.peers().getRemotes()) {
            if (p.getId().equals(remote)) {
                return p.getMeta().get("name");
            }
        }
        return null;
    }

    @Override
    public void close() {
        ds.shutdown();
    }

    /** Waits for the sync to finish and returns its success flag. */
    static boolean await(Sync sync) throws Exception {
        assertNotNull("sync action was not executed", sync);
        CompletableFuture<Boolean> done = new CompletableFuture<>();
        sync.setOnFinish(done::complete);
        return done.get(30, TimeUnit.SECONDS);
    }

    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }
}
