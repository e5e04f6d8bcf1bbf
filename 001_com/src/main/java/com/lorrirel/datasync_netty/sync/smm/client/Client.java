/*
 * Performs one blocking request-response exchange with a remote peer over a new Netty connection.
 * request builds an optional TLS context and bootstraps a channel whose Initializer installs a
 * Handler. It then waits until that Handler closes the channel and reads the Handler's stored
 * exception or response. The event loop group exists only for the duration of the call.
 */
package com.lorrirel.datasync_netty.sync.smm.client;

import com.eclipsesource.json.JsonValue;
import com.lorrirel.datasync.sync.codec.json.JsonMessageCodec;
import com.lorrirel.datasync.sync.operations.messages.Request;
import com.lorrirel.datasync.sync.operations.messages.Response;
import com.lorrirel.datasync_netty.peers.ConnectionInfo;
import com.lorrirel.datasync_netty.peers.NetworkPeer;
import com.lorrirel.netty_smm.protocol.SmmConfig;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.util.InsecureTrustManagerFactory;

import java.io.File;
import java.util.Map;
import java.util.logging.Logger;

final class Client {

	private static final Logger logger = Logger.getLogger(Client.class.getName());
	
	public static Response request(SmmConfig smmConfig, final ConnectionInfo connectionInfo, final Map<String,JsonValue> headers, Request request, Class<? extends Response> expectedResponseClass, JsonMessageCodec jsonCodec, File temporaryFilesDir) throws Exception {
		
		final NetworkPeer serverPeer = connectionInfo.getRemotePeer();
		final SslContext sslCtx;
		// Encrypted peers get a client TLS context built for this call; null tells the Initializer
		// to add no TLS handler.
		if (serverPeer.isEncrypted()) {
			sslCtx = SslContextBuilder.forClient()
			        .trustManager(InsecureTrustManagerFactory.INSTANCE) // accepts any server certificate
			        .build();
		} else {
			sslCtx = null;
		}
        // A new group per call, shut down in the finally block whether the call returns or throws.
        final EventLoopGroup group = new NioEventLoopGroup();
        try {
            Initializer initializer = new Initializer(sslCtx, smmConfig, connectionInfo, jsonCodec, request, expectedResponseClass, headers, temporaryFilesDir);
            Bootstrap b = new Bootstrap();
            b.group(group)
             .channel(NioSocketChannel.class)
             .handler(initializer);

            // Start the connection attempt.
            ChannelFuture future = b.connect(serverPeer.createSocketAddress());
            // sync rethrows the cause of a failed connection attempt, so a refused connection
            // surfaces here as an exception.
            final Channel channel = future.sync().channel();
            
            // Blocks until the Handler closes the channel, which it does after one decoded
            // response or after an exception.
            channel.closeFuture().sync();
			
			// Taken from the initializer: once the closed channel is unregistered, its pipeline is
			// emptied.
			Handler handler = initializer.getHandler();
			Response response = handler.getResponse();
			Exception handlerException = handler.getException();
			
			// The exception is checked first, so a stored failure wins even if a response was also
			// set.
			if (handlerException != null) {
				throw handlerException;
			}
			// Reached when the channel closed with neither set, for example when the peer
			// disconnected without sending a message.
			if (response == null) {
				throw new IllegalStateException("Expected a response instance or an exception instance, but both are null.");
			}

			connectionInfo.hadContactWithRemotePeer();
			
			return response;
        } finally {
            group.shutdownGracefully();
        }
	}
	
}
