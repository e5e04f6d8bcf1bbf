package com.lorrirel.datasync.sync.events;

import com.lorrirel.datasync.DataSync;

/**
 * An event of the sync service or one of its transports.
 */
public interface SyncEvent extends DataSync.Event {
}
