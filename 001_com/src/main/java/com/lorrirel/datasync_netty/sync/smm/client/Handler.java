/*
 * Runs a single request-response exchange on one client channel and records the outcome for Client
 * to read after the channel closes. The SMM client layer calls getMeta and didReceiveRemoteMeta
 * during its handshake. Once the channel is active, the request is encoded and written, the first
 * decoded message becomes the response, and the channel is closed. Any exception is wrapped,
 * stored and also closes the channel, and closing cleans the encoder and decoder.
 */
package com.lorrirel.datasync_netty.sync.smm.client;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.lorrirel.datasync.sync.codec.json.JsonMessageCodec;
import com.lorrirel.datasync.sync.operations.messages.Request;
import com.lorrirel.datasync.sync.operations.messages.Response;
import com.lorrirel.datasync.util.JsonUtils;
import com.lorrirel.datasync_netty.peers.ConnectionInfo;
import com.lorrirel.datasync_netty.peers.NetworkPeer;
import com.lorrirel.datasync_netty.sync.smm.codec.MessageDecoder;
import com.lorrirel.datasync_netty.sync.smm.codec.MessageEncoder;
import com.lorrirel.datasync_netty.sync.smm.codec.Meta;
import com.lorrirel.datasync_netty.sync.smm.utils.SyncClientException;
import com.lorrirel.netty_smm.capabilities.SelectedFeatures;
import com.lorrirel.netty_smm.client.SmmClientDelegate;
import com.lorrirel.netty_smm.message.DecodedMessage;
import com.lorrirel.netty_smm.message.Message;
import com.lorrirel.netty_smm.utils.IdleTimeoutException;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.io.File;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

class Handler extends SimpleChannelInboundHandler<DecodedMessage> implements SmmClientDelegate {
	
	private static final Logger logger = Logger.getLogger(Handler.class.getName());

	private final ConnectionInfo mConnectionInfo;
	private final Map<String,JsonValue> mHeaders;
	private final MessageEncoder mEncoder;
	private final MessageDecoder mDecoder;
	private final Request mRequest;
	private final Class<? extends Response> mExpectedResponseClass;
	
	/**
	 * Outcome fields, set on the event loop and read by Client once the channel has closed.
	 */
	private Response mResponse;
	private Exception mException;
	private Meta mRemoteMeta;
	
	Handler(ConnectionInfo connectionInfo, JsonMessageCodec jsonCodec, Request request, Class<? extends Response> expectedResponseClass, Map<String,JsonValue> headers, File temporaryFilesDir) {
		super();
		mConnectionInfo = connectionInfo;
		mHeaders = headers;
		mEncoder = new MessageEncoder(jsonCodec.createEncoder());
		mDecoder = new MessageDecoder(jsonCodec.createDecoder(), temporaryFilesDir);
		mRequest = request;
		mExpectedResponseClass = expectedResponseClass;
	}
	
	public Response getResponse() {
		return mResponse;
	}
	
	public Exception getException() {
		return mException;
	}
	
	@Override
	public JsonObject getMeta() {
		NetworkPeer localPeer = mConnectionInfo.getLocalPeer();
		JsonObject headers = JsonUtils.asJsonObject(mHeaders);
		Meta meta = new Meta(localPeer, headers);
		return mEncoder.encodeMeta(meta);
	}

	@Override
	public void didReceiveRemoteMeta(JsonObject remoteMeta) {
		logger.info("did receive remote meta: " + remoteMeta);
		// Receiving meta already counts as contact, so the peer is marked reached even if no
		// response follows.
		mRemoteMeta = mDecoder.decodeMeta(remoteMeta);
		didContactRemotePeer();
	}
	

	@Override
	public void didSelectFeatures(SelectedFeatures features) {
		logger.info("did select features: " + features);
	}

	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		super.channelActive(ctx);

		logger.info("Connection established. Now let's start creating and sending the request...");
		// The write starts at this handler's position, so it passes outward through the smm
		// handler, and TLS if present, which sit before it.
		Message msg = mEncoder.encodeMessage(mRequest);
		logger.info("Sending message: " + msg);
		ctx.writeAndFlush(msg);
	}

	@Override
	protected void channelRead0(ChannelHandlerContext ctx, DecodedMessage msg) throws Exception {
		logger.info("Did receive message: " + msg.getMessage());
		// Decoding must finish here, because SimpleChannelInboundHandler releases msg after
		// channelRead0 returns; a decode failure goes to exceptionCaught and leaves mResponse
		// unset.
		mResponse = mDecoder.decodeMessage(msg, mExpectedResponseClass);
		didContactRemotePeer();
		// Only one message is handled per connection; closing ends Client's wait on the close
		// future.
		ctx.channel().close();
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		super.channelInactive(ctx);
		logger.info("Connection closed.");
		// Runs once per Handler, since each Handler serves a single channel.
		mEncoder.clean();
		mDecoder.clean();
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
		if (cause instanceof IdleTimeoutException) {
			logger.log(Level.SEVERE, "Idle timeout! Did not send nor receive any data within configured interval.", cause);
		} else {
			logger.log(Level.SEVERE, "Encountered client side exception, closing connection now.", cause);
		}
		// A later exception replaces an earlier one; the original cause is kept inside
		// SyncClientException.
		mException = new SyncClientException(cause);
		ctx.channel().close();
	}

	private void didContactRemotePeer() {
		mConnectionInfo.hadContactWithRemotePeer();
	}
	
}
