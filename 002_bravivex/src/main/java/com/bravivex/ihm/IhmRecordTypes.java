/*
 * Connects each IHM record type string to its payload codec and to the matching
 * IhmRecordProcessors overload in a RecordTypeRegistry. Both collaborators arrive through the
 * Lombok-generated constructor, and nothing is registered until register() is called.
 */
package com.bravivex.ihm;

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
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class IhmRecordTypes {
    private final RecordTypeRegistry mRegistry;
    private final IhmRecordProcessors mProcessors;
    
    /**
     * Registers eleven record types, one per IhmRecordProcessors overload. Each type string is
     * paired with the codec of the payload class that the adjacent method reference handles, so a
     * string, its codec and its handler must be changed together.
     */
    public void register() {
        // Here mProcessors::onProcess resolves to the overload taking IhmProjectStarted, and on
        // each following line to the overload for that line's payload class.
        mRegistry.registerType("ihm.started", IhmProjectStarted.CODEC, mProcessors::onProcess);
        mRegistry.registerType("ihm.copied", IhmProjectCopied.CODEC, mProcessors::onProcess);
        mRegistry.registerType("ihm.deck.enabled", IhmDeckEnabled.CODEC, mProcessors::onProcess);
        mRegistry.registerType("ihm.spot.enabled", IhmSpotEnabled.CODEC, mProcessors::onProcess);
        
        mRegistry.registerType("ihm.samplecheck.added", IhmSampleCheckAdded.CODEC, mProcessors::onProcess);
        mRegistry.registerType("ihm.samplecheck.nfctag", PairedSampleWithNfcTag.CODEC, mProcessors::onProcess);
        mRegistry.registerType("ihm.samplecheck.photo", SamplePhotoAdded.CODEC, mProcessors::onProcess);
        
        mRegistry.registerType("ihm.visualcheck.added", IhmVisualCheckAdded.CODEC, mProcessors::onProcess);
        mRegistry.registerType("ihm.visualcheck.photo", VisualPhotoAdded.CODEC, mProcessors::onProcess);
        
        mRegistry.registerType("ihm.sampleresult.added", IhmSampleResultAdded.CODEC, mProcessors::onProcess);
        mRegistry.registerType("ihm.visualresult.added", IhmVisualResultAdded.CODEC, mProcessors::onProcess);
    }
}
