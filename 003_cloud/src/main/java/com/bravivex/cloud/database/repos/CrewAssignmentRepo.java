/*
 * Spring Data CRUD repository for CrewAssignmentData keyed by UUID, with only the inherited
 * operations.
 */
package com.bravivex.cloud.database.repos;

import com.bravivex.cloud.database.entities.CrewAssignmentData;

import java.util.UUID;

import org.springframework.data.repository.CrudRepository;

public interface CrewAssignmentRepo extends CrudRepository<CrewAssignmentData, UUID> {
}
