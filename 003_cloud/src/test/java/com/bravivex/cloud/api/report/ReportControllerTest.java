/*
 * Tests report generation end to end. Each test publishes IHM records on the ship peer provided by
 * ShipTestBase (mShip, mTransport), pushes them to the service's peer (mCloud), and posts a report
 * request. It then polls until the state leaves PENDING and downloads the results. The generator
 * process is started once, before the first test, kept in static fields and stopped in
 * stopGenerator. A new realm is used for each test instance.
 */
package com.bravivex.cloud.api.report;

import com.bravivex.cloud.datasync.RealmUtils;
import com.bravivex.cloud.datasync.ShipTestBase;
import com.bravivex.cloud.web.SessionAuthenticationFilter;
import com.bravivex.datasync.projection.DataContext;
import com.bravivex.datasync.projection.DataRealm;
import com.bravivex.datasync.projection.RecordPublisher;
import com.bravivex.datasync.types.RecordTypeRegistry;
import com.bravivex.ihm.IhmHazmat;
import com.bravivex.ihm.IhmHazmatTable;
import com.bravivex.ihm.records.IhmProjectStarted;
import com.bravivex.ihm.records.IhmSampleResultAdded;
import com.bravivex.repgen.Constants;
import com.lorrirel.datasync.DataSync;
import com.lorrirel.datasync.database.in_memory.InMemoryDatabase;
import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.repository.Metadata;
import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.record.Channel;
import com.lorrirel.datasync.repository.record.RecordId;
import com.lorrirel.datasync.repository.record.RecordIdSet;
import com.lorrirel.datasync.repository.record.RecordWithPayloads;
import com.lorrirel.datasync.repository.record.payload.Payload;
import com.lorrirel.datasync.repository.record.payload.Quality;
import com.lorrirel.datasync_netty.NetworkTransport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Reports through the running service, with the report generator stand-in (stubs/report-generator,
 * packaged before this module) running as a child process on the same RabbitMQ, and a ship (DataSync
 * on an InMemoryDatabase with a NetworkTransport) that pushes IHM records with HIGH payloads.
 */
@SuppressWarnings("rawtypes")
public class ReportControllerTest extends ShipTestBase {

    /**
     * One minute bounds every wait loop: generator start-up, report completion and file disposal.
     */
    private static final long TIMEOUT_MS = 60_000;

    /**
     * A class-level folder lives as long as the generator process. It holds that process's output
     * directory and its console log.
     */
    @ClassRule
    public static TemporaryFolder generatorTmp = new TemporaryFolder();

    /**
     * Static, so one process serves all test instances of the class; null means not started or
     * already stopped.
     */
    private static Process sGenerator;
    /**
     * The generator writes its files here; downloadsTheFileAndTheLog watches it to see the PDF
     * disappear.
     */
    private static File sGeneratorOutput;

    @Autowired
    private AmqpAdmin mAmqpAdmin;

    @Autowired
    private Environment mEnv;

    /**
     * JUnit builds a new instance for each test, so each test gets a ship realm with a fresh UUID.
     * The records found there are then only its own.
     */
    private final Realm mRealm = RealmUtils.ship(UUID.randomUUID());
    private String mToken;

    @Before
    public void setUp() throws Exception {
        // startGenerator returns at once after the first call, so only the first test pays the
        // start-up cost.
        startGenerator();
        mToken = registerAndLogin();
    }

    @AfterClass
    public static void stopGenerator() throws InterruptedException {
        if (sGenerator != null) {
            // A normal termination comes first; after 30 seconds the process is killed forcibly.
            sGenerator.destroy();
            if (!sGenerator.waitFor(30, TimeUnit.SECONDS)) {
                sGenerator.destroyForcibly();
            }
            sGenerator = null;
        }
    }

