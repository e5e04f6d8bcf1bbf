/*
 * Spring Data access to stored peer knowledge: for one realm, the record numbers that a knowing
 * peer holds from a creating peer at one quality. Both queries compare the database ids of realm
 * and peer rows, so callers must resolve those rows before querying.
 */
package com.lorrirel.datasync_springboot.database.repos;

import com.lorrirel.datasync.repository.record.payload.Quality;
import com.lorrirel.datasync_springboot.database.entities.PeerKnowledgeEntryData;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface PeerKnowledgeEntryRepo extends CrudRepository<PeerKnowledgeEntryData, Long> {
  /**
   * Returns null when nothing matches. Realm, knowing peer, creating peer and quality together
   * pick out one entry.
   */
  @Query("SELECT e FROM PeerKnowledgeEntry e WHERE e.realm.id = ?1 AND e.knowingPeer.id = ?2 AND e.creatingPeer.id = ?3 AND e.quality = ?4")
  PeerKnowledgeEntryData findOneBy(long realmId, long knowingPeerId, long creatingPeerId, Quality quality);

  /**
   * Every entry of the realm; the query gives no order.
   */
  @Query("SELECT e FROM PeerKnowledgeEntry e WHERE e.realm.id = ?1")
  List<PeerKnowledgeEntryData> findAllByRealmId(long realmId);
}
