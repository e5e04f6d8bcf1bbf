package com.bravivex.cloud.database.repos;

import com.bravivex.cloud.database.entities.SessionData;

import java.util.UUID;

import org.springframework.data.repository.CrudRepository;

public interface SessionRepo extends CrudRepository<SessionData, UUID> {
    /**
     * The query matches the token field, whatever the parameter name says.
     */
    SessionData findByToken(String uuid);
}
