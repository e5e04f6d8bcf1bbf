package com.lorrirel.datasync;

import com.lorrirel.datasync.clock.Clock;
import com.lorrirel.datasync.database.Database;
import com.lorrirel.datasync.repository.processing.DataProcessor;
import com.lorrirel.datasync.sync.Transport;
import com.lorrirel.datasync.sync.operations.DataOperations;

import java.io.File;
import java.util.Collection;

/**
 * Supplies the parts DataSync.create wires together.
 */
public interface DataSyncFactory {

    Clock clock();

    Database database();

    /**
     * May be null: records are then stored but not processed.
     */
    DataProcessor dataProcessor();

    /**
     * Root of the realms' file storage. May be null: file payloads then keep their files where
     * they are.
     */
    File fileStorageRootDir();

    /**
     * DataSync.create calls syncTransport with each of these names.
     */
    Collection<String> syncTransportNames();

    Transport syncTransport(String name, DataOperations dataOperations);
}
