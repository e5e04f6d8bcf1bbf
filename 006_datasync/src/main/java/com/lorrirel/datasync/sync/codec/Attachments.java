/*
 * Holds the files and raw byte arrays attached to a sync message in two separate lists. Factories
 * return a shared empty instance, a fresh pair of growable lists, or read-only views over caller
 * lists, and the getters hand these lists out directly.
 */
package com.lorrirel.datasync.sync.codec;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static java.util.Collections.unmodifiableList;

public class Attachments {
    /**
     * Single shared empty instance, so its lists must stay unmodifiable.
     */
    private static final Attachments NONE = new Attachments(unmodifiableList(Collections.emptyList()), unmodifiableList(Collections.emptyList()));

    private List<File> mFiles;
    private List<byte[]> mBinaries;

    @SuppressWarnings("WeakerAccess")
    private Attachments(List<File> files, List<byte[]> binaries) {
        mFiles = files;
        mBinaries = binaries;
    }

    @SuppressWarnings("unused")
    public static Attachments mutable() {
        return new Attachments(new ArrayList<>(), new ArrayList<>());
    }

    public static Attachments none() {
        return NONE;
    }

    public static Attachments immutable(List<File> files, List<byte[]> binaries) {
        // Both lists empty collapses to NONE, so empty attachments share one object.
        if (files.isEmpty() && binaries.isEmpty()) {
            return NONE;
        }

        // Wraps without copying, so later changes to the caller's lists show through these views.
        return new Attachments(unmodifiableList(files), unmodifiableList(binaries));
    }

    public boolean isEmpty() {
        return mBinaries.isEmpty() && mFiles.isEmpty();
    }

    public List<File> getFiles() {
        return mFiles;
    }

    public List<byte[]> getBinaries() {
        return mBinaries;
    }

    public File getFile(int index) {
        // Rejects negative and too-large indexes with a message naming the missing index.
        if (index >= 0 && index < mFiles.size()) {
            return mFiles.get(index);
        } else {
            throw new IndexOutOfBoundsException("Missing attachment file with index: " + index);
        }
    }

    public byte[] getBinary(int index) {
        if (index >= 0 && index < mBinaries.size()) {
            return mBinaries.get(index);
        } else {
            throw new IndexOutOfBoundsException("Missing attachment binary with index: " + index);
        }
    }

    /**
     * Counts files plus binaries, e.g. 2 files and 3 binaries give 5.
     */
    public int size() {
        return mFiles.size()+mBinaries.size();
    }
}
