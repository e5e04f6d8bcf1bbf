/*
 * Checks that the file storage naming strategy keeps a realm name holding .. steps and a space
 * under the root, and gives payloads that differ only in quality different files.
 */
package com.lorrirel.datasync.repository.files;

import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.record.RecordId;
import com.lorrirel.datasync.repository.record.payload.Payload;
import com.lorrirel.datasync.repository.record.payload.Quality;

import java.io.File;

import org.junit.Test;

import static org.junit.Assert.*;

public class DefaultFileStorageNamingStrategyTest {

    @Test
    public void realmNamesStayBelowTheRootAndQualitiesGetOwnFiles() {
        File root = new File("/tmp/root");
        RecordId id = RecordId.create(PeerId.random(), 4);
        DefaultFileStorageNamingStrategy strategy = new DefaultFileStorageNamingStrategy();

        File evil = strategy.getFile(root, Realm.withName("../../etc/x y"), id, Payload.file(Quality.LOW, new File("a.jpg"), null));
        // normalize resolves the .. steps first, so a path that escapes the root fails here.
        assertTrue(evil.toPath().normalize().startsWith(root.toPath()));
        // Expected shape: the realm directory with the space replaced, then the creating peer,
        // then number-quality with the source file's extension.
        assertTrue(evil.getPath().endsWith("x_y/" + id.getCreatingPeer() + "/4-low.jpg"));

        File high = strategy.getFile(root, Realm.withName("../../etc/x y"), id, Payload.file(Quality.HIGH, new File("a.jpg"), null));
        assertNotEquals(evil, high);
    }
}
