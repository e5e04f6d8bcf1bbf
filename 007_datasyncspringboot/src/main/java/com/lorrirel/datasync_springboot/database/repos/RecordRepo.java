/*
 * Spring Data repository for record rows, with two JPQL lookups that take database ids rather than
 * names or UUIDs: one record by realm, creating peer and number, and a search over record numbers.
 */
package com.lorrirel.datasync_springboot.database.repos;

import com.lorrirel.datasync.repository.record.payload.Quality;
import com.lorrirel.datasync_springboot.database.entities.RecordData;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

@SuppressWarnings("UnusedDeclaration")
public interface RecordRepo extends CrudRepository<RecordData, Long> {
  @Query("SELECT r FROM Record r WHERE r.realm.id = ?1 AND r.createdBy.id = ?2 AND r.number = ?3")
  RecordData findOneBy(long realmId, long peerId, long recordNumber);

  /**
   * The inner join drops any number whose record has no payload of that quality.
   */
  @Query("SELECT r.number FROM Record r INNER JOIN r.payloads p WHERE p.quality = ?1 AND r.createdBy.id = ?2 AND r.number IN ?3")
  List<Long> findNumbersWithPayloadOfQuality(Quality quality, long peerId, long[] recordNumbers);
}
