/*
 * Holds the server's handshake reply: the selected capabilities plus server metadata.
 */
package com.lorrirel.netty_smm.server;

import com.eclipsesource.json.JsonObject;
import com.lorrirel.datasync.util.JsonUtils;
import com.lorrirel.netty_smm.capabilities.SelectedCapabilities;

public class ServerHandshake {

    /**
     * Shared empty object used when no meta is given, so getServerMeta never returns null.
     */
    private final static JsonObject EMPTY_META = JsonUtils.jsonObject();

    // ----------------------------------------------------------------------------------------------------
    // instance
    private final SelectedCapabilities mSelectedCapabilities;
    private final JsonObject mServerMeta;

    private ServerHandshake(SelectedCapabilities selectedCapabilities, JsonObject serverMeta) {
        mSelectedCapabilities = selectedCapabilities;
        mServerMeta = serverMeta;
    }

    /**
     * Rejects null capabilities with NullPointerException and replaces null meta with the shared
     * empty object. The encoder relies on this non-null meta when it calls isEmpty.
     */
    public static ServerHandshake with(SelectedCapabilities selectedCapabilities, JsonObject serverMeta) {
        if (selectedCapabilities == null) {
            throw new NullPointerException("selectedCapabilities");
        }
        if (serverMeta == null) {
            serverMeta = EMPTY_META;
        }
        return new ServerHandshake(selectedCapabilities, serverMeta);
    }

    public SelectedCapabilities getSelectedCapabilities() {
        return mSelectedCapabilities;
    }

    public JsonObject getServerMeta() {
        return mServerMeta;
    }

    @Override
    public String toString() {
        return "{caps=" + mSelectedCapabilities + ", meta=" + mServerMeta + "}";
    }
}
