/*
 * Pairs a discovered peer with the time it was last seen. equals and hashCode look only at the
 * peer, while compareTo orders by timestamp, oldest first. So a hash set keeps one entry per peer,
 * while sorting ranks entries by time and treats two different peers seen at the same instant as
 * tied.
 */
package com.lorrirel.datasync_netty.peers;

public class DiscoveredPeerInfo implements Comparable<DiscoveredPeerInfo> {
    private final NetworkPeer mPeer;
    private final long mLastDiscoveredAt;

    public DiscoveredPeerInfo(NetworkPeer peer, long lastDiscoveredAt) {
        mPeer = peer;
        mLastDiscoveredAt = lastDiscoveredAt;
    }

    public NetworkPeer getPeer() {
        return mPeer;
    }

    public long getLastDiscoveredAt() {
        return mLastDiscoveredAt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DiscoveredPeerInfo that = (DiscoveredPeerInfo) o;

        return mPeer.equals(that.mPeer);
    }

    @Override
    public int hashCode() {
        return mPeer.hashCode();
    }

    @Override
    public int compareTo(DiscoveredPeerInfo o) {
        // Ascending order: an info seen at 100 sorts before one seen at 250.
        return Long.compare(mLastDiscoveredAt, o.mLastDiscoveredAt);
    }

    @Override
    public String toString() {
        return mLastDiscoveredAt + ", " + mPeer;
    }
}
