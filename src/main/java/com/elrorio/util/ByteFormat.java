package com.elrorio.util;

import java.text.DecimalFormat;

/** Formats a number of bytes in the largest unit that keeps it at one or more. */
public final class ByteFormat {

    private static final Measurement[] MEASUREMENTS = {
            new Measurement("B", 1L),
            new Measurement("KB", 1L << 10),
            new Measurement("MB", 1L << 20),
            new Measurement("GB", 1L << 30),
            new Measurement("TB", 1L << 40)
    };

    private ByteFormat() {
    }

    public static String format(double bytes) {
        Measurement measurement = getMeasurement(bytes);
        return new DecimalFormat("0.##").format(bytes / measurement.factor) + ' ' + measurement.unit;
    }

    /** @return the largest unit in which the value is one or more */
    public static Measurement getMeasurement(double bytes) {
        Measurement result = MEASUREMENTS[0];
        for (Measurement measurement : MEASUREMENTS) {
            if (Math.abs(bytes) >= measurement.factor) result = measurement;
        }
        return result;
    }

    /** A unit of bytes and the number of bytes it stands for. */
    public static final class Measurement {

        public final String unit;
        public final long factor;

        public Measurement(String unit, long factor) {
            this.unit = unit;
            this.factor = factor;
        }
    }
}
