package com.bravivex.cloud.database.repos;

import com.bravivex.cloud.database.entities.UserData;

import java.util.UUID;

import org.springframework.data.repository.CrudRepository;

/**
 * Spring Data CRUD repository for UserData keyed by UUID, adding a lookup of one user by email
 * derived from the method name.
 */
public interface UserRepo extends CrudRepository<UserData, UUID> {
    UserData findByEmail(String email);
}
