/*
 * Spring Data access to named counter rows, found by name, with null when no row has that name.
 */
package com.lorrirel.datasync_springboot.database.repos;

import com.lorrirel.datasync_springboot.database.entities.CounterData;

import org.springframework.data.repository.CrudRepository;

public interface CounterRepo extends CrudRepository<CounterData, Long> {
  CounterData findOneByName(String name);
}
