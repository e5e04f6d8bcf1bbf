/*
 * Spring Data repository for payload rows, with two JPQL lookups keyed by database ids: one
 * payload by record and quality, and a batch by creating peer and record numbers.
 */
package com.lorrirel.datasync_springboot.database.repos;

import com.lorrirel.datasync.repository.record.payload.Quality;
import com.lorrirel.datasync_springboot.database.entities.PayloadData;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

@SuppressWarnings("UnusedDeclaration")
public interface PayloadRepo extends CrudRepository<PayloadData, Long>, JpaSpecificationExecutor<PayloadData> {
  @Query("SELECT p FROM Payload p WHERE p.record.id = ?1 AND p.quality = ?2")
  PayloadData findOneBy(long recordId, Quality quality);

  /**
   * Joins through the record to match its creating peer and number; the realm is not part of the
   * condition.
   */
  @Query("SELECT p FROM Payload p LEFT JOIN p.record r WHERE p.quality = ?1 AND r.createdBy.id = ?2 AND r.number IN ?3")
  List<PayloadData> findAllByRecordIdsWithQuality(Quality quality, long peerId, long[] recordNumbers);
}
