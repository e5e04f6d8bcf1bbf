/*
 * Spring Data create, read, update and delete access to record-channel link rows, with no queries
 * of its own.
 */
package com.lorrirel.datasync_springboot.database.repos;

import com.lorrirel.datasync_springboot.database.entities.RecordChannelData;

import org.springframework.data.repository.CrudRepository;

public interface RecordChannelRepo extends CrudRepository<RecordChannelData, Long> {
}
