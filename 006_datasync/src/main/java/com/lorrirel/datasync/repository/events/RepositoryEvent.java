package com.lorrirel.datasync.repository.events;

import com.lorrirel.datasync.DataSync;
import com.lorrirel.datasync.repository.ReadableRepository;
import com.lorrirel.datasync.repository.Realm;

/**
 * An event about the contents of one realm's repository.
 */
public abstract class RepositoryEvent implements DataSync.Event {
    private final ReadableRepository mRepository;

    RepositoryEvent(ReadableRepository repository) {
        mRepository = repository;
    }

    public ReadableRepository getRepository() {
        return mRepository;
    }

    public Realm getRealm() {
        return mRepository.getRealm();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + getRealm() + details() + "}";
    }

    /** What toString shows after the realm, each part led by ", ". */
    String details() {
        return "";
    }
}
