package com.lorrirel.datasync.repository;

import com.lorrirel.datasync.clock.Clock;
import com.lorrirel.datasync.database.RecordFilter;
import com.lorrirel.datasync.database.RecordFilterResult;
import com.lorrirel.datasync.eventbus.EventEmitter;
import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.repository.events.RepositoryEvent;
import com.lorrirel.datasync.repository.knowledge.PeerKnowledge;
import com.lorrirel.datasync.repository.knowledge.RecordKnowledge;
import com.lorrirel.datasync.repository.record.Channel;

import java.util.Collection;

/**
 * Read access to one realm: its records, what this peer knows of them and what it knows that
 * other peers know.
 */
public interface ReadableRepository {
    Clock getClock();

    Realm getRealm();

    PeerId getMyPeerId();

    EventEmitter<RepositoryEvent> getEvents();

    /**
     * The payloads of this realm held by this peer.
     */
    RecordKnowledge getRecordKnowledge();

    /**
     * Restricted to records on the channel; a null channel means all records.
     */
    RecordKnowledge getRecordKnowledge(Channel channel);

    /**
     * Restricted to records on any of the channels; null or empty means all records.
     */
    RecordKnowledge getRecordKnowledge(Collection<Channel> channels);

    /**
     * Own record knowledge under this peer's id, plus what remote peers reported they know.
     */
    PeerKnowledge getPeerKnowledge();

    /**
     * A null filter accepts all; a null limit means no limit. The limit counts payloads.
     */
    RecordFilterResult findRecords(RecordFilter filter, Integer limit);
}
