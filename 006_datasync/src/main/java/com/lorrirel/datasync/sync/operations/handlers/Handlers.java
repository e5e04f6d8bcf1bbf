package com.lorrirel.datasync.sync.operations.handlers;

import com.lorrirel.datasync.peers.InternalPeers;
import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.Repositories;
import com.lorrirel.datasync.sync.operations.messages.InfoRequest;
import com.lorrirel.datasync.sync.operations.messages.InfoResponse;
import com.lorrirel.datasync.sync.operations.messages.PullRequest;
import com.lorrirel.datasync.sync.operations.messages.PullResponse;
import com.lorrirel.datasync.sync.operations.messages.PushQueryRequest;
import com.lorrirel.datasync.sync.operations.messages.PushQueryResponse;
import com.lorrirel.datasync.sync.operations.messages.PushRequest;
import com.lorrirel.datasync.sync.operations.messages.PushResponse;
import com.lorrirel.datasync.sync.operations.messages.Request;
import com.lorrirel.datasync.sync.operations.messages.Response;
import com.lorrirel.datasync.sync.operations.messages.TimeRequest;
import com.lorrirel.datasync.sync.operations.messages.TimeResponse;

public class Handlers {
    private final Repositories mRepos;
    private final InternalPeers mPeers;

    public Handlers(Repositories repos, InternalPeers peers) {
        mRepos = repos;
        mPeers = peers;
    }

    public Repositories getRepos() {
        return mRepos;
    }

    public InternalPeers getPeers() {
        return mPeers;
    }

    public Response handle(Request req) {
        if (req == null) {
            // Null is rejected up front with the parameter name instead of failing inside the type
            // checks.
            throw new NullPointerException("req");
        }

        // The first matching instanceof wins, so the order of these checks matters only if one
        // request class extends another.
        if (req instanceof InfoRequest) {
            return handle((InfoRequest) req);
        }

        if (req instanceof PullRequest) {
            return handle((PullRequest) req);
        }

        if (req instanceof PushRequest) {
            return handle((PushRequest) req);
        }

        if (req instanceof PushQueryRequest) {
            return handle((PushQueryRequest) req);
        }

        if (req instanceof TimeRequest) {
            return handle((TimeRequest) req);
        }

        // Any Request subtype not listed above ends here, with its runtime class in the message.
        throw new IllegalArgumentException("Unsupported request given: " + req.getClass());
    }

    public InfoResponse handle(InfoRequest req) {
        return new InfoHandler(mPeers).handle(req);
    }

    public PullResponse handle(PullRequest req) {
        // The request constructor has already rejected a null or none realm, so the lookup always
        // receives a real realm.
        Realm realm = req.getRealm();
        return new PullHandler(mRepos.get(realm)).handle(req);
    }

    public PushResponse handle(PushRequest req) {
        Realm realm = req.getRealm();
        return new PushHandler(mRepos.get(realm)).handle(req);
    }

    public PushQueryResponse handle(PushQueryRequest req) {
        Realm realm = req.getRealm();
        return new PushQueryHandler(mRepos.get(realm)).handle(req);
    }

    public TimeResponse handle(TimeRequest req) {
        return new TimeHandler(mRepos.getClock()).handle(req);
    }
}
