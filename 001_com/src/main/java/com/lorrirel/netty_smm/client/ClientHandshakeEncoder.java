/*
 * Builds the JSON array a client sends as its handshake, in the layout ClientHandshakeDecoder
 * reads: every version number first, then each feature, then the metadata object when it is
 * non-empty.
 */
package com.lorrirel.netty_smm.client;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.lorrirel.datasync.util.JsonUtils;
import com.lorrirel.netty_smm.capabilities.Capabilities;
import com.lorrirel.netty_smm.capabilities.Feature;

public class ClientHandshakeEncoder {
    public JsonArray encode(ClientHandshake h) {
        Capabilities caps = h.getClientCapabilities();
        JsonObject clientMeta = h.getClientMeta();

        final JsonArray res = JsonUtils.jsonArray();
        for (int v : caps.getVersions()) {
            res.add(v);
        }
        for (Feature feat : caps.getFeatures()) {
            res.add(encodeFeature(feat));
        }
        // Empty metadata is left out; the decoder turns a missing object back into empty metadata.
        if (!clientMeta.isEmpty()) {
            res.add(clientMeta);
        }
        return res;
    }

    private JsonValue encodeFeature(Feature feat) {
        // A feature with neither versions nor params is sent as its bare name, e.g. "zip".
        // Otherwise it is sent as an array such as ["zip",1,2,{"level":9}].
        if (!feat.isVersioned() && !feat.hasParams()) {
            return Json.value(feat.getName());
        }
        
        final JsonArray res = JsonUtils.jsonArray();
        res.add(feat.getName());
        if (feat.isVersioned()) {
            for (int v : feat.getVersions()) {
                res.add(v);
            }
        }        
        if (feat.hasParams()) {
            res.add(feat.getParams());
        }
        return res;
    }
}
