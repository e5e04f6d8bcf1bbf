/*
 * Jackson deserializer that rebuilds a RecordIdSet from a JSON object whose field names are peer
 * UUID strings and whose values are DiscreteRangeSet strings. Each entry is parsed and added to a
 * set that starts empty, and entries with empty ranges are skipped.
 */
package com.bravivex.cloud.util.serialization;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.repository.record.RecordIdSet;
import com.lorrirel.datasync.util.DiscreteRangeSet;

import java.io.IOException;
import java.util.Iterator;
import java.util.UUID;

public class RecordIdSetDeserializer extends StdDeserializer<RecordIdSet>
{
	public RecordIdSetDeserializer()
	{
		super(RecordIdSet.class);
	}
	
	@Override
	public RecordIdSet deserialize(JsonParser p, DeserializationContext ctxt) throws IOException
	{
		JsonNode node = p.getCodec().readTree(p);
		RecordIdSet res = RecordIdSet.empty();
		Iterator<String> peerIt = node.fieldNames();
		while (peerIt.hasNext())
		{
			String peerString = peerIt.next();
			String recordNumbersString = node.get(peerString).asText();
			// Only non-empty ranges are added, so a peer mapped to an empty range disappears from
			// the result.
			DiscreteRangeSet recordNumbers = recordNumbersString != null ? DiscreteRangeSet.fromString(recordNumbersString) : null;
			if (recordNumbers != null && !recordNumbers.isEmpty())
			{
				// UUID.fromString throws IllegalArgumentException for a key that is not a UUID,
				// which aborts the whole read.
				UUID peerUUID = UUID.fromString(peerString);
				PeerId peerId = PeerId.create(peerUUID);
				// The set returned by add is kept, since each later entry builds on it.
				res = res.add(peerId, recordNumbers);
			}
		}
		return res;
	}

}
