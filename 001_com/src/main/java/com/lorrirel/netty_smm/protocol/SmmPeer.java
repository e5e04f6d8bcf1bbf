/*
 * Netty inbound decoder that runs the protocol handshake on a channel and then replaces itself
 * with the handlers for the negotiated version. When added to the pipeline, it places string, byte
 * and JSON encoders, plus an idle timeout handler if one is configured, in front of itself. On
 * channelActive the subclass starts the handshake, and each decode call passes the buffered bytes
 * to the subclass until it returns a result. That result is checked against the configured
 * capabilities. The SMM/1 handlers are then inserted after this one, this handler removes itself,
 * the delegate is notified, and channelActive is fired for the new handlers. Any exception is
 * logged and closes the channel.
 */
package com.lorrirel.netty_smm.protocol;

import com.lorrirel.netty_smm.capabilities.Capabilities;
import com.lorrirel.netty_smm.capabilities.Feature;
import com.lorrirel.netty_smm.capabilities.SelectedCapabilities;
import com.lorrirel.netty_smm.capabilities.SelectedFeature;
import com.lorrirel.netty_smm.smm1.Smm1;
import com.lorrirel.netty_smm.utils.Charsets;
import com.lorrirel.netty_smm.utils.IdleTimeoutHandler;
import com.lorrirel.netty_smm.utils.JsonEncoder;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.bytes.ByteArrayEncoder;
import io.netty.handler.codec.string.StringEncoder;

