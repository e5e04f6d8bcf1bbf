/*
 * Carries the JSON body for a report generation request, with bean validation requiring a project
 * id, a record id set and a non-empty type, while template and dummy stay optional.
 */
package com.bravivex.cloud.api.report.incoming;

import com.lorrirel.datasync.repository.record.RecordIdSet;

import java.util.UUID;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotEmpty;

public class GenerateRequest {
	
	@NotNull
	private UUID projectId;
	
	@NotNull
	private RecordIdSet recordIds;
	
	@NotEmpty
	private String type;

	private String template;
	
	private String dummy;
	
	public String getTemplate() {
		// Both null and "" fall back, so a body with "template": "" yields "generic".
		return template == null || "".equals(template) ? "generic" : template;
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

	public String getDummy() {
		return dummy;
	}
}
