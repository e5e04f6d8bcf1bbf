/*
 * Serves the report endpoints: one starts report generation from a validated request body, one
 * returns a report's metadata, and two stream its PDF file or its text log as downloads. Each
 * handler asks ReportService for a Report and hands the result to helpers inherited from
 * APIController. Metadata goes through ReportDto and respondWithItem. Files go through
 * respondWithFileDownload. The shared field mReportService is injected by Spring.
 */
package com.bravivex.cloud.api.report;

import com.bravivex.cloud.api.report.incoming.GenerateRequest;
import com.bravivex.cloud.api.report.outgoing.ReportDto;
import com.bravivex.cloud.api.util.APIController;
import com.bravivex.cloud.services.NotFoundException;
import com.bravivex.cloud.services.reports.Report;
import com.bravivex.cloud.services.reports.ReportService;
import com.bravivex.cloud.services.session.Session;

import java.io.FileNotFoundException;
import java.util.UUID;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ReportController extends APIController {
	
	@Autowired
	private ReportService mReportService;
	
	/**
	 * The request body is checked by bean validation before this runs, so projectId, recordIds and
	 * type are present here, while template has already defaulted to "generic" when blank.
	 */
	@PostMapping(path = "/reports")
	@ResponseBody
	public Object generateReport(Session session, @RequestBody @Valid GenerateRequest data) {
		Report report = mReportService.generateReport(
				data.getProjectId(),
				data.getType(),
				data.getTemplate(),
				data.getRecordIds(),
				data.getDummy()
				);
		return respondWithReport(report);
	}
	
	/**
	 * A missing report is not rejected here: the mapper turns a null Report into a null dto, which
	 * is still wrapped under the "report" key.
	 */
	@GetMapping(path = "/report/{id}")
	@ResponseBody
	public Object getReport(Session session, @PathVariable UUID id) {
		Report report = mReportService.getReport(id);
		
		return respondWithReport(report);
	}

	@GetMapping(path = "/report/{id}/file")
	@ResponseBody
	public Object downloadReportFile(Session session, @PathVariable UUID id) throws FileNotFoundException  {
		Report report = mReportService.getReport(id);
		
		// All three conditions must hold, so a report that exists but is not yet downloadable
		// answers not-found rather than serving a partial file.
		if(report != null && report.isDownloadable() && report.getFile() != null) {
			return respondWithFileDownload(report.getFile(), MediaType.APPLICATION_PDF, "report.pdf");
		} else {
			throw new NotFoundException("report file not found: " + id);
		}
	}

	@GetMapping(path = "/report/{id}/log")
	@ResponseBody
	public Object downloadReportLog(Session session, @PathVariable UUID id) throws FileNotFoundException {
		Report report = mReportService.getReport(id);
		
		if(report != null && report.isDownloadable() && report.getLog() != null) {
			// A log that is listed but absent on disk surfaces as FileNotFoundException from
			// opening the stream, not as NotFoundException.
			return respondWithFileDownload(report.getLog(), MediaType.TEXT_PLAIN, "report.log");
		} else {
			throw new NotFoundException("report log not found: " + id);
		}
	}
	
	/**
	 * Every metadata response uses the same "report" field name.
	 */
	private Object respondWithReport(Report report) {
		ReportDto dto = ReportDto.create(report);
		return respondWithItem("report", dto);
	}
}
