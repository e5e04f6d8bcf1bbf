/*
 * Declares the Report to ReportDto conversion that MapStruct implements.
 */
package com.bravivex.cloud.api.report.outgoing;

import com.bravivex.cloud.services.reports.Report;

import org.mapstruct.Mapper;

@Mapper
public interface ReportDtoMapper {
	
	ReportDto reportToReportDto(Report report);
	
}
