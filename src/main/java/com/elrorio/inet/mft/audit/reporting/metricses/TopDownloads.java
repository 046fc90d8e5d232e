/*
 * Counts comment texts of records whose label matches STATUS, one counter per distinct comment,
 * held in a TopMetricsBase. The filter lives in update, and reset, copy and every bean accessor
 * forward to the base. getFilenames lists the collected keys and getFileCount reads one key's
 * count. accept passes this object to a Visitor and returns its result.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.FileMetadata;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable.VisitorException;

public class TopDownloads implements Metrics<TopDownloads.Visitor> {

	private final static String STATUS = decodeToString(stringToChars(""));

	/**
	 * Final and assigned once. Each instance owns the base given to its constructor.
	 */
	private final TopMetricsBase base;

	private static final String DESCRIPTION = decodeToString(stringToChars(""));

	public TopDownloads() {
		this(new TopMetricsBase());
	}

	private TopDownloads(TopMetricsBase base) {
		this.base = base;
	}

	public void update(Report report, FileMetadata ftp) {
		// Requires both the matching label and a comment. A record failing either check changes
		// nothing.
		if (ftp.equalsLabel(STATUS) && ftp.hasComment()) {
			// Keyed by the comment text, so repeated comments raise one entry rather than adding
			// new ones.
			base.incrementEntry(ftp.getComment());
		}
	}

	public void reset() {
		base.reset();
	}

	public TopDownloads copy() {
		// The copy gets a new TopMetricsBase built from this one instead of a shared reference.
		return new TopDownloads(new TopMetricsBase(base));
	}

	public Object accept(TopDownloads.Visitor visitor) throws VisitorException {
		return visitor.handle(this);
	}

	/*-=============================================-(Bean Methods)-=============================================-*/

	public NamedEntry[] getEntries() {
		return base.getEntries();
	}

	public void setEntries(NamedEntry[] entries) {
		base.setEntries(entries);
	}

	public String[] getFilenames() {
		return base.getKeys();
	}

	public long getFileCount(String filename) {
		return base.getValue(filename);
	}

	public String toString() {
		return DESCRIPTION;
	}

	private static char[] stringToChars(String base) {
		char[] xored = base.toCharArray();
		if (xored.length == 1) {
			// One-character input alone receives this extra XOR with 9.
			xored[0] ^= 9;
		}
		return xored;
	}

	// XOR-decodes an encoded string constant with a five-byte repeating key
	private static String decodeToString(char[] xored) {
		for (int i = 0, xoredLength = xored.length; i < xoredLength; i++) {
			xored[i] = (char) (xored[i] ^ (i % 5 == 0 ? 0x7c : i % 5 == 1 ? 0x0c : (i % 5 == 2 ? 0x2b : (i % 5 == 3 ? 0x2e : 0x09))));
		}
		return new String(xored).intern();
	}

    public interface Visitor {
        Object handle(TopDownloads metrics) throws com.elrorio.util.Visitable.VisitorException;
    }
}
