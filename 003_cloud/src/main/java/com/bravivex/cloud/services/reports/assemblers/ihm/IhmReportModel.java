package com.bravivex.cloud.services.reports.assemblers.ihm;

import com.bravivex.datasync.projection.RecordData;
import com.bravivex.datasync.types.RecordTypeRegistry;
import com.bravivex.ihm.IhmRecordProcessors;
import com.bravivex.ihm.IhmRecordTypes;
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

/**
 * Handles each IHM record type during projection. Registering in the constructor binds this
 * instance as the processor for every IHM type in the assembler's registry.
 */
public class IhmReportModel implements IhmRecordProcessors
{
    public IhmReportModel( RecordTypeRegistry registry )
    {
        // Registration has to finish before the loader runs, because the projector dispatches
        // records through this registry.
        new IhmRecordTypes( registry, this )
            .register();
    }

    /**
     * One handler per IHM record type, called for each projected record of that type. Any
     * Throwable thrown here propagates to the caller.
     */
    @Override public void onProcess( IhmProjectStarted p, RecordData rec ) throws Throwable
    {

    }

    @Override public void onProcess( IhmProjectCopied p, RecordData rec ) throws Throwable
    {

    }

    @Override public void onProcess( IhmDeckEnabled p, RecordData rec ) throws Throwable
    {

    }

    @Override public void onProcess( IhmSpotEnabled p, RecordData rec ) throws Throwable
    {

    }

    @Override public void onProcess( IhmSampleCheckAdded p, RecordData rec ) throws Throwable
    {

    }

    @Override public void onProcess( PairedSampleWithNfcTag p, RecordData rec ) throws Throwable
    {

    }

    @Override public void onProcess( SamplePhotoAdded p, RecordData rec ) throws Throwable
    {

    }

    @Override public void onProcess( IhmSampleResultAdded p, RecordData rec ) throws Throwable
    {

    }

    @Override public void onProcess( IhmVisualCheckAdded p, RecordData rec ) throws Throwable
    {

    }

    @Override public void onProcess( VisualPhotoAdded p, RecordData rec ) throws Throwable
    {

    }

    @Override public void onProcess( IhmVisualResultAdded p, RecordData rec ) throws Throwable
    {

    }
}
