/*
 * Spring service that wraps the repositories in transactional lookups, inserts and deletes for
 * realms, peers, records, payloads, channels and peer-knowledge entries. Realm, peer, record,
 * payload and channel lookups share one pattern. selectX with require false returns null on a
 * miss, and with require true it throws DatabaseException. requireX is the throwing form, and
 * selectOrInsertX, where it exists, saves a new row on a miss. Realm names, peer UUIDs and channel
 * names are first resolved to rows, because the repository queries take database ids. Batch
 * lookups by RecordIdSet run one query per creating peer that has a stored row.
 */
package com.lorrirel.datasync_springboot.database.util;

import com.lorrirel.datasync.database.DatabaseException;
import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.repository.knowledge.RemotePeerKnowledgeEntry;
import com.lorrirel.datasync.repository.record.Channel;
import com.lorrirel.datasync.repository.record.RecordId;
import com.lorrirel.datasync.repository.record.RecordIdSet;
import com.lorrirel.datasync.repository.record.payload.Quality;
import com.lorrirel.datasync.util.CollectionUtils;
import com.lorrirel.datasync.util.DiscreteRangeSet;
import com.lorrirel.datasync_springboot.database.entities.ChannelData;
import com.lorrirel.datasync_springboot.database.entities.PayloadData;
import com.lorrirel.datasync_springboot.database.entities.PeerData;
import com.lorrirel.datasync_springboot.database.entities.PeerKnowledgeEntryData;
import com.lorrirel.datasync_springboot.database.entities.RealmData;
import com.lorrirel.datasync_springboot.database.entities.RecordChannelData;
import com.lorrirel.datasync_springboot.database.entities.RecordData;
import com.lorrirel.datasync_springboot.database.repos.ChannelRepo;
import com.lorrirel.datasync_springboot.database.repos.ConfigValueRepo;
import com.lorrirel.datasync_springboot.database.repos.CounterRepo;
import com.lorrirel.datasync_springboot.database.repos.PayloadRepo;
import com.lorrirel.datasync_springboot.database.repos.PeerKnowledgeEntryRepo;
import com.lorrirel.datasync_springboot.database.repos.PeerRepo;
import com.lorrirel.datasync_springboot.database.repos.RealmRepo;
import com.lorrirel.datasync_springboot.database.repos.RecordChannelRepo;
import com.lorrirel.datasync_springboot.database.repos.RecordRepo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.javatuples.Pair;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@SuppressWarnings({"UnusedDeclaration", "JpaQueryApiInspection"})
@Service
public class QueryHelper {
    // The repositories are field-injected, so the class works only as a bean created by Spring.
    @Autowired
    private ChannelRepo mChannelRepo;
    @Autowired
    private ConfigValueRepo mConfigValueRepo;
    @Autowired
    private CounterRepo mCounterRepo;
    @Autowired
    private PayloadRepo mPayloadRepo;
    @Autowired
    private PeerRepo mPeerRepo;
    @Autowired
    private PeerKnowledgeEntryRepo mPeerKnowledgeEntryRepo;
    @Autowired
    private RealmRepo mRealmRepo;
    @Autowired
    private RecordChannelRepo mRecordChannelRepo;
    @Autowired
    private RecordRepo mRecordRepo;

    // Throws DatabaseException naming the realm when it is missing.
    @Transactional
    public RealmData requireRealm(String name) {
        return selectRealm(name, true);
    }

    // Inserts a realm holding only its name when none exists, and returns the entity that save
    // hands back.
    @Transactional
    public RealmData selectOrInsertRealm(String name) {
        RealmData realm = selectRealm(name, false);
        if (realm == null) {
            realm = mRealmRepo.save(RealmData.builder().name(name).build());
        }
        return realm;
    }

    @Transactional
    public RealmData selectRealm(String name, boolean require) {
        RealmData res = mRealmRepo.findOneByName(name);

        if (require && (res == null)) {
            throw new DatabaseException("No such realm in database: " + name);
        }

        return res;
    }

    @Transactional
    public List<RealmData> selectAllRealms() {
        List<RealmData> res = new ArrayList<>();
        mRealmRepo.findAll().forEach(res::add);
        return res;
    }

