/*
 * Payload with final fields recording a project created from an existing one: its own id, the
 * source project id, the hazmat table and the enabled spot ids. Its CODEC converts it to and from
 * a JsonObject for record type registration.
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
public class IhmProjectCopied implements IhmPayload {
    public static final PayloadCodec<IhmProjectCopied, JsonObject> CODEC = PayloadCodec.simple(IhmProjectCopied.class, JsonObject.class, IhmProjectCopied::encode, IhmProjectCopied::decode);

    private final UUID id;
    private final UUID basedOnProjectId;
    private final IhmHazmatTable table;
    private final List<UUID> enabledSpotIds;
    
    public static JsonObject encode(IhmProjectCopied value) throws Throwable {
        JsonObject obj = JsonUtils.jsonObject();

        JsonUtils.setValue(obj, "id", value.id);
        JsonUtils.setValue(obj, "basedOnProjectId", value.basedOnProjectId);
        // The table is stored by its serialized code, for example TABLE_A_EU as "ihm_1_eu_tab_a";
        // a null table throws here.
        JsonUtils.setValue(obj, "table", value.table.getSerializedValue());
        JsonUtils.setValue(obj, "enabledSpotIds", value.enabledSpotIds);

        return obj;
    }

    public static IhmProjectCopied decode(JsonObject obj) throws Throwable {
        // The table code is lowercased and mapped back through IhmHazmatTable, so an unknown code
        // gives a null table rather than an error; each list item becomes a UUID through
        // JsonUtils.asUUID.
        return IhmProjectCopied.builder()
                .id(JsonUtils.getUUID(obj, "id"))
                .basedOnProjectId(JsonUtils.getUUID(obj, "basedOnProjectId"))
                .table(IhmHazmatTable.fromSerializedValue(JsonUtils.getString(obj, "table")))
                .enabledSpotIds(JsonUtils.getList(obj, "enabledSpotIds", item -> JsonUtils.asUUID(item)))
                .build();
    }


}
