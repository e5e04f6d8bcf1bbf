/*
 * Runs the server side of the handshake over incoming bytes: it first consumes the magic bytes,
 * then decodes the client's offer, negotiates a protocol version and features, and writes the
 * selection back. The state only moves forward through three steps, so bytes that arrive across
 * several calls resume where the last call stopped. The result is returned once, on the call that
 * finishes decoding the offer; every other call that does not throw returns null.
 */
package com.lorrirel.netty_smm.server;

import com.eclipsesource.json.JsonObject;
import com.lorrirel.netty_smm.capabilities.Capabilities;
import com.lorrirel.netty_smm.capabilities.SelectedCapabilities;
import com.lorrirel.netty_smm.capabilities.SelectedFeatures;
import com.lorrirel.netty_smm.client.ClientHandshake;
import com.lorrirel.netty_smm.client.ClientHandshakeDecoder;
import com.lorrirel.netty_smm.protocol.FeaturesSelector;
import com.lorrirel.netty_smm.protocol.HandshakeResult;
import com.lorrirel.netty_smm.protocol.SmmPeer;
import com.lorrirel.netty_smm.utils.DecoderStrictness;
import com.lorrirel.netty_smm.utils.MagicBytesConsumer;
import com.lorrirel.netty_smm.utils.SmmException;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

import java.util.List;

class HandshakeHandler {

    private final Capabilities mCapabilities;
    private final HandshakeDelegate mDelegate;

    private final MagicBytesConsumer mMagicConsumer;
    private final ClientHandshakeDecoder mOfferDecoder;
    private final ServerHandshakeEncoder mSelectionEncoder;

    public HandshakeHandler(DecoderStrictness strictness, Capabilities capabilities, HandshakeDelegate delegate) {
        mCapabilities = capabilities;
        mDelegate = delegate;
        mMagicConsumer = new MagicBytesConsumer(SmmPeer.MAGIC_BYTES, false);
        mOfferDecoder = new ClientHandshakeDecoder(strictness);
        mSelectionEncoder = new ServerHandshakeEncoder();
    }

    /**
     * Both steps can run in one call, because once the magic completes the offer is tried against
     * the same buffer right away. Returns null while more bytes are needed and after the handshake
     * is done.
     */
    public HandshakeResult process(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        if (mState == ST_CONSUME_MAGIC) {
            processMagic(ctx, in);
        }
        if (mState == ST_DECODE_OFFER) {
            return processClientHandshake(ctx, in);
        }
        return null;
    }

    // state
    private static final int ST_CONSUME_MAGIC = 0;
    private static final int ST_DECODE_OFFER = 1;
    private static final int ST_DONE = 2;
    /**
     * Starts at the magic step, moves to the offer step once the magic bytes are fully consumed,
     * and moves to done once an offer decodes.
     */
    private int mState = ST_CONSUME_MAGIC;

    private void processMagic(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        if (mMagicConsumer.consumeFrom(in)) {
            mState = ST_DECODE_OFFER;
        }
    }

    private HandshakeResult processClientHandshake(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        // A null result leaves the state unchanged, so the next call tries to decode again.
        ClientHandshake h = mOfferDecoder.decode(in);
        if (h != null) {
            // The state is set to done before negotiation, so if negotiation throws below, the
            // handler still will not decode another offer.
            mState = ST_DONE;
            Capabilities clientCaps = h.getClientCapabilities();
            int protocolVersion = computeProtocolVersion(clientCaps.getVersions());
            SelectedFeatures selectedFeatures = computeFeatures(protocolVersion, clientCaps);
            SelectedCapabilities selectedCapabilities = SelectedCapabilities.with(protocolVersion, selectedFeatures);
            // The selection is written to the channel before the result is handed back to the
            // caller.
            sendSelection(ctx, selectedCapabilities);
            return new HandshakeResult(selectedCapabilities, h.getClientMeta());
        }
        return null;
    }

    private void sendSelection(ChannelHandlerContext ctx, SelectedCapabilities caps) {
        // Meta is read from the delegate at send time; a null meta becomes an empty object inside
        // ServerHandshake.with.
        JsonObject meta = mDelegate.getServerMeta();
        ServerHandshake h = ServerHandshake.with(caps, meta);
        ctx.writeAndFlush(mSelectionEncoder.encode(h));
    }

    /**
     * Walks the client's versions in order and picks the first one the server also supports, so
     * the client's ordering decides. For example, a client list of [3, 2, 1] against a server
     * supporting 1 and 2 gives 2; with no overlap it throws SmmException.
     */
    private int computeProtocolVersion(List<Integer> preferredVersions) {
        for (int version : preferredVersions) {
            if (mCapabilities.hasVersion(version)) {
                return version;
            }
        }
        throw new SmmException("Failed negotiating protocol version.");
    }

    private SelectedFeatures computeFeatures(int protocolVersion, Capabilities clientCaps) {
        // The selector is fetched from the delegate on each handshake instead of being stored.
        FeaturesSelector sel = mDelegate.getFeaturesSelector();
        return sel.computeSelectedFeatures(protocolVersion, mCapabilities.getFeatures(), clientCaps.getFeatures());
    }
}
