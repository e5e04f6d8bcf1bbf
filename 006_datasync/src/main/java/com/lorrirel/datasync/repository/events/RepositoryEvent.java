package com.lorrirel.datasync.repository.events;

import com.lorrirel.datasync.DataSync;
import com.lorrirel.datasync.repository.ReadableRepository;
import com.lorrirel.datasync.repository.Realm;

/**
 * An event about the contents of one realm's repository.
 */
public interface RepositoryEvent extends DataSync.Event {

    ReadableRepository getRepository();

    Realm getRealm();
}