    @Transactional
    public void deleteRealm(String name) {
        mRealmRepo.deleteByName(name);
    }

    @Transactional
    public void deleteAllRealms() {
        mRealmRepo.deleteAll();
    }

    @Transactional
    public PeerData requirePeer(UUID peerId) {
        return selectPeer(peerId, true);
    }

    @Transactional
    public PeerData selectOrInsertPeer(UUID peerId) {
        PeerData peer = selectPeer(peerId, false);
        if (peer == null) {
            peer = mPeerRepo.save(PeerData.builder().peerId(peerId).build());
        }
        return peer;
    }

    @Transactional
    private PeerData selectPeer(UUID peerId, boolean require) {
        PeerData res = mPeerRepo.findOneByPeerId(peerId);

        if (require && (res == null)) {
            throw new DatabaseException("No such peer in database: " + peerId);
        }

        return res;
    }

    @Transactional
    public RecordData requireRecord(String realmName, RecordId recordId) {
        RealmData dbRealm = requireRealm(realmName);
        PeerData creatingPeer = requirePeer(recordId.getCreatingPeer().getUUID());
        long recordNumber = recordId.getRecordNumber();
        return requireRecord(dbRealm, creatingPeer, recordNumber);
    }

    public RecordData requireRecord(RealmData realm, PeerData creatingPeer, long recordNumber) {
        return selectRecord(realm, creatingPeer, recordNumber, true);
    }

    @Transactional
    public RecordData selectRecord(RealmData realm, PeerData creatingPeer, long recordNumber, boolean require) {
        // The query takes the database ids of the realm and peer, not the realm name or peer UUID.
        RecordData res = mRecordRepo.findOneBy(realm.getId(), creatingPeer.getId(), recordNumber);

        if (require && (res == null)) {
            throw new DatabaseException("No such record in database: realm=" + realm.getName() + ", createdBy=" + creatingPeer.getPeerId() + ", recordNumber=" + recordNumber);
        }

        return res;
    }

    @Transactional
    public PayloadData requirePayload(String realmName, RecordId recordId, Quality quality) {
        RecordData record = requireRecord(realmName, recordId);
        return requirePayload(record, quality);
    }

    public PayloadData requirePayload(RecordData record, Quality quality) {
        return selectPayload(record, quality, true);
    }

    @Transactional
    public PayloadData selectPayload(RecordData record, Quality quality, boolean require) {
        // A null result means the record has no payload of this quality.
        PayloadData res = mPayloadRepo.findOneBy(record.getId(), quality);

        if (require && (res == null)) {
            throw new DatabaseException("No such payload in database: record=" + record.createRecordId() + ", quality=" + quality);
        }

        return res;
    }

    @Transactional
    public List<PayloadData> selectPayloads(Specification<PayloadData> spec) {
        return mPayloadRepo.findAll(spec);
    }

    @Transactional
    public Collection<RecordId> selectRecordIdsWithPayloadAvailable(RecordIdSet ids, Quality quality) {
        List<Pair<PeerId, PeerData>> peers = ids.getPeers().stream()
                .map(peer -> {
                            PeerData peerData = selectPeer(peer.getUUID(), false);
                            return peerData != null ? new Pair<>(peer, peerData) : null;
                        }
                )
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        // A set, so a number reported twice for the same peer yields only one ID.
        Set<RecordId> res = new HashSet<>(ids.size());

        for (Pair<PeerId, PeerData> p : peers) {
            long peerId = p.getValue1().getId();

            long[] expectedNumbers = ids.getNumbers(p.getValue0()).toPointsArray();

            // The peer's database id and its numbers feed the query's IN clause.
            Collection<Long> foundNumbers = mRecordRepo.findNumbersWithPayloadOfQuality(quality, peerId, expectedNumbers);

            for (long n : foundNumbers) {
                res.add(RecordId.create(p.getValue0(), n));
            }
        }

        return res;
    }

