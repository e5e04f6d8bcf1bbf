/*
 * Turns the bytes of a client handshake into a ClientHandshake. A JsonItemDecoder, set up with the
 * given strictness, reads a JSON array from the buffer and hands it to the private array decoder.
 * That decoder sorts each element by JSON type: numbers become protocol versions, at most one
 * object becomes client metadata, and strings or arrays become features. Any rule broken in the
 * array is reported as a HandshakeException whose message starts with "Invalid client handshake".
 */
package com.lorrirel.netty_smm.client;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.lorrirel.netty_smm.capabilities.Capabilities;
import com.lorrirel.netty_smm.capabilities.Feature;
import com.lorrirel.netty_smm.capabilities.Features;
import com.lorrirel.netty_smm.protocol.HandshakeException;
import com.lorrirel.netty_smm.utils.DecoderStrictness;
import com.lorrirel.netty_smm.utils.JsonItemDecoder;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

public class ClientHandshakeDecoder {
    
    private final JsonItemDecoder<ClientHandshake> mJsonDecoder;
    
    public ClientHandshakeDecoder(DecoderStrictness strictness) {
        // fromArray ties the byte-level decoder to the private decode(JsonArray) overload through
        // a method reference.
        mJsonDecoder = JsonItemDecoder.fromArray(strictness, this::decode);
    }
    
    public ClientHandshake decode(ByteBuf in) throws Exception {
        return mJsonDecoder.decode(in);
    }
    
    private ClientHandshake decode(JsonArray arr) {
        /*
            client_handshake
                : '[' handshake_element (',' handshake_element)* ']'
                ;

            handshake_element
                : json_object
                | feature
                | number
                ;
        
            feature
                : string
                | '[' feature_element (',' feature_element)* ']'
                ;

            feature_element
                : feature_name
                | number
                | json_object
                ;

            feature_name
                : string
                ;
        */

        List<Integer> versions = new ArrayList<>();
        // Null means no metadata object has been seen yet. That lets a second object be detected,
        // and lets ClientHandshake.with substitute empty metadata when none appears.
        JsonObject clientMeta = null;
        // If no feature appears this stays null, so Features.with is skipped and null features are
        // passed to Capabilities.with.
        List<Feature> featureList = null;
        int size = arr.size();
        for (int i = 0; i < size; i++) {
            JsonValue elem = arr.get(i);
            if (elem.isNumber()) {
                // Versions keep their order on the wire, and duplicates are kept.
                versions.add(elem.asInt());
            }
            else if (elem.isObject()) {
                if (clientMeta != null) {
                    throw encodingError("client meta already defined");
                }
                clientMeta = elem.asObject();
            }
            else if (elem.isString() || elem.isArray()) {
                if (featureList == null) {
                    featureList = new ArrayList<>();
                }
                featureList.add(decodeFeature(elem));
            }
            else {
                // The remaining JSON types, true, false and null, are rejected here.
                throw encodingError("unexpected encoding");
            }
        }

        // Example: [{"k":1},"f"] carries metadata and a feature but no number, so it fails here.
        if (versions.isEmpty()) {
            throw encodingError("missing versions");
        }

        Features features = featureList != null ? Features.with(featureList) : null;
        Capabilities capabilities = Capabilities.with(versions, features);
        return ClientHandshake.with(capabilities, clientMeta);
    }
    
    /**
     * A bare string is a feature with only a name. An array may mix one name string, any number of
     * version numbers and one params object in any order: ["zip",2,1,{"level":9}] gives the name
     * zip, the versions [2,1] and those params.
     */
    private Feature decodeFeature(JsonValue val) {
        String name = null;
        List<Integer> versions = null;
        JsonObject params = null;

        if (val.isString()) {
            name = val.asString();
        }
        else if (val.isArray()) {
            JsonArray arr = val.asArray();
            int size = arr.size();
            for (int i = 0; i < size; i++) {
                JsonValue elem = arr.get(i);
                if (elem.isString()) {
                    if (name != null) {
                        throw encodingError("feature name already defined");
                    }
                    name = elem.asString();
                }
                else if (elem.isNumber()) {
                    if (versions == null) {
                        versions = new ArrayList<>();
                    }
                    versions.add(elem.asInt());
                }
                else if (elem.isObject()) {
                    if (params != null) {
                        throw encodingError("feature params already defined");
                    }
                    params = elem.asObject();
                }
                else {
                    throw encodingError("unexpected feature encoding");
                }
            }
        }
        else {
            throw encodingError("unexpected feature encoding");
        }

        // An empty name is rejected, and so is an array holding only numbers or an object.
        if (name == null || name.isEmpty()) {
            throw encodingError("missing feature name");
        }

        // A feature with no numbers is non-versioned; one with at least one number is versioned,
        // with the numbers in wire order.
        if (versions == null) {
            return Feature.nonVersioned(name, params);
        }
        else {
            return Feature.versioned(name, params, versions);
        }
    }
    
    private HandshakeException encodingError(String reason) {
        return new HandshakeException("Invalid client handshake: " + reason);
    }
}
