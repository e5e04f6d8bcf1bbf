/*
 * Builds the pipeline of each accepted socket channel: an optional TLS stage, then an SMM server
 * stage, then a new Handler that is both the SMM delegate and the stage after it.
 */
package com.lorrirel.datasync_netty.sync.smm.server;

import com.eclipsesource.json.JsonValue;
import com.lorrirel.datasync.sync.operations.DataOperations;
import com.lorrirel.datasync_netty.discovery.DiscoveryListener;
import com.lorrirel.netty_smm.SmmFactory;
import com.lorrirel.netty_smm.protocol.SmmConfig;
import com.lorrirel.netty_smm.server.SmmServer;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.ssl.SslContext;

import java.io.File;
import java.util.Map;

class Initializer extends ChannelInitializer<SocketChannel> {

    private final SmmConfig mSmmConfig;
    private final DataOperations mData;
    private final SslContext mSslCtx;
    private final File mTemporaryFilesDir;
    private final DiscoveryListener mDiscoveryListener;
    private final Map<String,JsonValue> mHeaders;

    public Initializer(SslContext sslCtx, SmmConfig smmConfig, DataOperations data, File temporaryFilesDir, DiscoveryListener discoveryListener, Map<String,JsonValue> headers) {
        mSslCtx = sslCtx;
        mSmmConfig = smmConfig;
        mData = data;
        mTemporaryFilesDir = temporaryFilesDir;
        mDiscoveryListener = discoveryListener;
        mHeaders = headers;
    }

    @Override
    public void initChannel(SocketChannel ch) throws Exception {
        ChannelPipeline pipeline = ch.pipeline();
        // A null context means plain TCP; TLS must sit first so the later stages see decrypted
        // bytes.
        if (mSslCtx != null) {
            pipeline.addLast("ssl", mSslCtx.newHandler(ch.alloc()));
        }

        // A fresh Handler per channel, since it keeps per-connection state; the same instance
        // serves as delegate of the SMM stage and is added right after it, so it receives what
        // that stage passes on.
        var dataSyncHandler = new Handler(mData, mTemporaryFilesDir, mDiscoveryListener, mHeaders);
        SmmServer smmServer = SmmFactory.server(mSmmConfig, dataSyncHandler);

        pipeline.addLast("smm", smmServer);
        pipeline.addLast("datasync", dataSyncHandler);
    }
}
