/*
 * Payload with final fields recording the start of a new IHM project with its id, hazmat table and
 * enabled spot ids. The CODEC used in record type registration encodes it to and decodes it from
 * JSON.
 */
package com.bravivex.ihm.records;

import com.eclipsesource.json.JsonObject;
import com.bravivex.datasync.types.codec.PayloadCodec;
import com.bravivex.ihm.IhmHazmatTable;
import com.lorrirel.datasync.util.JsonUtils;
import lombok.Builder;
import lombok.Getter;

import java.util.List;
import java.util.UUID;

@Getter
@Builder(builderClassName = "Builder")
public class IhmProjectStarted implements IhmPayload {
    public static final PayloadCodec<IhmProjectStarted, JsonObject> CODEC = PayloadCodec.simple(IhmProjectStarted.class, JsonObject.class, IhmProjectStarted::encode, IhmProjectStarted::decode);

    private final UUID id;
    private final IhmHazmatTable table;
    private final List<UUID> enabledSpotIds;
    
    public static JsonObject encode(IhmProjectStarted value) throws Throwable {
        JsonObject obj = JsonUtils.jsonObject();

        JsonUtils.setValue(obj, "id", value.id);
        // The table is written the same way as in IhmProjectCopied, as the enum's serialized code,
        // so a null table throws.
        JsonUtils.setValue(obj, "table", value.table.getSerializedValue());
        JsonUtils.setValue(obj, "enabledSpotIds", value.enabledSpotIds);

        return obj;
    }

    public static IhmProjectStarted decode(JsonObject obj) throws Throwable {
        // Each list item is converted with JsonUtils.asUUID, and the table is looked up by its
        // lowercased code; it becomes null when no table has that code.
        return IhmProjectStarted.builder()
                .id(JsonUtils.getUUID(obj, "id"))
                .table(IhmHazmatTable.fromSerializedValue(JsonUtils.getString(obj, "table")))
                .enabledSpotIds(JsonUtils.getList(obj, "enabledSpotIds", item -> JsonUtils.asUUID(item)))
                .build();
    }


}
