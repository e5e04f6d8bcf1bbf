/*
 * Pushes records from one in-memory DataSync peer to another in the same process with an iterative
 * two-step push, and checks its progress reporting. Direct takes the place of a transport by
 * calling the server's request handlers. An ActionState written here stores the last progress
 * report. The test expects five of five at the end and equal record knowledge for the realm on
 * both peers.
 */
package com.lorrirel.datasync.sync.operations.actions;

import com.lorrirel.datasync.DataSync;
import com.lorrirel.datasync.DataSyncFactory;
import com.lorrirel.datasync.clock.Clock;
import com.lorrirel.datasync.database.Database;
import com.lorrirel.datasync.database.in_memory.InMemoryDatabase;
import com.lorrirel.datasync.repository.Metadata;
import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.files.FileStorageOption;
import com.lorrirel.datasync.repository.processing.DataProcessor;
import com.lorrirel.datasync.repository.record.payload.Payload;
import com.lorrirel.datasync.repository.record.payload.PayloadsByQuality;
import com.lorrirel.datasync.repository.record.payload.Quality;
import com.lorrirel.datasync.sync.Transport;
import com.lorrirel.datasync.sync.operations.DataOperations;
import com.lorrirel.datasync.sync.operations.control.ActionState;
import com.lorrirel.datasync.sync.operations.control.OnProgress;
import com.lorrirel.datasync.sync.operations.messages.Request;
import com.lorrirel.datasync.sync.operations.messages.Response;
import com.lorrirel.datasync.sync.operations.messages.SimpleRequestDispatcher;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import org.junit.Test;

import static org.junit.Assert.*;

public class IterativeTwoStepPushActionTest {

    /**
     * Each call builds a separate peer with its own clock and in-memory database, no data
     * processor, no file storage root and no sync transports.
     */
    private static DataSync peer() {
        return DataSync.create(new DataSyncFactory() {
            @Override
            public Clock clock() {
                return new Clock();
            }

            @Override
            public Database database() {
                return new InMemoryDatabase();
            }

            @Override
            public DataProcessor dataProcessor() {
                return null;
            }

            @Override
            public File fileStorageRootDir() {
                return null;
            }

            @Override
            public Collection<String> syncTransportNames() {
                return Collections.emptyList();
            }

            @Override
            public Transport syncTransport(String name, DataOperations dataOperations) {
                // No transport names are listed, so this is not expected to be reached.
                throw new IllegalStateException(name);
            }
        });
    }

    /** Hands each request straight to the other peer's handlers, as its server would. */
    private static final class Direct extends SimpleRequestDispatcher<DataSync> {
        @Override
        public Future<Response> requestRaw(Request request, DataSync server, Class<? extends Response> expected) {
            // Handles the request synchronously on the server and returns an already completed
            // future; the expected response class is not used.
            return CompletableFuture.completedFuture(server.sync().getDataOperations().handlers().handle(request));
        }
    }

    /** The progress counts the records pushed over all chunks. */
    @Test
    public void reportsRecordsPushedOverAllChunks() throws Exception {
        DataSync client = peer();
        DataSync server = peer();
        Realm realm = Realm.withName("ship/1");
        // Five records, each with one LOW string payload.
        for (int i = 0; i < 5; i++) {
            client.write(realm).newRecord(null, i, Metadata.none(),
                    PayloadsByQuality.one(Payload.string(Quality.LOW, "r" + i, Metadata.none())), FileStorageOption.COPY);
        }

        // The last current and total reported; -1 shows that progress was never called.
        final long[] progress = {-1, -1};
        ActionState state = new ActionState() {
            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public void progress(long current, long total) {
                progress[0] = current;
                progress[1] = total;
            }

            @Override
            public void setSuccess(boolean success) {
            }

            @Override
            public ActionState subAction(OnProgress onProgress) {
                // Sub-actions are this same state, so progress from every chunk lands in the same
                // array.
                return this;
            }
        };

        client.sync().getDataOperations().actions()
                .createIterativeTwoStepPush(realm, null, 2, null)
                .execute(state, new Direct(), server);

        // The final report must count all five records over every chunk, not only those of the
        // last chunk.
        assertArrayEquals(new long[]{5, 5}, progress);
        // After the push the server knows the same records as the client.
        assertEquals(client.read(realm).getRecordKnowledge(), server.read(realm).getRecordKnowledge());
        client.shutdown();
        server.shutdown();
    }
}
