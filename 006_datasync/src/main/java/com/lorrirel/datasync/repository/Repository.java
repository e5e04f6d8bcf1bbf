package com.lorrirel.datasync.repository;

/**
 * Read and write access to one realm.
 */
public interface Repository extends ReadableRepository, WritableRepository {
}
