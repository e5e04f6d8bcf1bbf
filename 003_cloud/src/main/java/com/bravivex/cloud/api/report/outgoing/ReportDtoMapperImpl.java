/*
 * Implements the mapper by copying each Report property into a new ReportDto. A null report yields
 * null. The state is turned into its enum name.
 */
package com.bravivex.cloud.api.report.outgoing;

import com.bravivex.cloud.services.reports.Report;

public class ReportDtoMapperImpl implements ReportDtoMapper {

	@Override
	public ReportDto reportToReportDto(Report report) {
		if ( report == null ) {
			return null;
		}

		ReportDto reportDto = new ReportDto();

		reportDto.setId( report.getId() );
		reportDto.setProjectId( report.getProjectId() );
		reportDto.setRecordIds( report.getRecordIds() );
		reportDto.setType( report.getType() );
		reportDto.setTemplate( report.getTemplate() );
		// Without this guard, calling name() on a missing state would throw a
		// NullPointerException; the dto state stays null instead.
		if ( report.getState() != null ) {
			reportDto.setState( report.getState().name() );
		}
		reportDto.setDownloadable( report.isDownloadable() );

		return reportDto;
	}
}
