/*
 * Owns the listening socket. start builds a TLS context when secured, creates the boss and worker
 * event loop groups and binds the port with a pipeline from Initializer; stop shuts both groups
 * down. Discovery events from connections go to an internal listener that forwards them to
 * whatever external listener is set at that moment, so setDiscoveryListener can swap or clear it
 * while the server runs.
 */
package com.lorrirel.datasync_netty.sync.smm.server;

import com.eclipsesource.json.JsonValue;
import com.lorrirel.datasync.sync.operations.DataOperations;
import com.lorrirel.datasync_netty.discovery.DiscoveryListener;
import com.lorrirel.datasync_netty.peers.NetworkPeer;
import com.lorrirel.netty_smm.protocol.SmmConfig;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.util.SelfSignedCertificate;

import java.io.File;
import java.util.Map;

public class SyncServer {

    private final SmmConfig mSmmConfig;
    private final DataOperations mData;
    private final int mPort;
    private final boolean mSecured;
    private final File mTemporaryFilesDir;
    private EventLoopGroup mBossGroup;
    private EventLoopGroup mWorkerGroup;
    /**
     * May be null; forwarding then drops the event.
     */
    private DiscoveryListener mExternalDiscoveryListener;
    private Map<String,JsonValue> mHeaders;


    public SyncServer(SmmConfig smmConfig, DataOperations data, int port, boolean secured, File temporaryFilesDir, Map<String,JsonValue> headers) {
        mSmmConfig = smmConfig;
        mData = data;
        mPort = port;
        mSecured = secured;
        mTemporaryFilesDir = temporaryFilesDir;
        mHeaders = headers;
    }


    /**
     * Takes effect for events after the call, including those of connections already open.
     */
    public void setDiscoveryListener(DiscoveryListener discoveryListener) {
        mExternalDiscoveryListener = discoveryListener;
    }


    public void start() throws Exception {
        // Releases groups from an earlier start, so calling start twice rebinds with fresh groups.
        stop();
        final SslContext sslContext;
        if (mSecured) {
            // A new self-signed certificate is made on every start.
            SelfSignedCertificate ssc = new SelfSignedCertificate();
            sslContext = SslContextBuilder.forServer(ssc.certificate(), ssc.privateKey()).build();
        } else {
            sslContext = null;
        }
        mBossGroup = new NioEventLoopGroup();
        mWorkerGroup = new NioEventLoopGroup();
        try {
            ServerBootstrap b = new ServerBootstrap();
            b.group(mBossGroup, mWorkerGroup)
                    .channel(NioServerSocketChannel.class)
                    .handler(new LoggingHandler(LogLevel.INFO))
                    .childHandler(new Initializer(sslContext, mSmmConfig, mData, mTemporaryFilesDir, mInternalDiscoveryListener, mHeaders));
            // sync blocks until the bind completes and rethrows a bind failure, which the catch
            // turns into a stop before passing it on.
            b.bind(mPort).sync();

        } catch (Exception e) {
            stop();
            throw e;
        }
    }

    public void stop() {
        // shutdownGracefully only starts the shutdown, so stop returns without waiting; nulling
        // the fields makes a repeated stop do nothing.
        if (mWorkerGroup != null) {
            mWorkerGroup.shutdownGracefully();
            mWorkerGroup = null;
        }
        if (mBossGroup != null) {
            mBossGroup.shutdownGracefully();
            mBossGroup = null;
        }
    }


    /**
     * Initialized when the server is constructed, before start passes it to Initializer.
     */
    private final DiscoveryListener mInternalDiscoveryListener = new DiscoveryListener() {

        @Override
        public void onDiscoveryTriggered() {
            // Read once into a local so the null check and the call use the same listener even if
            // it is changed between them.
            DiscoveryListener listener = mExternalDiscoveryListener;
            if (listener != null) {
                listener.onDiscoveryTriggered();
            }
        }

        @Override
        public void onPeerDiscovered(NetworkPeer peer) {
            DiscoveryListener listener = mExternalDiscoveryListener;
            if (listener != null) {
                listener.onPeerDiscovered(peer);
            }
        }
    };

}
