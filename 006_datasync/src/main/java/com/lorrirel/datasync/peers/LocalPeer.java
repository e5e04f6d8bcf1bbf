package com.lorrirel.datasync.peers;

import com.lorrirel.datasync.repository.Metadata;

import java.util.Map;

/**
 * A peer as it describes itself: id, metadata with its version, and one sync info per transport
 * name. Also the form in which other peers describe themselves to us.
 */
public final class LocalPeer extends AbstractPeer<LocalPeerSyncInfo> {

    private LocalPeer(PeerId id, Metadata meta, long metaVersion, Map<String, LocalPeerSyncInfo> syncInfos) {
        super(id, meta, metaVersion, syncInfos);
    }

    public static LocalPeer create(PeerId id, Metadata meta, long metaVersion, Map<String, LocalPeerSyncInfo> syncInfos) {
        return new LocalPeer(id, meta, metaVersion, syncInfos);
    }
}
