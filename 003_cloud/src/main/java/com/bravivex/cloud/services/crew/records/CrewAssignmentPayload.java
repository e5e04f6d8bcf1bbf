/*
 * Immutable crew assignment record that converts to and from a JSON object. Each field maps to a
 * key of the same name through the JsonUtils getters and setters. Instances come from the Lombok
 * builder. fromJsonValue and toJsonValue stay symmetric only while their six key names match.
 */
package com.bravivex.cloud.services.crew.records;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.lorrirel.datasync.util.JsonUtils;

import java.util.Date;
import java.util.UUID;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class CrewAssignmentPayload {
	private final UUID id;
	private final UUID shipId;
	private final UUID userId;
	
	// todo: enum?
	private final String role;
	
	private final Date validFrom;
	private final Date validTo;
	
	/**
	 * asObject accepts only a JSON object, so callers must pass one rather than an array or a
	 * primitive.
	 */
	public static CrewAssignmentPayload fromJsonValue(JsonValue jsonValue) {
		JsonObject obj = jsonValue.asObject();
		return CrewAssignmentPayload.builder()
				.id(JsonUtils.getUUID(obj, "id"))
				.shipId(JsonUtils.getUUID(obj, "shipId"))
				.userId(JsonUtils.getUUID(obj, "userId"))
				.role(JsonUtils.getString(obj, "role"))
				.validFrom(JsonUtils.getDate(obj, "validFrom"))
				.validTo(JsonUtils.getDate(obj, "validTo"))
				.build();
	}
	
	public static JsonValue toJsonValue(CrewAssignmentPayload v) {
		JsonObject obj = Json.object();
		JsonUtils.setValue(obj, "id", v.id);
		JsonUtils.setValue(obj, "shipId", v.shipId);
		JsonUtils.setValue(obj, "userId", v.userId);
		JsonUtils.setValue(obj, "role", v.role);
		JsonUtils.setValue(obj, "validFrom", v.validFrom);
		JsonUtils.setValue(obj, "validTo", v.validTo);
		return obj;
	}
}
