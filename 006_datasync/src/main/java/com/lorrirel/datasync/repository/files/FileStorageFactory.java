package com.lorrirel.datasync.repository.files;

import com.lorrirel.datasync.repository.Realm;

import java.io.File;

/**
 * Creates the file storage of each realm below one root directory.
 */
public class FileStorageFactory {
    private final File mRootDir;
    private final FileStorageNamingStrategy mNamingStrategy;

    /**
     * A null rootDir makes every storage leave files where they are.
     */
    public FileStorageFactory(File rootDir, FileStorageNamingStrategy namingStrategy) {
        mRootDir = rootDir;
        mNamingStrategy = namingStrategy;
    }

    public FileStorage create(Realm realm) {
        return new FileStorage(mRootDir, realm, mNamingStrategy);
    }
}
