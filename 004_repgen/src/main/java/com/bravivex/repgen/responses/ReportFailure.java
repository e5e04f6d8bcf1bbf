/*
 * Response for a report that failed, holding the job context, an error text and an optional log
 * path stored as a string.
 */
package com.bravivex.repgen.responses;

import com.bravivex.repgen.ReportContext;

import java.beans.ConstructorProperties;
import java.io.File;

public class ReportFailure {
    public ReportContext context;
    public String error;
    public String logFile;

    public static ReportFailure with(ReportContext context, String error, File logFile) {
        // A null log file is kept as a null path; otherwise the path is made absolute against the
        // current working directory at the time of the call.
        return new ReportFailure(context, error, logFile != null ? logFile.getAbsolutePath() : null);
    }

    @Override
    public String toString() {
        return "ReportFailure(context=" + context + ", error=" + error + ", logFile=" + logFile + ")";
    }

    @ConstructorProperties({"context", "error", "logFile"})
    public ReportFailure(ReportContext context, String error, String logFile) {
        this.context = context;
        this.error = error;
        this.logFile = logFile;
    }
}
