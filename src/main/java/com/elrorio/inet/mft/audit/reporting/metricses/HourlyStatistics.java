/*
 * Aggregates file-transfer records into per-hour statistics. All storage and arithmetic go to one
 * DateMetricsBase built with HOURS_PER_DAY. Each update reads the record's date, takes an hour
 * index and a day range from it, and passes both with the record to the base. reset, copy and
 * every bean accessor also forward to that shared base. accept hands this object to Visitor.handle
 * and returns whatever it yields.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.FileMetadata;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.DateRange;
import com.elrorio.util.DateTools;
import com.elrorio.util.Visitable.VisitorException;

import java.util.Date;

public class HourlyStatistics implements Metrics<HourlyStatistics.Visitor> {

	private static final int HOURS_PER_DAY = 24;

	/**
	 * Holds every counter for this instance. It is final and checked for null at construction, so
	 * each accessor and update reaches the same object.
	 */
	private final DateMetricsBase base;

	/**
	 * Fixed text returned by toString, computed once at class load by the two private helpers
	 * below.
	 */
	private static final String DESCRIPTION = decodeToString(stringToChars(""));
	
	public HourlyStatistics() {
		// The public constructor always starts from a fresh base built with HOURS_PER_DAY, so
		// callers cannot inject a base of another size.
		this(new DateMetricsBase(HOURS_PER_DAY));
	}
	
	private HourlyStatistics(DateMetricsBase base) {
		Assert.notNull(base);
		this.base = base;
	}
	
	public void update(Report report, FileMetadata ftp) {
		Date date = ftp.getDate();
		// The hour selects the slot within the day, and DateRange.getDay(date) names the outer
		// period. Both come from the same date value, so they always describe the same moment.
		int hour = DateTools.getHour(date);
		base.update(ftp, DateRange.getDay(date), hour);
	}

	public void reset() {
		base.reset();
	}

	public HourlyStatistics copy() {
		// Builds a new DateMetricsBase from the current one instead of sharing this.base, so the
		// copy wraps its own base object.
		return new HourlyStatistics(new DateMetricsBase(base));
	}

	public Object accept(HourlyStatistics.Visitor visitor) throws VisitorException {
		return visitor.handle(this);
	}
	
	/*-=============================================-(Bean Methods)-=============================================-*/

	public int getInnerPeriods() {
		return base.getInnerPeriods();
	}

	public double[] getUploads() {
		return base.getUploads();
	}

	public void setUploads(double[] uploads) {
		base.setUploads(uploads);
	}

	public double[] getDownloads() {
		return base.getDownloads();
	}

	public void setDownloads(double[] downloads) {
		base.setDownloads(downloads);
	}

	public double[] getAverageUploads() {
		return base.getAverageUploads();
	}

	public double[] getAverageDownloads() {
		return base.getAverageDownloads();
	}
	
	public int getCounter() {
		return base.getCounter();
	}
	
	public void setCounter(int counter) {
		base.setCounter(counter);
	}

	public String toString() {
		return DESCRIPTION;
	}

	private static char[] stringToChars(String base) {
		// Only a one-character input gets an extra XOR with 0x33 before decoding. Empty and longer
		// inputs pass through unchanged.
		char[] xored = base.toCharArray();
		if (xored.length == 1) {
			xored[0] ^= 0x33;
		}
		return xored;
	}

	// XOR-decodes an encoded string constant with a five-byte repeating key
	private static String decodeToString(char[] xored) {
		for (int i = 0, xoredLength = xored.length; i < xoredLength; i++) {
			xored[i] = (char) (xored[i] ^ (i % 5 == 0 ? 0x5b : i % 5 == 1 ? 0x3f : (i % 5 == 2 ? 0x70 : (i % 5 == 3 ? 0x5d : 0x33))));
		}
		// Interning makes equal decoded texts share one String instance across the class.
		return new String(xored).intern();
	}

    public interface Visitor {
        Object handle(HourlyStatistics metrics) throws com.elrorio.util.Visitable.VisitorException;
    }
}
