/*
 * Builds, from one set of repositories and one peer registry, everything a transport needs to
 * sync. The client-side actions and the server-side handlers are both created from the same repos
 * and peers arguments, so both sides of a transport work on one shared state. A codec factory is
 * also set up, with the JSON message codec already registered. The fields are final, so each
 * getter returns the same instance on every call.
 */
package com.lorrirel.datasync.sync.operations;

import com.eclipsesource.json.JsonObject;
import com.lorrirel.datasync.peers.InternalPeers;
import com.lorrirel.datasync.repository.Repositories;
import com.lorrirel.datasync.sync.codec.MessageCodecFactory;
import com.lorrirel.datasync.sync.codec.TransportCodec;
import com.lorrirel.datasync.sync.codec.json.JsonMessageCodec;
import com.lorrirel.datasync.sync.operations.actions.Actions;
import com.lorrirel.datasync.sync.operations.handlers.Handlers;

import java.util.Map;

/**
 * What a transport needs to sync: the client-side actions, the server-side handlers, the peer
 * registry and the message codecs. Actions and handlers share the same repositories and peers.
 */
public class DataOperations {

    private final InternalPeers mPeers;
    private final Actions mActions;
    private final Handlers mHandlers;
    private final MessageCodecFactory mMessageCodecFactory;

    /**
     * The JSON codec is registered in the constructor, so anyone who gets the factory from
     * getMessageCodecFactory already finds it there.
     */
    public DataOperations(Repositories repos, InternalPeers peers) {
        mPeers = peers;
        mActions = new Actions(repos, peers);
        mHandlers = new Handlers(repos, peers);

        mMessageCodecFactory = new MessageCodecFactory();
        // The entry is keyed by the JsonMessageCodec class. The creator builds a new
        // JsonMessageCodec from whatever map of transport codecs the factory passes to it.
        mMessageCodecFactory.registerMessageCodec(JsonMessageCodec.class,
                new MessageCodecFactory.Creator<JsonObject, JsonMessageCodec>() {
                    @Override
                    public JsonMessageCodec create(Map<String, TransportCodec<JsonObject>> transportCodecs) {
                        return new JsonMessageCodec(transportCodecs);
                    }
                });
    }

    public InternalPeers getPeers() {
        return mPeers;
    }

    public Actions actions() {
        return mActions;
    }

    public Handlers handlers() {
        return mHandlers;
    }

    public MessageCodecFactory getMessageCodecFactory() {
        return mMessageCodecFactory;
    }
}
