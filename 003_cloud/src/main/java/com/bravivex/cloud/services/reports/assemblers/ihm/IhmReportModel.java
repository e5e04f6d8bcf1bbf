/*
 * Tallies projected IHM records for a report. The constructor hands this object to IhmRecordTypes
 * as the processor for the IHM record types. Each handler counts its record under the record's
 * type name and remembers the project id the record names. The two result handlers also collect
 * hazmats that were reported as present. toReportData() then reads this state into an
 * IhmReportData with a project number and a one-line summary.
 */
package com.bravivex.cloud.services.reports.assemblers.ihm;

import com.bravivex.datasync.projection.RecordData;
import com.bravivex.datasync.types.RecordTypeRegistry;
import com.bravivex.ihm.IhmHazmat;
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

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class IhmReportModel implements IhmRecordProcessors
{
    /**
     * Number of projected records per record type name, in name order.
     */
    private final Map< String, Integer > mRecordCounts = new TreeMap<>();
    /**
     * Holds hazmats from sample results with contamination above zero, or from visual results
     * marked contaminated. The EnumSet keeps each hazmat once and prints them in enum declaration
     * order.
     */
    private final Set< IhmHazmat > mHazmatsFound = EnumSet.noneOf( IhmHazmat.class );
    /**
     * Stays null until a record with a non-null project id is counted; each later such record
     * overwrites it.
     */
    private UUID mProjectId;

    public IhmReportModel( RecordTypeRegistry registry )
    {
        // Runs inside the constructor, so the handlers are registered before assembleWhenReady can
        // start projection on the shared registry.
        new IhmRecordTypes( registry, this )
            .register();
    }

    /**
     * The project is the one the last projected record names.
     */
    public IhmReportData toReportData()
    {
        // The TreeMap prints sorted as {name=count, ...}. For example, one record of type A and
        // two of type B with no contamination give "Records: {A=1, B=2}; hazmats found: none".
        // shipName is never set, so it stays null.
        return IhmReportData.builder()
            .projectNo( mProjectId != null ? mProjectId.toString() : null )
            .analysisSummaryText( "Records: " + mRecordCounts + "; hazmats found: "
                                      + ( mHazmatsFound.isEmpty() ? "none" : mHazmatsFound ) )
            .build();
    }

    private void count( RecordData rec, UUID projectId )
    {
        // merge starts a new type name at 1 and otherwise adds 1; for example, a third record of
        // one type moves its count from 2 to 3.
        mRecordCounts.merge( rec.getType(), 1, Integer::sum );
        // A null id leaves the last known project in place instead of clearing it.
        if( projectId != null )
        {
            mProjectId = projectId;
        }
    }

    @Override public void onProcess( IhmProjectStarted p, RecordData rec ) throws Throwable
    {
        count( rec, p.getId() );
    }

    @Override public void onProcess( IhmProjectCopied p, RecordData rec ) throws Throwable
    {
        count( rec, p.getId() );
    }

    @Override public void onProcess( IhmDeckEnabled p, RecordData rec ) throws Throwable
    {
        count( rec, p.getProjectId() );
    }

    @Override public void onProcess( IhmSpotEnabled p, RecordData rec ) throws Throwable
    {
        count( rec, p.getProjectId() );
    }

    @Override public void onProcess( IhmSampleCheckAdded p, RecordData rec ) throws Throwable
    {
        count( rec, p.getProjectId() );
    }

    @Override public void onProcess( PairedSampleWithNfcTag p, RecordData rec ) throws Throwable
    {
        count( rec, p.getProjectId() );
    }

    @Override public void onProcess( SamplePhotoAdded p, RecordData rec ) throws Throwable
    {
        count( rec, p.getProjectId() );
    }

    @Override public void onProcess( IhmSampleResultAdded p, RecordData rec ) throws Throwable
    {
        count( rec, p.getProjectId() );
        // Only contamination above zero marks the hazmat as found; a value of zero or below still
        // counts the record but adds no hazmat.
        if( p.getContamination() > 0 )
        {
            mHazmatsFound.add( p.getHazmat() );
        }
    }

    @Override public void onProcess( IhmVisualCheckAdded p, RecordData rec ) throws Throwable
    {
        count( rec, p.getProjectId() );
    }

    @Override public void onProcess( VisualPhotoAdded p, RecordData rec ) throws Throwable
    {
        count( rec, p.getProjectId() );
    }

    @Override public void onProcess( IhmVisualResultAdded p, RecordData rec ) throws Throwable
    {
        count( rec, p.getProjectId() );
        if( p.isContaminated() )
        {
            mHazmatsFound.add( p.getHazmat() );
        }
    }
}
