// Stand-in for the outside report generator (the real one is a separate program): answers report requests.
package com.bravivex.reportgenerator;

import com.bravivex.repgen.Constants;
import com.bravivex.repgen.ReportContext;
import com.bravivex.repgen.requests.DisposeResult;
import com.bravivex.repgen.requests.GenerateReport;
import com.bravivex.repgen.responses.ReportFailure;
import com.bravivex.repgen.responses.ReportResult;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.AmqpTemplate;
import org.springframework.amqp.core.ExchangeTypes;
import org.springframework.amqp.rabbit.annotation.Exchange;
import org.springframework.amqp.rabbit.annotation.Queue;
import org.springframework.amqp.rabbit.annotation.QueueBinding;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Takes GenerateReport, writes a PDF that shows the request's type, template and data as text, and
 * a log, and answers ReportResult with their paths; it answers ReportFailure for any template but
 * {@value #TEMPLATE} (the one it knows) or when it cannot write the PDF. DisposeResult deletes the
 * job's files.
 */
@Component
public class ReportGenerator {

    private static final Logger logger = LoggerFactory.getLogger(ReportGenerator.class);

    /**
     * The only template the stand-in renders: the cloud's default for a request without one.
     */
    static final String TEMPLATE = "generic";
    private static final String BUILD = "stand-in";
    private static final int CHARS_PER_LINE = 90;
    private static final int LINES_PER_PAGE = 64;

    @Autowired
    private AmqpTemplate amqp;

    @Value("${report-generator.output-dir}")
    private File outputDir;

    private final ObjectMapper json = new ObjectMapper();

    @RabbitListener(bindings = @QueueBinding(
            exchange = @Exchange(value = Constants.exchange.reports, type = ExchangeTypes.TOPIC, durable = "true"),
            value = @Queue(value = Constants.topic.report.generate, durable = "true"),
            key = Constants.topic.report.generate
    ))
    public void generate(GenerateReport request) throws IOException {
        logger.info("Generating: " + request);
        ReportContext context = ReportContext.with(request.jobId, System.currentTimeMillis(), BUILD);
        Files.createDirectories(outputDir.toPath());
        File pdf = file(request.jobId, "pdf");
        File log = file(request.jobId, "log");
        String error = null;
        try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(log.toPath()))) {
            out.println(Instant.now() + " received " + request);
            if (!TEMPLATE.equals(request.templateName)) {
                error = "Unknown template: " + request.templateName;
            } else {
                try {
                    writePdf(pdf, request);
                    out.println(Instant.now() + " wrote " + pdf.getAbsolutePath());
                } catch (IOException | RuntimeException e) {
                    error = "Cannot write the PDF: " + e;
                }
            }
            if (error != null) {
                out.println(Instant.now() + " failed: " + error);
            }
        }
        if (error == null) {
            send(Constants.topic.report.result, ReportResult.with(context, pdf, log));
        } else {
            send(Constants.topic.report.failure, ReportFailure.with(context, error, log));
        }
    }

    @RabbitListener(bindings = @QueueBinding(
            exchange = @Exchange(value = Constants.exchange.reports, type = ExchangeTypes.TOPIC, durable = "true"),
            value = @Queue(value = Constants.topic.report.dispose, durable = "true"),
            key = Constants.topic.report.dispose
    ))
    public void dispose(DisposeResult request) throws IOException {
        logger.info("Disposing: " + request.context.job);
        Files.deleteIfExists(file(request.context.job, "pdf").toPath());
        Files.deleteIfExists(file(request.context.job, "log").toPath());
    }

    private File file(UUID job, String extension) {
        return new File(outputDir, job + "." + extension).getAbsoluteFile();
    }

    private void send(String routingKey, Object message) {
        logger.info("Sending " + routingKey + ": " + message);
        amqp.convertAndSend(Constants.exchange.reports, routingKey, message);
    }

    /**
     * Lists type, template and the data as indented JSON in Courier, wrapped and paged; characters
     * the standard font cannot show become '?'.
     */
    private void writePdf(File file, GenerateReport request) throws IOException {
        List<String> lines = new ArrayList<>();
        lines.add("Report type: " + request.reportType);
        lines.add("Template: " + request.templateName);
        lines.add("Job: " + request.jobId);
        lines.add("Data:");
        for (String line : json.writerWithDefaultPrettyPrinter().writeValueAsString(request.reportData).split("\\R")) {
            for (int i = 0; i == 0 || i < line.length(); i += CHARS_PER_LINE) {
                lines.add(line.substring(i, Math.min(line.length(), i + CHARS_PER_LINE)));
            }
        }
        try (PDDocument document = new PDDocument()) {
            for (int start = 0; start < lines.size(); start += LINES_PER_PAGE) {
                PDPage page = new PDPage(PDRectangle.A4);
                document.addPage(page);
                try (PDPageContentStream text = new PDPageContentStream(document, page)) {
                    text.beginText();
                    text.setFont(PDType1Font.COURIER, 9);
                    text.setLeading(11);
                    text.newLineAtOffset(50, page.getMediaBox().getHeight() - 50);
                    for (String line : lines.subList(start, Math.min(lines.size(), start + LINES_PER_PAGE))) {
                        text.showText(line.replaceAll("[^\\x20-\\x7e]", "?"));
                        text.newLine();
                    }
                    text.endText();
                }
            }
            document.save(file);
        }
    }
}
