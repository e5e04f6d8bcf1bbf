package com.lorrirel.datasync.repository;

import com.lorrirel.datasync.clock.Clock;
import com.lorrirel.datasync.database.Database;
import com.lorrirel.datasync.database.RecordFilter;
import com.lorrirel.datasync.eventbus.EventBus;
import com.lorrirel.datasync.eventbus.EventEmitter;
import com.lorrirel.datasync.eventbus.SimpleEventBus;
import com.lorrirel.datasync.repository.events.RepositoryEvent;
import com.lorrirel.datasync.repository.files.FileStorageFactory;
import com.lorrirel.datasync.repository.processing.DataProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One repository per realm, created on first use, for one DataSync. Their events are forwarded to
 * one bus. The realm map is guarded by mMonitor, since transport threads reach it too; repository
 * work runs outside that lock.
 */
public class Repositories {
    private final Clock mClock;
    private final Database mDatabase;
    private final FileStorageFactory mFileStorageFactory;

    private final EventBus<RepositoryEvent> mEventBus = new SimpleEventBus<>();

    private final Object mMonitor = new Object();
    private final Map<Realm, RepositoryImpl> mRepositories = new HashMap<>();
    private DataProcessor mDataProcessor;

    public Repositories(Clock clock, Database database, FileStorageFactory fileStorageFactory) {
        mClock = clock;
        mDatabase = database;
        mFileStorageFactory = fileStorageFactory;
    }

    public Clock getClock() {
        return mClock;
    }

    public EventEmitter<RepositoryEvent> getEvents() {
        return mEventBus;
    }

    /**
     * Applies to the repositories that exist and to those created later.
     */
    public void setDataProcessor(DataProcessor dataProcessor) {
        synchronized (mMonitor) {
            mDataProcessor = dataProcessor;
            for (RepositoryImpl repo : mRepositories.values()) {
                repo.setDataProcessor(dataProcessor);
            }
        }
    }

    public InternalRepository get(Realm realm) {
        if (realm == null || realm.isNone()) {
            throw new IllegalArgumentException("a repository needs a realm, given: " + realm);
        }
        synchronized (mMonitor) {
            RepositoryImpl repo = mRepositories.get(realm);
            if (repo == null) {
                repo = RepositoryImpl.create(mClock, mDatabase, realm, mFileStorageFactory);
                repo.setDataProcessor(mDataProcessor);
                repo.getEvents().subscribe(mEventBus);
                mRepositories.put(realm, repo);
            }
            return repo;
        }
    }

    /**
     * A null realm replays every realm the database holds; a null filter accepts all.
     */
    public void replayRecords(Realm realm, RecordFilter filter) {
        List<Realm> realms = new ArrayList<>();
        if (realm != null) {
            realms.add(realm);
        } else {
            // collected first, so no repository lock is taken inside the database's visit
            mDatabase.forEachRealm(realms::add);
        }
        for (Realm r : realms) {
            get(r).replayRecords(filter);
        }
    }

    /**
     * Clears every realm the database holds and every repository in use; each one posts
     * RepositoryCleared.
     */
    public void clearAll() {
        Set<Realm> realms = new LinkedHashSet<>();
        mDatabase.forEachRealm(realms::add);
        synchronized (mMonitor) {
            realms.addAll(mRepositories.keySet());
        }
        for (Realm realm : realms) {
            get(realm).clear();
        }
    }

    /**
     * Drops the repositories; later calls create new ones.
     */
    public void shutdown() {
        synchronized (mMonitor) {
            mRepositories.clear();
        }
    }
}
