/*
 * Restarts the Spring context between writing and reading, to show which service state comes back
 * from the database. Each test starts from clean tables. TestApp.restart replaces mContext, so the
 * after-method closes whichever context is current. dataSync() looks the service up again on every
 * call, which lets it reach the restarted instance.
 */
package com.lorrirel.datasync_springboot;

import static org.junit.Assert.assertEquals;

import com.lorrirel.datasync.DataSync;
import com.lorrirel.datasync.peers.LocalPeer;
import com.lorrirel.datasync.repository.Metadata;
import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.files.FileStorageOption;
import com.lorrirel.datasync.repository.record.Channel;
import com.lorrirel.datasync.repository.record.RecordWithPayloads;
import com.lorrirel.datasync.repository.record.payload.Payload;
import com.lorrirel.datasync.repository.record.payload.PayloadsByQuality;
import com.lorrirel.datasync.repository.record.payload.Quality;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * What the service keeps across a restart of the application.
 */
public class DataSyncServiceTest {
    private ConfigurableApplicationContext mContext;

    @Before
    public void start() {
        mContext = TestApp.startClean();
    }

    @After
    public void stop() {
        mContext.close();
    }

    private DataSync dataSync() {
        return mContext.getBean(DataSyncService.class).getDataSync();
    }

    @Test
    public void startServesOnThePortAndKeepsPeerIdAndMetaAcrossRestart() throws Exception {
        int port = mContext.getEnvironment().getProperty("datasync.network.server.port", Integer.class);
        try (Socket s = new Socket()) {
            // A connection within two seconds shows that start opened the configured server port;
            // try-with-resources closes the socket right away.
            s.connect(new InetSocketAddress("127.0.0.1", port), 2000);
        }
        // The meta value is a JSON string, compared as a whole after the restart.
        Metadata meta = Metadata.with("server", "{\"type\":\"cloud\",\"name\":\"Nemo\"}");
        dataSync().setMyPeerMeta(meta);

        // The new context keeps the tables, so peer id, meta and meta version must come back from
        // the database.
        mContext = TestApp.restart(mContext);

        LocalPeer local = dataSync().peers().getLocal();
        assertEquals(TestApp.PEER_ID, dataSync().getMyPeerId());
        assertEquals(meta, local.getMeta());
        // One call to setMyPeerMeta gives meta version 1, and the version must also survive the
        // restart.
        assertEquals(1, local.getMetaVersion());
    }

    @Test
    public void recordNumbersKeepCountingAfterRestart() {
        Realm realm = Realm.withName("numbers");
        writeString(realm, "before");
        mContext = TestApp.restart(mContext);
        writeString(realm, "after");

        List<Long> numbers = new ArrayList<>();
        for (RecordWithPayloads r : dataSync().read(realm).findRecords(null, null).getRecords()) {
            numbers.add(r.getRecordId().getRecordNumber());
        }
        numbers.sort(null);
        assertEquals(2, numbers.size());
        // Counting resumes from the stored counter: if the first record got number 1, the second
        // gets 2, not 1 again.
        assertEquals(numbers.get(0) + 1, (long) numbers.get(1));
    }

    private void writeString(Realm realm, String data) {
        dataSync().write(realm).newRecord(Channel.withNames("c"), 1L, Metadata.none(),
                PayloadsByQuality.one(Payload.string(Quality.LOW, data, null)), FileStorageOption.COPY);
    }
}
