package com.bravivex.cloud.database.repos;

import com.bravivex.cloud.database.entities.ShipData;

import java.util.UUID;

import org.springframework.data.querydsl.QueryDslPredicateExecutor;
import org.springframework.data.repository.CrudRepository;

/**
 * Spring Data repository for ShipData keyed by UUID, adding Querydsl predicate queries and a
 * lookup of one ship by IMO number derived from the method name.
 */
public interface ShipRepo extends CrudRepository<ShipData, UUID>, QueryDslPredicateExecutor<ShipData> {
    ShipData findOneByImoNumber(String imoNumber);
}
