package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.util.ByteFormat;

/** Tools of the statistics formatters. */
final class FormatterTools {

    private FormatterTools() {
    }

    /**
     * Picks the unit of the largest of the byte counts and turns every count of both series
     * into that unit, so that the series share a scale.
     *
     * @return the unit the counts are in now
     */
    static ByteFormat.Measurement equalize(double[] first, double[] second) {
        double max = 0;
        for (double value : first) {
            max = Math.max(max, value);
        }
        for (double value : second) {
            max = Math.max(max, value);
        }
        ByteFormat.Measurement measurement = ByteFormat.getMeasurement(max);
        for (int i = 0; i < first.length; i++) {
            first[i] /= measurement.factor;
        }
        for (int i = 0; i < second.length; i++) {
            second[i] /= measurement.factor;
        }
        return measurement;
    }
}
