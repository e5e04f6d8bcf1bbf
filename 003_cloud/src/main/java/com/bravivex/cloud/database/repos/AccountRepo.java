/*
 * Spring Data CRUD repository for AccountData keyed by UUID, adding a lookup by email derived from
 * the method name.
 */
package com.bravivex.cloud.database.repos;

import com.bravivex.cloud.database.entities.AccountData;

import java.util.UUID;

import org.springframework.data.repository.CrudRepository;

public interface AccountRepo extends CrudRepository<AccountData, UUID> {
    AccountData findOneByEmail(String email);
}
