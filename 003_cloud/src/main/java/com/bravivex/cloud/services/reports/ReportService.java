/*
 * Starts asynchronous report generation and looks up a report's current snapshot by its id.
 */
package com.bravivex.cloud.services.reports;

import com.lorrirel.datasync.repository.record.RecordIdSet;

import java.util.UUID;

public interface ReportService {
	Report generateReport(UUID projectId, String reportType, String templateName, RecordIdSet recordIds, String dummy);
	Report getReport(UUID id);
}
