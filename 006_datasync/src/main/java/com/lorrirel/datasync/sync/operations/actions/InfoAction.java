/*
 * Exchanges peer lists with one remote peer. It sends the local peer plus the known remote peers,
 * blocks until the reply arrives, and feeds the responder's own peer and its remote list back into
 * the shared peer registry. The registry is read to build the request and written only after the
 * response, so the request reflects the state before this exchange.
 */
package com.lorrirel.datasync.sync.operations.actions;

import com.lorrirel.datasync.peers.InternalPeers;
import com.lorrirel.datasync.peers.LocalPeer;
import com.lorrirel.datasync.peers.RemotePeer;
import com.lorrirel.datasync.sync.operations.control.ActionState;
import com.lorrirel.datasync.sync.operations.messages.InfoRequest;
import com.lorrirel.datasync.sync.operations.messages.InfoResponse;
import com.lorrirel.datasync.sync.operations.messages.RequestDispatcher;

import java.util.Collection;
import java.util.logging.Logger;

/**
 * This {@link Action} exchanges peer information with another peer.
 *
 * It sends our local peer and the known remote peers and updates the local peers
 * with the information received in the {@link InfoResponse}.
 */
public class InfoAction extends BaseAction<InfoResponse> {

    private static final Logger logger = Logger.getLogger(InfoAction.class.getName());

    private final InternalPeers mPeers;

    public InfoAction(InternalPeers peers) {
        mPeers = peers;
    }

    @Override
    public <T> InfoResponse execute(ActionState actionState,
                                    RequestDispatcher<T> dispatcher,
                                     T targetProxy) throws Exception {

        final InfoRequest req = createRequest();
        // get() blocks until the reply arrives. If the request fails, the exception propagates and
        // the peer registry is left unchanged.
        final InfoResponse resp =
                dispatcher.request(req, targetProxy, InfoResponse.class)
                        .get();
        handleResponse(resp);

        return resp;
    }

    private InfoRequest createRequest() {
        final LocalPeer self = mPeers.getLocal();
        final Collection<RemotePeer> remotes = mPeers.getRemotes();

        return InfoRequest.builder()
                .setSelf(self)
                .setRemotes(remotes)
                .build();
    }

    private void handleResponse(InfoResponse resp) {
        // getSelf() is the responder's own peer description, and it is passed together with the
        // responder's remote list in a single update call.
        final LocalPeer remoteSelf = resp.getSelf();
        final Collection<RemotePeer> otherRemotes = resp.getRemotes();

        mPeers.updateWithExternalInfo(remoteSelf, otherRemotes);
    }
}
