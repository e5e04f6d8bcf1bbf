/*
 * Sends one batch of local records to a remote repository. It selects up to the limit of records
 * matching the filter, attaches the realm and this repository's peer knowledge, waits for the
 * reply, and merges the returned peer knowledge update into the repository. Both request and
 * response are returned so callers can see which records went out.
 */
package com.lorrirel.datasync.sync.operations.actions;

import com.lorrirel.datasync.database.RecordFilter;
import com.lorrirel.datasync.database.RecordFilterResult;
import com.lorrirel.datasync.repository.InternalRepository;
import com.lorrirel.datasync.repository.knowledge.PeerKnowledge;
import com.lorrirel.datasync.sync.operations.control.ActionState;
import com.lorrirel.datasync.sync.operations.messages.PushRequest;
import com.lorrirel.datasync.sync.operations.messages.PushResponse;
import com.lorrirel.datasync.sync.operations.messages.RequestDispatcher;

import java.util.logging.Logger;

/**
 * This {@link Action} is used to transfer records from our local repository to a remote one.
 *
 * It generates a {@link PushRequest}, executes it by using the request dispatcher,
 * handles the {@link PushResponse} by updating its remote peer knowledge.
 */
public class PushAction extends BaseAction<PushAction.Result> {

    private static final Logger logger = Logger.getLogger(PushAction.class.getName());

    private final InternalRepository mRepo;
    private final RecordFilter mFilter;
    private final Integer mLimit;

    public PushAction(InternalRepository repo, RecordFilter filter, Integer limit) {
        mRepo = repo;
        // A null filter falls back to accept-all, so null means the push takes whatever the
        // repository finds, up to the limit.
        mFilter = (filter != null) ? filter : RecordFilter.acceptAll();
        mLimit = limit;
    }

    @Override
    public <T> Result execute(ActionState actionState, RequestDispatcher<T> dispatcher, T targetContext) throws Exception {
        PushRequest req = createRequest();
        // Blocks on get() until the response arrives. A failure propagates before any knowledge
        // update is made.
        PushResponse resp = dispatcher.request(req, targetContext, PushResponse.class).get();
        handleResponse(resp);
        return new Result(req, resp);
    }

    private PushRequest createRequest() {
        // Records are read when execute runs, so the batch reflects the repository state at that
        // call and not at construction.
        RecordFilterResult recordsData = mRepo.findRecords(mFilter, mLimit);
        PeerKnowledge peerKnowledge = mRepo.getPeerKnowledge();

        return PushRequest.builder()
                .setRealm(mRepo.getRealm())
                .setRecords(recordsData.getRecords())
                .setPeerKnowledge(peerKnowledge)
                .build();
    }

    private void handleResponse(PushResponse resp) {
        final PeerKnowledge peerKnowledgeUpdate = resp.getPeerKnowledgeUpdate();
        mRepo.addRemotePeerKnowledge(peerKnowledgeUpdate);
    }

    /**
     * Pairs the sent request with its response. The iterative push counts pushed records from this
     * request's record list.
     */
    public static class Result {
        private final PushRequest request;
        private final PushResponse response;

        public Result(PushRequest request, PushResponse response) {
            this.request = request;
            this.response = response;
        }

        public PushRequest getRequest() {
            return request;
        }

        public PushResponse getResponse() {
            return response;
        }
    }
}
