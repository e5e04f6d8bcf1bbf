/*
 * Registers the IHM record types in a fresh registry and round-trips one sample value of each
 * through its codec and handler. A dynamic proxy stands in for IhmRecordProcessors and stores the
 * first argument of every call, so after each process call the last stored object is the decoded
 * value. Each value must come back as the same class and serialize to the same payload again. A
 * few fields are then checked on the decoded objects by their insertion position.
 */
package com.bravivex.ihm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.bravivex.datasync.projection.RecordData;
import com.bravivex.datasync.types.RecordType;
import com.bravivex.datasync.types.RecordTypeRegistry;
import com.bravivex.ihm.records.IhmDeckEnabled;
import com.bravivex.ihm.records.IhmProjectCopied;
import com.bravivex.ihm.records.IhmProjectStarted;
import com.bravivex.ihm.records.IhmSampleCheckAdded;
import com.bravivex.ihm.records.IhmSampleResultAdded;
import com.bravivex.ihm.records.IhmSpotEnabled;
import com.bravivex.ihm.records.IhmVisualCheckAdded;
import com.bravivex.ihm.records.IhmVisualResultAdded;
import com.bravivex.ihm.records.PairedSampleWithNfcTag;
import com.bravivex.ihm.records.SamplePhotoAdded;
import com.bravivex.ihm.records.VisualPhotoAdded;
import com.lorrirel.datasync.repository.record.payload.Payload;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;

public class IhmRecordTypesTest {

    @Test
    public void registersElevenTypesAndDecodesEachIntoItsHandler() {
        List<Object> received = new ArrayList<>();
        // Every method of the interface runs this same lambda, so the test depends only on each
        // handler receiving the record as its first argument, not on method names.
        IhmRecordProcessors processors = (IhmRecordProcessors) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IhmRecordProcessors.class}, (proxy, method, args) -> {
                    received.add(args[0]);
                    return null;
                });
        RecordTypeRegistry registry = new RecordTypeRegistry();
        // register adds the IHM types to the registry, with handlers that call into processors.
        new IhmRecordTypes(registry, processors).register();

        // Four distinct ids fill the various id fields, so a decoder that mixed two fields up
        // would produce a different payload when serialized again.
        UUID a = UUID.randomUUID(), b = UUID.randomUUID(), c = UUID.randomUUID(), d = UUID.randomUUID();
        // A relative path that need not exist; only File equality is checked.
        File photo = new File("photo.jpg");
        // LinkedHashMap keeps insertion order, so received index 0 is ihm.started, 4 is
        // ihm.samplecheck.added, 6 is ihm.samplecheck.photo, 9 is ihm.sampleresult.added and 10 is
        // ihm.visualresult.added.
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("ihm.started", IhmProjectStarted.builder().id(a).table(IhmHazmatTable.TABLE_A_EU).enabledSpotIds(Arrays.asList(b, c)).build());
        values.put("ihm.copied", IhmProjectCopied.builder().id(a).basedOnProjectId(b).table(IhmHazmatTable.TABLE_B)
                .enabledSpotIds(Collections.emptyList()).build());
        values.put("ihm.deck.enabled", IhmDeckEnabled.builder().projectId(a).deckId(b).designatedDeckPlanId(c).build());
        values.put("ihm.spot.enabled", IhmSpotEnabled.builder().projectId(a).spotId(b).build());
        values.put("ihm.samplecheck.added", IhmSampleCheckAdded.builder().id(a).spotId(b).projectId(c)
                .hazmats(Collections.singleton(IhmHazmat.PCB)).name("n").equipment("e").component("c").material("m").color("red").remarks("r").build());
        values.put("ihm.samplecheck.nfctag", PairedSampleWithNfcTag.builder().id(a).projectId(b).spotId(c).nfcTagId("04:a2").build());
        values.put("ihm.samplecheck.photo", SamplePhotoAdded.builder().id(a).checkId(b).projectId(c).spotId(d).scannedNfcTagId("04:a2").file(photo).build());
        values.put("ihm.visualcheck.added", IhmVisualCheckAdded.builder().id(a).spotId(b).projectId(c)
                .hazmats(Collections.singleton(IhmHazmat.HBCDD)).name("n").remarks("r").build());
        values.put("ihm.visualcheck.photo", VisualPhotoAdded.builder().id(a).checkId(b).projectId(c).spotId(d).file(photo).build());
        values.put("ihm.sampleresult.added", IhmSampleResultAdded.builder().id(a).checkId(b).projectId(c).spotId(d)
                .hazmat(IhmHazmat.ASBESTOS).contamination(3).remarks("r").scannedNfcTagId("04:a2").build());
        values.put("ihm.visualresult.added", IhmVisualResultAdded.builder().id(a).checkId(b).projectId(c).spotId(d)
                .hazmat(IhmHazmat.ODS).contaminated(true).build());

        for (Map.Entry<String, Object> e : values.entrySet()) {
            RecordType<?, ?> type = registry.getType(e.getKey());
            Payload payload = type.serialize(e.getValue());
            type.process(RecordData.builder().type(e.getKey()).payload(payload).build());
            // process is expected to make exactly one handler call, so the newest entry is the
            // value just decoded.
            Object decoded = received.get(received.size() - 1);
            // The key is the failure message, and the decoded object must be of exactly the same
            // class as the sample.
            assertSame(e.getKey(), e.getValue().getClass(), decoded.getClass());
            // Serializing the decoded object again must give an equal payload, so the codec keeps
            // every field that was set.
            assertEquals(e.getKey(), payload, type.serialize(decoded));
        }
        // One handler call per sample, eleven in all.
        assertEquals(11, received.size());
        // These checks confirm that list order, a set of hazmats, the File, the int contamination
        // and an enum value survive decoding.
        assertEquals(Arrays.asList(b, c), ((IhmProjectStarted) received.get(0)).getEnabledSpotIds());
        assertEquals(Collections.singleton(IhmHazmat.PCB), ((IhmSampleCheckAdded) received.get(4)).getHazmats());
        assertEquals(photo, ((SamplePhotoAdded) received.get(6)).getFile());
        assertEquals(3, ((IhmSampleResultAdded) received.get(9)).getContamination());
        assertEquals(IhmHazmat.ODS, ((IhmVisualResultAdded) received.get(10)).getHazmat());
    }
}
