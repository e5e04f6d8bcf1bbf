/*
 * Asks a remote peer which records it wants before any are sent. The request carries the realm,
 * the repository's full record knowledge as what it can provide, and its peer knowledge. The
 * reply's peer knowledge update is merged into the repository. Request and response are returned
 * together so the two-step push can read the desired set from the response.
 */
package com.lorrirel.datasync.sync.operations.actions;

import com.lorrirel.datasync.repository.InternalRepository;
import com.lorrirel.datasync.repository.knowledge.PeerKnowledge;
import com.lorrirel.datasync.repository.knowledge.RecordKnowledge;
import com.lorrirel.datasync.sync.operations.control.ActionState;
import com.lorrirel.datasync.sync.operations.messages.PushQueryRequest;
import com.lorrirel.datasync.sync.operations.messages.PushQueryResponse;
import com.lorrirel.datasync.sync.operations.messages.RequestDispatcher;

import java.util.logging.Logger;

public class PushQueryAction extends BaseAction<PushQueryAction.Result> {

    private static final Logger logger = Logger.getLogger(PushQueryAction.class.getName());

    private final InternalRepository mRepo;

    public PushQueryAction(InternalRepository repo) {
        mRepo = repo;
    }

    @Override
    public <T> Result execute(ActionState state, RequestDispatcher<T> dispatcher, T context) throws Exception {
        PushQueryRequest req = createRequest();
        // get() waits for the reply. An exception from it skips the knowledge merge.
        PushQueryResponse resp = dispatcher.request(req, context, PushQueryResponse.class).get();
        handleResponse(resp);
        return new Result(req, resp);
    }

    private PushQueryRequest createRequest() {
        // No channel or filter narrowing is applied here; the whole repository's record knowledge
        // is offered.
        RecordKnowledge canProvide = mRepo.getRecordKnowledge();
        PeerKnowledge peerKnowledge = mRepo.getPeerKnowledge();

        return PushQueryRequest.builder()
                .setRealm(mRepo.getRealm())
                .setCanProvide(canProvide)
                .setPeerKnowledge(peerKnowledge)
                .build();
    }

    private void handleResponse(PushQueryResponse resp) {
        final PeerKnowledge peerKnowledgeUpdate = resp.getPeerKnowledgeUpdate();
        mRepo.addRemotePeerKnowledge(peerKnowledgeUpdate);
    }

    /**
     * Holds the request and response as they were exchanged. getResponse().getDesired() is what
     * the two-step push reads.
     */
    public static class Result {
        private final PushQueryRequest request;
        private final PushQueryResponse response;

        public Result(PushQueryRequest request, PushQueryResponse response) {
            this.request = request;
            this.response = response;
        }

        public PushQueryRequest getRequest() {
            return request;
        }

        public PushQueryResponse getResponse() {
            return response;
        }
    }
}
