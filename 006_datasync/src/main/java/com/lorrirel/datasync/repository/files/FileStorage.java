package com.lorrirel.datasync.repository.files;

import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.record.RecordWithPayloads;
import com.lorrirel.datasync.repository.record.payload.FilePayload;
import com.lorrirel.datasync.repository.record.payload.Payload;
import com.lorrirel.datasync.repository.record.payload.PayloadsByQuality;
import com.lorrirel.datasync.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Keeps the files of one realm's file payloads below the root directory, placed by the naming
 * strategy.
 */
public class FileStorage {
    private final File mRootDir;
    private final Realm mRealm;
    private final FileStorageNamingStrategy mNamingStrategy;

    FileStorage(File rootDir, Realm realm, FileStorageNamingStrategy namingStrategy) {
        mRootDir = rootDir;
        mRealm = realm;
        mNamingStrategy = namingStrategy;
    }

    /**
     * Returns the records in the same order, each file payload pointing at its file in storage,
     * which has been copied or moved there as option says. Other payloads pass unchanged. A file
     * already at its storage place stays as it is. Without a root directory nothing is changed.
     * A file that cannot be stored throws UncheckedIOException; files stored before stay.
     */
    public Collection<RecordWithPayloads> store(Collection<RecordWithPayloads> records, FileStorageOption option) {
        if (mRootDir == null) {
            return records;
        }

        List<RecordWithPayloads> res = new ArrayList<>(records.size());
        for (RecordWithPayloads rwp : records) {
            res.add(store(rwp, option));
        }
        return res;
    }

    private RecordWithPayloads store(RecordWithPayloads rwp, FileStorageOption option) {
        boolean changed = false;
        PayloadsByQuality payloads = PayloadsByQuality.none();
        for (Payload payload : rwp.getPayloads()) {
            if (payload.getDataType() == Payload.DataType.FILE) {
                FilePayload filePayload = payload.asFilePayload();
                File target = mNamingStrategy.getFile(mRootDir, mRealm, rwp.getRecordId(), filePayload);
                if (!isSameFile(filePayload.getFile(), target)) {
                    transfer(filePayload.getFile(), target, option);
                    payload = Payload.file(filePayload.getQuality(), target, filePayload.getMeta());
                    changed = true;
                }
            }
            payloads = payloads.add(payload);
        }

        if (!changed) {
            return rwp;
        }
        return rwp.getRecord() != null
                ? RecordWithPayloads.withRecord(rwp.getRecord(), payloads)
                : RecordWithPayloads.withRecordId(rwp.getRecordId(), payloads);
    }

    private static void transfer(File source, File target, FileStorageOption option) {
        boolean ok;
        if (option == FileStorageOption.MOVE) {
            // an atomic move fails across file systems; copy and delete instead
            ok = FileUtils.move(source, target);
            if (!ok && FileUtils.copy(source, target)) {
                FileUtils.delete(source);
                ok = true;
            }
        } else {
            ok = FileUtils.copy(source, target);
        }
        if (!ok) {
            throw new UncheckedIOException(new IOException("Unable to " + option + " file " + source + " to " + target));
        }
    }

    private static boolean isSameFile(File a, File b) {
        return a.getAbsoluteFile().toPath().normalize().equals(b.getAbsoluteFile().toPath().normalize());
    }
}
