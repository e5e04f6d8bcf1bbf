package com.lorrirel.datasync_springboot.database;

import com.lorrirel.datasync.database.Database;
import com.lorrirel.datasync.peers.PeerId;

/**
 * A DataSync database whose peer id is set once at start, before DataSync reads it.
 */
public interface DataSyncDatabase extends Database {

    void init(PeerId myPeerId);
}
