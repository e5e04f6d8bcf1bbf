package com.bravivex.cloud.services;

import com.bravivex.cloud.database.entities.AccountData;
import com.bravivex.cloud.database.entities.CompanyData;
import com.bravivex.cloud.database.entities.ShipData;
import com.bravivex.cloud.database.entities.UserData;

import java.util.UUID;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.hibernate.Hibernate;

/**
 * Base of the entity services: references to entities by id, and whether an association has been
 * loaded.
 */
public abstract class AbstractEntityService {

    /**
     * Field-injected, so subclasses with their own constructors need not pass it on.
     */
    @PersistenceContext
    private EntityManager mEntityManager;

    protected AccountData accountDataRef(UUID id) {
        return dataRef(AccountData.class, id);
    }

    protected CompanyData companyDataRef(UUID id) {
        return dataRef(CompanyData.class, id);
    }

    protected ShipData shipDataRef(UUID id) {
        return dataRef(ShipData.class, id);
    }

    protected UserData userDataRef(UUID id) {
        return dataRef(UserData.class, id);
    }

    /**
     * True when the association is present and its data is loaded, not only a lazy proxy. A proxy
     * still answers getId() without loading, since the ids use property access.
     */
    protected boolean isDataLoaded(Object data) {
        return data != null && Hibernate.isInitialized(data);
    }

    /**
     * A reference that is not loaded from the database; a null id gives null.
     */
    private <T> T dataRef(Class<T> type, UUID id) {
        if (id == null) {
            return null;
        }
        return mEntityManager.getReference(type, id);
    }
}
