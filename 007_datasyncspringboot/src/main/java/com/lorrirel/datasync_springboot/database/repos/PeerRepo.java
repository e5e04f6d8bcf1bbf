/*
 * Spring Data access to peer rows, found by the peer's UUID rather than by the row's generated id.
 */
package com.lorrirel.datasync_springboot.database.repos;

import com.lorrirel.datasync_springboot.database.entities.PeerData;

import java.util.UUID;

import org.springframework.data.repository.CrudRepository;

public interface PeerRepo extends CrudRepository<PeerData, Long> {
  PeerData findOneByPeerId(UUID peerId);
}
