package com.lorrirel.datasync.sync.operations.handlers;

import com.lorrirel.datasync.database.RecordFilter;
import com.lorrirel.datasync.database.RecordFilterResult;
import com.lorrirel.datasync.repository.InternalRepository;
import com.lorrirel.datasync.sync.operations.messages.PullRequest;
import com.lorrirel.datasync.sync.operations.messages.PullResponse;

/**
 * Server side of a pull: finds the records the request's filter accepts, leaving out those the
 * client excludes because it has them already, and answers with them and our peer knowledge.
 */
public class PullHandler {

    private final InternalRepository mRepo;

    public PullHandler(InternalRepository repo) {
        mRepo = repo;
    }

    public PullResponse handle(PullRequest req) {
        mRepo.addRemotePeerKnowledge(req.getPeerKnowledge());

        RecordFilter filter = RecordFilter.builder()
                .setRestrict(req.getRestrict())
                .setExclude(req.getExclude())
                .setChannels(req.getChannels())
                .setMinQuality(req.getMinQuality())
                .setMaxQuality(req.getMaxQuality())
                .setMinTimestamp(req.getMinTimestamp())
                .setMaxTimestamp(req.getMaxTimestamp())
                .build();
        RecordFilterResult result = mRepo.findRecords(filter, req.getLimit());

        return PullResponse.builder()
                .setRecords(result.getRecords())
                .setMoreAvailable(result.hasMore())
                .setPeerKnowledgeUpdate(mRepo.getPeerKnowledge())
                .build();
    }
}
