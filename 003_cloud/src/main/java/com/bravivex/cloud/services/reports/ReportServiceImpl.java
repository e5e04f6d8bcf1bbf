/*
 * Generates reports asynchronously and keeps their status in memory. generateReport stores a
 * PENDING report, has a type-specific assembler gather the records' data, and publishes a generate
 * request on the nauti.reports exchange. Two RabbitMQ listeners take the generator's result or
 * failure, copy its output files into the service's reports directory, update the stored report,
 * then publish a dispose request. Each update replaces the Report in a ConcurrentHashMap keyed by
 * report id, which getReport reads. The map is the only store, so reports do not outlive the
 * process.
 */
package com.bravivex.cloud.services.reports;

import com.bravivex.cloud.database.files.DatabaseFiles;
import com.bravivex.cloud.services.reports.assemblers.ReportAssembler;
import com.bravivex.cloud.services.reports.config.ReportAssemblerFactory;
import com.bravivex.repgen.ReportContext;
import com.bravivex.repgen.requests.DisposeResult;
import com.bravivex.repgen.requests.GenerateReport;
import com.bravivex.repgen.responses.ReportFailure;
import com.bravivex.repgen.responses.ReportResult;
import com.lorrirel.datasync.repository.loader.RecordLoader;
import com.lorrirel.datasync.repository.record.RecordIdSet;
import com.lorrirel.datasync.util.FileUtils;
import com.lorrirel.datasync_springboot.DataSyncService;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.AmqpTemplate;
import org.springframework.amqp.rabbit.annotation.Exchange;
import org.springframework.amqp.rabbit.annotation.Queue;
import org.springframework.amqp.rabbit.annotation.QueueBinding;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportServiceImpl implements ReportService {

	private static final Logger logger = LoggerFactory.getLogger(ReportServiceImpl.class);

	@Autowired
	private AmqpTemplate amqp;

	@Autowired
	private DataSyncService dataSync;

	@Autowired
	private ReportAssemblerFactory assemblerFactory;

	@Autowired
	private DatabaseFiles files;

	/**
	 * Reports by id. The state setters run on the record loader's and the AMQP listeners' threads.
	 */
	private final Map<UUID, Report> reports = new ConcurrentHashMap<>();

	@Override
	public Report generateReport(UUID projectId, String reportType, String templateName, RecordIdSet recordIds, String dummy) {
		// This id goes to GenerateReport.with and comes back as context.job in the listeners,
		// which is how replies find this entry.
		UUID reportId = UUID.randomUUID();
		Report res = Report.builder()
				.id(reportId)
				.projectId(projectId)
				.type(reportType)
				.template(templateName)
				.recordIds(recordIds)
				.state(Report.State.PENDING)
				.downloadable(false)
				.build();

		RecordLoader ldr = dataSync.getDataSync().getRecordLoader();
		ReportAssembler<?> assembler = assemblerFactory.create(reportType);
		// Stored before assembly starts, since the loader may call back at once.
		reports.put(reportId, res);
		// The first callback marks the report GENERATING, and the second sends the assembled data
		// to the generator; either may run after this method returns.
		assembler.assembleWhenReady(ldr, recordIds,
			() -> onAssemblingReportData(reportId),
			(data) -> onReportDataAssembled(reportId, reportType, templateName, data));

		// Callers get the PENDING snapshot; later states are new instances, so they must poll
		// getReport.
		return res;
	}

	@Override
	public Report getReport(UUID id) {
		// Gives null for an unknown id.
		return reports.get(id);
	}


	/**
	 * Binds the durable queue report.result to the durable topic exchange under the same routing
	 * key.
	 */
	@RabbitListener(bindings = @QueueBinding(
			exchange = @Exchange(value = "nauti.reports", type = "topic", durable = "true"),
			value = @Queue(value = "report.result", durable = "true"),
			key = "report.result"
	))
	public void handleReportResult(ReportResult result) {
		logger.debug("Did receive report result message: " + result);
		ReportContext context = result.context;
		UUID reportId =  context.job;
		// maybeFile turns a missing path into null, and keepCopy then stores null for that file.
		File reportFile = maybeFile(result.reportFile);
		File logFile = maybeFile(result.logFile);
		// The copies are taken here, before the dispose request below lets the generator delete
		// its files.
		setReportAvailable(reportId, reportFile, logFile);
		// Dispose is sent even for an unknown report id, because computeIfPresent skips absent ids
		// without error.
		sendMessage(new DisposeResult(context));
	}


	@RabbitListener(bindings = @QueueBinding(
			exchange = @Exchange(value = "nauti.reports", type = "topic", durable = "true"),
			value = @Queue(value = "report.failure", durable = "true"),
			key = "report.failure"
	))
	public void handleReportFailure(ReportFailure failure) {
		logger.debug("Did receive report failure message: " + failure);
		ReportContext context = failure.context;
		UUID reportId =  context.job;
		File logFile = maybeFile(failure.logFile);
		// Only the log is kept, while downloadable stays false and file stays null.
		setReportFailure(reportId, logFile);
		sendMessage(new DisposeResult(context));
	}

	private void onAssemblingReportData(UUID reportId) {
		setReportGenerating(reportId);
	}

	private void onReportDataAssembled(UUID reportId, String reportType, String templateName, Object data) {
		sendMessage(GenerateReport.with(reportId, reportType, templateName, data));
	}

	private void setReportGenerating(UUID reportId) {
		// computeIfPresent replaces the entry atomically for this key and does nothing if the id
		// is absent.
		reports.computeIfPresent(reportId, (id, report) -> report.toBuilder().state(Report.State.GENERATING).build());
	}

	private void setReportAvailable(UUID reportId, File file, File log) {
		// For report id X the copies become X.pdf and X.log. They are made inside the remapping
		// function, so updates to that key wait for the copying.
		reports.computeIfPresent(reportId, (id, report) -> report.toBuilder()
				.state(Report.State.SUCCESS)
				.downloadable(true)
				.file(keepCopy(id + ".pdf", file))
				.log(keepCopy(id + ".log", log))
				.build());
	}

	private void setReportFailure(UUID reportId, File log) {
		reports.computeIfPresent(reportId, (id, report) -> report.toBuilder()
				.state(Report.State.FAILURE)
				.log(keepCopy(id + ".log", log))
				.build());
	}

	/**
	 * The generator deletes its files on DisposeResult, so the report keeps copies with the
	 * service's own files. A missing file, or one that cannot be copied, gives null.
	 */
	private File keepCopy(String filename, File src) {
		// The destination is resolved even when src is null.
		File dest = files.dir("reports").get(filename).getFile();
		// A false return from FileUtils.copy counts as failure, just like a null source.
		if (src != null && FileUtils.copy(src, dest)) {
			return dest;
		}
		logger.warn("Unable to keep a copy of report file: " + src);
		return null;
	}

	private void sendMessage(GenerateReport msg) {
		sendMessage("nauti.reports", "report.generate", msg);
	}

	private void sendMessage(DisposeResult msg) {
		sendMessage("nauti.reports", "report.dispose", msg);
	}

	private void sendMessage(String exchange, String routingKey, Object message) {
		logger.debug("Sending message: " + message);
		// The template's message converter serialises the object before publishing it to the
		// exchange with this routing key.
		amqp.convertAndSend(exchange, routingKey, message);
	}

	private File maybeFile(String file) {
		return file != null ? new File(file) : null;
	}

}
