/*
 * Runs a one-shot pipeline that turns loaded records into report data. The requested records are
 * loaded at high quality and fed through a projector built on this assembler's registry, where a
 * subclass registers its handlers. When projection starts, the caller's onAssembling callback
 * runs. When projection ends, the subclass's assemble() builds the report, and the result goes to
 * onAssembled.
 */
package com.bravivex.cloud.services.reports.assemblers;

import com.bravivex.datasync.projection.RecordTypeProjector;
import com.bravivex.datasync.types.RecordTypeRegistry;
import com.lorrirel.datasync.repository.loader.RecordLoader;
import com.lorrirel.datasync.repository.record.RecordIdSet;
import com.lorrirel.datasync.repository.record.payload.Quality;

public abstract class ReportAssembler< ReportData >
{
    private final RecordTypeRegistry mRecordTypeRegistry;
    private boolean mStarted = false;
    private Runnable mOnAssembling;
    private OnReportAssembled< ? super ReportData > mOnAssembled;

    public ReportAssembler()
    {
        mRecordTypeRegistry = new RecordTypeRegistry();
    }

    protected RecordTypeRegistry getRecordTypeRegistry()
    {
        return mRecordTypeRegistry;
    }

    public void assembleWhenReady( RecordLoader loader, RecordIdSet recordIds, Runnable onAssembling,
                                   OnReportAssembled< ? super ReportData > onAssembled )
    {
        // The flag is set before loading begins, so a second call throws even while the first load
        // is still running.
        if( !mStarted )
        {
            mStarted = true;
            // The projector's start and end hooks read these fields, so they must be stored before
            // load is called.
            mOnAssembling = onAssembling;
            mOnAssembled = onAssembled;
            RecordTypeProjector proj =
                new RecordTypeProjector( mRecordTypeRegistry, this::onProjectionStart, this::onProjectionEnd );
            loader.load( Quality.HIGH, recordIds, proj );
        }
        else
        {
            throw new IllegalStateException( "A report assembler can only be started once." );
        }
    }

    /**
     * Called once, after projection ends; it should read the state that the subclass's handlers
     * built from the records.
     */
    protected abstract ReportData assemble();

    private void onProjectionStart()
    {
        mOnAssembling.run();
    }

    private void onProjectionEnd()
    {
        ReportData data = assemble();
        mOnAssembled.onReportAssembled( data );
    }
}
