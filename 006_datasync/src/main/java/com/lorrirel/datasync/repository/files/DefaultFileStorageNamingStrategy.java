package com.lorrirel.datasync.repository.files;

import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.record.RecordId;
import com.lorrirel.datasync.repository.record.payload.FilePayload;

import java.io.File;
import java.util.Locale;

/**
 * Stores a file as rootDir/&lt;realm path&gt;/&lt;creating peer&gt;/&lt;number&gt;-&lt;quality&gt;&lt;.ext&gt;.
 * Each "/"-separated part of the realm name becomes one directory, with characters other than
 * letters, digits, '.', '_' and '-' replaced by '_', and "." or ".." parts replaced too, so no
 * realm name reaches outside rootDir. The extension is kept from the original file name.
 */
public class DefaultFileStorageNamingStrategy implements FileStorageNamingStrategy {

    @Override
    public File getFile(File rootDir, Realm realm, RecordId recordId, FilePayload payload) {
        File dir = rootDir;
        for (String part : realm.getName().split("/")) {
            if (!part.isEmpty()) {
                dir = new File(dir, sanitize(part));
            }
        }
        dir = new File(dir, recordId.getCreatingPeer().toString());

        String name = recordId.getRecordNumber() + "-" + payload.getQuality().name().toLowerCase(Locale.ROOT)
                + extensionOf(payload.getFile().getName());
        return new File(dir, name);
    }

    private static String sanitize(String part) {
        if (part.equals(".") || part.equals("..")) {
            return "_";
        }
        return part.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private static String extensionOf(String fileName) {
        int dot = fileName.lastIndexOf('.');
        if (dot <= 0 || dot == fileName.length() - 1) {
            return "";
        }
        return sanitize(fileName.substring(dot));
    }
}
