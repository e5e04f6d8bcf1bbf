/*
 * Event the registry posts when it stores a remote peer's id for the first time, carrying the
 * peer's state at that moment.
 */
package com.lorrirel.datasync.peers.events;

import com.lorrirel.datasync.peers.RemotePeer;

/**
 * A remote peer became known.
 */
public final class RemotePeerAdded implements PeersEvent {

    private final RemotePeer mPeer;

    private RemotePeerAdded(RemotePeer peer) {
        mPeer = peer;
    }

    public static RemotePeerAdded with(RemotePeer peer) {
        return new RemotePeerAdded(peer);
    }

    public RemotePeer getPeer() {
        return mPeer;
    }

    @Override
    public String toString() {
        return "RemotePeerAdded{" + mPeer + "}";
    }
}
