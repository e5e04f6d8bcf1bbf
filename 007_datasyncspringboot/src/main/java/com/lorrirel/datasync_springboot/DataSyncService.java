package com.lorrirel.datasync_springboot;

import com.lorrirel.datasync.DataSync;
import com.lorrirel.datasync.DataSyncFactory;
import com.lorrirel.datasync.clock.Clock;
import com.lorrirel.datasync.clock.MasterClock;
import com.lorrirel.datasync.database.Database;
import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.repository.processing.DataProcessor;
import com.lorrirel.datasync.sync.Transport;
import com.lorrirel.datasync.sync.operations.DataOperations;
import com.lorrirel.datasync_netty.NetworkTransport;
import com.lorrirel.datasync_springboot.database.DataSyncDatabase;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.logging.Logger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;

/**
 * Holds one DataSync per application context. start must be called once with the local peer id
 * before getDataSync returns anything but null.
 */
@Service
public class DataSyncService {
    private static final Logger logger = Logger.getLogger(DataSyncService.class.getName());

    private final DataSyncDatabase mDatabase;
    private final DataSyncProcessor mDataProcessor;
    private final MasterClock mClock;

    private DataSync mDataSync;
    private NetworkTransport mTransport;

    /**
     * Spring injects these fields after the constructor runs, so these settings are read only from
     * start and setTransport, never from the constructor.
     */
    @Value("${datasync.filestorage.rootDir}")
    private File mFileStorageRootDir;

    @Value("${datasync.network.tempDir}")
    private File mNetworkTempDir;

    @Value("${datasync.network.server.enabled}")
    private boolean mNetworkServerEnabled;

    @Value("${datasync.network.server.encrypted}")
    private boolean mNetworkServerEncrypted;

    @Value("${datasync.network.server.port}")
    private int mNetworkServerPort;

    @Autowired
    public DataSyncService(DataSyncDatabase database, DataSyncProcessor dataProcessor) {
        mDatabase = database;
        mDataProcessor = dataProcessor;
        mClock = new MasterClock();
    }

    public DataSyncService start(PeerId myPeerId) {
        // A second start would build a second DataSync and transport over the same database.
        if (mDataSync != null) {
            throw new IllegalStateException("DataSync service has already been initialized!");
        }

        // The peer id is set on the database before DataSync.create receives it through the
        // factory.
        mDatabase.init(myPeerId);

        mDataSync = DataSync.create(new DataSyncFactory() {
            @Override
            public Clock clock() {
                return mClock;
            }

            @Override
            public Database database() {
                return mDatabase;
            }

            @Override
            public DataProcessor dataProcessor() {
                return mDataProcessor;
            }

            @Override
            public Collection<String> syncTransportNames() {
                // This is the only name syncTransport accepts; any other name throws.
                return Collections.singletonList("network");
            }

            @Override
            public Transport syncTransport(String name, DataOperations dataOperations) {
                switch (name) {
                    case "network":
                        NetworkTransport t = new NetworkTransport(dataOperations);
                        setTransport(t);
                        return t;
                }

                throw new IllegalStateException("Unexpected transport name requested: " + name);
            }

            @Override
            public File fileStorageRootDir() {
                return mFileStorageRootDir;
            }
        });

        logger.info("starting datasync network transport");
        // mTransport is assigned only from syncTransport, so this depends on DataSync.create
        // having requested the "network" transport before it returns.
        mTransport.start();

        return this;
    }

    /**
     * Replaces the current transport and stops the old one first. Passing null only stops and
     * clears it.
     */
    private void setTransport(NetworkTransport transport) {
        if (mTransport != null) {
            logger.info("stopping datasync network transport");
            mTransport.stop();
        }
        if (transport != null) {
            logger.info("configuring datasync network transport:" +
                    "\n  temp files: " + mNetworkTempDir +
                    "\n  server enabled: " + mNetworkServerEnabled +
                    "\n  server encrypted: " + mNetworkServerEncrypted +
                    "\n  server port: " + mNetworkServerPort);
            transport
                    .configure(mNetworkTempDir)
                    .configureLocal(mNetworkServerEnabled, mNetworkServerEncrypted, mNetworkServerPort, 0);
        }
        mTransport = transport;
    }

    public DataSyncDatabase getDatabase() {
        return mDatabase;
    }

    public DataSyncProcessor getDataProcessor() {
        return mDataProcessor;
    }

    public MasterClock getClock() {
        return mClock;
    }

    public DataSync getDataSync() {
        return mDataSync;
    }

    /**
     * Stops the network transport when the Spring context closes; the database is left as it is.
     */
    @EventListener
    public void onApplicationEvent(ContextClosedEvent event) {
        setTransport(null);
    }
}
