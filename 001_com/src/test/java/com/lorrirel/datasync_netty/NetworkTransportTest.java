/*
 * Tests NetworkTransport on loopback. One test checks that start, stop, start and shutdown open
 * and close the sync port and publish or withdraw the sync info. Another checks that a client-only
 * start publishes nothing. A third checks that a server learns who contacted it. Two tests put a
 * bare SMM endpoint from SmmFactory on the other side of a real transport. One inspects the
 * handshake meta that a client sends, and the other checks that the sync server answers a request
 * type it does not handle. The serves helper polls the port, because opening and closing it are
 * not assumed to take effect instantly.
 */
package com.lorrirel.datasync_netty;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.lorrirel.datasync.clock.Clock;
import com.lorrirel.datasync.peers.LocalPeerSyncInfo;
import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.peers.RemotePeer;
import com.lorrirel.datasync.util.NetworkUtils;
import com.lorrirel.datasync_netty.events.LocalNetworkPeerDiscovered;
import com.lorrirel.datasync_netty.peers.NetworkPeer;
import com.lorrirel.datasync_netty.sync.smm.codec.MessageDecoder;
import com.lorrirel.datasync_netty.sync.smm.codec.Meta;
import com.lorrirel.datasync_netty.utils.SyncHeaders;
import com.lorrirel.netty_smm.SmmFactory;
import com.lorrirel.netty_smm.client.SmmClientDelegate;
import com.lorrirel.netty_smm.message.DecodedMessage;
import com.lorrirel.netty_smm.message.Message;
import com.lorrirel.netty_smm.message.MessageHeader;
import com.lorrirel.netty_smm.message.Parts;
import com.lorrirel.netty_smm.protocol.SmmConfig;
import com.lorrirel.netty_smm.server.SmmServerDelegate;
import com.lorrirel.netty_smm.utils.DecoderStrictness;

import io.netty.bootstrap.Bootstrap;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static com.lorrirel.datasync_netty.DataSyncPeer.await;
import static org.junit.Assert.*;

/**
 * The transport's lifecycle, what its sync server learns from a client, and the
 * headers a client sends. All on loopback.
 */
