/*
 * Client end of an SmmPeer connection. The base class calls initiateHandshake and
 * processHandshake, and both are passed on to a HandshakeHandler built from the config's decoder
 * strictness and capabilities. The client metadata comes from the SmmClientDelegate's getMeta,
 * reached through a small adapter.
 */
package com.lorrirel.netty_smm.client;

import com.eclipsesource.json.JsonObject;
import com.lorrirel.netty_smm.protocol.HandshakeResult;
import com.lorrirel.netty_smm.protocol.SmmConfig;
import com.lorrirel.netty_smm.protocol.SmmPeer;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

public class SmmClient extends SmmPeer {
    private final HandshakeHandler mHandshakeHandler;
    
    public SmmClient(SmmConfig config, SmmClientDelegate delegate) {
        super(config, delegate);
        HandshakeDelegate handshakeDelegate = new HandshakeDelegateImpl(delegate);
        mHandshakeHandler = new HandshakeHandler(config.getDecoderStrictness(), config.getCapabilities(), handshakeDelegate);
    }

    @Override
    public SmmClientDelegate getDelegate() {
        // The constructor hands an SmmClientDelegate to the base class, and this cast relies on
        // that.
        return (SmmClientDelegate) super.getDelegate();
    }

    @Override
    protected void initiateHandshake(ChannelHandlerContext ctx) throws Exception {
        mHandshakeHandler.activate(ctx);
    }

    @Override
    protected HandshakeResult processHandshake(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        return mHandshakeHandler.process(ctx, in);
    }

    /**
     * Inner class that forwards HandshakeDelegate.getClientMeta to the client delegate's getMeta.
     */
    private class HandshakeDelegateImpl implements HandshakeDelegate {
        private final SmmClientDelegate mDelegate;

        public HandshakeDelegateImpl(SmmClientDelegate delegate) {
            mDelegate = delegate;
        }

        @Override
        public JsonObject getClientMeta() {
            return mDelegate.getMeta();
        }
    }
}
