/*
 * Runs an SMM server and client over a real loopback TCP connection on one shared Netty event loop
 * group and checks the whole exchange end to end. Each side's delegate completes a future with the
 * features it selected and the meta it received. The server's inbound handler completes a future
 * with the decoded request and answers it. The client's handler sends the request once connected
 * and completes another future with the reply. The test thread then waits on these futures in
 * turn, at most ten seconds each, and compares what they hold.
 */
package com.lorrirel.netty_smm;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.lorrirel.netty_smm.capabilities.SelectedFeature;
import com.lorrirel.netty_smm.capabilities.SelectedFeatures;
import com.lorrirel.netty_smm.client.SmmClientDelegate;
import com.lorrirel.netty_smm.message.DecodedMessage;
import com.lorrirel.netty_smm.message.Message;
import com.lorrirel.netty_smm.message.MessageHeader;
import com.lorrirel.netty_smm.message.OnDiskPart;
import com.lorrirel.netty_smm.message.Part;
import com.lorrirel.netty_smm.message.Parts;
import com.lorrirel.netty_smm.protocol.SmmConfig;
import com.lorrirel.netty_smm.server.SmmServerDelegate;
import com.lorrirel.netty_smm.utils.Charsets;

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

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * An SMM server and client on 127.0.0.1 agree on version and features, exchange their
 * meta, then a multi-part message whose large part the server spools to disk, and a reply.
 */
public class SmmTest {

