/*
 * Checks LAN discovery between two peers, each running in its own JVM inside a separate network
 * namespace. The namespaces are joined by a veth pair. The test drives each peer JVM through a
 * Child, which writes text commands to the JVM's stdin and waits for report lines on its stdout.
 * The same class's main is the code that runs inside each peer JVM. It turns the commands into
 * transport calls and prints lines for discovery events and peer changes. The steps are ordered: B
 * discovers A, A sees B as a client only, then B starts serving and A discovers B's address.
 */
package com.lorrirel.datasync_netty;

import com.lorrirel.datasync.clock.Clock;
import com.lorrirel.datasync.peers.RemotePeer;
import com.lorrirel.datasync.peers.RemotePeerSyncInfo;
import com.lorrirel.datasync_netty.events.LocalNetworkPeerDiscovered;
import com.lorrirel.datasync_netty.peers.NetworkPeer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.fail;

/**
 * LAN discovery between two transports, each in its own JVM inside a network namespace
 * the test makes: a veth pair with addresses of a private /24 and no other link, so no packet
 * leaves the two namespaces. The discovery addresses are pointed at a test multicast group and
 * the pair's subnet broadcast. Needs root and iproute2; skipped otherwise.
 */
public class LocalDiscoveryTest {

    /**
     * Both peers use the same sync and discovery ports, which works because each namespace has its
     * own port space.
     */
    private static final String SUBNET = "10.248.3.";
    private static final String GROUP = "239.255.83.48";
    private static final int SYNC_PORT = 8385;
    private static final int DISCOVERY_PORT = 8348;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void peersDiscoverEachOtherAndExchangeInfo() throws Exception {
        // The low 24 bits give at most six hex digits, so the names for this run are unique.
        // Interface names such as "va" plus six digits stay within the Linux interface name limit.
        String tag = Long.toHexString(System.nanoTime() & 0xffffffL);
        String nsA = "ds-a-" + tag, nsB = "ds-b-" + tag;
        // The test is skipped, not failed, when the very first namespace cannot be created. Every
        // later setup failure fails the test through check.
        Assume.assumeTrue("needs root and iproute2", run("ip", "netns", "add", nsA));
        try {
            check(run("ip", "netns", "add", nsB)
                    && run("ip", "link", "add", "va" + tag, "netns", nsA, "type", "veth", "peer", "name", "vb" + tag, "netns", nsB)
                    && up(nsA, "va" + tag, SUBNET + "1") && up(nsB, "vb" + tag, SUBNET + "2"));
            // B gets sync port 0, so it starts as a client only. Closing both children before the
            // finally block lets their JVMs exit before the namespaces are deleted.
            try (Child a = new Child(nsA, "A", SYNC_PORT); Child b = new Child(nsB, "B", 0)) {
                // B, a client only, asks everyone: A answers, B exchanges info with A's sync server
                b.expect("found " + a.id + " " + SUBNET + "1:" + SYNC_PORT, () -> b.send("all"));
                b.expect("knows A " + SUBNET + "1:" + SYNC_PORT, null);
                // A's lines sit in A's own queue, so they are still available even though B's
                // expectations were checked first.
                a.expect("found " + b.id + " client-only", null);
                a.expect("knows B", null);

                // B now serves; A asks B's host and learns its sync address by an info exchange
                b.send("serve");
                b.expect("serving", null);
                // The host request is re-sent every 3 s until A reports B with B's sync address.
                a.expect("found " + b.id + " " + SUBNET + "2:" + SYNC_PORT, () -> a.send("host " + SUBNET + "2"));
                a.expect("knows B " + SUBNET + "2:" + SYNC_PORT, null);
            }
        } finally {
            // Deleting a namespace also removes the veth end inside it, along with its peer. The
            // deletion runs even if setup failed partway.
            run("ip", "netns", "del", nsA);
            run("ip", "netns", "del", nsB);
        }
    }

    private static boolean up(String ns, String dev, String address) throws Exception {
        return run("ip", "-n", ns, "addr", "add", address + "/24", "brd", "+", "dev", dev)
                && run("ip", "-n", ns, "link", "set", "lo", "up")
                && run("ip", "-n", ns, "link", "set", dev, "up")
                && run("ip", "-n", ns, "route", "add", "224.0.0.0/4", "dev", dev);
    }

    private static boolean run(String... command) throws InterruptedException {
        try {
            Process p = new ProcessBuilder(command).inheritIO().start();
            // If the process is still running after 20 s, the short-circuit skips exitValue and
            // the call returns false.
            return p.waitFor(20, TimeUnit.SECONDS) && p.exitValue() == 0;
        } catch (IOException e) {
            return false;
        }
    }

    private static void check(boolean ok) {
        if (!ok) {
            fail("could not set up the test's network namespaces");
        }
    }

    /** A peer JVM in a namespace: commands go to its stdin, what it reports comes from its stdout. */
    private final class Child implements AutoCloseable {
        private final Process mProcess;
        private final BlockingQueue<String> mLines = new LinkedBlockingQueue<>();
        private final Writer mCommands;
        private final File mLog;
        final String id;

