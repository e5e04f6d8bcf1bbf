/*
 * Jackson serializer that writes a RecordIdSet as one JSON object. Each peer's UUID string becomes
 * a field name and its record numbers' toString becomes the value, which is the form
 * RecordIdSetDeserializer reads back.
 */
package com.bravivex.cloud.util.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.repository.record.RecordIdSet;

import java.io.IOException;

public class RecordIdSetSerializer extends StdSerializer<RecordIdSet>
{
	public RecordIdSetSerializer()
	{
		super(RecordIdSet.class);
	}

	@Override
	public void serialize(RecordIdSet value, JsonGenerator gen, SerializerProvider provider) throws IOException
	{
		gen.writeStartObject();
		for (PeerId p : value.getPeers())
		{
			gen.writeStringField(p.getUUID().toString(), value.getNumbers(p).toString());
		}
		gen.writeEndObject();
	}

}
