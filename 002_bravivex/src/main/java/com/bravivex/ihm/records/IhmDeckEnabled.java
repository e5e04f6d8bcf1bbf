/*
 * Payload with final fields marking a deck enabled within a project, identified by three UUIDs,
 * with a JSON codec pairing encode and decode for record type registration.
 */
package com.bravivex.ihm.records;

import com.eclipsesource.json.JsonObject;
import com.bravivex.datasync.types.codec.PayloadCodec;
import com.lorrirel.datasync.util.JsonUtils;
import lombok.Builder;
import lombok.Getter;

import java.util.UUID;

@Getter
@Builder(builderClassName = "Builder")
public class IhmDeckEnabled implements IhmPayload {
    public static final PayloadCodec<IhmDeckEnabled, JsonObject> CODEC = PayloadCodec.simple(IhmDeckEnabled.class, JsonObject.class, IhmDeckEnabled::encode, IhmDeckEnabled::decode);

    private final UUID projectId;
    private final UUID deckId;
    private final UUID designatedDeckPlanId;
    
    /**
     * Writes the three UUIDs under keys that decode reads back by the same names; changing a key
     * on only one side breaks the round trip.
     */
    public static JsonObject encode(IhmDeckEnabled value) throws Throwable {
        JsonObject obj = JsonUtils.jsonObject();

        JsonUtils.setValue(obj, "projectId", value.projectId);
        JsonUtils.setValue(obj, "deckId", value.deckId);
        JsonUtils.setValue(obj, "designatedDeckPlanId", value.designatedDeckPlanId);

        return obj;
    }

    public static IhmDeckEnabled decode(JsonObject obj) throws Throwable {
        // Each field is read independently by its key, so the order of properties in the JSON does
        // not matter.
        return IhmDeckEnabled.builder()
                .projectId(JsonUtils.getUUID(obj, "projectId"))
                .deckId(JsonUtils.getUUID(obj, "deckId"))
                .designatedDeckPlanId(JsonUtils.getUUID(obj, "designatedDeckPlanId"))
                .build();
    }


}
