/*
 * Immutable value that pairs the capabilities a client offers with a JSON metadata object. It is
 * built only through the with factory, so the metadata field is never null.
 */
package com.lorrirel.netty_smm.client;

import com.eclipsesource.json.JsonObject;
import com.lorrirel.datasync.util.JsonUtils;
import com.lorrirel.netty_smm.capabilities.Capabilities;

public class ClientHandshake {
    /**
     * One instance is shared by every handshake built without metadata, so a change to it would
     * show in all of them.
     */
    private static final JsonObject EMPTY_META = JsonUtils.jsonObject();

    private final Capabilities mClientCapabilities;
    private final JsonObject mClientMeta;

    private ClientHandshake(Capabilities clientCapabilities, JsonObject clientMeta) {
        mClientCapabilities = clientCapabilities;
        mClientMeta = clientMeta;
    }

    /**
     * Null capabilities throw a NullPointerException that names the argument, while null metadata
     * is replaced by the shared empty object.
     */
    public static ClientHandshake with(Capabilities clientCapabilities, JsonObject clientMeta) {
        if (clientCapabilities == null) {
            throw new NullPointerException("clientCapabilities");
        }
        if (clientMeta == null) {
            clientMeta = EMPTY_META;
        }

        return new ClientHandshake(clientCapabilities, clientMeta);
    }

    public Capabilities getClientCapabilities() {
        return mClientCapabilities;
    }

    public JsonObject getClientMeta() {
        return mClientMeta;
    }

    @Override
    public String toString() {
        return "{caps=" + mClientCapabilities + ", meta=" + mClientMeta + "}";
    }
}
