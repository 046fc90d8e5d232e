package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.FileMetadata;
import com.elrorio.util.DateRange;

import java.util.HashSet;
import java.util.Set;

/**
 * The bytes uploaded and downloaded per inner period (an hour of the day, a day of the month, a
 * month of the year) summed over the outer periods the records fall in, and averaged over them.
 */
public class DateMetricsBase {

    private final int innerPeriods;
    private double[] uploads;
    private double[] downloads;
    private int counter;
    private final Set<DateRange> outerPeriods = new HashSet<DateRange>();

    public DateMetricsBase(int innerPeriods) {
        this.innerPeriods = innerPeriods;
        uploads = new double[innerPeriods];
        downloads = new double[innerPeriods];
    }

    public DateMetricsBase(DateMetricsBase other) {
        this.innerPeriods = other.innerPeriods;
        uploads = other.uploads.clone();
        downloads = other.downloads.clone();
        counter = other.counter;
        outerPeriods.addAll(other.outerPeriods);
    }

    /** Counts a record of the given outer period in at the given inner period. */
    public void update(FileMetadata record, DateRange outerPeriod, int index) {
        if (index < 0 || index >= innerPeriods) {
            return;
        }
        if (outerPeriods.add(outerPeriod)) {
            counter++;
        }
        if (record.hasStart()) {
            uploads[index] += record.getStart();
        }
        if (record.hasEnd()) {
            downloads[index] += record.getEnd();
        }
    }

    public void reset() {
        uploads = new double[innerPeriods];
        downloads = new double[innerPeriods];
        counter = 0;
        outerPeriods.clear();
    }

    public int getInnerPeriods() {
        return innerPeriods;
    }

    public double[] getUploads() {
        return uploads;
    }

    public void setUploads(double[] uploads) {
        this.uploads = uploads;
    }

    public double[] getDownloads() {
        return downloads;
    }

    public void setDownloads(double[] downloads) {
        this.downloads = downloads;
    }

    public double[] getAverageUploads() {
        return average(uploads);
    }

    public double[] getAverageDownloads() {
        return average(downloads);
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    private double[] average(double[] values) {
        double[] result = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = counter > 0 ? values[i] / counter : values[i];
        }
        return result;
    }
}
