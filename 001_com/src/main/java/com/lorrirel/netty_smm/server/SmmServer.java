/*
 * Server peer that answers a client's handshake instead of starting one. It wraps its
 * SmmServerDelegate in a HandshakeDelegate and feeds incoming bytes to a HandshakeHandler built
 * from the config's strictness and capabilities.
 */
package com.lorrirel.netty_smm.server;

import com.eclipsesource.json.JsonObject;
import com.lorrirel.netty_smm.protocol.FeaturesSelector;
import com.lorrirel.netty_smm.protocol.HandshakeResult;
import com.lorrirel.netty_smm.protocol.SmmConfig;
import com.lorrirel.netty_smm.protocol.SmmPeer;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

public class SmmServer extends SmmPeer {

    private final HandshakeHandler mHandshakeHandler;

    public SmmServer(SmmConfig config, SmmServerDelegate delegate) {
        super(config, delegate);

        // The adapter forwards each call, so meta and selector are read from the server delegate
        // at handshake time.
        HandshakeDelegate handshakeDelegate = new HandshakeDelegate() {
            @Override
            public JsonObject getServerMeta() {
                return delegate.getMeta();
            }

            @Override
            public FeaturesSelector getFeaturesSelector() {
                return delegate.getFeaturesSelector();
            }
        };

        mHandshakeHandler = new HandshakeHandler(config.getDecoderStrictness(), config.getCapabilities(), handshakeDelegate);
    }

    @Override
    public SmmServerDelegate getDelegate() {
        // The constructor takes an SmmServerDelegate and passes it to the superclass, and this
        // cast relies on that.
        return (SmmServerDelegate) super.getDelegate();
    }

    /**
     * Left empty because the server sends nothing first; it waits for the client's magic bytes and
     * offer.
     */
    @Override
    protected void initiateHandshake(ChannelHandlerContext ctx) throws Exception {
    }

    @Override
    protected HandshakeResult processHandshake(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        return mHandshakeHandler.process(ctx, in);
    }
}
