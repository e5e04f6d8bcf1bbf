/*
 * Request describing one report to produce: job id, report type, template name and arbitrary data,
 * all public and unchecked.
 */
package com.bravivex.repgen.requests;

import java.beans.ConstructorProperties;
import java.util.UUID;

public class GenerateReport {
    public UUID jobId;
    public String reportType;
    public String templateName;
    /**
     * Typed as Object, so any value is accepted and toString prints whatever that value's own
     * toString returns.
     */
    public Object reportData;

    /**
     * Same as calling the constructor; no field is validated, so nulls pass through.
     */
    public static GenerateReport with(UUID jobId, String reportType, String templateName, Object reportData) {
        return new GenerateReport(jobId, reportType, templateName, reportData);
    }

    @Override
    public String toString() {
        return "GenerateReport(jobId=" + jobId + ", reportType=" + reportType + ", templateName=" + templateName
                + ", reportData=" + reportData + ")";
    }

    @ConstructorProperties({"jobId", "reportType", "templateName", "reportData"})
    public GenerateReport(UUID jobId, String reportType, String templateName, Object reportData) {
        this.jobId = jobId;
        this.reportType = reportType;
        this.templateName = templateName;
        this.reportData = reportData;
    }
}