    @Transactional
    public Collection<PayloadData> selectPayloadsByRecordIdsWithQuality(RecordIdSet ids, Quality quality) {
        List<Pair<PeerId, PeerData>> peers = ids.getPeers().stream()
                .map(peer -> {
                            PeerData peerData = selectPeer(peer.getUUID(), false);
                            return peerData != null ? new Pair<>(peer, peerData) : null;
                        }
                )
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        List<PayloadData> res = new ArrayList<>(ids.size());

        for (Pair<PeerId, PeerData> p : peers) {
            long peerId = p.getValue1().getId();

            long[] expectedNumbers = ids.getNumbers(p.getValue0()).toPointsArray();

            res.addAll(mPayloadRepo.findAllByRecordIdsWithQuality(quality, peerId, expectedNumbers));
        }

        return res;
    }

    @Transactional
    public Iterable<ChannelData> requireChannels(RecordData record) {
        return mChannelRepo.findForRecord(record.getId());
    }

    @Transactional
    public ChannelData selectOrInsertChannel(String name) {
        ChannelData chan = selectChannel(name, false);
        if (chan == null) {
            chan = mChannelRepo.save(ChannelData.builder().name(name).build());
        }
        return chan;
    }

    @Transactional
    public ChannelData selectChannel(String name, boolean require) {
        ChannelData res = mChannelRepo.findOneByName(name);

        if (require && (res == null)) {
            throw new DatabaseException("No such channel in database: " + name);
        }

        return res;
    }

    @Transactional
    public List<ChannelData> selectOrInsertChannels(Set<Channel> channels) {
        return CollectionUtils.map(channels, new CollectionUtils.MapFunc<Channel, ChannelData>() {
            @Override
            public ChannelData map(Channel obj) {
                return selectOrInsertChannel(obj.getName());
            }
        });
    }

    @Transactional
    public List<Long> selectChannelIds(Set<Channel> channels, boolean require) {
        return CollectionUtils.map(channels, new CollectionUtils.MapFunc<Channel, Long>() {
            @Override
            public Long map(Channel obj) {
                ChannelData channel = selectChannel(obj.getName(), require);
                return channel != null ? channel.getId() : null;
            }
        });
    }

    // An entry already stored for the same realm, knowing peer, creating peer and quality keeps
    // its row and gains the entry's record numbers.
    @Transactional
    public void storePeerKnowledgeEntry(RealmData realm, RemotePeerKnowledgeEntry entry) {
        // Both peers are inserted when missing, so storing an entry can create peer rows.
        PeerData knowingPeer = selectOrInsertPeer(entry.getKnowingPeer().getUUID());
        PeerData creatingPeer = selectOrInsertPeer(entry.getCreatingPeer().getUUID());
        PeerKnowledgeEntryData entryData = mPeerKnowledgeEntryRepo.findOneBy(realm.getId(), knowingPeer.getId(), creatingPeer.getId(), entry.getQuality());
        DiscreteRangeSet recordNumbers = entry.getRecordNumbers();
        if (entryData == null) {
            // A new entry gets the realm, both peers and the quality here; its record numbers are
            // set below for both branches.
            entryData = PeerKnowledgeEntryData.builder()
                    .realm(realm)
                    .knowingPeer(knowingPeer)
                    .creatingPeer(creatingPeer)
                    .quality(entry.getQuality())
                    .build();
        } else {
            // The stored text is parsed back into a DiscreteRangeSet, and the entry's numbers are
            // added to it.
            recordNumbers = DiscreteRangeSet.fromString(entryData.getRecordNumbers()).add(recordNumbers);
        }
        // Record numbers persist as text from toString and come back through fromString, so the
        // two formats must stay in step.
        entryData.setRecordNumbers(recordNumbers.toString());
        mPeerKnowledgeEntryRepo.save(entryData);
    }

    @Transactional
    public List<PeerKnowledgeEntryData> selectPeerKnowledgeEntries(RealmData realm) {
        // Looks up entries by the realm's database id.
        return mPeerKnowledgeEntryRepo.findAllByRealmId(realm.getId());
    }

    @Transactional
    public RecordData save(RecordData recordData) {
        return mRecordRepo.save(recordData);
    }

    @Transactional
    public RecordChannelData save(RecordChannelData recordChannelData) {
        return mRecordChannelRepo.save(recordChannelData);
    }

    @Transactional
    public PayloadData save(PayloadData payloadData) {
        return mPayloadRepo.save(payloadData);
    }
}
