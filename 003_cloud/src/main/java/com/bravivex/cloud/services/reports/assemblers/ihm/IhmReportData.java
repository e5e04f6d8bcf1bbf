package com.bravivex.cloud.services.reports.assemblers.ihm;

/**
 * Report payload produced by IhmReportAssembler.
 */
public class IhmReportData
{
    private String projectNo;
    private String shipName;
    private String analysisSummaryText;
}
