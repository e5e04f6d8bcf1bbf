/*
 * Finds stored payloads and returns them with their records and channels as database-layer
 * objects. Lookups by record ID set and quality go through QueryHelper, and each hit becomes its
 * own single-payload result. findRecordsAndPayloads turns a RecordFilter into a criteria query
 * through PayloadFindSpecification, builds each candidate with ObjectBuilder, tests it again with
 * the filter in memory and stops at the limit. Its result groups accepted payloads by record ID,
 * lists each related record once and reports whether more matched.
 */
package com.lorrirel.datasync_springboot.database.util;

import com.lorrirel.datasync.database.DatabasePayload;
import com.lorrirel.datasync.database.DatabaseRecord;
import com.lorrirel.datasync.database.DatabaseRecordWithPayloads;
import com.lorrirel.datasync.database.RecordFilter;
import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.record.RecordId;
import com.lorrirel.datasync.repository.record.RecordIdSet;
import com.lorrirel.datasync.repository.record.payload.Quality;
import com.lorrirel.datasync_springboot.database.entities.ChannelData;
import com.lorrirel.datasync_springboot.database.entities.PayloadData;
import com.lorrirel.datasync_springboot.database.entities.RealmData;
import com.lorrirel.datasync_springboot.database.entities.RecordChannelData;
import com.lorrirel.datasync_springboot.database.entities.RecordData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.transaction.Transactional;

import org.springframework.data.jpa.domain.Specification;

public class PayloadFinder {
  private final QueryHelper mQueries;
  private final ObjectBuilder mBuilder;

  public PayloadFinder(QueryHelper queries, ObjectBuilder builder) {
    mQueries = queries;
    mBuilder = builder;
  }

  /**
   * Returns the IDs from the set whose record has a payload of exactly this quality; IDs whose
   * creating peer has no stored row are dropped.
   */
  public Collection<RecordId> checkPayloadAvailability(Quality quality, RecordIdSet ids) {
    return mQueries.selectRecordIdsWithPayloadAvailable(ids, quality);
  }

  public Collection<DatabaseRecordWithPayloads> getRecordsWithPayload(Quality quality, RecordIdSet ids) {
    // Every matched payload becomes its own DatabaseRecordWithPayloads with a one-element list, so
    // two payloads of one record give two results; channels are queried once per payload.
    return mQueries.selectPayloadsByRecordIdsWithQuality(ids, quality).stream()
        .map(payloadData -> {
                  RecordData recordData = payloadData.getRecord();
                  Iterable<ChannelData> channelsData = mQueries.requireChannels(recordData);
                  DatabaseRecord dbRecord = mBuilder.buildDatabaseRecord(recordData, channelsData);
                  DatabasePayload dbPayload = mBuilder.buildDatabasePayload(payloadData);
                  String realmName = recordData.getRealm().getName();
                  Realm realm = Realm.withName(realmName);
                  return new DatabaseRecordWithPayloads(realm, dbRecord, Collections.singletonList(dbPayload));
                }
        )
        .collect(Collectors.toList());

  }

  @Transactional
  public InternalRecordFilterResult findRecordsAndPayloads(Realm realm, RecordFilter filter, Integer limit) {
    RealmData dbRealm = mQueries.selectRealm(realm.getName(), false);
    // An unknown realm yields an empty result instead of the DatabaseException that selectRealm
    // throws when require is set.
    if (dbRealm == null) {
      return InternalRecordFilterResult.empty();
    }

    List<PayloadData> payloadCandidates = selectPayloadCandidates(dbRealm, filter);
    Map<RecordId, List<DatabasePayload>> acceptedPayloads = new HashMap<>(limit == null ? payloadCandidates.size() : limit);
    List<DatabaseRecord> relatedRecords = new ArrayList<>(limit == null ? payloadCandidates.size() : limit);
    Set<RecordId> relatedRecordIds = new HashSet<>(limit == null ? payloadCandidates.size() : limit);

    int count = 0;
    int total = 0;
    for (PayloadData payloadData : payloadCandidates) {
      RecordData recordData = payloadData.getRecord();
      // Records and channels are built for every candidate, including ones the filter then
      // rejects, because acceptsPayload tests the built objects.
      Iterable<ChannelData> channelsData = mQueries.requireChannels(recordData);
      DatabaseRecord dbRecord = mBuilder.buildDatabaseRecord(recordData, channelsData);
      DatabasePayload dbPayload = mBuilder.buildDatabasePayload(payloadData);

      RecordId recordId = dbRecord.getRecord().getId();

      // Rejected candidates skip both counters, so neither count nor total includes them.
      if (!filter.acceptsPayload(dbRecord, dbPayload)) {
        continue; // filter rejected
      }

      // Once count reaches the limit, further accepted payloads only raise total, which is what
      // signals hasMore.
      if ((limit == null) || (count < limit)) {
        List<DatabasePayload> payloads = acceptedPayloads.get(recordId);
        if (payloads == null) {
          payloads = new ArrayList<>();
          acceptedPayloads.put(recordId, payloads);

        }

        payloads.add(dbPayload);

        // Keeps relatedRecords at one entry per record even when several of its payloads are
        // accepted.
        if (!relatedRecordIds.contains(recordId)) {
          relatedRecordIds.add(recordId);
          relatedRecords.add(dbRecord);
        }

        ++count;
      }

      ++total;

      // Stops at the first accepted payload past the limit, so total is at most limit plus one and
      // is not the full match count; a limit of 0 breaks on the first accepted payload with
      // hasMore true.
      if ((limit != null) && (count == limit) && (total > count)) {
        break; // at least one more to come
      }
    }

    boolean hasMore = total > count;
    return new InternalRecordFilterResult(filter, acceptedPayloads, relatedRecords, hasMore);
  }

