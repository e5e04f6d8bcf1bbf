/*
 * JPA converter between Metadata and a JSON text column. Writing turns each getAll entry into a
 * string member of one JSON object. Reading parses that object and puts each member back into
 * Metadata in turn.
 */
package com.lorrirel.datasync_springboot.database.entities;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.lorrirel.datasync.repository.Metadata;

import java.util.Map;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Stores Metadata as a JSON object of string values, keeping the key order.
 */
@Converter
public class MetadataConverter implements AttributeConverter<Metadata, String> {

    @Override
    public String convertToDatabaseColumn(Metadata meta) {
        // Null maps to a null column in both directions, which keeps it apart from empty metadata,
        // stored as {}.
        if (meta == null) {
            return null;
        }
        JsonObject json = new JsonObject();
        for (Map.Entry<String, String> e : meta.getAll().entrySet()) {
            json.add(e.getKey(), e.getValue());
        }
        return json.toString();
    }

    @Override
    public Metadata convertToEntityAttribute(String value) {
        if (value == null) {
            return null;
        }
        Metadata meta = Metadata.none();
        for (JsonObject.Member m : Json.parse(value).asObject()) {
            // Members are read in their stored order, so keys come back in the order they were
            // written.
            meta = meta.put(m.getName(), m.getValue().asString());
        }
        return meta;
    }
}
