package com.lorrirel.datasync_springboot;

import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.processing.DataProcessingState;
import com.lorrirel.datasync.repository.processing.PayloadComputation;
import com.lorrirel.datasync.repository.record.Record;
import com.lorrirel.datasync.repository.record.payload.Payload;
import com.lorrirel.datasync.repository.record.payload.Quality;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The Spring application of the tests: DataSyncService and the JPA database on MariaDB, with a
 * processor that records what it is given. Each test class starts its own context.
 */
@SpringBootApplication
public class TestApp {
    public static final PeerId PEER_ID = PeerId.create(UUID.nameUUIDFromBytes("test-peer".getBytes()));

    // children first, so that deleting never breaks a foreign key
    private static final String[] TABLES = {"datasync_record_channel", "datasync_payload", "datasync_peer_knowledge_entry",
            "datasync_record", "datasync_channel", "datasync_realm", "datasync_peer", "datasync_counter", "datasync_config_value"};

    @Bean
    public RecordingProcessor recordingProcessor() {
        return new RecordingProcessor();
    }

    /**
     * Starts a context on a free port with empty datasync tables, and starts the service.
     */
    public static ConfigurableApplicationContext startClean() {
        return start(true);
    }

    /**
     * Closes the context and starts a new one on the same tables, as after a restart.
     */
    public static ConfigurableApplicationContext restart(ConfigurableApplicationContext context) {
        context.close();
        return start(false);
    }

    private static ConfigurableApplicationContext start(boolean clean) {
        ConfigurableApplicationContext context = new SpringApplicationBuilder(TestApp.class)
                .run("--datasync.network.server.port=" + freePort());
        if (clean) {
            JdbcTemplate jdbc = context.getBean(JdbcTemplate.class);
            for (String table : TABLES) {
                jdbc.update("DELETE FROM " + table);
            }
        }
        context.getBean(DataSyncService.class).start(PEER_ID);
        return context;
    }

    static int freePort() {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Marks every record PROCESSED and every payload with payloadState, and keeps what it saw.
     */
    public static class RecordingProcessor implements DataSyncProcessor {
        public final List<Record> records = new CopyOnWriteArrayList<>();
        public final List<Payload> payloads = new CopyOnWriteArrayList<>();
        public volatile DataProcessingState payloadState = DataProcessingState.PROCESSED;

        @Override
        public void onProcessingStart() {
        }

        @Override
        public DataProcessingState onProcessRecord(Realm realm, Record record) {
            records.add(record);
            return DataProcessingState.PROCESSED;
        }

        @Override
        public DataProcessingState onProcessPayload(Realm realm, Record record, Payload payload) {
            payloads.add(payload);
            return payloadState;
        }

        @Override
        public void onProcessingEnd() {
        }

        @Override
        public PayloadComputation onComputeLowerQualityPayload(Realm realm, Record record, Payload basePayload, Quality desiredQuality) {
            return null;
        }
    }
}
