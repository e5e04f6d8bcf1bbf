package com.lorrirel.datasync.repository.record;

import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.util.DiscreteRangeSet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Immutable set of {@link RecordId} values with an additional per-peer number index.
 *
 * <p>
 * Besides the plain set of record ids, the class keeps the grouped representation
 * {@code peerId -> discrete record numbers} so it can efficiently describe unions, ranges and
 * membership tests.
 * </p>
 */
public class RecordIdSet implements Serializable {

    /**
     * Reusable empty instance.
     */
    private static final RecordIdSet EMPTY = new RecordIdSet(Collections.emptySet(), Collections.emptyMap());

    //lookup index

    /**
     * 1:1 table of peer ids and their corresponding numbers in this set. Every number here must exist in {@link
     * #mIds}.
     */
    private final Map<PeerId, DiscreteRangeSet> mNumbers;

    /**
     * Both fields are transient. readObject rebuilds them from mNumbers, the only serialized form
     * of the set.
     */
    private transient Set<RecordId> mIds;
    private transient Set<PeerId> mPeers;

    /**
     * Creates a new immutable set using already prepared backing collections.
     *
     * @param ids     full set of record ids
     * @param numbers per-peer representation
     */
    private RecordIdSet(final Set<RecordId> ids,
                        final Map<PeerId, DiscreteRangeSet> numbers
    ) {
        mIds = ids;
        // A read-only view of the map's keys, so the peer set always matches the per-peer index.
        mPeers = Collections.unmodifiableSet(numbers.keySet());
        mNumbers = numbers;
    }

    /**
     * Returns the reusable empty instance.
     */
    public static RecordIdSet empty() {
        return EMPTY;
    }

    /**
     * Creates a set that contains exactly one record id.
     */
    public static RecordIdSet single(final RecordId id) {
        final Set<RecordId> ids = Collections.singleton(id);
        final Map<PeerId, DiscreteRangeSet> numbers = Collections.singletonMap(
                id.getCreatingPeer(),
                DiscreteRangeSet.point(id.getRecordNumber())
        );

        return new RecordIdSet(ids, numbers);
    }

    /**
     * Creates a set from explicit record ids.
     *
     * <p>
     * Duplicate ids are removed automatically.
     * </p>
     */
    public static RecordIdSet from(final RecordId... ids) {
        if (ids.length == 0) {
            return empty();
        }
        else if (ids.length == 1) {
            return single(ids[0]);
        }
        else {
            // Two or more ids go through add(RecordId...), which drops duplicates. For example,
            // from(a, a, b) yields a set of size 2.
            return empty().add(ids);
        }
    }

    /**
     * Returns a new set with one additional id.
     */
    public RecordIdSet add(RecordId id) {
        // An id already present returns this same instance, and nothing is copied.
        if (contains(id)) {
            return this;
        }
        else {
            //copy values and add new
            final Set<RecordId> ids = new HashSet<>(mIds);
            // Each add copies both collections before changing them, so this instance never
            // changes.
            final Map<PeerId, DiscreteRangeSet> numbers = new HashMap<>(mNumbers);

            //add to id set
            ids.add(id);

            //add to numbers set
            {
                final PeerId peer = id.getCreatingPeer();
                DiscreteRangeSet ranges = numbers.get(peer);

                if (ranges != null) {
                    ranges = ranges.add(id.getRecordNumber());
                }
                else {
                    ranges = DiscreteRangeSet.point(id.getRecordNumber());
                }

                numbers.put(peer, ranges);
            }

            return new RecordIdSet(ids, numbers);
        }
    }

    /**
     * Returns a new set with multiple additional explicit ids.
     */
    public RecordIdSet add(RecordId... ids) {
        final Set<RecordId> all = new HashSet<>(mIds.size() + ids.length);
        all.addAll(mIds);

        final Map<PeerId, DiscreteRangeSet> numbers = new HashMap<>(this.mNumbers);

        for (RecordId id : ids) {
            // add() is false for ids already present or repeated within the array. Only new ids
            // extend the per-peer ranges, which keeps both indexes in step.
            if (all.add(id)) {
                //id was not already contained in previous set

                final PeerId peer = id.getCreatingPeer();
                DiscreteRangeSet ranges = numbers.get(peer);

                if (ranges != null) {
                    ranges = ranges.add(id.getRecordNumber());
                }
                else {
                    ranges = DiscreteRangeSet.point(id.getRecordNumber());
                }

                numbers.put(peer, ranges);
            }
        }

        return new RecordIdSet(all, numbers);
    }

    /**
     * Returns a new set with ids added for one peer and an explicit range of record numbers.
     */
    public RecordIdSet add(PeerId peer, DiscreteRangeSet numbers) {

        // Ranges are expanded into single points. For example, numbers 1 to 1000 create 1000
        // RecordId objects in the id set.
        final long[] rawNumbers = numbers.toPointsArray();

        // The capacity hint assumes size() counts points, not ranges.
        final Set<RecordId> all = new HashSet<>(mIds.size() + numbers.size());
        all.addAll(mIds);

        final Map<PeerId, DiscreteRangeSet> numbersMap = new HashMap<>(this.mNumbers);

        for (long number : rawNumbers) {
            final RecordId id = RecordId.create(peer, number);
            if (all.add(id)) {
                final DiscreteRangeSet ranges;
                {
                    final DiscreteRangeSet exisitingRanges = numbersMap.get(peer);

                    if (exisitingRanges != null) {
                        ranges = exisitingRanges.add(id.getRecordNumber());
                    }
                    else {
                        ranges = DiscreteRangeSet.point(id.getRecordNumber());
                    }
                }

                numbersMap.put(peer, ranges);
            }
        }

        return new RecordIdSet(all, numbersMap);
    }

    /**
     * Returns the number of stored record ids.
     */
    public int size() {
        return mIds.size();
    }

    /**
     * Returns all contained record ids.
     */
    public Set<RecordId> getIds() {
        return mIds;
    }

    /**
     * Returns all peers contained in this set.
     */
    public Set<PeerId> getPeers() {
        return mPeers;
    }

    /**
     * Returns all record numbers contained for one peer.
     *
     * @param peer peer whose ranges should be returned
     * @return discrete set of record numbers for the peer or an empty set if the peer is unknown
     */
    public DiscreteRangeSet getNumbers(PeerId peer) {
        final DiscreteRangeSet ranges = mNumbers.get(peer);
        // Returns an empty set instead of null, so callers can query unknown peers directly.
        return ranges != null ? ranges : DiscreteRangeSet.empty();
    }

    /**
     * Tests whether the set contains one exact record id.
     */
    public boolean contains(final RecordId recordId) {
        return mIds.contains(recordId);
    }

    /**
     * Tests whether the set contains at least one record for the supplied peer.
     */
    public boolean contains(final PeerId peerId) {
        // A peer key exists only when at least one of its numbers was added, because every path
        // that adds a key also adds a point.
        return mNumbers.containsKey(peerId);
    }

    /**
     * Tests whether the set contains an id from one peer at one record number.
     */
    public boolean contains(final PeerId peerId, final long number) {
        final DiscreteRangeSet ranges = mNumbers.get(peerId);
        return ranges != null && ranges.contains(number);
    }

    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();

        mPeers = this.mNumbers.keySet();
        // The id set is rebuilt point by point from the deserialized per-peer numbers.
        mIds = new HashSet<>();

        for (final PeerId peerId : mPeers) {
            final DiscreteRangeSet discreteRanges = mNumbers.get(peerId);

            for (final long number : discreteRanges.toPointsArray()) {
                mIds.add(RecordId.create(peerId, number));
            }
        }
    }

}
