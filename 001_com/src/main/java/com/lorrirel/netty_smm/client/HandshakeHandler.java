/*
 * Runs the client side of the handshake for one connection. activate writes the magic bytes and
 * then the encoded client handshake. process then decodes each incoming buffer as the server
 * handshake until one decodes, and at that point returns a HandshakeResult holding the selected
 * capabilities and the server metadata. After that the state is done, and later buffers yield
 * null.
 */
package com.lorrirel.netty_smm.client;

import com.eclipsesource.json.JsonObject;
import com.lorrirel.netty_smm.capabilities.Capabilities;
import com.lorrirel.netty_smm.capabilities.SelectedCapabilities;
import com.lorrirel.netty_smm.protocol.HandshakeResult;
import com.lorrirel.netty_smm.protocol.SmmPeer;
import com.lorrirel.netty_smm.server.ServerHandshake;
import com.lorrirel.netty_smm.server.ServerHandshakeDecoder;
import com.lorrirel.netty_smm.utils.DecoderStrictness;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

class HandshakeHandler {

    private final Capabilities mCapabilities;
    private final HandshakeDelegate mDelegate;

    private final ClientHandshakeEncoder mEncoder;
    private final ServerHandshakeDecoder mDecoder;

    private static final int ST_FAILURE = -1;
    private static final int ST_DECODE_SELECTION = 0;
    private static final int ST_DONE = 1;
    /**
     * Starts at ST_DECODE_SELECTION and moves to ST_DONE once a server handshake decodes.
     */
    private int mState = ST_DECODE_SELECTION;

    public HandshakeHandler(DecoderStrictness strictness, Capabilities capabilities, HandshakeDelegate delegate) {
        mCapabilities = capabilities;
        mDelegate = delegate;

        mEncoder = new ClientHandshakeEncoder();
        mDecoder = new ServerHandshakeDecoder(strictness);
    }
    
    public void activate(ChannelHandlerContext ctx) throws Exception {
        // The magic bytes are written without a flush; the writeAndFlush of the handshake then
        // sends both together, magic first.
        sendMagic(ctx);
        sendHandshake(ctx);
    }

    private void sendMagic(ChannelHandlerContext ctx) {
        ctx.write(SmmPeer.MAGIC_BYTES);
    }
    private void sendHandshake(ChannelHandlerContext ctx) {
        // The delegate is asked for metadata each time the handshake is sent, and a null answer
        // becomes empty metadata.
        ClientHandshake h = ClientHandshake.with(mCapabilities, mDelegate.getClientMeta());
        ctx.writeAndFlush(mEncoder.encode(h));
    }

    public HandshakeResult process(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        if (mState == ST_DECODE_SELECTION) {
            return processServerHandshake(ctx, in);
        }
        else {
            return null;
        }
    }

    private HandshakeResult processServerHandshake(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        ServerHandshake h = mDecoder.decode(in);
        // A null from the decoder leaves the state unchanged, so the next call tries to decode
        // again.
        if (h != null) {
            mState = ST_DONE;
            SelectedCapabilities caps = h.getSelectedCapabilities();
            JsonObject serverMeta = h.getServerMeta();
            return new HandshakeResult(caps, serverMeta);
        }
        return null;
    }
}
