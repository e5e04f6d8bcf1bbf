/*
 * Base for the integration tests. A static block picks a free port and a temp directory and
 * publishes them as datasync system properties, which the Spring context then reads. Subclasses
 * drive the HTTP API through call, passing JSON bodies and an optional session token, and build
 * fixtures with registerAndLogin, which goes over HTTP, and insertCompany, which saves rows
 * directly through the repositories.
 */
package com.bravivex.cloud;

import com.bravivex.cloud.database.entities.CompanyData;
import com.bravivex.cloud.database.entities.UserData;
import com.bravivex.cloud.database.repos.CompanyRepo;
import com.bravivex.cloud.database.repos.UserRepo;
import com.bravivex.cloud.web.SessionAuthenticationFilter;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.util.FileSystemUtils;

import static org.junit.Assert.assertEquals;

/**
 * The running service on a random HTTP port, against database nauti_test. All test classes share
 * this configuration, so the context (and its datasync server on a free port, with its files in a
 * temp dir) starts once.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = CloudApplication.class, webEnvironment = WebEnvironment.RANDOM_PORT)
public abstract class CloudTestBase {

    protected static final int DATASYNC_PORT;

    static {
        // Port 0 lets the OS choose a free loopback port; try-with-resources closes the socket
        // again, so the datasync server can bind the same port.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            DATASYNC_PORT = s.getLocalPort();
            File dir = Files.createTempDirectory("cloud-test-datasync").toFile();
            // The whole temp tree, files and tmp included, is deleted only when the JVM exits, so
            // every test class sees the same directories.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> FileSystemUtils.deleteRecursively(dir)));
            // Set as system properties so the Spring environment picks up the chosen port and
            // directories when the context starts.
            System.setProperty("datasync.network.server.port", String.valueOf(DATASYNC_PORT));
            System.setProperty("datasync.filestorage.rootDir", new File(dir, "files").getPath());
            System.setProperty("datasync.network.tempDir", new File(dir, "tmp").getPath());
        } catch (IOException e) {
            // A static initializer cannot throw checked exceptions, so an IOException is wrapped;
            // class initialization then fails and no test in the hierarchy runs.
            throw new UncheckedIOException(e);
        }
    }

    @Autowired
    protected TestRestTemplate http;

    @Autowired
    private UserRepo mUserRepo;

    @Autowired
    private CompanyRepo mCompanyRepo;


    @SuppressWarnings("rawtypes")
    protected ResponseEntity<Map> call(HttpMethod method, String path, String token, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        if (token != null) {
            headers.set(SessionAuthenticationFilter.SESSION_HEADER_NAME, token);
        }
        return http.exchange(path, method, new HttpEntity<>(body, headers), Map.class);
    }

    /**
     * Takes alternating key and value arguments; for example json("a", 1, "b", 2) gives {a=1, b=2}
     * in that order. An odd count throws ArrayIndexOutOfBoundsException, a non-String key throws
     * ClassCastException, and a repeated key keeps its last value.
     */
    protected static Map<String, Object> json(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    protected static String newEmail() {
        // The random UUID keeps emails unique across tests and runs that share the database.
        return "u" + UUID.randomUUID() + "@example.com";
    }

    /** Registers a new account and logs in; answers the session token. */
    protected String registerAndLogin() {
        return registerAndLogin(newEmail());
    }

    protected String registerAndLogin(String email) {
        // The registration, which includes a password, must answer 201. The login answer's token
        // field is then returned as is.
        assertEquals(201, call(HttpMethod.POST, "/api/registrations", null, json("email", email, "password", "secret")).getStatusCodeValue());
        return (String) call(HttpMethod.POST, "/api/sessions", null, json("email", email, "password", "secret")).getBody().get("token");
    }

    /** Nothing in the service creates companies, so the tests insert the row. */
    protected UUID insertCompany() {
        // A company needs a legal user, so a bare user row is saved first and linked to it.
        UserData legalUser = mUserRepo.save(UserData.builder().email(newEmail()).build());
        return mCompanyRepo.save(CompanyData.builder().name("Test company").legalUser(legalUser).build()).getId();
    }
}