    /**
     * TemporaryFolder gives each test a fresh folder and deletes it afterwards, so the spool
     * directory and big.dat never outlive the run.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void handshakeThenMultipartMessages() throws Exception {
        File spool = tmp.newFolder("spool");
        // The feature lists overlap only in part: the server offers ds at versions 2 and 1, zip
        // and server-only, and the client offers ds at 1 and zip. The assertions below expect ds
        // at version 1 and zip to be agreed, with server-only dropped because the client lacks it.
        // Only the server gets a spool directory.
        SmmConfig serverConfig = SmmFactory.configBuilder().tempFilesDir(spool)
                .feature("ds", 2, 1).feature("zip").feature("server-only").build();
        SmmConfig clientConfig = SmmFactory.configBuilder().feature("ds", 1).feature("zip").build();
        // 300 * 1024 = 307200 bytes, filled from a Random seeded with 7 so the content is the same
        // on every run; the request's file part carries them and the server is expected to receive
        // them as an on-disk part.
        byte[] big = new byte[300 * 1024];
        new Random(7).nextBytes(big);
        File bigFile = tmp.newFile("big.dat");
        Files.write(bigFile.toPath(), big);

        // These futures carry results from the event-loop threads to the test thread, and each is
        // read with a timeout below, so a stalled exchange fails the test instead of hanging it.
        CompletableFuture<String> serverHandshake = new CompletableFuture<>();
        CompletableFuture<String> clientHandshake = new CompletableFuture<>();
        CompletableFuture<Message> request = new CompletableFuture<>();
        CompletableFuture<Message> reply = new CompletableFuture<>();

        // Two event loop threads serve the server's listening channel, its accepted child channel
        // and the client channel alike.
        NioEventLoopGroup group = new NioEventLoopGroup(2);
        try {
            // Binding to port 0 lets the system choose a free port; sync blocks until the bind is
            // done, and the client later connects to whatever address this channel reports.
            Channel server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                    .childHandler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) {
                            // Inbound data passes through the SMM handler first; the handler after
                            // it accepts only DecodedMessage objects, which is what it expects the
                            // SMM handler to pass on.
                            ch.pipeline().addLast(SmmFactory.server(serverConfig, new Side("s", serverHandshake)),
                                    new SimpleChannelInboundHandler<DecodedMessage>() {
                                        @Override
                                        protected void channelRead0(ChannelHandlerContext ctx, DecodedMessage msg) {
                                            // Hands the request to the test thread, then answers
                                            // on the same channel with the header {"ok": true} and
                                            // one string part "pong".
                                            request.complete(msg.getMessage());
                                            ctx.writeAndFlush(Message.with(MessageHeader.with(Json.object().add("ok", true)),
                                                    Parts.string("pong")));
                                        }
                                    });
                        }
                    }).bind("127.0.0.1", 0).sync().channel();

            Channel client = new Bootstrap().group(group).channel(NioSocketChannel.class)
                    .handler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) {
                            ch.pipeline().addLast(SmmFactory.client(clientConfig, new Side("c", clientHandshake)),
                                    new SimpleChannelInboundHandler<DecodedMessage>() {
                                        @Override
                                        public void channelActive(ChannelHandlerContext ctx) {
                                            // channelActive fires as soon as the TCP connection is
                                            // up, so the request with the string part "hello" and
                                            // the file part is written without waiting on any of
                                            // the handshake futures.
                                            ctx.writeAndFlush(Message.with(MessageHeader.with(Json.object().add("type", "ping")),
                                                    Parts.string("hello"), Parts.file(bigFile)));
                                        }

                                        @Override
                                        protected void channelRead0(ChannelHandlerContext ctx, DecodedMessage msg) {
                                            reply.complete(msg.getMessage());
                                        }
                                    });
                        }
                    }).connect(server.localAddress()).sync().channel();

            // Each side reports its selected features followed by the other side's meta: the
            // server sees the client's {"c":1} and the client sees the server's {"s":1}.
            assertEquals("[ds:1, zip] {\"c\":1}", serverHandshake.get(10, TimeUnit.SECONDS));
            assertEquals("[ds:1, zip] {\"s\":1}", clientHandshake.get(10, TimeUnit.SECONDS));

            Message req = request.get(10, TimeUnit.SECONDS);
            assertEquals("ping", req.getHeader().getCustom().getString("type", null));
            assertEquals(2, req.getPartsCount());
            assertEquals("hello", req.getParts().get(0).getDataAsString(Charsets.UTF_8));
            Part spooled = req.getParts().get(1);
            assertTrue(spooled instanceof OnDiskPart);
            // The spooled file must sit directly in the configured spool folder, and its bytes
            // must equal all 307200 generated ones.
            assertEquals(spool, ((OnDiskPart) spooled).getData().getParentFile());
            assertArrayEquals(big, spooled.getDataAsBytes());

            Message resp = reply.get(10, TimeUnit.SECONDS);
            assertTrue(resp.getHeader().getCustom().getBoolean("ok", false));
            assertEquals("pong", resp.getParts().get(0).getDataAsString(Charsets.UTF_8));
            // Only the client is closed here; the server channel is closed when the group shuts
            // down in the finally block.
            client.close().sync();
        } finally {
            // A quiet period of 0 and a timeout of 5 seconds close every channel still registered,
            // including the server's; sync waits for that, so no event loop thread outlives the
            // test.
            group.shutdownGracefully(0, 5, TimeUnit.SECONDS).sync();
        }
    }

    /** "name" or "name:version" for each selected feature, then the remote meta. */
    private static String describe(SelectedFeatures features, JsonObject meta) {
        // For ds at version 1 and an unversioned zip the list prints as [ds:1, zip]; with meta
        // {"c":1} the result is [ds:1, zip] {"c":1}, built from the toString of List and
        // JsonObject.
        List<String> res = new ArrayList<>();
        for (SelectedFeature f : features) {
            res.add(f.isVersioned() ? f.getName() + ":" + f.getVersion() : f.getName());
        }
        return res + " " + meta;
    }

    /** One side of the handshake; it sends the meta {key: 1} and completes with what it selected and received. */
    private static final class Side implements SmmServerDelegate, SmmClientDelegate {
        private final String mMetaKey;
        private final CompletableFuture<String> mResult;
        /**
         * Set by didSelectFeatures and read by didReceiveRemoteMeta, so this delegate depends on
         * features being selected before the remote meta arrives; describe needs a non-null value
         * to iterate.
         */
        private SelectedFeatures mFeatures;

        Side(String metaKey, CompletableFuture<String> result) {
            mMetaKey = metaKey;
            mResult = result;
        }

        @Override
        public JsonObject getMeta() {
            // The key is "s" on the server side and "c" on the client side, so each assertion can
            // tell whose meta arrived.
            return Json.object().add(mMetaKey, 1);
        }

        @Override
        public void didSelectFeatures(SelectedFeatures features) {
            mFeatures = features;
        }

        @Override
        public void didReceiveRemoteMeta(JsonObject remoteMeta) {
            mResult.complete(describe(mFeatures, remoteMeta));
        }
    }
}
