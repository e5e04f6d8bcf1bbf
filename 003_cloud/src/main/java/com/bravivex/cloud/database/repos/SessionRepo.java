package com.bravivex.cloud.database.repos;

import com.bravivex.cloud.database.entities.SessionData;

import java.util.UUID;

import org.springframework.data.repository.CrudRepository;

/**
 * Spring Data CRUD repository for SessionData keyed by UUID; findByToken returns null when no
 * session has that token.
 */
public interface SessionRepo extends CrudRepository<SessionData, UUID> {
    /**
     * The query matches the token field.
     */
    SessionData findByToken(String token);
}
