/*
 * Builds the JSON array form of a ServerHandshake, using the layout ServerHandshakeDecoder reads:
 * the version first, then each feature, then the meta only if it is non-empty.
 */
package com.lorrirel.netty_smm.server;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.lorrirel.datasync.util.JsonUtils;
import com.lorrirel.netty_smm.capabilities.SelectedCapabilities;
import com.lorrirel.netty_smm.capabilities.SelectedFeature;

public class ServerHandshakeEncoder {

    public JsonArray encode(ServerHandshake h) {
        SelectedCapabilities caps = h.getSelectedCapabilities();
        JsonObject serverMeta = h.getServerMeta();

        JsonArray res = JsonUtils.jsonArray();

        res.add(caps.getVersion());
        for (SelectedFeature feat : caps.getFeatures()) {
            res.add(encodeSelectedFeature(feat));
        }

        // Empty meta is left out. On decode the missing object yields null meta, which
        // ServerHandshake.with turns back into an empty object.
        if (!serverMeta.isEmpty()) {
            res.add(serverMeta);
        }

        return res;
    }

    private JsonValue encodeSelectedFeature(SelectedFeature feat) {
        // A feature with no version and no params is written as a plain string such as "f".
        // Otherwise it becomes an array such as ["f", 2, {...}], with any absent part left out.
        if (!feat.isVersioned() && !feat.hasParams()) {
            return Json.value(feat.getName());
        }

        JsonArray res = JsonUtils.jsonArray();
        res.add(feat.getName());
        if (feat.isVersioned()) {
            res.add(feat.getVersion());
        }
        if (feat.hasParams()) {
            res.add(feat.getParams());
        }

        return res;
    }
}
