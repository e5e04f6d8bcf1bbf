/*
 * Spring Data CRUD repository for EmploymentData keyed by UUID, with only the inherited
 * operations.
 */
package com.bravivex.cloud.database.repos;

import com.bravivex.cloud.database.entities.EmploymentData;

import java.util.UUID;

import org.springframework.data.repository.CrudRepository;

public interface EmploymentRepo extends CrudRepository<EmploymentData, UUID> {
}
