package com.bravivex.cloud.database.entities;

import javax.persistence.MappedSuperclass;

/**
 * Common base of the cloud's entities. It maps no columns of its own.
 */
@MappedSuperclass
public abstract class BaseData {
}
