package com.elrorio.inet.mft.subsystems.reporting;

import com.elrorio.inet.mft.audit.reporting.Metrics;

/**
 * Formats the metrics of one kind into a part of a report.
 */
public interface MetricsFormatter {

    String getMimeType();

    boolean supports(Metrics metrics);

    String format(Metrics metrics, FormatterEnvironment environment) throws FormatterException;

    /**
     * Thrown when a report or a part of it can't be formatted.
     */
    class FormatterException extends Exception {
        public FormatterException(Throwable cause) {
            super(cause);
        }
    }
}
