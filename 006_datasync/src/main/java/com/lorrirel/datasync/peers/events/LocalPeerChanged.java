package com.lorrirel.datasync.peers.events;

import com.lorrirel.datasync.peers.LocalPeer;

/**
 * The local peer's meta or one of its transport sync infos changed.
 */
public final class LocalPeerChanged implements PeersEvent {

    private final LocalPeer mPeer;

    private LocalPeerChanged(LocalPeer peer) {
        mPeer = peer;
    }

    public static LocalPeerChanged with(LocalPeer peer) {
        return new LocalPeerChanged(peer);
    }

    public LocalPeer getPeer() {
        return mPeer;
    }

    @Override
    public String toString() {
        return "LocalPeerChanged{" + mPeer + "}";
    }
}
