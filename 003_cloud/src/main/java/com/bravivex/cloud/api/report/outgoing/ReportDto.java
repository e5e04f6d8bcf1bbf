/*
 * Holds the JSON shape of a report, filled from a Report by the MapStruct mapper through create.
 * The fields are public and also exposed through getters and setters. The state field carries the
 * enum constant's name as text rather than the enum itself.
 */
package com.bravivex.cloud.api.report.outgoing;

import com.bravivex.cloud.services.reports.Report;
import com.lorrirel.datasync.repository.record.RecordIdSet;

import java.util.UUID;

import org.mapstruct.factory.Mappers;

public class ReportDto {
	
	public UUID id;
	public UUID projectId;
	public RecordIdSet recordIds;
	public String type;
	public String template;
	/**
	 * Null when the source report has no state, since the mapper only copies a present state.
	 */
	public String state;
	/**
	 * A primitive, so it reads false rather than null when unset.
	 */
	public boolean downloadable;
	
	/**
	 * MapStruct locates the generated ReportDtoMapperImpl on each call, and a null report returns
	 * null instead of throwing.
	 */
	public static ReportDto create(Report report) {
		return Mappers.getMapper(ReportDtoMapper.class).reportToReportDto(report);
	}
	

	public UUID getId() {
		return id;
	}

	public UUID getProjectId() {
		return projectId;
	}

	public RecordIdSet getRecordIds() {
		return recordIds;
	}

	public String getType() {
		return type;
	}

	public String getTemplate() {
		return template;
	}

	public String getState() {
		return state;
	}

	public boolean isDownloadable() {
		return downloadable;
	}

	public void setId(UUID id) {
		this.id = id;
	}

	public void setProjectId(UUID projectId) {
		this.projectId = projectId;
	}

	public void setRecordIds(RecordIdSet recordIds) {
		this.recordIds = recordIds;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setDownloadable(boolean downloadable) {
		this.downloadable = downloadable;
	}
}
