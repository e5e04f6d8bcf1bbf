/*
 * Parses the server's handshake reply from a JSON array into a ServerHandshake. The buffer-level
 * decode passes bytes to a JsonItemDecoder built with the given strictness, and that decoder calls
 * back into the array-level decode. Elements are told apart by JSON type, not by position: one
 * number is the version, one object is the server meta, and each string or array is a selected
 * feature. A malformed layout raises HandshakeException.
 */
package com.lorrirel.netty_smm.server;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.lorrirel.netty_smm.capabilities.SelectedCapabilities;
import com.lorrirel.netty_smm.capabilities.SelectedFeature;
import com.lorrirel.netty_smm.capabilities.SelectedFeatures;
import com.lorrirel.netty_smm.protocol.HandshakeException;
import com.lorrirel.netty_smm.utils.DecoderStrictness;
import com.lorrirel.netty_smm.utils.JsonItemDecoder;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

public class ServerHandshakeDecoder {

    private final JsonItemDecoder<ServerHandshake> mJsonDecoder;

    public ServerHandshakeDecoder(DecoderStrictness strictness) {
        // fromArray gets the array overload as its callback, so buffer decoding ends in
        // decode(JsonArray).
        mJsonDecoder = JsonItemDecoder.fromArray(strictness, this::decode);
    }

    public ServerHandshake decode(ByteBuf in) throws Exception {
        return mJsonDecoder.decode(in);
    }

    public ServerHandshake decode(JsonArray arr) {
        Integer version = null;
        JsonObject serverMeta = null;
        List<SelectedFeature> featureList = null;

        // Order does not matter, so ["f", 2, {}] and [2, {}, "f"] both give version 2, meta {} and
        // feature f. A second number or a second object is an error, and so is a boolean or null
        // element.
        for (int i = 0, size = arr.size(); i < size; i++) {
            JsonValue elem = arr.get(i);
            if (elem.isNumber()) {
                if (version != null) {
                    throw encodingError("version already defined");
                }
                version = elem.asInt();
            } else if (elem.isObject()) {
                if (serverMeta != null) {
                    throw encodingError("server meta already defined");
                }
                serverMeta = elem.asObject();
            } else if (elem.isString() || elem.isArray()) {
                if (featureList == null) {
                    featureList = new ArrayList<>();
                }
                featureList.add(decodeSelectedFeature(elem));
            } else {
                throw encodingError("unexpected encoding");
            }
        }

        // The version is the only required element; features and meta may both be absent.
        if (version == null) {
            throw encodingError("missing version");
        }

        // With no feature elements, features are passed as null rather than as an empty list.
        SelectedFeatures features = featureList != null ? SelectedFeatures.with(featureList) : null;
        SelectedCapabilities capabilities = SelectedCapabilities.with(version, features);
        return ServerHandshake.with(capabilities, serverMeta);
    }

    /**
     * A feature is either a bare name string or an array holding one name, at most one version
     * number and at most one params object, in any order. For example, ["f", 1] is versioned,
     * while "f" and ["f", {}] are not.
     */
    private SelectedFeature decodeSelectedFeature(JsonValue val) {
        String name = null;
        Integer version = null;
        JsonObject params = null;

        if (val.isString()) {
            name = val.asString();
        } else if (val.isArray()) {
            JsonArray arr = val.asArray();
            for (int i = 0, size = arr.size(); i < size; i++) {
                JsonValue elem = arr.get(i);
                if (elem.isString()) {
                    if(name != null) {
                        throw encodingError("feature name already defined");
                    }
                    name = elem.asString();
                } else if (elem.isNumber()) {
                    if (version != null) {
                        throw encodingError("feature version already defined");
                    }
                    version = elem.asInt();
                } else if (elem.isObject()) {
                    if (params != null) {
                        throw encodingError("feature params already defined");
                    }
                    params = elem.asObject();
                } else {
                    throw encodingError("unexpected feature encoding");
                }
            }
        } else {
            throw encodingError("unexpected feature encoding");
        }

        // An array with no string in it, such as [1], fails here.
        if (name == null) {
            throw encodingError("missing feature name");
        } else if (version == null) {
            return SelectedFeature.nonVersioned(name, params);
        } else {
            return SelectedFeature.versioned(name, params, version);
        }
    }

    /**
     * Returned rather than thrown, so call sites write throw encodingError(...) and the compiler
     * sees that the branch ends.
     */
    private HandshakeException encodingError(String reason) {
        return new HandshakeException("Invalid selected capabilities: " + reason);
    }
}
