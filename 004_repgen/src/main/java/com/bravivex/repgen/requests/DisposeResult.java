/*
 * Carries only the job context; ReportContext has no toString, so toString shows its default
 * class-and-hash form.
 */
package com.bravivex.repgen.requests;

import com.bravivex.repgen.ReportContext;

import java.beans.ConstructorProperties;

public class DisposeResult {
    public ReportContext context;

    @Override
    public String toString() {
        return "DisposeResult(context=" + context + ")";
    }

    @ConstructorProperties("context")
    public DisposeResult(ReportContext context) {
        this.context = context;
    }
}
