/*
 * Sets up the pipeline of a new client channel for one request. It keeps the Handler it creates so
 * that Client can read the outcome after the pipeline is emptied. initChannel adds optional TLS,
 * then the SMM client layer, then the Handler, which is also the SMM layer's delegate for meta and
 * feature callbacks.
 */
package com.lorrirel.datasync_netty.sync.smm.client;

import com.eclipsesource.json.JsonValue;
import com.lorrirel.datasync.sync.codec.json.JsonMessageCodec;
import com.lorrirel.datasync.sync.operations.messages.Request;
import com.lorrirel.datasync.sync.operations.messages.Response;
import com.lorrirel.datasync_netty.peers.ConnectionInfo;
import com.lorrirel.netty_smm.SmmFactory;
import com.lorrirel.netty_smm.client.SmmClient;
import com.lorrirel.netty_smm.protocol.SmmConfig;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.ssl.SslContext;

import java.io.File;
import java.util.Map;
import java.util.logging.Logger;

class Initializer extends ChannelInitializer<SocketChannel> {

	private static final Logger logger = Logger.getLogger(Initializer.class.getName());
	
	private final SslContext mSslCtx;
	private final SmmConfig mSmmConfig;
	private final ConnectionInfo mConnectionInfo;
	private final JsonMessageCodec mJsonCodec;
	private final Request mRequest;
	private final Class<? extends Response> mExpectedResponseClass;
	private final Map<String,JsonValue> mHeaders;
	private final File mTemporaryFilesDir;
	private Handler mHandler;
	
	Initializer(SslContext sslCtx, SmmConfig smmConfig, ConnectionInfo connectionInfo, JsonMessageCodec jsonCodec, Request request, Class<? extends Response> expectedResponseClass, Map<String,JsonValue> headers, File temporaryFilesDir) {
		super();
		mSslCtx = sslCtx;
		mSmmConfig = smmConfig;
		mConnectionInfo = connectionInfo;
		mJsonCodec = jsonCodec;
		mRequest = request;
		mExpectedResponseClass = expectedResponseClass;
		mHeaders = headers;
		mTemporaryFilesDir = temporaryFilesDir;
	}

	Handler getHandler() {
		return mHandler;
	}
	
    @Override
    public void initChannel(SocketChannel ch) {
        ChannelPipeline pipeline = ch.pipeline();

        // TLS goes first, so the SMM framing added after it is what gets encrypted and decrypted.
        if (mSslCtx != null) {
        	pipeline.addLast("ssl", mSslCtx.newHandler(ch.alloc()));
        }
        Handler dataSyncHandler = new Handler(mConnectionInfo, mJsonCodec, mRequest, mExpectedResponseClass, mHeaders, mTemporaryFilesDir);
        SmmClient smmClient = SmmFactory.client(mSmmConfig, dataSyncHandler);
        // Order matters: inbound bytes pass ssl, then smm, which yields DecodedMessage for the
        // Handler; messages the Handler writes go through smm, then ssl.
        pipeline.addLast("smm", smmClient);
        pipeline.addLast("datasync", dataSyncHandler);
        // Would be overwritten if initChannel ran again, but Client creates one Initializer per
        // connection.
        mHandler = dataSyncHandler;
	}

}
