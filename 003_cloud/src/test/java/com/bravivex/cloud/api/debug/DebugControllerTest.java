package com.bravivex.cloud.api.debug;

import com.bravivex.cloud.CloudTestBase;
import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.record.payload.Quality;
import com.lorrirel.datasync_springboot.DataSyncService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.Assert.assertEquals;

/**
 * Calls the debug endpoint and compares the MEDIUM string payloads of two realms before and after
 * the call. Records left in the shared store by earlier runs cancel out.
 */
public class DebugControllerTest extends CloudTestBase {

    @Autowired
    private DataSyncService mDataSync;


    /** /api/debug/addrecords writes its four records into the service's datasync store. */
    @Test
    public void addRecordsWritesIntoTheDataSyncStore() {
        Realm foobar = Realm.withName("foobar/123"), baz = Realm.withName("baz/567");
        // Snapshots are taken before the call so that only the new records are compared.
        List<String> foobarBefore = texts(foobar), bazBefore = texts(baz);

        assertEquals("OK", http.getForObject("/api/debug/addrecords", String.class));

        assertEquals(Arrays.asList("A", "B", "C"), added(foobarBefore, texts(foobar)));
        assertEquals(Arrays.asList("here another string"), added(bazBefore, texts(baz)));
    }

    private List<String> texts(Realm realm) {
        return mDataSync.getDataSync().read(realm).findRecords(null, null).getRecords().stream()
                .map(r -> r.getPayloads().get(Quality.MEDIUM).asStringPayload().getData())
                .collect(Collectors.toList());
    }

    private static List<String> added(List<String> before, List<String> after) {
        List<String> res = new ArrayList<>(after);
        // Each earlier text removes a single occurrence, so duplicates count like a multiset; for
        // example, before [A] and after [A, A, B] leave [A, B].
        before.forEach(res::remove);
        // Sorted, because the order in which the store returns records is not asserted.
        Collections.sort(res);
        return res;
    }
}
