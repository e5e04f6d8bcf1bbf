package com.lorrirel.datasync.peers.events;

import com.lorrirel.datasync.peers.RemotePeer;

/**
 * What is known about a remote peer changed; the event carries the new state.
 */
public final class RemotePeerUpdated implements PeersEvent {

    private final RemotePeer mPeer;

    private RemotePeerUpdated(RemotePeer peer) {
        mPeer = peer;
    }

    public static RemotePeerUpdated with(RemotePeer peer) {
        return new RemotePeerUpdated(peer);
    }

    public RemotePeer getPeer() {
        return mPeer;
    }

    @Override
    public String toString() {
        return "RemotePeerUpdated{" + mPeer + "}";
    }
}
