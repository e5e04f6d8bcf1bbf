/*
 * Registers an IhmReportModel's handlers on the inherited registry at construction. When
 * projection ends, it returns the model's summary as report data.
 */
package com.bravivex.cloud.services.reports.assemblers.ihm;

import com.bravivex.cloud.services.reports.assemblers.ReportAssembler;

public class IhmReportAssembler extends ReportAssembler< IhmReportData >
{
    private final IhmReportModel mModel;

    public IhmReportAssembler()
    {
        mModel = new IhmReportModel( getRecordTypeRegistry() );
    }

    @Override
    protected IhmReportData assemble()
    {
        return mModel.toReportData();
    }
}
