package com.lorrirel.datasync.peers;

import com.lorrirel.datasync.eventbus.EventEmitter;
import com.lorrirel.datasync.peers.events.PeersEvent;

import java.util.Collection;

/**
 * Read-only view of the peer registry: this peer and the remote peers it knows about.
 */
public interface Peers {

    LocalPeer getLocal();

    Collection<RemotePeer> getRemotes();

    EventEmitter<PeersEvent> getEvents();
}
