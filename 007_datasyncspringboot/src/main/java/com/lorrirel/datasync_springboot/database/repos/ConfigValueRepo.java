/*
 * Spring Data access to named config rows, which PeerConfig reads by name, getting null when no
 * row has it.
 */
package com.lorrirel.datasync_springboot.database.repos;

import com.lorrirel.datasync_springboot.database.entities.ConfigValueData;

import org.springframework.data.repository.CrudRepository;

public interface ConfigValueRepo extends CrudRepository<ConfigValueData, Long> {
  ConfigValueData findOneByName(String name);
}
