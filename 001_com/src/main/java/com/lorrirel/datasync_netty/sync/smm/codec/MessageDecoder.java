/*
 * Turns a received multi-part message back into an application message. The header's custom JSON
 * names the type and gives the counts of file and binary parts. The parts after the first become
 * attachments, and the first part is decoded as JSON into the class that the type maps to. Every
 * message passed in is kept until clean() so its temporary files can be removed, and decodeMeta
 * separately reads peer and header metadata.
 */
package com.lorrirel.datasync_netty.sync.smm.codec;

import com.eclipsesource.json.JsonObject;
import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.sync.codec.Attachments;
import com.lorrirel.datasync.sync.codec.json.JsonMessageDecoder;
import com.lorrirel.datasync.sync.operations.messages.Message;
import com.lorrirel.datasync.util.JsonUtils;
import com.lorrirel.datasync_netty.peers.NetworkPeer;
import com.lorrirel.datasync_netty.sync.smm.utils.InvalidMessageException;
import com.lorrirel.netty_smm.message.DecodedMessage;
import com.lorrirel.netty_smm.message.MessageHeader;
import com.lorrirel.netty_smm.message.Part;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MessageDecoder {
	private final JsonMessageDecoder mJsonDecoder;
	private final File mTempFilesDir;
	/**
	 * Every message passed to decodeMessage, held so clean() can clean its temporary files; the
	 * list grows until clean() is called.
	 */
	private final List<DecodedMessage> mDecodedMessages;
	
	
	public MessageDecoder(JsonMessageDecoder jsonDecoder, File tempFilesDir) {
		mDecodedMessages = new ArrayList<>();
		
		mJsonDecoder = jsonDecoder;
		mTempFilesDir = tempFilesDir;
	}
	
	/**
	 * Clears all temporary files and references.
	 */
	public void clean() {
		for (DecodedMessage m : mDecodedMessages) {
			m.cleanTemporaryFiles();
		}
		mDecodedMessages.clear();
		
		// The JSON decoder is cleared too, so one clean() call resets both the temporary files and
		// the decoder.
		mJsonDecoder.clear();
	}
	
	public Meta decodeMeta(JsonObject meta) {
		// optionally decode the 'peer' object
		final NetworkPeer peer;
		// A missing 'peer' object yields a null peer; inside it, a missing port or enc falls back
		// to 0 and false.
		JsonObject obj = JsonUtils.getObject(meta, "peer");
		if (obj != null) {
			PeerId id = PeerId.create(JsonUtils.getUUID(obj, "id"));
			String host = JsonUtils.getString(obj, "host");
			int port = JsonUtils.getInteger(obj, "port", 0);
			boolean encrypted = JsonUtils.getBoolean(obj, "enc", false);
			peer = NetworkPeer.localNetworkPeer(id, host, port, encrypted);
		} else {
			peer = null;
		}
		
		// optionally decode custom headers
		JsonObject headers = JsonUtils.getObject(meta, "headers", JsonUtils.jsonObject());
		
		return new Meta(peer, headers);
	}

	/**
	 * Attachments are allowed by default.
	 */
	public <M extends Message> M decodeMessage(DecodedMessage message, Class<M> expectedClass) throws Exception {
		return decodeMessage(message, expectedClass, true);
	}
	
	@SuppressWarnings("unchecked")
	public <M extends Message> M decodeMessage(DecodedMessage message, Class<M> expectedClass, boolean allowAttachments) throws Exception {
		com.lorrirel.netty_smm.message.Message m = message.getMessage();
		// Registered before any validation, so clean() still reaches this message's temporary
		// files when decoding throws below.
		mDecodedMessages.add(message);
		
		State<M> state = new State<>();
		// When attachments are disallowed, Attachments.none() is used and decodeHeader forces both
		// counts to zero.
		state.attachments = allowAttachments ? Attachments.mutable() : Attachments.none();
		
		// check header
		{
			// Checked before the header is read because part 0 must hold the JSON body.
			if (m.getPartsCount() < 1) {
				throw new InvalidMessageException("Expected at least one part for message content.");
			}
			
			decodeHeader(m.getHeader(), expectedClass, allowAttachments, state);

			// Example: files=2 and binaries=1 give 4, with the JSON body at 0, files at 1 and 2,
			// and the binary at 3; any surplus or shortfall is rejected.
			int expectedPartCount = 1 + state.numFiles + state.numBinaries;
			if (m.getPartsCount() != expectedPartCount) {
				throw new InvalidMessageException("Expected part count does not match: " + expectedPartCount + " (was: " + m.getPartsCount() + ")");
			}
		}
		
		// process parts
		{
			int offset = 1;
			for (int i=0; i<state.numFiles; i++) {
				Part part = m.getParts().get(offset + i);
				decodePartAsFileAttachment(part, state.attachments);
			}

			// Binaries follow all file parts, which is the order MessageEncoder writes them in.
			offset = 1 + state.numFiles;
			for (int i=0; i<state.numBinaries; i++) {
				Part part = m.getParts().get(offset + i);
				decodePartAsBinaryAttachment(part, state.attachments);
			}
		}
		
		// decode application/json part
		return decodePartAsMessage(m.getParts().get(0), state);
	}
	
	private <M extends Message> void decodeHeader(MessageHeader header, Class<M> expectedClass, boolean allowAttachments, State state) {
		JsonObject obj = header.getCustom();
		
		String messageType = JsonUtils.getString(obj, "type");
		
		// Counts are ignored when attachments are disallowed, so such a message must consist of
		// exactly one part.
		int numFiles = allowAttachments ? JsonUtils.getInteger(obj, "files", 0) : 0;
		int numBinaries = allowAttachments ? JsonUtils.getInteger(obj, "binaries", 0) : 0;
		
		state.type = messageType;
		state.messageClass = MessageTypes.INSTANCE.getMessageClass(messageType);
		
		// A null expectedClass skips the type check and accepts whatever class the type string
		// maps to.
		if (expectedClass != null) {
			if (!expectedClass.isAssignableFrom(state.messageClass)) {
				throw new InvalidMessageException("type and expected message class do not match: " + state.type + " vs. " + expectedClass);
			}
		}
		
		state.numFiles = numFiles;
		state.numBinaries = numBinaries;
	}

	private void decodePartAsFileAttachment(Part part, Attachments attachments) throws IOException {
		// Combining the current time with a random UUID keeps names distinct within the temp
		// directory.
		String filename = System.currentTimeMillis() + "-." + UUID.randomUUID() + ".dat";
		File file = new File(mTempFilesDir, filename);
		part.moveToFile(file);
		attachments.getFiles().add(file);
	}
	
	private void decodePartAsBinaryAttachment(Part part, Attachments attachments) throws IOException {
		byte[] binary = part.getDataAsBytes();
		attachments.getBinaries().add(binary);
	}
	
	private <M extends Message> M decodePartAsMessage(Part part, State<M> state) throws IOException {
		JsonObject data = part.getDataAsJsonValue().asObject();
		Attachments attachments = state.attachments;
		return mJsonDecoder.decode(state.messageClass, data, attachments);
	}
	
	/**
	 * Carries the header results from decodeHeader to the part loops and the body decoding within
	 * a single decodeMessage call.
	 */
	private static class State<M> {
		String type;
		
		Class<M> messageClass;
		int numFiles;
		int numBinaries;
		
		JsonObject message;
		Attachments attachments;
	}
}
