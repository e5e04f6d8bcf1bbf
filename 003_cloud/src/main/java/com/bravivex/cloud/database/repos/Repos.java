package com.bravivex.cloud.database.repos;

/**
 * Empty interface: it declares no methods, constants or supertypes.
 */
public interface Repos
{
}
