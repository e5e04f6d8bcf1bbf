/*
 * Immutable record for a visual photo: a file plus the ids of its check, project and spot and a
 * scanned NFC tag id. encode turns it into a high-quality FilePayload whose metadata holds every
 * id. decode rebuilds the record from those metadata keys and the payload's file, so both methods
 * depend on the same key strings.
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
public class VisualPhotoAdded implements IhmPayload {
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

    public static final PayloadCodec<VisualPhotoAdded, FilePayload> CODEC = PayloadCodec
            .simple(VisualPhotoAdded.class, FilePayload.class, VisualPhotoAdded::encode, VisualPhotoAdded::decode);

    public static FilePayload encode(VisualPhotoAdded value) throws Throwable {
        // The quality and the set of metadata keys are identical to those in SamplePhotoAdded.
        return FilePayload.file(
                Quality.HIGH, value.file, Metadata
                        .with("id", value.id)
                        .put("checkId", value.checkId)
                        .put("projectId", value.projectId)
                        .put("spotId", value.spotId)
                        .put("scannedNfcTagId", value.scannedNfcTagId)
                );
    }

    public static VisualPhotoAdded decode(FilePayload payload) throws Throwable {
        // UUID.fromString rejects any id entry that is not UUID text with
        // IllegalArgumentException, which aborts decoding. The scanned tag id is passed on
        // unparsed.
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