    /** A report on IHM records a ship pushed is PENDING at first, reaches the generator with the projected data, and succeeds. */
    @Test
    public void generatesAnIhmReportOnRecordsAShipPushed() throws Throwable {
        UUID projectId = UUID.randomUUID();
        RecordIdSet ids = publishIhmRecords(projectId);
        // The records reach the service before the report is requested, unlike
        // aReportOnRecordsNotYetPushedCompletesOnceTheyArrive.
        push();

        Map report = generate(projectId, ids, null);
        // Right after the POST the report is still PENDING and cannot be downloaded.
        assertEquals("PENDING", report.get("state"));
        assertEquals(false, report.get("downloadable"));
        // No template was sent, and the answer names generic.
        assertEquals("generic", report.get("template"));

        Map done = awaitDone(report.get("id"));
        assertEquals("SUCCESS", done.get("state"));
        assertEquals(true, done.get("downloadable"));
        assertEquals(projectId.toString(), done.get("projectId"));
        // The stand-in logs the request; its data is what the IHM assembler projected from the records.
        String log = new String(download(done.get("id"), "log").getBody(), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("projectNo=" + projectId));
        // The generator's log shows what it received: one record of each IHM type and the asbestos
        // hazmat from the sample result.
        assertTrue(log, log.contains("{ihm.sampleresult.added=1, ihm.started=1}") && log.contains("[ASBESTOS]"));
    }

