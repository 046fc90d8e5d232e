package com.elrorio.inet.mft.subsystems.reporting;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.util.functor.UnaryPredicate;

/**
 * Selects the metrics formatters that support the given metrics.
 */
public class Supports extends UnaryPredicate<MetricsFormatter> {
    private final Metrics metrics;

    public Supports(Metrics metrics) {
        this.metrics = metrics;
    }

    public boolean evaluate(MetricsFormatter formatter) {
        return formatter.supports(metrics);
    }
}
