package com.lorrirel.datasync.sync.operations.actions;

import com.lorrirel.datasync.database.RecordFilter;
import com.lorrirel.datasync.repository.InternalRepository;
import com.lorrirel.datasync.repository.files.FileStorageOption;
import com.lorrirel.datasync.repository.knowledge.PeerKnowledge;
import com.lorrirel.datasync.repository.knowledge.RecordKnowledge;
import com.lorrirel.datasync.repository.record.RecordWithPayloads;
import com.lorrirel.datasync.sync.operations.control.ActionState;
import com.lorrirel.datasync.sync.operations.messages.PullRequest;
import com.lorrirel.datasync.sync.operations.messages.PullResponse;
import com.lorrirel.datasync.sync.operations.messages.RequestDispatcher;

import java.util.Collection;
import java.util.logging.Logger;

/**
 * This {@link Action} is used to transfer missing records from a remote repository database to our local repository.
 *
 * It generates a {@link PullRequest}, executes it by using the request dispatcher,
 * handles the {@link PullResponse} by storing received records in the local repository
 * and updating its remote peer knowledge.
 */
public class PullAction extends BaseAction<PullResponse> {

    /**
     * The remote selects the records, and we tell it what to skip. Received records are written
     * locally.
     */
    private static final Logger logger = Logger.getLogger(PullAction.class.getName());

    private final InternalRepository mRepo;
    private final RecordFilter mFilter;
    private final RecordKnowledge mExcludeByFilter;
    private final Integer mLimit;

    public PullAction(InternalRepository repo, RecordFilter filter, Integer limit) {
        mRepo = repo;
        mFilter = (filter != null) ? filter : RecordFilter.acceptAll();
        // Records the filter itself excludes are folded into every request's exclusion set.
        // RecordKnowledge.none() stands in when the filter has none.
        mExcludeByFilter = (mFilter.getExclude() != null) ? mFilter.getExclude() : RecordKnowledge.none();
        mLimit = limit;
    }

    @Override
    public <T> PullResponse execute(ActionState actionState, RequestDispatcher<T> dispatcher, T targetProxy) throws Exception {

        final PullRequest req = createRequest();
        final PullResponse resp =
            dispatcher.request(req, targetProxy, PullResponse.class)
                        .get();
        handleResponse(resp);

        return resp;
    }

    private PullRequest createRequest() {

        RecordKnowledge excludeByRepo;
        // An empty channel list is treated like no channel filter, and the knowledge of the whole
        // repository is used.
        if ((mFilter.getChannels() != null) && !mFilter.getChannels().isEmpty()) {
            // Only load the record knowledge of the filtered channels:
            excludeByRepo = mRepo.getRecordKnowledge(mFilter.getChannels());
        } else {
            // No channel filter is used.
            excludeByRepo = mRepo.getRecordKnowledge();
        }
        // The exclusion is what we already hold plus what the filter rejects, so the remote skips
        // both.
        RecordKnowledge exclude = excludeByRepo.add(mExcludeByFilter);
        PeerKnowledge peerKnowledge = mRepo.getPeerKnowledge();

        // An exclusion set of none is sent as null, not as an empty value. The limit may be null.
        return PullRequest.builder()
                // Tell the remote peer about the realm we want to synchronize:
                .setRealm(mRepo.getRealm())
                // Add filter properties:
                .setChannels(mFilter.getChannels())
                .setRestrict(mFilter.getRestrict())
                .setExclude(exclude.isNone() ? null : exclude)
                .setMinQuality(mFilter.getMinQuality())
                .setMaxQuality(mFilter.getMaxQuality())
                .setMinTimestamp(mFilter.getMinTimestamp())
                .setMaxTimestamp(mFilter.getMaxTimestamp())
                .setLimit(mLimit)
                // Add our current peer knowledge:
                .setPeerKnowledge(peerKnowledge)
                // build pull request
                .build();
    }

    /**
     * Records are stored before remote peer knowledge is updated. If storing throws, the knowledge
     * update is not applied. Payload files are passed with FileStorageOption.MOVE.
     */
    private void handleResponse(PullResponse resp) {

        final Collection<RecordWithPayloads> records = resp.getRecords();
        final PeerKnowledge peerKnowledgeUpdate = resp.getPeerKnowledgeUpdate();

        mRepo.addRecords(records, FileStorageOption.MOVE);
        mRepo.addRemotePeerKnowledge(peerKnowledgeUpdate);
    }
}
