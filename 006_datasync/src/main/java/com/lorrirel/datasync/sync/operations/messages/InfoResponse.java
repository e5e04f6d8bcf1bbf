/*
 * Immutable response carrying the answering peer's local peer and its known remotes. InfoHandler
 * fills it from the peer registry, after it has merged the request into that registry.
 */
package com.lorrirel.datasync.sync.operations.messages;

import com.lorrirel.datasync.peers.LocalPeer;
import com.lorrirel.datasync.peers.RemotePeer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Carries the answering peer's own peer and the remote peers it knows, after it merged the request's.
 */
public final class InfoResponse implements Response {
    private final LocalPeer mSelf;
    private final Collection<RemotePeer> mRemotes;

    /**
     * The rules match InfoRequest. Building without setSelf throws IllegalArgumentException, and
     * null remotes become an empty list. Given remotes are copied into a read-only list, so later
     * changes to the registry's collection do not alter a response that was already built.
     */
    private InfoResponse(LocalPeer self, Collection<RemotePeer> remotes) {
        if (self == null) {
            throw new IllegalArgumentException("info response must carry the answering peer");
        }
        mSelf = self;
        mRemotes = Collections.unmodifiableList((remotes != null) ? new ArrayList<>(remotes) : new ArrayList<RemotePeer>());
    }

    public static Builder builder() {
        return new Builder();
    }

    public LocalPeer getSelf() {
        return mSelf;
    }

    public Collection<RemotePeer> getRemotes() {
        return mRemotes;
    }

    /**
     * Setters return the builder itself so calls can be chained, as in InfoHandler. Nothing is
     * checked until build.
     */
    public static class Builder {
        private LocalPeer mSelf;
        private Collection<RemotePeer> mRemotes;

        public InfoResponse build() {
            return new InfoResponse(mSelf, mRemotes);
        }

        public Builder setSelf(LocalPeer self) {
            mSelf = self;
            return this;
        }

        public Builder setRemotes(Collection<RemotePeer> remotes) {
            mRemotes = remotes;
            return this;
        }
    }
}
