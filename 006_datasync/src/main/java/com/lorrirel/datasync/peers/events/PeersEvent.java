package com.lorrirel.datasync.peers.events;

import com.lorrirel.datasync.DataSync;

/**
 * An event of the peer registry.
 */
public interface PeersEvent extends DataSync.Event {
}
