/*
 * Smoke test of the whole running service: it fetches the index page over HTTP, then opens a plain
 * TCP connection to the datasync port that CloudTestBase reserved.
 */
package com.bravivex.cloud;

import java.net.InetSocketAddress;
import java.net.Socket;

import org.junit.Test;
import org.springframework.http.ResponseEntity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CloudApplicationTest extends CloudTestBase {

    /** The service answers the index page, and its datasync server listens. */
    @Test
    public void servesIndexPageAndListensForDataSync() throws Exception {
        ResponseEntity<String> index = http.getForEntity("/", String.class);
        assertEquals(200, index.getStatusCodeValue());
        assertTrue(index.getBody().contains("Nauti cloud"));

        try (Socket s = new Socket()) {
            // Connects on loopback with a 5000 ms timeout; a refused or timed-out connect throws
            // and fails the test.
            s.connect(new InetSocketAddress("127.0.0.1", DATASYNC_PORT), 5000);
            assertTrue(s.isConnected());
        }
    }
}
