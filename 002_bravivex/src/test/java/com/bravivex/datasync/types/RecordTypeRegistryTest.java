/*
 * Exercises RecordTypeRegistry and the RecordType objects it returns, without any DataSync.
 * Registering ties a type name to a payload codec and a handler. serialize turns a value into a
 * Payload through the codec. process decodes a record's payload and passes the value to the
 * handler. A failure at any of these stages is expected as a RecordTypeException whose message
 * names the stage.
 */
package com.bravivex.datasync.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bravivex.datasync.projection.RecordData;
import com.bravivex.datasync.types.codec.PayloadCodec;
import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.lorrirel.datasync.repository.Metadata;
import com.lorrirel.datasync.repository.processing.DataProcessingState;
import com.lorrirel.datasync.repository.record.payload.Payload;
import com.lorrirel.datasync.repository.record.payload.Quality;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RecordTypeRegistryTest {

    private static final class Note {
        final String text;

        Note(String text) {
            this.text = text;
        }
    }

    private static final PayloadCodec<Note, String> NOTE_CODEC = PayloadCodec.simple(Note.class, String.class, n -> n.text, Note::new);

    /**
     * Only the type and the payload are set, which is all process needs here.
     */
    private static RecordData rec(String type, Payload payload) {
        return RecordData.builder().type(type).payload(payload).build();
    }

    @Test
    public void registersTypesAndSerializesAndProcessesTypedPayloads() {
        List<String> seen = new ArrayList<>();
        RecordTypeRegistry registry = new RecordTypeRegistry()
                .registerType("note", NOTE_CODEC, (note, rec) -> seen.add(note.text + "@" + rec.getType()));
        // Registering also maps the Java class Note to the type name note.
        assertEquals("note", registry.getTypeForClass(Note.class));

        RecordType<?, ?> type = registry.getType("note");
        Payload payload = type.serialize(new Note("hello"));
        // A Note serializes to a LOW-quality string payload holding its text, with no metadata.
        assertEquals(Payload.string(Quality.LOW, "hello", Metadata.none()), payload);
        // A successful process returns PROCESSED and gives the handler the record too, so seen
        // gets hello@note.
        assertEquals(DataProcessingState.PROCESSED, type.process(rec("note", payload)));
        assertEquals(Arrays.asList("hello@note"), seen);
    }

    @Test
    public void mappingsAndFailuresAreReportedByStage() {
        List<Object> seen = new ArrayList<>();
        // Registering the same name with the same codec twice is accepted.
        RecordTypeRegistry registry = new RecordTypeRegistry()
                .registerType("note", NOTE_CODEC, (note, rec) -> seen.add(note))
                .registerType("note", NOTE_CODEC, (note, rec) -> seen.add(note));
        // A second name for the class Note is refused with IllegalStateException, and the class
        // mapping stays on note.
        try {
            registry.registerType("other", NOTE_CODEC, (note, rec) -> seen.add(note));
            fail();
        } catch (IllegalStateException expected) {
        }
        assertEquals("note", registry.getTypeForClass(Note.class));
        try {
            // Integer is expected to be refused as the serialized form of a simple codec, while
            // String and JsonObject are accepted elsewhere in this file.
            PayloadCodec.simple(Note.class, Integer.class, n -> 1, i -> null);
            fail();
        } catch (RecordTypeException expected) {
        }

        registry.registerType("obj", PayloadCodec.simple(JsonObject.class, JsonObject.class, o -> o, o -> o), (o, rec) -> seen.add(o));
        registry.registerType("bad", PayloadCodec.simple(Quality.class, String.class, Quality::name, Quality::valueOf),
                (q, rec) -> { throw new IllegalStateException(q.name()); });
        // 42 is not a Note, so the failure is reported at the serialize stage.
        assertStageFails("to serialize", () -> registry.getType("note").serialize(42));
        // A JSON array where the codec expects a JsonObject fails while decoding.
        assertStageFails("to deserialize", () -> registry.getType("obj").process(rec("obj", Payload.json(Quality.LOW, Json.array(), Metadata.none()))));
        // valueOf is expected to fail on "NONE", which still counts as deserializing; "LOW"
        // decodes fine, so the handler's own exception on the next line is reported as processing.
        assertStageFails("to deserialize", () -> registry.getType("bad").process(rec("bad", Payload.string(Quality.LOW, "NONE", Metadata.none()))));
        assertStageFails("processing", () -> registry.getType("bad").process(rec("bad", Payload.string(Quality.LOW, "LOW", Metadata.none()))));
        // No handler finished its work, so nothing was recorded.
        assertTrue(seen.isEmpty());
    }

    private static void assertStageFails(String stage, Runnable r) {
        // fail throws AssertionError rather than RecordTypeException, so a stage that does not
        // fail escapes the catch and fails the test with the stage name as its message.
        try {
            r.run();
            fail(stage);
        } catch (RecordTypeException e) {
            // The message must start with "failed " plus the stage, for example "failed to
            // serialize".
            assertTrue(e.getMessage(), e.getMessage().startsWith("failed " + stage));
        }
    }
}
