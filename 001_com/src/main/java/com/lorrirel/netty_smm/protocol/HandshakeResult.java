/*
 * Immutable pair returned by a peer's processHandshake: the capabilities both sides agreed on and
 * the metadata the remote side sent. SmmPeer validates the first and passes both to its delegate.
 */
package com.lorrirel.netty_smm.protocol;

import com.eclipsesource.json.JsonObject;
import com.lorrirel.netty_smm.capabilities.SelectedCapabilities;

public class HandshakeResult {

    private final SelectedCapabilities mSelectedCapabilities;
    private final JsonObject mRemoteMeta;

    public HandshakeResult(SelectedCapabilities selectedCapabilities, JsonObject remoteMeta) {
        mSelectedCapabilities = selectedCapabilities;
        mRemoteMeta = remoteMeta;
    }

    public SelectedCapabilities getSelectedCapabilities() {
        return mSelectedCapabilities;
    }

    public JsonObject getRemoteMeta() {
        return mRemoteMeta;
    }

}
