package com.bravivex.cloud.database.repos;

import com.bravivex.cloud.database.entities.ShipRelationData;

import java.util.UUID;

import org.springframework.data.repository.CrudRepository;

/**
 * Spring Data CRUD repository for ShipRelationData keyed by UUID, with only the inherited
 * operations.
 */
public interface ShipRelationRepo extends CrudRepository<ShipRelationData, UUID> {
}
