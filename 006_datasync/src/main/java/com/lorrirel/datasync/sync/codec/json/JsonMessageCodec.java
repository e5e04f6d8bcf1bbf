package com.lorrirel.datasync.sync.codec.json;

import com.eclipsesource.json.JsonObject;
import com.lorrirel.datasync.sync.codec.MessageCodec;
import com.lorrirel.datasync.sync.codec.TransportCodec;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Encodes messages as JSON objects, with file and binary payloads as attachments. Each connection
 * gets its own encoder and decoder.
 */
public class JsonMessageCodec implements MessageCodec<JsonObject> {

    private final Map<String, TransportCodec<JsonObject>> mTransportCodecs;

    /**
     * @param transportCodecs the codecs of the transports' sync infos, keyed by transport name.
     *                        Sync infos of other transports are left out when encoding and
     *                        skipped when decoding.
     */
    public JsonMessageCodec(Map<String, TransportCodec<JsonObject>> transportCodecs) {
        mTransportCodecs = Collections.unmodifiableMap(new LinkedHashMap<>(transportCodecs));
    }

    public JsonMessageEncoder createEncoder() {
        return new JsonMessageEncoder(mTransportCodecs);
    }

    public JsonMessageDecoder createDecoder() {
        return new JsonMessageDecoder(mTransportCodecs);
    }
}
