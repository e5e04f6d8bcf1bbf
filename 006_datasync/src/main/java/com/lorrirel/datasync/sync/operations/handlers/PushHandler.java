package com.lorrirel.datasync.sync.operations.handlers;

import com.lorrirel.datasync.repository.InternalRepository;
import com.lorrirel.datasync.repository.files.FileStorageOption;
import com.lorrirel.datasync.sync.operations.messages.PushRequest;
import com.lorrirel.datasync.sync.operations.messages.PushResponse;

/**
 * Server side of a push: stores the pushed records and answers with our peer knowledge, which
 * then includes them.
 */
public class PushHandler {

    private final InternalRepository mRepo;

    public PushHandler(InternalRepository repo) {
        mRepo = repo;
    }

    /**
     * Attached files arrive as temporary files of the transport, so they are moved into storage.
     */
    public PushResponse handle(PushRequest req) {
        mRepo.addRemotePeerKnowledge(req.getPeerKnowledge());
        mRepo.addRecords(req.getRecords(), FileStorageOption.MOVE);

        return PushResponse.builder()
                .setPeerKnowledgeUpdate(mRepo.getPeerKnowledge())
                .build();
    }
}
