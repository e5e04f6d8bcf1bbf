package com.lorrirel.datasync.peers;

import java.util.Collection;
import java.util.Map;

/**
 * The registry as the sync operations and transports use it.
 */
public interface InternalPeers extends Peers {

    /**
     * Merges what another peer told about itself and about the peers it knows. Meta and each
     * transport's sync info are taken where their version is higher than ours; entries about this
     * peer itself are ignored.
     */
    void updateWithExternalInfo(LocalPeer otherSelf, Collection<RemotePeer> otherRemotes);

    /**
     * Publishes this peer's sync info for a transport under a new version. A null info withdraws
     * it.
     */
    void setTransportSyncInfo(String transport, TransportSyncInfo infoOrNull);

    /**
     * Records that we just had contact with the remote over the transport.
     */
    void hadContactWithRemote(String transport, PeerId remote);

    /**
     * The remotes that have a sync info for the transport.
     */
    Map<PeerId, RemotePeerSyncInfo> getRemoteSyncInfos(String transport);
}
