/*
 * Optional callbacks for an SmmPeer, with no-op or null defaults; after a handshake the peer
 * reports the selected features first and the remote metadata second.
 */
package com.lorrirel.netty_smm.protocol;

import com.eclipsesource.json.JsonObject;
import com.lorrirel.netty_smm.capabilities.SelectedFeatures;

public interface SmmDelegate {

    default public JsonObject getMeta() {
        return null;
    }

    default public void didSelectFeatures(SelectedFeatures features) {
    }

    default public void didReceiveRemoteMeta(JsonObject remoteMeta) {
    }

}
