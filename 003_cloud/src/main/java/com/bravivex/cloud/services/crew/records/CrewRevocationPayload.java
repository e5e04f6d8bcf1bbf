/*
 * Immutable revocation record for a crew assignment, serialized to and from a JSON object with the
 * keys crewAssignmentId and revokedAt through JsonUtils.
 */
package com.bravivex.cloud.services.crew.records;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.lorrirel.datasync.util.JsonUtils;

import java.util.UUID;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class CrewRevocationPayload {
	private final UUID crewAssignmentId;
	/**
	 * This is a primitive long, so it always holds a value: a builder that never sets it yields 0,
	 * not null.
	 */
	private final long revokedAt;
	
	public static CrewRevocationPayload fromJsonValue(JsonValue jsonValue) {
		JsonObject obj = jsonValue.asObject();
		return CrewRevocationPayload.builder()
				.crewAssignmentId(JsonUtils.getUUID(obj, "crewAssignmentId"))
				.revokedAt(JsonUtils.getLong(obj, "revokedAt"))
				.build();
	}
	
	public static JsonValue toJsonValue(CrewRevocationPayload v) {
		JsonObject obj = Json.object();
		JsonUtils.setValue(obj, "crewAssignmentId", v.crewAssignmentId);
		JsonUtils.setValue(obj, "revokedAt", v.revokedAt);
		return obj;
	}
}
