package com.lorrirel.datasync.repository.files;

import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.record.RecordId;
import com.lorrirel.datasync.repository.record.payload.FilePayload;

import java.io.File;

/**
 * Decides where file storage keeps the file of a payload. Distinct (realm, record id, quality)
 * must give distinct files below rootDir.
 */
public interface FileStorageNamingStrategy {

    File getFile(File rootDir, Realm realm, RecordId recordId, FilePayload payload);
}
