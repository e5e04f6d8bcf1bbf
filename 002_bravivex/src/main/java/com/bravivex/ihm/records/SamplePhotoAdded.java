/*
 * Immutable record for a sample photo: a file together with the ids of its check, project and spot
 * and a scanned NFC tag id. encode wraps the file in a FilePayload of fixed high quality and puts
 * every id into its metadata. decode reads the same metadata keys back and reattaches the
 * payload's file, so the key names in the two methods must match.
 */
package com.bravivex.ihm.records;

import com.bravivex.datasync.types.codec.PayloadCodec;
import com.lorrirel.datasync.repository.Metadata;
import com.lorrirel.datasync.repository.record.payload.FilePayload;
import com.lorrirel.datasync.repository.record.payload.Quality;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

import java.io.File;
import java.util.UUID;

@Builder(builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class SamplePhotoAdded implements IhmPayload {
    @Getter
    private final UUID id;
    @Getter
    private final UUID checkId;
    @Getter
    private final UUID projectId;
    @Getter
    private final UUID spotId;
    @Getter
    private final String scannedNfcTagId;

    @Getter
    private final File file;

    public static final PayloadCodec<SamplePhotoAdded, FilePayload> CODEC = PayloadCodec
            .simple(SamplePhotoAdded.class, FilePayload.class, SamplePhotoAdded::encode, SamplePhotoAdded::decode);

    public static FilePayload encode(SamplePhotoAdded value) throws Throwable {
        // Quality.HIGH is used for every sample photo, and the metadata keys are the same as those
        // VisualPhotoAdded writes.
        return FilePayload.file(
                Quality.HIGH, value.file, Metadata
                        .with("id", value.id)
                        .put("checkId", value.checkId)
                        .put("projectId", value.projectId)
                        .put("spotId", value.spotId)
                        .put("scannedNfcTagId", value.scannedNfcTagId)
                );
    }

    public static SamplePhotoAdded decode(FilePayload payload) throws Throwable {
        // Each of the four id entries goes through UUID.fromString, which throws
        // IllegalArgumentException for text that is not a UUID, so one malformed entry makes the
        // whole decode fail. The scanned tag id is taken as the raw string.
        var meta = payload.getMeta();
        return builder()
                .id(UUID.fromString(meta.get("id")))
                .checkId(UUID.fromString(meta.get("checkId")))
                .projectId(UUID.fromString(meta.get("projectId")))
                .spotId(UUID.fromString(meta.get("spotId")))
                .scannedNfcTagId(meta.get("scannedNfcTagId"))
                .file(payload.getFile())
                .build();
    }
}
