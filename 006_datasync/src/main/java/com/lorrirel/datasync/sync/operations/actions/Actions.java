/*
 * Builds sync actions around one shared repository collection and peer registry. Each create
 * method returns a new action, and the realm-based ones resolve the realm to its repository at
 * creation time, so that action works on that one repository. The caller then runs the action
 * through execute with its own state, dispatcher and target.
 */
package com.lorrirel.datasync.sync.operations.actions;

import com.lorrirel.datasync.database.RecordFilter;
import com.lorrirel.datasync.peers.InternalPeers;
import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.Repositories;

public class Actions {

    private final Repositories mRepos;
    private final InternalPeers mPeers;

    public Actions(Repositories repos, InternalPeers peers) {
        mRepos = repos;
        mPeers = peers;
    }

    public Repositories getRepos() {
        return mRepos;
    }

    public InternalPeers getPeers() {
        return mPeers;
    }

    public TimeAction createTime() {
        return new TimeAction(mRepos.getClock());
    }

    public InfoAction createInfo() {
        return new InfoAction(mPeers);
    }

    /**
     * The filter and limit are passed through unchanged; the pull and push actions use an
     * accept-all filter when given null.
     */
    public PullAction createPull(Realm realm, RecordFilter filter, Integer limit) {
        return new PullAction(mRepos.get(realm), filter, limit);
    }

    public PushAction createPush(Realm realm, RecordFilter filter, Integer limit) {
        return new PushAction(mRepos.get(realm), filter, limit);
    }

    public PushQueryAction createPushQuery(Realm realm) {
        return new PushQueryAction(mRepos.get(realm));
    }

    public TwoStepPushAction createTwoStepPush(Realm realm, RecordFilter filter, Integer limit) {
        return new TwoStepPushAction(mRepos.get(realm), filter, limit);
    }

    /**
     * chunkSize becomes the limit of every chunk. A null or non-positive maxChunks lets the
     * iteration continue until a chunk pushes no records.
     */
    public IterativeTwoStepPushAction createIterativeTwoStepPush(Realm realm,
                                                                 RecordFilter filter,
                                                                 int chunkSize,
                                                                 Integer maxChunks) {
        return new IterativeTwoStepPushAction(mRepos.get(realm), filter, chunkSize, maxChunks);
    }
}
