/*
 * Finds sync endpoints for remote peers from two sources: cloud peers registered here in memory,
 * and local-network peers read from the registry's "network" sync infos on every call. getPeer
 * prefers a cloud entry for the same id. getAnyPeer picks a random peer from the requested pool,
 * weighting cloud against local by how many peers each has. Reads and writes of the cloud map take
 * place under one monitor.
 */
package com.lorrirel.datasync_netty.peers;

import com.lorrirel.datasync.peers.InternalPeers;
import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.peers.RemotePeerSyncInfo;
import com.lorrirel.datasync.peers.TransportSyncInfo;
import com.lorrirel.datasync.util.CollectionUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class NetworkPeers {
    private final InternalPeers mPeersService;
    private final Object mPeersMonitor = new Object();
    /**
     * Keyed by peer id; adding the same id again replaces the earlier entry.
     */
    private final Map<PeerId, NetworkPeer> mCloudPeers = new HashMap<>();

    public NetworkPeers(InternalPeers peersService) {
        mPeersService = peersService;
    }

    public void addCloud(PeerId peerId, String host, int port, boolean encrypted) {
        synchronized (mPeersMonitor) {
            NetworkPeer peer = NetworkPeer.cloudPeer(peerId, host, port, encrypted);
            mCloudPeers.put(peer.getPeerId(), peer);
        }
    }

    public NetworkPeer getPeer(PeerId peerId) {
        if(peerId == null) {
            throw new NullPointerException("peerId must not be null.");
        }

        synchronized (mPeersMonitor) {
            NetworkPeer cloudPeer = mCloudPeers.get(peerId);
            // A cloud entry wins. Otherwise the registry is asked, which gives null when the id is
            // unknown or its info is not a NetworkSyncInfo.
            return cloudPeer != null ? cloudPeer : getLocalNetworkPeer(getRemoteSyncInfos(), peerId);
        }
    }

    public NetworkPeer getAnyPeer(NetworkPeerType peerType) {
        // A null peerType throws NullPointerException from the switch.
        switch(peerType) {
            case LOCAL_NETWORK:
                return getRecommendedPeer(null, getRemoteSyncInfos());
            case CLOUD:
                return getRecommendedPeer(mCloudPeers, null);
            case ANY:
                return getRecommendedPeer(mCloudPeers, getRemoteSyncInfos());
            default:
                return null;
        }
    }

    /**
     * Either map may be null to leave that pool out. Example: 2 cloud and 3 local peers give a
     * count of 5. A draw of 0 or 1 picks a random cloud peer and 2 to 4 a random local one, so
     * cloud wins 2 times in 5.
     */
    private NetworkPeer getRecommendedPeer(Map<PeerId, NetworkPeer> cloudPeers, Map<PeerId, RemotePeerSyncInfo> localNetworkPeers) {
        synchronized (mPeersMonitor) {
            int cloudCount = cloudPeers != null ? cloudPeers.size() : 0;
            int localCount = localNetworkPeers != null ? localNetworkPeers.size() : 0;
            int count = cloudCount + localCount;
            if(count == 0) {
                return null;
            }

            // pick cloud or local network randomly, weighted by the number of peers of each kind
            if(count > 0) {
                int random = new Random().nextInt(count);
                if(cloudPeers != null && random < cloudCount) {
                    return CollectionUtils.randomElement(cloudPeers.values());
                }
                else if(localNetworkPeers != null) {
                    PeerId id = CollectionUtils.randomElement(localNetworkPeers.keySet());
                    // Can still be null if the chosen id's stored info is not a NetworkSyncInfo.
                    return getLocalNetworkPeer(localNetworkPeers, id);
                }
            }
        }

        return null;
    }

    private Map<PeerId, RemotePeerSyncInfo> getRemoteSyncInfos() {
        // Fetches a fresh map from the registry on each call; this class does not keep it.
        return mPeersService.getRemoteSyncInfos("network");
    }

    private NetworkPeer getLocalNetworkPeer(Map<PeerId, RemotePeerSyncInfo> remoteSyncInfos, PeerId peerId) {
        RemotePeerSyncInfo syncInfo = remoteSyncInfos != null && peerId != null ? remoteSyncInfos.get(peerId) : null;
        TransportSyncInfo networkInfo = syncInfo != null ? syncInfo.getInfo() : null;
        // instanceof is false for null too, so a missing map, id, entry or info all yield null.
        return networkInfo instanceof NetworkSyncInfo ? NetworkPeer.fromSyncInfo(peerId, (NetworkSyncInfo)networkInfo) : null;
    }
}
