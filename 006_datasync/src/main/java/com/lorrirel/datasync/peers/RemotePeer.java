package com.lorrirel.datasync.peers;

import com.lorrirel.datasync.repository.Metadata;

import java.util.Map;

/**
 * What is known about another peer: id, metadata with its version, and per transport name its
 * sync info and contact times.
 */
public final class RemotePeer extends AbstractPeer<RemotePeerSyncInfo> {

    private RemotePeer(PeerId id, Metadata meta, long metaVersion, Map<String, RemotePeerSyncInfo> syncInfos) {
        super(id, meta, metaVersion, syncInfos);
    }

    public static RemotePeer create(PeerId id, Metadata meta, long metaVersion, Map<String, RemotePeerSyncInfo> syncInfos) {
        return new RemotePeer(id, meta, metaVersion, syncInfos);
    }
}
