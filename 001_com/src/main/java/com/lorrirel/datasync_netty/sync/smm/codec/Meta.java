/*
 * Pairs an optional sending peer with a JSON object of custom headers; decodeMeta may leave the
 * peer null but always supplies headers.
 */
package com.lorrirel.datasync_netty.sync.smm.codec;

import com.eclipsesource.json.JsonObject;
import com.lorrirel.datasync_netty.peers.NetworkPeer;

public class Meta {
	private final NetworkPeer mPeer;
	private final JsonObject mHeaders;
	
	public Meta(NetworkPeer peer, JsonObject headers) {
		mPeer = peer;
		mHeaders = headers;
	}
	
	public NetworkPeer getPeer() {
		return mPeer;
	}
	
	public JsonObject getHeaders() {
		return mHeaders;
	}
}