public class NetworkTransportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** start() serves and publishes the sync info, stop() withdraws both, shutdown() ends. */
    @Test
    public void startsStopsAndShutsDown() throws Exception {
        int port = DataSyncPeer.freePort();
        PeerId cloud = PeerId.random();
        try (DataSyncPeer a = new DataSyncPeer("A", tmp.getRoot(), new Clock())) {
            // configureLocal returns the transport itself, and start returns that same instance,
            // as assertSame checks.
            NetworkTransport t = a.transport.configureLocal(true, false, port, 0);
            assertSame(t, t.start());
            assertTrue(serves(port, true));
            // published only with a site-local address for peers to reach the server at
            assertEquals(!NetworkUtils.getSiteLocalIPv4Addresses().isEmpty(), syncInfo(a) != null);

            t.addCloudPeer(cloud, "127.0.0.1", port, false);
            // After stop, the port refuses connections and the sync info is gone. exchangeInfo
            // then returns null instead of an action, even for a known cloud peer.
            t.stop();
            assertTrue(serves(port, false));
            assertNull(syncInfo(a));
            assertNull("no executor after stop()", t.exchangeInfo(cloud));

            // The same instance can be started again after stop. shutdown then closes the port for
            // good.
            t.start();
            assertTrue(serves(port, true));
            t.shutdown();
            assertTrue(serves(port, false));
        }
    }

    /** Without a sync port the peer is a client only, so it publishes no sync info. */
    @Test
    public void clientOnlyStartPublishesNoSyncInfo() throws Exception {
        try (DataSyncPeer a = new DataSyncPeer("A", tmp.getRoot(), new Clock())) {
            a.transport.configureLocal(true, false, 0, 0).start();
            assertNull(syncInfo(a));
        }
    }

    /** A client that contacts the sync server is reported with the id from its meta. */
    @Test
    public void serverRecordsTheContactingPeer() throws Exception {
        int port = DataSyncPeer.freePort();
        try (DataSyncPeer a = new DataSyncPeer("A", tmp.getRoot(), new Clock());
             DataSyncPeer b = new DataSyncPeer("B", tmp.getRoot(), new Clock())) {
            CompletableFuture<NetworkPeer> discovered = new CompletableFuture<>();
            // The subscription is made before start, so an event raised during the first contact
            // cannot be missed.
            a.transport.getEvents().subscribe(e -> {
                if (e instanceof LocalNetworkPeerDiscovered) {
                    discovered.complete(((LocalNetworkPeerDiscovered) e).getPeerInfo().getPeer());
                }
            });
            a.transport.configureLocal(true, false, port, 0).start();
            // B is started without configureLocal, so A should see it as a client only.
            b.transport.start().addCloudPeer(a.id(), "127.0.0.1", port, false);

            // a time request names no peer: only the handshake meta tells A who asked
            assertTrue(await(b.transport.syncClock(a.id())));

            // The event can arrive on another thread after the action finishes, so the test waits
            // up to 10 s for it.
            NetworkPeer peer = discovered.get(10, TimeUnit.SECONDS);
            assertEquals(b.id(), peer.getPeerId());
            assertTrue(peer.isClientOnly());
            // B is the only peer that contacted A, so it is the first and only remote A knows.
            RemotePeer known = a.ds.peers().getRemotes().iterator().next();
            assertEquals(b.id(), known.getId());
            assertTrue(known.getSyncInfos().get(NetworkTransport.TRANSPORT_NAME).getLastContactWithMe() > 0);
        }
    }

    /** Global and per-peer headers arrive in the meta the other side decodes. */
    @Test
    public void sendsSyncHeadersInTheHandshakeMeta() throws Exception {
        CompletableFuture<Meta> received = new CompletableFuture<>();
        // The bare server only has to accept the handshake and show the meta. Its config
        // advertises the "ds" feature, and its decoder uses the IGNORE_WHITESPACE strictness.
        SmmConfig config = SmmFactory.configBuilder()
                .decoderStrictness(DecoderStrictness.IGNORE_WHITESPACE).feature("ds", 1).build();
        SmmServerDelegate otherSide = new SmmServerDelegate() {
            @Override
            public void didReceiveRemoteMeta(JsonObject remoteMeta) {
                // The meta is decoded with the same MessageDecoder the transport uses, so the test
                // sees what a datasync server would see.
                received.complete(new MessageDecoder(null, null).decodeMeta(remoteMeta));
            }
        };
        NioEventLoopGroup group = new NioEventLoopGroup(1);
        try (DataSyncPeer b = new DataSyncPeer("B", tmp.getRoot(), new Clock())) {
            Channel server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                    .childHandler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) {
                            ch.pipeline().addLast(SmmFactory.server(config, otherSide));
                        }
                    }).bind("127.0.0.1", 0).sync().channel();
            int port = ((InetSocketAddress) server.localAddress()).getPort();

            PeerId cloud = PeerId.random();
            // The expected result follows from these settings. The global "app" is ship. "v" is 1
            // globally but 2 for this cloud peer, so 2 wins. "other" belongs to a different peer
            // and is not sent. That leaves 2 headers.
            b.transport.syncHeaders().globals().set("app", Json.value("ship")).set("v", Json.value(1));
            b.transport.syncHeaders().forPeer(cloud).set("v", Json.value(2));
            b.transport.syncHeaders().forPeer(PeerId.random()).set("other", Json.value(true));
            b.transport.start().addCloudPeer(cloud, "127.0.0.1", port, false);
            // Only the handshake meta matters here, so the sync action is checked for existence
            // and not awaited.
            assertNotNull(b.transport.syncClock(cloud));

            Meta meta = received.get(10, TimeUnit.SECONDS);
            assertEquals(b.id(), meta.getPeer().getPeerId());
            assertEquals(2, meta.getHeaders().size());
            assertEquals("ship", meta.getHeaders().getString("app", null));
            assertEquals(2, meta.getHeaders().getInt("v", 0));
        } finally {
            group.shutdownGracefully(0, 5, TimeUnit.SECONDS).sync();
        }
    }

    /** A request the server cannot handle is answered with an error before the close. */
    @Test
    public void serverAnswersAnUnknownRequestWithAnError() throws Exception {
        int port = DataSyncPeer.freePort();
        CompletableFuture<Message> reply = new CompletableFuture<>();
        SmmConfig config = SmmFactory.configBuilder().feature("ds", 1).build();
        // The client's meta only has to carry a peer id for the server to accept the handshake.
        SmmClientDelegate client = new SmmClientDelegate() {
            @Override
            public JsonObject getMeta() {
                return Json.object().add("peer", Json.object().add("id", UUID.randomUUID().toString()));
            }
        };
        NioEventLoopGroup group = new NioEventLoopGroup(1);
        try (DataSyncPeer a = new DataSyncPeer("A", tmp.getRoot(), new Clock())) {
            a.transport.configureLocal(true, false, port, 0).start();
            new Bootstrap().group(group).channel(NioSocketChannel.class).handler(new ChannelInitializer<SocketChannel>() {
                @Override
                protected void initChannel(SocketChannel ch) {
                    ch.pipeline().addLast(SmmFactory.client(config, client), new SimpleChannelInboundHandler<DecodedMessage>() {
                        @Override
                        public void channelActive(ChannelHandlerContext ctx) {
                            // The request is sent as soon as the connection is active. Its type
                            // "req.later" is the request the test expects the server to reject
                            // with an error.
                            ctx.writeAndFlush(Message.with(MessageHeader.with(Json.object().add("type", "req.later")),
                                    Parts.json(Json.object())));
                        }

                        @Override
                        protected void channelRead0(ChannelHandlerContext ctx, DecodedMessage msg) {
                            reply.complete(msg.getMessage());
                        }

                        @Override
                        public void channelInactive(ChannelHandlerContext ctx) {
                            // A close completes the future with null only if no reply arrived
                            // first. A later close cannot overwrite a reply, because complete only
                            // takes effect once.
                            reply.complete(null);
                        }
                    });
                }
            }).connect("127.0.0.1", port).sync();

            Message error = reply.get(10, TimeUnit.SECONDS);
            assertNotNull("closed without an answer", error);
            assertEquals("error", error.getHeader().getCustom().getString("type", null));
        } finally {
            group.shutdownGracefully(0, 5, TimeUnit.SECONDS).sync();
        }
    }

    /** A removed header is gone, and a peer's removed header falls back to the global one. */
    @Test
    public void removedSyncHeadersAreGone() {
        SyncHeaders<JsonValue> headers = new SyncHeaders<>();
        PeerId cloud = PeerId.random();
        // Removing "v" from the globals and "app" from the peer's headers leaves only the global
        // "app". So for this peer the merged result is {app: ship}.
        headers.globals().set("app", Json.value("ship")).set("v", Json.value(1)).remove("v");
        headers.forPeer(cloud).set("app", Json.value("cloud")).remove("app");
        assertEquals(Collections.singletonMap("app", Json.value("ship")), headers.get(cloud));
    }

    private static Object syncInfo(DataSyncPeer peer) {
        LocalPeerSyncInfo info = peer.ds.peers().getLocal().getSyncInfos().get(NetworkTransport.TRANSPORT_NAME);
        return info != null ? info.getInfo() : null;
    }

    /** Waits up to 10 s until a connection to the port is accepted (or refused). */
    private static boolean serves(int port, boolean accepted) throws Exception {
        // The do-while makes at least one connection attempt even if the deadline has already
        // passed.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        do {
            // An accepted connection while a refusal is expected, or a ConnectException while
            // acceptance is expected, just leads to another attempt after 50 ms. Any other
            // IOException ends the wait with an error.
            try (Socket s = new Socket("127.0.0.1", port)) {
                if (accepted) {
                    return true;
                }
            } catch (ConnectException e) {
                if (!accepted) {
                    return true;
                }
            }
            Thread.sleep(50);
        } while (System.nanoTime() < deadline);
        return false;
    }
}
