/*
 * Response for a finished report, holding the job context and absolute paths of the report and its
 * log.
 */
package com.bravivex.repgen.responses;

import com.bravivex.repgen.ReportContext;

import java.beans.ConstructorProperties;
import java.io.File;

public class ReportResult {
    public ReportContext context;
    public String reportFile;
    public String logFile;

    public static ReportResult with(ReportContext context, File reportFile, File logFile) {
        // Both files must be non-null or getAbsolutePath throws NullPointerException; a relative
        // "out/r.pdf" with working directory "/srv" becomes "/srv/out/r.pdf".
        return new ReportResult(context, reportFile.getAbsolutePath(), logFile.getAbsolutePath());
    }

    @Override
    public String toString() {
        return "ReportResult(context=" + context + ", reportFile=" + reportFile + ", logFile=" + logFile + ")";
    }

    @ConstructorProperties({"context", "reportFile", "logFile"})
    public ReportResult(ReportContext context, String reportFile, String logFile) {
        this.context = context;
        this.reportFile = reportFile;
        this.logFile = logFile;
    }
}
