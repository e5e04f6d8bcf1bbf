package com.lorrirel.datasync.repository.events;

import com.lorrirel.datasync.repository.ReadableRepository;

/**
 * All records and knowledge of the realm were deleted.
 */
public final class RepositoryCleared extends RepositoryEvent {

    private RepositoryCleared(ReadableRepository repository) {
        super(repository);
    }

    public static RepositoryCleared with(ReadableRepository repository) {
        return new RepositoryCleared(repository);
    }
}
