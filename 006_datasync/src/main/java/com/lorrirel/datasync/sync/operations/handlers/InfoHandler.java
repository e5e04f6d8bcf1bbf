package com.lorrirel.datasync.sync.operations.handlers;

import com.lorrirel.datasync.peers.InternalPeers;
import com.lorrirel.datasync.sync.operations.messages.InfoRequest;
import com.lorrirel.datasync.sync.operations.messages.InfoResponse;

/**
 * Server side of an info exchange: merges what the client tells about itself and the peers it
 * knows, then answers with our own peer and the peers we know, the client's merged in.
 */
public class InfoHandler {

    private final InternalPeers mPeers;

    public InfoHandler(InternalPeers peers) {
        mPeers = peers;
    }

    public InfoResponse handle(InfoRequest req) {
        mPeers.updateWithExternalInfo(req.getSelf(), req.getRemotes());

        return InfoResponse.builder()
                .setSelf(mPeers.getLocal())
                .setRemotes(mPeers.getRemotes())
                .build();
    }
}
