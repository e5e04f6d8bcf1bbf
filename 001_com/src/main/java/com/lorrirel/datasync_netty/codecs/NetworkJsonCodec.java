/*
 * Converts a NetworkSyncInfo (host, port and encrypted flag) to and from a flat JSON object, and
 * back. Each createTransport call returns a new Encoder or Decoder, and neither keeps any state of
 * its own. Both read the key names from SyncInfoFields, so whatever the encoder writes, the
 * decoder reads back under the same keys.
 */
package com.lorrirel.datasync_netty.codecs;

import com.eclipsesource.json.JsonObject;
import com.lorrirel.datasync.sync.codec.TransportCodec;
import com.lorrirel.datasync.sync.codec.base.BaseTransportDecoder;
import com.lorrirel.datasync.sync.codec.base.BaseTransportEncoder;
import com.lorrirel.datasync.util.JsonUtils;
import com.lorrirel.datasync_netty.peers.NetworkSyncInfo;

public class NetworkJsonCodec implements TransportCodec<JsonObject> {

    public NetworkJsonCodec() {
    }

    @Override
    public Encoder createTransportEncoder() {
        return new Encoder();
    }

    @Override
    public Decoder createTransportDecoder() {
        return new Decoder();
    }
    
    /* package */ static final class SyncInfoFields {
        /* package */ static final String host = "host";
        /* package */ static final String port = "port";
        /* package */ static final String encrypted = "encrypted";
    }
    
    private static final class Encoder
        extends BaseTransportEncoder<JsonObject, NetworkSyncInfo> {
    	
    	private Encoder() {
    		// Hands the base class the concrete sync-info type that this encoder accepts.
    		super(NetworkSyncInfo.class);
    	}

        @Override
        protected JsonObject encodeTransportSyncInfoImpl(NetworkSyncInfo syncInfo) {
            JsonObject obj = JsonUtils.jsonObject();
            JsonUtils.setValue(obj, SyncInfoFields.host, syncInfo.getHost());
            // The port is written as a JSON number, and the decoder reads it back with getInteger.
            JsonUtils.setValue(obj, SyncInfoFields.port, syncInfo.getPort());
            JsonUtils.setValue(obj, SyncInfoFields.encrypted, syncInfo.isEncrypted());
            return obj;
        }
    }
    
    private static final class Decoder 
        extends BaseTransportDecoder<JsonObject, NetworkSyncInfo> {

        @Override
        protected NetworkSyncInfo decodeTransportSyncInfoImpl(JsonObject data) {
            // The decoder reads the same three keys that the encoder wrote, and builds a new
            // NetworkSyncInfo from them.
            String host = JsonUtils.getString(data, SyncInfoFields.host);
            int port = JsonUtils.getInteger(data, SyncInfoFields.port);
            boolean encrypted = JsonUtils.getBoolean(data, SyncInfoFields.encrypted);
            return new NetworkSyncInfo(host, port, encrypted);
        }
    }

}
