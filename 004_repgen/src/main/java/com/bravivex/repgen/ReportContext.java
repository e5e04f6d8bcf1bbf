/*
 * Identifies one report job by its UUID, a timestamp and a build string; response messages carry
 * it so they can be matched to the job.
 */
package com.bravivex.repgen;

import java.beans.ConstructorProperties;
import java.util.UUID;

public class ReportContext {
    public UUID job;
    public long timestamp;
    public String build;

    /**
     * Shortcut for when only the job id is known: timestamp becomes 0 and build null.
     */
    public static ReportContext with(UUID job) {
        return with(job, 0, null);
    }

    public static ReportContext with(UUID job, long timestamp, String build) {
        return new ReportContext(job, timestamp, build);

    }

    /**
     * Lets tools that read this annotation map the named properties to arguments, even though the
     * constructor is private.
     */
    @ConstructorProperties({"job", "timestamp", "build"})
    private ReportContext(UUID job, long timestamp, String build) {
        this.job = job;
        this.timestamp = timestamp;
        this.build = build;
    }
}
