/*
 * Serves one accepted connection. As the SMM delegate it supplies the local meta and records the
 * remote meta during the handshake; as the last pipeline stage it decodes each incoming message
 * into a Request, runs it through the data operations handlers and writes back the encoded
 * Response, closing the channel once that write completes. The peer named in the remote meta is
 * reported to the discovery listener after the handshake, on each message and after each response.
 * Failures on an active channel end in an error response or, on idle timeout, a plain close. When
 * the channel goes inactive, the encoder and decoder are cleaned.
 */
package com.lorrirel.datasync_netty.sync.smm.server;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.lorrirel.datasync.peers.LocalPeer;
import com.lorrirel.datasync.sync.codec.json.JsonMessageCodec;
import com.lorrirel.datasync.sync.operations.DataOperations;
import com.lorrirel.datasync.sync.operations.messages.ErrorResponse;
import com.lorrirel.datasync.sync.operations.messages.Request;
import com.lorrirel.datasync.sync.operations.messages.Response;
import com.lorrirel.datasync.util.JsonUtils;
import com.lorrirel.datasync_netty.discovery.DiscoveryListener;
import com.lorrirel.datasync_netty.peers.NetworkPeer;
import com.lorrirel.datasync_netty.sync.smm.SyncConfig;
import com.lorrirel.datasync_netty.sync.smm.codec.MessageDecoder;
import com.lorrirel.datasync_netty.sync.smm.codec.MessageEncoder;
import com.lorrirel.datasync_netty.sync.smm.codec.Meta;
import com.lorrirel.netty_smm.capabilities.SelectedFeatures;
import com.lorrirel.netty_smm.message.DecodedMessage;
import com.lorrirel.netty_smm.message.Message;
import com.lorrirel.netty_smm.server.SmmServerDelegate;
import com.lorrirel.netty_smm.utils.IdleTimeoutException;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.io.File;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds per-connection state, so each channel needs its own instance.
 */
class Handler extends SimpleChannelInboundHandler<DecodedMessage> implements SmmServerDelegate {

    private static final Logger logger = Logger.getLogger(Handler.class.getName());


    private final DataOperations mData;

    /**
     * Both codecs wrap the JSON codec taken from the data's codec factory; the decoder is also
     * given the temporary files directory.
     */
    private final MessageDecoder mDecoder;
    private final MessageEncoder mEncoder;

    private final DiscoveryListener mDiscoveryListener;

    private final Map<String,JsonValue> mHeaders;

    /**
     * Set by didReceiveRemoteMeta; didContactRemotePeer reads it.
     */
    private Meta mRemoteMeta;


    Handler(DataOperations data, File temporaryFilesDir, DiscoveryListener discoveryListener, Map<String,JsonValue> headers) {
        var jsonCodec = data.getMessageCodecFactory().create(JsonMessageCodec.class);

        mData = data;
        mDecoder = new MessageDecoder(jsonCodec.createDecoder(), temporaryFilesDir);
        mEncoder = new MessageEncoder(jsonCodec.createEncoder());
        mDiscoveryListener = discoveryListener;
        mHeaders = headers;
    }


    /**
     * Advertises the local peer, built by NetworkPeer.clientOnlyPeer from the local id, together
     * with the configured headers converted to one JSON object.
     */
    @Override
    public JsonObject getMeta() {
        LocalPeer localPeer = mData.getPeers().getLocal();
        NetworkPeer peer = NetworkPeer.clientOnlyPeer(localPeer.getId());
        JsonObject headers = JsonUtils.asJsonObject(mHeaders);
        Meta meta = new Meta(peer, headers);
        return mEncoder.encodeMeta(meta);
    }

    @Override
    public void didReceiveRemoteMeta(JsonObject remoteMeta) {
        logger.info("did receive remote meta: "+remoteMeta);
        // Decoded before reporting, because didContactRemotePeer reads the peer from this field.
        mRemoteMeta = mDecoder.decodeMeta(remoteMeta);
        didContactRemotePeer();
    }

    @Override
    public void didSelectFeatures(SelectedFeatures features) {
        logger.info("did select features: "+features);
    }


    /**
     * Reports the remote peer named in the handshake meta, so the transport learns of peers that
     * contact this server.
     */
    private void didContactRemotePeer() {
        if (mRemoteMeta.getPeer() != null) {
            mDiscoveryListener.onPeerDiscovered(mRemoteMeta.getPeer());
        }
    }


    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        logger.info("Client has connected...");
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, DecodedMessage msg) throws Exception {
        // Every message is taken as one Request and answered at once; sendResponseAndClose closes
        // the channel after this answer is written.
        logger.info("Did receive message: "+msg.getMessage());

        didContactRemotePeer();

        Request req = mDecoder.decodeMessage(msg, Request.class);
        Response resp = mData.handlers().handle(req);
        Message respMsg = mEncoder.encodeMessage(resp);

        logger.info("Sending response: "+respMsg);
        sendResponseAndClose(ctx, respMsg);
    }


    /**
     * The parent's inactive handling runs first, then the encoder and decoder are cleaned for this
     * connection.
     */
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);

        logger.info("Connection closed.");

        mEncoder.clean();
        mDecoder.clean();
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // Errors on an already inactive channel are dropped. Otherwise every cause is logged and
        // closes the channel; a failed request is answered with an error response first.
        if (ctx.channel().isActive()) {
            if (cause instanceof IdleTimeoutException) {
                logger.log(Level.SEVERE, "Idle timeout! Did not send nor receive any data within configured interval.", cause);
                ctx.close();
            }
            else {
                logger.log(Level.SEVERE, "Exception while handling a request, answering with an error.", cause);
                // The error is sent through the same write-then-close path as a normal response.
                sendResponseAndClose(ctx, mEncoder.encodeMessage(
                        ErrorResponse.with(SyncConfig.ERROR_CODE_GENERIC, "The request could not be handled.")));
            }
        }
    }

    private void sendResponseAndClose(ChannelHandlerContext ctx, Message msg) {
        // The listener runs when the write finishes, whether it succeeded or failed, so the
        // channel is closed in both cases.
        ctx.writeAndFlush(msg).addListener(f -> closeAfterSendingResponse((ChannelFuture)f));
    }

    /**
     * Reports the remote peer once more before closing the channel the response went out on.
     */
    private void closeAfterSendingResponse(ChannelFuture future) {
        didContactRemotePeer();
        future.channel().close();
    }

}
