package com.bravivex.cloud.services.reports.assemblers.ihm;

import lombok.Builder;
import lombok.Getter;

/**
 * Report payload produced by IhmReportAssembler. It travels to the generator as JSON, through its
 * getters.
 */
@Builder
@Getter
public class IhmReportData
{
    private String projectNo;
    private String shipName;
    private String analysisSummaryText;
}
