/*
 * Spring Data repository for RegistrationData keyed by UUID, with lookups by verify token and by
 * email plus verify code derived from the method names.
 */
package com.bravivex.cloud.database.repos;

import com.bravivex.cloud.database.entities.RegistrationData;

import java.util.UUID;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

public interface RegistrationRepo extends CrudRepository<RegistrationData, UUID> {

    RegistrationData findByVerifyToken(String verifyToken);

    RegistrationData findByEmailAndVerifyCode(String email, String verifyCode);

    @Modifying
    @Transactional
    @Query("DELETE FROM Registration r WHERE r.email = ?1")
    void deleteByEmail(String email);
}
