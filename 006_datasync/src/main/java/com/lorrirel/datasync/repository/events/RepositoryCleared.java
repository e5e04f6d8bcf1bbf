package com.lorrirel.datasync.repository.events;

import com.lorrirel.datasync.repository.ReadableRepository;
import com.lorrirel.datasync.repository.Realm;

/**
 * All records and knowledge of the realm were deleted.
 */
public final class RepositoryCleared implements RepositoryEvent {
    private final ReadableRepository mRepository;

    private RepositoryCleared(ReadableRepository repository) {
        mRepository = repository;
    }

    public static RepositoryCleared with(ReadableRepository repository) {
        return new RepositoryCleared(repository);
    }

    @Override
    public ReadableRepository getRepository() {
        return mRepository;
    }

    @Override
    public Realm getRealm() {
        return mRepository.getRealm();
    }

    @Override
    public String toString() {
        return "RepositoryCleared{" + getRealm() + "}";
    }
}
