/*
 * Spring Data access to channel rows: findOneByName finds a channel by name, and findForRecord
 * lists a record's channels through the record-channel links.
 */
package com.lorrirel.datasync_springboot.database.repos;

import com.lorrirel.datasync_springboot.database.entities.ChannelData;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface ChannelRepo extends CrudRepository<ChannelData, Long> {
  ChannelData findOneByName(String name);

  /**
   * Takes the record row's database id, not its RecordId.
   */
  @Query("SELECT rc.channel FROM RecordChannel rc WHERE rc.record.id = ?1")
  Iterable<ChannelData> findForRecord(long recordId);
}
