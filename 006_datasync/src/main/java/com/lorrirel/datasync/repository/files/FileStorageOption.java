package com.lorrirel.datasync.repository.files;

/**
 * How a file payload's file gets into the realm's file storage: COPY leaves the original in
 * place, MOVE takes it away.
 */
public enum FileStorageOption {
    COPY, MOVE
}
