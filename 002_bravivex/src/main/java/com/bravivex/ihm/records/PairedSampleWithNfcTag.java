/*
 * Immutable record that pairs a project spot with an NFC tag id and travels as a JSON object.
 * CODEC ties encode and decode together so the record can be turned into a JsonObject and rebuilt
 * from one. The three UUIDs and the tag id are stored under keys named like the fields.
 */
package com.bravivex.ihm.records;

import com.eclipsesource.json.JsonObject;
import com.bravivex.datasync.types.codec.PayloadCodec;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

import java.util.UUID;

import static com.lorrirel.datasync.util.JsonUtils.getString;
import static com.lorrirel.datasync.util.JsonUtils.getUUID;
import static com.lorrirel.datasync.util.JsonUtils.jsonObject;
import static com.lorrirel.datasync.util.JsonUtils.setToStringValue;
import static com.lorrirel.datasync.util.JsonUtils.setValue;

@Builder(builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class PairedSampleWithNfcTag implements IhmPayload {
    @Getter
    private final UUID id;
    @Getter
    private final UUID projectId;
    @Getter
    private final UUID spotId;
    @Getter
    private final String nfcTagId;


    /**
     * Registers encode and decode as the two directions of one conversion, so the key strings in
     * both methods must stay in step: decode looks values up by exactly the names encode writes.
     */
    public static final PayloadCodec<PairedSampleWithNfcTag, JsonObject> CODEC = PayloadCodec
            .simple(PairedSampleWithNfcTag.class, JsonObject.class, PairedSampleWithNfcTag::encode, PairedSampleWithNfcTag::decode);

    public static JsonObject encode(PairedSampleWithNfcTag value) throws Throwable {
        var res = jsonObject();
        setValue(res, "id", value.id);
        setValue(res, "projectId", value.projectId);
        setValue(res, "spotId", value.spotId);
        // The tag id is written in its string form rather than through setValue, and decode reads
        // it back with getString.
        setToStringValue(res, "nfcTagId", value.nfcTagId);
        return res;
    }

    public static PairedSampleWithNfcTag decode(JsonObject obj) throws Throwable {
        return builder()
                .id(getUUID(obj, "id"))
                .projectId(getUUID(obj, "projectId"))
                .spotId(getUUID(obj, "spotId"))
                .nfcTagId(getString(obj, "nfcTagId"))
                .build();
    }
}
