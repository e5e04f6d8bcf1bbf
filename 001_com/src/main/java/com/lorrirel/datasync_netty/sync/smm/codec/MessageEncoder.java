/*
 * Builds the wire form that MessageDecoder reads back. The header holds the message type and, when
 * nonzero, the counts of file and binary attachments. The parts are the JSON body first, then one
 * part per file, then one per binary. encodeMeta writes the peer and custom headers in the shape
 * decodeMeta reads.
 */
package com.lorrirel.datasync_netty.sync.smm.codec;

import com.eclipsesource.json.JsonObject;
import com.lorrirel.datasync.sync.codec.Attachments;
import com.lorrirel.datasync.sync.codec.json.JsonMessageEncoder;
import com.lorrirel.datasync.util.JsonUtils;
import com.lorrirel.datasync_netty.peers.NetworkPeer;
import com.lorrirel.netty_smm.message.Message;
import com.lorrirel.netty_smm.message.MessageHeader;
import com.lorrirel.netty_smm.message.Part;
import com.lorrirel.netty_smm.message.Parts;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MessageEncoder {
	private final JsonMessageEncoder mJsonEncoder;
	
	public MessageEncoder(JsonMessageEncoder jsonEncoder) {
		mJsonEncoder = jsonEncoder;
	}
	
	/**
	 * Clears all temporary files and references.
	 */
	public void clean() {
		mJsonEncoder.clean();
	}

	public JsonObject encodeMeta(Meta meta) {
		JsonObject res = JsonUtils.jsonObject();
		
		{
			JsonObject obj = JsonUtils.jsonObject();
			JsonUtils.setValue(res, "peer", obj);
			NetworkPeer peer = meta.getPeer();
			// The peer must be non-null; its id is always written, while host, port and enc appear
			// only with a host, so decodeMeta then falls back to port 0 and enc false.
			JsonUtils.setValue(obj, "id", peer.getPeerId().getUUID());
			if (peer.getHost() != null) {
				JsonUtils.setValue(obj, "host", peer.getHost());
				JsonUtils.setValue(obj, "port", peer.getPort());
				JsonUtils.setValue(obj, "enc", peer.isEncrypted());
			}
		}
		
		{
			JsonObject headers = meta.getHeaders();
			// Null or empty headers are left out; decodeMeta then substitutes an empty object.
			if (headers != null && !headers.isEmpty()) {
				JsonUtils.setValue(res, "headers", headers);
			}
		}
		
		return res;
	}
	
	public Message encodeMessage(com.lorrirel.datasync.sync.operations.messages.Message m) throws Exception {
		JsonObject headers = JsonUtils.jsonObject();
		{
			JsonUtils.setValue(headers, "type", MessageTypes.INSTANCE.getType(m));
		}
	
		JsonObject message = mJsonEncoder.encodeMessage(m);
		// Read only after encodeMessage has run on m, so they belong to this message.
		Attachments attachments = mJsonEncoder.getAttachments();
		
		List<Part> parts = new ArrayList<>(1 + attachments.size());
		parts.add(Parts.json(message));
		{
			for (File file : attachments.getFiles()) {
				parts.add(Parts.file(file));
			}
			for (byte[] binary : attachments.getBinaries()) {
				parts.add(Parts.bytes(binary));
			}
			int numFiles = attachments.getFiles().size();
			int numBinaries = attachments.getBinaries().size();
				
			// Zero counts are omitted because the decoder defaults both to 0.
			if (numFiles > 0) {
				JsonUtils.setValue(headers, "files", numFiles);
			}

			if (numBinaries > 0) {
				JsonUtils.setValue(headers, "binaries", numBinaries);
			}
		}
		
		return Message.with(MessageHeader.with(headers), parts);
	}
}
