package com.lorrirel.datasync.sync.operations.handlers;

import com.lorrirel.datasync.repository.InternalRepository;
import com.lorrirel.datasync.repository.knowledge.RecordKnowledge;
import com.lorrirel.datasync.sync.operations.messages.PushQueryRequest;
import com.lorrirel.datasync.sync.operations.messages.PushQueryResponse;

/**
 * Server side of the first push step: of what the client can provide, we desire what we do not
 * hold yet.
 */
public class PushQueryHandler {

    private final InternalRepository mRepo;

    public PushQueryHandler(InternalRepository repo) {
        mRepo = repo;
    }

    public PushQueryResponse handle(PushQueryRequest req) {
        mRepo.addRemotePeerKnowledge(req.getPeerKnowledge());

        RecordKnowledge desired = req.getCanProvide().difference(mRepo.getRecordKnowledge());

        return PushQueryResponse.builder()
                .setDesired(desired)
                .setPeerKnowledgeUpdate(mRepo.getPeerKnowledge())
                .build();
    }
}