        Child(String ns, String name, int syncPort) throws Exception {
            File dir = tmp.newFolder(name);
            mLog = new File(dir, "stderr.log");
            // The child re-runs this class's main in the namespace, using the same Java binary and
            // classpath, with args name, directory and port. Its stderr goes to a file so it can
            // be shown when an expectation fails.
            mProcess = new ProcessBuilder("ip", "netns", "exec", ns,
                    new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-cp", System.getProperty("java.class.path"), LocalDiscoveryTest.class.getName(),
                    name, dir.getPath(), String.valueOf(syncPort))
                    .redirectError(mLog).start();
            mCommands = new OutputStreamWriter(mProcess.getOutputStream(), StandardCharsets.UTF_8);
            // A daemon thread copies stdout lines into the queue until the stream ends, so the
            // reader never keeps the test JVM alive.
            Thread reader = new Thread(() -> {
                try (BufferedReader r = new BufferedReader(new InputStreamReader(mProcess.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = r.readLine()) != null; ) {
                        mLines.add(line);
                    }
                } catch (IOException ignored) {
                }
            });
            reader.setDaemon(true);
            reader.start();
            // The first awaited line is "ready ID", and the text after the prefix is the peer's
            // id.
            id = expect("ready ", null).substring("ready ".length());
        }

        void send(String command) throws IOException {
            mCommands.write(command + "\n");
            mCommands.flush();
        }

        /** Waits up to 30 s for a line starting with the prefix, running retry every 3 s. */
        String expect(String prefix, ThrowingRunnable retry) throws Exception {
            long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
            // Starting at 0 makes the first loop pass run retry at once.
            long nextTry = 0;
            while (System.nanoTime() < deadline) {
                if (retry != null && System.nanoTime() >= nextTry) {
                    retry.run();
                    nextTry = System.nanoTime() + TimeUnit.SECONDS.toNanos(3);
                }
                // A polled line that does not match the prefix is dropped. Lines that arrive
                // before the expected one are therefore lost to later expect calls.
                String line = mLines.poll(200, TimeUnit.MILLISECONDS);
                if (line != null && line.startsWith(prefix)) {
                    return line;
                }
            }
            // On timeout, up to the last 40 lines of the child's stderr go into the failure
            // message.
            List<String> log = Files.readAllLines(mLog.toPath());
            fail("no '" + prefix + "' from the peer; the end of its log:\n"
                    + String.join("\n", log.subList(Math.max(0, log.size() - 40), log.size())));
            return null;
        }

        @Override
        public void close() throws Exception {
            // Closing stdin makes the child's readLine return null, which ends its loop. It is
            // killed only if it has not exited within 15 s.
            mCommands.close();
            if (!mProcess.waitFor(15, TimeUnit.SECONDS)) {
                mProcess.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
            }
        }
    }

    private interface ThrowingRunnable {
        void run() throws Exception;
    }

    /**
     * The peer JVM: args are name, directory and sync port (0 = client only). Commands: "all",
     * "host H", "serve"; it reports "found ID HOST:PORT|client-only" for each discovered peer and
     * "knows NAME SYNCINFO" for the remotes it knows, and ends when its input ends.
     */
    public static void main(String[] args) throws Exception {
        try (DataSyncPeer peer = new DataSyncPeer(args[0], new File(args[1]), new Clock())) {
            peer.transport.getEvents().subscribe(e -> {
                if (e instanceof LocalNetworkPeerDiscovered) {
                    NetworkPeer p = ((LocalNetworkPeerDiscovered) e).getPeerInfo().getPeer();
                    say("found " + p.getPeerId() + " " + (p.isClientOnly() ? "client-only" : p.getHost() + ":" + p.getPort()));
                }
            });
            peer.ds.peers().getEvents().subscribe(e -> {
                for (RemotePeer r : peer.ds.peers().getRemotes()) {
                    RemotePeerSyncInfo info = r.getSyncInfos().get(NetworkTransport.TRANSPORT_NAME);
                    say("knows " + r.getMeta().get("name") + " " + (info != null ? info.getInfo() : null));
                }
            });
            // Discovery is aimed at the test multicast group and at the subnet broadcast, for
            // example 10.248.3.255.
            peer.transport.configureLocal(true, false, Integer.parseInt(args[2]), DISCOVERY_PORT)
                    .configureLocalDiscovery(GROUP, SUBNET + "255").start();
            say("ready " + peer.id());

            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String command; (command = in.readLine()) != null; ) {
                if (command.equals("all")) {
                    peer.transport.discoverLocalNetworkPeers();
                } else if (command.startsWith("host ")) {
                    peer.transport.discoverLocalNetworkPeer(command.substring("host ".length()));
                } else if (command.equals("serve")) {
                    // Reconfiguring with SYNC_PORT and starting the local servers makes a
                    // client-only peer serve sync at that port.
                    peer.transport.configureLocal(true, false, SYNC_PORT, DISCOVERY_PORT).startLocalServers();
                    say("serving");
                }
            }
        }
        // The exit ends the JVM after the peer has shut down, even if other threads are still
        // running.
        System.exit(0);
    }

    /**
     * Synchronizing stops event-thread lines and main-thread lines from interleaving. The flush
     * lets the parent see each line at once.
     */
    private static synchronized void say(String line) {
        System.out.println(line);
        System.out.flush();
    }
}
