/*
 * Immutable description of a remote sync endpoint: peer id, host, port, encryption flag and
 * whether it is a cloud or local-network peer. The factories fix the kind of peer. Local peers
 * convert to and from NetworkSyncInfo, the form kept in the peer registry, and equality and
 * hashing cover every field.
 */
package com.lorrirel.datasync_netty.peers;

import com.lorrirel.datasync.peers.PeerId;

import java.net.InetSocketAddress;

public class NetworkPeer {
    private final PeerId mPeerId;
    private final String mHost;
    private final int mPort;
    private final boolean mEncrypted;
    private final boolean mCloud;

    private NetworkPeer(PeerId peerId, String host, int port, boolean encrypted, boolean isCloud) {
        mPeerId = peerId;
        mHost = host;
        mPort = port;
        mEncrypted = encrypted;
        mCloud = isCloud;
    }

    /**
     * No host and port 0, so isClientOnly() is true.
     */
    public static NetworkPeer clientOnlyPeer(PeerId peerId) {
        return new NetworkPeer(peerId, null, 0, false, false);
    }

    public static NetworkPeer localNetworkPeer(PeerId peerId, String host, int port, boolean encrypted) {
        return new NetworkPeer(peerId, host, port, encrypted, false);
    }

    public static NetworkPeer cloudPeer(PeerId peerId, String host, int port, boolean encrypted) {
        return new NetworkPeer(peerId, host, port, encrypted, true);
    }

    /**
     * Always yields a local-network peer, never a cloud one.
     */
    public static NetworkPeer fromSyncInfo(PeerId peerId, NetworkSyncInfo syncInfo) {
        return localNetworkPeer(peerId, syncInfo.getHost(), syncInfo.getPort(), syncInfo.isEncrypted());
    }

    /**
     * Drops the id and the cloud flag, so a cloud peer passed through fromSyncInfo comes back as a
     * local-network peer.
     */
    public NetworkSyncInfo toSyncInfo() {
        return new NetworkSyncInfo(mHost, mPort, mEncrypted);
    }

    /**
     * A peer that has a host but a port of 0 or below also counts as client-only.
     */
    public boolean isClientOnly() {
        return mHost == null || mPort <= 0;
    }

    public PeerId getPeerId() {
        return mPeerId;
    }

    public String getHost() {
        return mHost;
    }

    public int getPort() {
        return mPort;
    }

    public boolean isEncrypted() {
        return mEncrypted;
    }

    /**
     * createUnresolved does no DNS lookup, so the host is resolved later by whoever connects. It
     * throws on a null host, so client-only peers cannot be turned into an address.
     */
    public InetSocketAddress createSocketAddress() {
        return InetSocketAddress.createUnresolved(mHost, mPort);
    }

    public boolean isCloud() {
        return mCloud;
    }

    public boolean hasSameHost(NetworkPeer other) {
        if (other == null) return false;

        // Two null hosts count as the same host; a null host against a named host does not.
        return mHost == other.getHost() || (mHost != null && mHost.equals(other.getHost()));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NetworkPeer that = (NetworkPeer) o;

        if (mPort != that.mPort) return false;
        if (mEncrypted != that.mEncrypted) return false;
        if (mCloud != that.mCloud) return false;
        // mPeerId must be non-null here and in hashCode.
        if (!mPeerId.equals(that.mPeerId)) return false;
        return !(mHost != null ? !mHost.equals(that.mHost) : that.mHost != null);
    }

    @Override
    public int hashCode() {
        int result = mPeerId.hashCode();
        result = 31 * result + (mHost != null ? mHost.hashCode() : 0);
        result = 31 * result + mPort;
        result = 31 * result + (mEncrypted ? 1 : 0);
        result = 31 * result + (mCloud ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        if(isClientOnly()) {
            return "(client only) id=" + mPeerId;
        }
        // Example: host "h", port 4000, encrypted, not cloud gives "h:4000 (local network,
        // encrypted) id=" followed by the id.
        return mHost + ':' + mPort + " (" + (mCloud ? "cloud" : "local network") + (mEncrypted ? ", encrypted" : "") + ") id=" + mPeerId;
    }
}
