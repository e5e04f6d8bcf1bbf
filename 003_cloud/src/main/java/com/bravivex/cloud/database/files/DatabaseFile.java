/*
 * Wraps a file and lazily computes its MD5 hash string and byte length, caching each on first
 * request so later calls never reread the disk.
 */
package com.bravivex.cloud.database.files;

import com.lorrirel.datasync.util.HashUtils;

import java.io.File;

public class DatabaseFile
{
    private final File file;
    private String hash = null;
    private long length = -1L;

    public DatabaseFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public String getHash() {
        if(this.hash == null) {
            this.hash = HashUtils.md5String(this.file);
        }
        return this.hash;
    }

    public long getLength() {
        // -1 marks the length as not yet read; a missing file gives 0, which is then cached like
        // any other length.
        if(this.length < 0) {
            this.length = this.file.length();
        }
        return this.length;
    }
}
