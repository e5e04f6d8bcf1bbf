package com.lorrirel.datasync_springboot.database.repos;

import com.lorrirel.datasync_springboot.database.entities.RealmData;

import org.springframework.data.repository.CrudRepository;

public interface RealmRepo extends CrudRepository<RealmData, Long> {
  RealmData findOneByName(String name);

  /**
   * Removes through the entity manager, so the realm's records and knowledge are removed with it.
   */
  void deleteByName(String name);
}
