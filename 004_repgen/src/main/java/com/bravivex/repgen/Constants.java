/*
 * Names one exchange and four report topics as string constants in nested classes, so callers
 * write paths such as Constants.topic.report.generate.
 */
package com.bravivex.repgen;

public final class Constants {
    public static final class exchange {
        public static final String reports = "nauti.reports";
    }

    public static final class topic {
        /**
         * These literals are compile-time constants, so classes using them copy the values in and
         * must be recompiled after a change.
         */
        public static final class report {
            public static final String generate = "report.generate";
            public static final String dispose = "report.dispose";
            public static final String result = "report.result";
            public static final String failure = "report.failure";
        }

    }
}