import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class SmmPeer extends ByteToMessageDecoder {

    private static final Logger logger = Logger.getLogger(SmmPeer.class.getName());

    public static final String MAGIC = "SMM";
    public static final byte[] MAGIC_BYTES = MAGIC.getBytes(Charsets.US_ASCII);
    /**
     * Lists only version 1, matching the single case configureForSelectedCapabilities can set up.
     */
    public static final List<Integer> SUPPORTED_VERSIONS = Collections.singletonList(1);

    private final SmmConfig mConfig;
    private final SmmDelegate mDelegate;


    protected SmmPeer(SmmConfig config, SmmDelegate delegate) {
        mConfig = config;
        mDelegate = delegate;
    }

    public SmmConfig getConfig() {
        return mConfig;
    }

    public SmmDelegate getDelegate() {
        return mDelegate;
    }


    // Pipeline

    @Override
    public void handlerAdded(ChannelHandlerContext ctx) throws Exception {
        super.handlerAdded(ctx);
        addCommonChannelHandlers(ctx);
    }


    // Handshake

    protected abstract void initiateHandshake(ChannelHandlerContext ctx) throws Exception;

    /**
     * A null return leaves the peer in the handshake state, so the next decode call asks again; a
     * non-null result ends that stage.
     */
    protected abstract HandshakeResult processHandshake(ChannelHandlerContext ctx, ByteBuf in) throws Exception;

    private static final int ST_HANDSHAKE = 0;
    private static final int ST_DONE = 1;
    /**
     * Moves only once, from ST_HANDSHAKE to ST_DONE, and is kept per instance.
     */
    private int mState = ST_HANDSHAKE;

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        logger.info("channelActive");
        initiateHandshake(ctx);
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        logger.info("decode");
        if (mState == ST_HANDSHAKE) {
            HandshakeResult res = processHandshake(ctx, in);
            if (res != null) {
                onHandshakeResult(ctx, res);
            }
        } else {
            // Arriving here should not be possible
            throw new IllegalStateException("We should be done here!");
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        logger.log(Level.SEVERE, "SMM protocol handshake/configuration did fail.", cause);
        ctx.close();
    }

    private void onHandshakeResult(ChannelHandlerContext ctx, HandshakeResult res) {
        // Set before validation, so even a result that fails the checks ends the handshake state
        // before the exception closes the channel.
        mState = ST_DONE;
        configureForSelectedCapabilities(ctx, res);
    }


    /**
     * Static, so every peer's pipeline receives the same encoder instances.
     */
    private static final ByteArrayEncoder SHARED_BYTES_ENCODER = new ByteArrayEncoder();
    private static final StringEncoder SHARED_STRING_ENCODER = new StringEncoder(Charsets.UTF_8);
    private static final JsonEncoder SHARED_JSON_ENCODER = new JsonEncoder();

    // base encoders which we might need for the handshake stage
    private void addCommonChannelHandlers(ChannelHandlerContext ctx) {
        ChannelPipeline p = ctx.pipeline();
        // The handler looks up its own name because the encoders are placed relative to it.
        ChannelHandlerContext thisCtx = p.context(this);
        String thisName = thisCtx.name();
        // Each insert goes directly in front of this handler, so the order becomes string, bytes,
        // json, timeout, then this peer; outbound writes from here pass through them on their way
        // to the head.
        p.addBefore(thisName, "smm.string-encoder", SHARED_STRING_ENCODER);
        p.addBefore(thisName, "smm.bytes-encoder", SHARED_BYTES_ENCODER);
        p.addBefore(thisName, "smm.json-encoder", SHARED_JSON_ENCODER);
        if (hasTimeoutHandler()) {
            p.addBefore(thisName, "smm.timeout", mTimeoutHandler);
        }
    }

    // timeout handler
    private ChannelHandler mTimeoutHandler;

    private boolean hasTimeoutHandler() {
        // Created on first use and then kept, so repeated calls reuse one handler; a timeout of 0
        // or less leaves it null.
        if (mTimeoutHandler == null && mConfig.getIdleTimeoutSeconds() > 0) {
            mTimeoutHandler = new IdleTimeoutHandler(mConfig.getIdleTimeoutSeconds());
        }
        return mTimeoutHandler != null;
    }

    private void validateSelectedCapabilities(SelectedCapabilities selected) {
        Capabilities caps = mConfig.getCapabilities();
        // Each version and feature in the result must exist in the own capabilities with the same
        // versioned flag and, if the feature is versioned, with the chosen version, before any
        // handler is installed.
        if (!caps.hasVersion(selected.getVersion())) {
            throw new HandshakeException("Unsupported protocol version: " + selected.getVersion());
        }
        for (SelectedFeature selectedFeat : selected.getFeatures()) {
            Feature feat = caps.getFeatures().get(selectedFeat.getName());
            if (feat == null) {
                throw new HandshakeException("Unsupported feature: " + selectedFeat.getName());
            }
            if (selectedFeat.isVersioned() != feat.isVersioned()) {
                throw new HandshakeException("Incompatible feature definitions (versioned vs. non versioned): " + selectedFeat.getName());
            }
            if (feat.isVersioned() && !feat.hasVersion(selectedFeat.getVersion())) {
                throw new HandshakeException("Unsupported feature version: " + selectedFeat.getName() + " (" + selectedFeat.getVersion() + ")");
            }
        }
    }

    private void configureForSelectedCapabilities(ChannelHandlerContext ctx, HandshakeResult res) {
        SelectedCapabilities caps = res.getSelectedCapabilities();

        validateSelectedCapabilities(caps);

        int protocolVersion = caps.getVersion();

        switch (protocolVersion) {
            case 1: // SMM/1
                Smm1 configurator = new Smm1(mConfig.getDecoderStrictness(), mConfig.getTempFilesDir(), mConfig.getMaxHeaderSize(), mConfig.getMaxInMemoryPartSize());
                List<? extends ChannelHandler> channelHandlers = configurator.createChannelHandlers();
                ChannelPipeline p = ctx.pipeline();
                ChannelHandlerContext thisCtx = p.context(this);
                String thisName = thisCtx.name();
                // addAfter always inserts directly behind this handler, so adding the list in
                // reverse restores its order: for A, B, C the pipeline becomes this, A, B, C. The
                // list from createChannelHandlers is reversed in place, so it must be modifiable.
                Collections.reverse(channelHandlers);
                for (ChannelHandler ch : channelHandlers) {
                    p.addAfter(thisName, null, ch);
                }
                // Once removed, ByteToMessageDecoder passes any bytes it still holds to the next
                // handler, which is now the first SMM/1 handler.
                p.remove(this);
                mDelegate.didSelectFeatures(caps.getFeatures());
                mDelegate.didReceiveRemoteMeta(res.getRemoteMeta());
                // notify the protocol specific handlers
                ctx.fireChannelActive();
                break;
            default:
                // Reached only for a version that the own capabilities accept but that no case
                // here handles.
                throw new IllegalStateException("Unable to configure protocol with selected capabilities: " + caps);
        }
    }

}
