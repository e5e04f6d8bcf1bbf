/*
 * Callback that receives the report data once an assembler has built it.
 */
package com.bravivex.cloud.services.reports.assemblers;

public interface OnReportAssembled< ReportData >
{
    void onReportAssembled( ReportData reportData );
}
