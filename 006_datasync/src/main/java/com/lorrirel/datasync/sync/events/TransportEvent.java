package com.lorrirel.datasync.sync.events;

/**
 * An event raised by a transport; each transport has its own subtypes.
 */
public interface TransportEvent extends SyncEvent {
}