  private List<PayloadData> selectPayloadCandidates(RealmData realm, RecordFilter filter) {
    // Candidates come in the order the query returns them, since no sort is given, and the limit
    // keeps the first ones accepted in that order.
    PayloadFindSpecification spec = new PayloadFindSpecification(mQueries, realm, filter);
    return mQueries.selectPayloads(spec);
  }

  /**
   * Builds the criteria predicate for PayloadFinder: the realm condition, plus one condition per
   * non-null filter field, all joined with AND.
   */
  private static class PayloadFindSpecification implements Specification<PayloadData> {
    private final QueryHelper mQueries;
    private final RealmData mRealm;
    private final RecordFilter mFilter;

    public PayloadFindSpecification(QueryHelper queries, RealmData realm, RecordFilter filter) {
      mQueries = queries;
      mRealm = realm;
      mFilter = filter;
    }

    @Override
    public Predicate toPredicate(Root<PayloadData> payload, CriteriaQuery<?> query, CriteriaBuilder cb) {
      List<Predicate> p = new ArrayList<>();

      Join<PayloadData, RecordData> record = payload.join("record", JoinType.LEFT);
      p.add(cb.equal(record.get("realm"), mRealm.getId()));

      // A filter that accepts everything adds no condition, which leaves only the realm
      // restriction.
      if (!mFilter.acceptsAll()) {
        if (mFilter.getProcessingState() != null) {
          p.add(cb.equal(payload.get("processingState"), mFilter.getProcessingState()));
        }
        if (mFilter.getMinQuality() != null) {
          // Quality and timestamp bounds are inclusive, and a null bound leaves that side open.
          p.add(cb.greaterThanOrEqualTo(payload.get("quality"), mFilter.getMinQuality()));
        }
        if (mFilter.getMaxQuality() != null) {
          p.add(cb.lessThanOrEqualTo(payload.get("quality"), mFilter.getMaxQuality()));
        }
        if (mFilter.getMinTimestamp() != null) {
          p.add(cb.greaterThanOrEqualTo(record.get("timestamp"), mFilter.getMinTimestamp()));
        }
        if (mFilter.getMaxTimestamp() != null) {
          p.add(cb.lessThanOrEqualTo(record.get("timestamp"), mFilter.getMaxTimestamp()));
        }
        if (mFilter.getChannels() != null) {
          // Channel names are resolved with require false, so unknown names raise no exception.
          // When the lookup yields no ids, the predicate is cb.disjunction(), which matches
          // nothing, and the realm and other conditions are discarded.
          List<Long> availableFilterChannelIds = mQueries.selectChannelIds(mFilter.getChannels(), false);
          if (availableFilterChannelIds.isEmpty()) {
            return cb.disjunction(); // no matching expressions
          }
          Join<RecordData, RecordChannelData> recordChannels = record.join("recordChannels", JoinType.LEFT);
          p.add(recordChannels.get("channel").get("id").in(availableFilterChannelIds));
          // A record on several of the channels joins once per channel; each payload counts once.
          query.distinct(true);
        }
      }

      return cb.and(p.toArray(new Predicate[0]));
    }
  }
}