    /** The PDF and the log download, also after the generator disposed of its files; 404 for an unknown or not downloadable report. */
    @Test
    public void downloadsTheFileAndTheLog() throws Throwable {
        UUID projectId = UUID.randomUUID();
        RecordIdSet ids = publishIhmRecords(projectId);
        push();
        Object id = awaitDone(generate(projectId, ids, "generic").get("id")).get("id");
        // DisposeResult follows the result; the stand-in then deletes its own files.
        File generated = new File(sGeneratorOutput, id + ".pdf");
        // Polls every 100 ms until the generator has deleted its PDF, and fails after the timeout.
        // The downloads that follow must then come from the service's own copy.
        for (long end = System.currentTimeMillis() + TIMEOUT_MS; generated.exists(); Thread.sleep(100)) {
            assertTrue("not disposed: " + generated, System.currentTimeMillis() < end);
        }

        ResponseEntity<byte[]> file = download(id, "file");
        assertEquals(200, file.getStatusCodeValue());
        assertEquals(MediaType.APPLICATION_PDF, file.getHeaders().getContentType());
        assertTrue(file.getHeaders().getFirst(HttpHeaders.CONTENT_DISPOSITION).contains("report.pdf"));
        // ISO-8859-1 maps each byte to one char, so the PDF signature can be checked on the raw
        // bytes.
        assertTrue(new String(file.getBody(), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        ResponseEntity<byte[]> log = download(id, "log");
        assertEquals(200, log.getStatusCodeValue());
        // isCompatibleWith accepts text/plain with parameters such as a charset.
        assertTrue(log.getHeaders().getContentType().isCompatibleWith(MediaType.TEXT_PLAIN));
        assertTrue(log.getHeaders().getFirst(HttpHeaders.CONTENT_DISPOSITION).contains("report.log"));
        assertTrue(new String(log.getBody(), StandardCharsets.UTF_8).contains("received GenerateReport(jobId=" + id));

        // Records nobody pushed: the report waits, PENDING and not downloadable.
        Object pending = generate(projectId, RecordIdSet.single(RecordId.create(PeerId.random(), 1)), null).get("id");
        // An id that matches no report and a report that is still pending both answer 404 for file
        // and log.
        for (Object unknownOrPending : new Object[] { UUID.randomUUID(), pending }) {
            assertEquals(404, download(unknownOrPending, "file").getStatusCodeValue());
            assertEquals(404, download(unknownOrPending, "log").getStatusCodeValue());
        }
    }

    /** The stand-in answers ReportFailure for a template it cannot render; the report ends in FAILURE. */
    @Test
    public void aGeneratorFailureLeavesTheReportInFailure() throws Throwable {
        UUID projectId = UUID.randomUUID();
        RecordIdSet ids = publishIhmRecords(projectId);
        push();

        // The generator cannot render this template, so the report ends in FAILURE and offers
        // neither download.
        Map done = awaitDone(generate(projectId, ids, "no-such-template").get("id"));
        assertEquals("FAILURE", done.get("state"));
        assertEquals(false, done.get("downloadable"));
        assertEquals(404, download(done.get("id"), "file").getStatusCodeValue());
        assertEquals(404, download(done.get("id"), "log").getStatusCodeValue());
    }

    /** A request without record ids, or without a type, is refused by its validation and answers no report. */
    @Test
    public void requestsWithoutRecordIdsOrTypeAreRefused() {
        Map<String, Object> noIds = json("projectId", UUID.randomUUID(), "type", "ihm");
        // recordIds maps a peer UUID to its record numbers as a string.
        Map<String, Object> noType = json("projectId", UUID.randomUUID(), "recordIds", json(UUID.randomUUID().toString(), "1"));
        for (Object[] request : new Object[][] { { noIds, "recordIds" }, { noType, "type" } }) {
            ResponseEntity<Map> res = call(HttpMethod.POST, "/api/reports", mToken, request[0]);
            assertEquals(400, res.getStatusCodeValue());
            assertFalse(res.getBody().containsKey("report"));
            // The validation description names only the missing field, for example just recordIds
            // for the first request.
            assertEquals(Collections.singleton(request[1]), ((Map) res.getBody().get("description")).keySet());
        }
    }

    /** The assembler waits until every requested record is in the service: a report asked for before the push completes after it. */
    @Test
    public void aReportOnRecordsNotYetPushedCompletesOnceTheyArrive() throws Throwable {
        UUID projectId = UUID.randomUUID();
        RecordIdSet ids = publishIhmRecords(projectId);
        Object id = generate(projectId, ids, null).get("id");
        // The half-second pause gives the service time to act; the report must still be PENDING
        // because its records are missing.
        Thread.sleep(500);
        assertEquals("PENDING", report(id).get("state"));

        push();
        assertEquals("SUCCESS", awaitDone(id).get("state"));
    }

    private Map generate(UUID projectId, RecordIdSet ids, String template) {
        // All records in this class come from one ship peer, so its first peer is the only one.
        // Its numbers are sent in the string form of getNumbers.
        PeerId peer = ids.getPeers().iterator().next();
        ResponseEntity<Map> res = call(HttpMethod.POST, "/api/reports", mToken, json("projectId", projectId, "type", "ihm",
                "template", template, "recordIds", json(peer.getUUID().toString(), ids.getNumbers(peer).toString())));
        // The POST must answer 200, and the report object inside the answer is returned.
        assertEquals(200, res.getStatusCodeValue());
        return (Map) res.getBody().get("report");
    }

    private Map report(Object id) {
        return (Map) call(HttpMethod.GET, "/api/report/" + id, mToken, null).getBody().get("report");
    }

    /** Polls the report until the generator has answered (SUCCESS or FAILURE). */
    private Map awaitDone(Object id) throws InterruptedException {
        // Polls every 200 ms and returns on SUCCESS or FAILURE; any other state after the timeout
        // fails with the last state and the id.
        for (long end = System.currentTimeMillis() + TIMEOUT_MS; ; Thread.sleep(200)) {
            Map report = report(id);
            if (Arrays.asList("SUCCESS", "FAILURE").contains(report.get("state"))) {
                return report;
            }
            assertTrue("still " + report.get("state") + ": " + id, System.currentTimeMillis() < end);
        }
    }

    /**
     * Reads the body as raw bytes, because the answer is a PDF or plain text and not JSON; the
     * session header is still required.
     */
    private ResponseEntity<byte[]> download(Object id, String what) {
        HttpHeaders headers = new HttpHeaders();
        headers.set(SessionAuthenticationFilter.SESSION_HEADER_NAME, mToken);
        return http.exchange("/api/report/" + id + "/" + what, HttpMethod.GET, new HttpEntity<>(headers), byte[].class);
    }

    /** Writes two IHM records on the ship as its app does (RecordPublisher), with HIGH JSON payloads; answers their ids. */
    private RecordIdSet publishIhmRecords(UUID projectId) throws Throwable {
        // A publisher with a new RecordTypeRegistry and a random user context, publishing into
        // this test's realm under data context ihm.
        RecordPublisher publisher = new RecordPublisher(mShip, new RecordTypeRegistry());
        publisher.setUserContext(UUID.randomUUID(), UUID.randomUUID());
        DataContext context = DataContext.with(DataRealm.from(mRealm), "ihm");
        UUID spotId = UUID.randomUUID();
        // The project started record enables one spot, which the sample result below refers to
        // through the same spotId.
        publisher.publishNewRecord(context, Channel.withNames("ihm"), null, "ihm.started", Payload.json(Quality.HIGH,
                IhmProjectStarted.encode(IhmProjectStarted.builder().id(projectId).table(IhmHazmatTable.TABLE_A)
                        .enabledSpotIds(Collections.singletonList(spotId)).build()), Metadata.none()));
        publisher.publishNewRecord(context, Channel.withNames("ihm"), null, "ihm.sampleresult.added", Payload.json(Quality.HIGH,
                IhmSampleResultAdded.encode(IhmSampleResultAdded.builder().id(UUID.randomUUID()).checkId(UUID.randomUUID())
                        .projectId(projectId).spotId(spotId).hazmat(IhmHazmat.ASBESTOS).contamination(3).build()), Metadata.none()));
        // The realm holds only this test's records, so the set is exactly the two just published.
        return RecordIdSet.from(mShip.read(mRealm).findRecords(null, null).getRecords().stream()
                .map(RecordWithPayloads::getRecordId).toArray(RecordId[]::new));
    }

    private void push() throws Exception {
        // Info is exchanged with the service's peer before the realm's records are pushed; both
        // steps must report success.
        PeerId cloudId = mCloud.getDataSync().getMyPeerId();
        assertTrue(await(mTransport.exchangeInfo(cloudId)));
        assertTrue(await(mTransport.pushRecords(cloudId, mRealm, null, null)));
    }

    /**
     * Starts the packaged stand-in once for this class, on the service's RabbitMQ settings and with its
     * files in a temp dir, and waits until it consumes report.generate.
     */
    private void startGenerator() throws Exception {
        // Guards against starting a second process when a later test runs this method again.
        if (sGenerator != null) {
            return;
        }
        // The jar path is resolved against the working directory, and the test fails with its path
        // if the file is missing.
        File jar = new File(System.getProperty("user.dir"), "../stubs/report-generator/target/report-generator.jar");
        assertTrue("the stand-in is not packaged: " + jar, jar.isFile());
        sGeneratorOutput = generatorTmp.newFolder("output");
        // Runs the jar with the same Java installation as the tests, and passes the output
        // directory as a Spring argument.
        List<String> command = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "--add-opens", "java.base/java.lang=ALL-UNNAMED", "-jar", jar.getCanonicalPath(),
                "--report-generator.output-dir=" + sGeneratorOutput));
        // Copies only the RabbitMQ settings that are set, so the generator uses the service's
        // broker; keys that are not set fall back to its own defaults.
        for (String key : new String[] { "host", "port", "username", "password", "virtual-host" }) {
            String value = mEnv.getProperty("spring.rabbitmq." + key);
            if (value != null) {
                command.add("--spring.rabbitmq." + key + "=" + value);
            }
        }
        File out = generatorTmp.newFile("generator.out");
        // Stderr is merged into stdout and written to a file, whose contents show up in the
        // failure message below.
        sGenerator = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out).start();
        for (long end = System.currentTimeMillis() + TIMEOUT_MS; ; Thread.sleep(200)) {
            Properties queue = mAmqpAdmin.getQueueProperties(Constants.topic.report.generate);
            // The process counts as ready once the report.generate queue exists and has at least
            // one consumer; null properties mean the queue is not declared yet.
            if (queue != null && ((Number) queue.get(RabbitAdmin.QUEUE_CONSUMER_COUNT)).intValue() > 0) {
                return;
            }
            // Fails early if the process has exited, or once the timeout has passed.
            assertTrue("the stand-in did not start: " + new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8),
                    sGenerator.isAlive() && System.currentTimeMillis() < end);
        }
    }
}
